/*
 * Shows the signed-in account's service rating screen: a header with a positive-rate ring, a star
 * score and per-kind comment counts, followed by a paged list of comments filtered by kind.
 * onCreate builds the views and loads page 1 of the "all" filter. initData signs and sends the
 * request, and its success callback either replaces the shared serviceComment model or appends a
 * later page; loadView then refreshes the header and the adapter redraws the rows. The tabs exist
 * twice, in the list header and in the activity layout, and onTabClick styles both alike; a scroll
 * listener shows the layout's tab bar once the list has scrolled far enough. Pulling up from the
 * end of the list requests the next page for the current type field.
 */
package com.lorrato.guide.module.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorrato.guide.R;
import com.lorrato.guide.model.Account;
import com.lorrato.guide.model.Comment;
import com.lorrato.guide.model.ServiceComment;
import com.lorrato.guide.module.activity.web.ActivityWebOthers;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.util.MD5;
import com.lorrato.guide.util.Utils;
import com.lorrato.guide.widget.RingView;
import com.tendcloud.tenddata.TCAgent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 服务评价
 */

public class ActivityComment extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // serviceComment must exist before initView attaches the adapter, because the list calls
        // getCount on setAdapter and getCount dereferences it.
        serviceComment = new ServiceComment();
        // Header height in pixels, added by getScrollY once the list header has scrolled out of
        // view.
        mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.comment_header);
        setContentView(R.layout.activity_comment);
        initView();
        // The field is set before the first request, so pull-up loads and the stale-page check in
        // onSuccess compare against "all".
        type = "all";
        initData(true,"all");
    }

    /**
     * Number of the last page merged into serviceComment; a pull-up asks for pageNo + 1, e.g.
     * after pages 1 and 2 have arrived it requests page 3.
     */
    private int pageNo = 1;
    /**
     * Fixed page size sent with every request.
     */
    private int pageSize = 20;
    /**
     * Currently selected filter, set by onTabClick to "all", "positive", "neutral" or "negative";
     * initData's own type parameter is the value one request was made for.
     */
    private String type = "all";

    /**
     * @param isFirst 第一次加载
     */
    private void initData(final boolean isFirst,final String type) {
        // isFirst restarts at page 1, and onSuccess then replaces the whole model. Otherwise the
        // next page is requested, and pageNo moves on only once that page arrives with comments.
        final int requestPage = isFirst ? 1 : pageNo + 1;
        // Request parameters, signed as a whole below; pageNo and pageSize are sent as decimal
        // strings.
        Map<String, String> params = new HashMap<>();
        // Reads the account held by LorratoApplication; its username, token and nonce go into the
        // request.
        Account account = LorratoApplication.account;
        params.put("username", account.username);
        params.put("type", type);
        params.put("pageNo", requestPage + "");
        params.put("pageSize", pageSize + "");
        params.put("token", account.token);
        params.put("nonce", account.nonce);
        try {
            // The signature is computed while nonce is still in the map, so nonce is an input to
            // the signature even though it is removed before sending.
            String signature = MD5.getSignatureByValue(params, "");
            params.put("signature", signature);
        } catch (IOException e) {
            // If signing throws, the error is only printed and the request goes out without a
            // signature parameter.
            e.printStackTrace();
        }
        params.remove("nonce");
        // onComplete ends the pull-to-refresh loading state so the list can accept another
        // pull-up.
        HttpRequests.getInstance().getCommentList(this, params, new HttpRequests.RequestCallBack() {
            @Override
            public void onSuccess(String json) {
                // A later page for a filter that is no longer selected is dropped.
                if (!isFirst && !type.equals(ActivityComment.this.type)) {
                    return;
                }
                Gson gson = new Gson();
                 // On later pages only the comments are taken from this parse; the counts,
                 // percent, star and effective values stay those of the last first-page response.
                 ServiceComment serviceCommentLocal = gson.fromJson(json, new TypeToken<ServiceComment>() {
                }.getType());
                if (isFirst) {
                    // A first page replaces the model wholesale, dropping comments of any earlier
                    // filter, and restarts paging at 1.
                    serviceComment = serviceCommentLocal;
                    pageNo = 1;
                } else {
                    // An empty or missing page shows a "no more" toast and leaves pageNo
                    // unchanged, so the next pull-up asks for the same page number again.
                    if (serviceCommentLocal.comments == null || serviceCommentLocal.comments.size() == 0) {
                        Utils.showToast(ActivityComment.this, "没有更多了");
                    } else {
                        serviceComment.comments.addAll(serviceCommentLocal.comments);
                        pageNo = requestPage;
                    }
                }
                // Copied out for the adapter's banner row; loadView and notifyDataSetChanged then
                // redraw the header and rows from the updated model.
                effectiveCommentsNums = serviceComment.effective_comments_nums;
                loadView();
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {
               // A failed request changes no state; pageNo and the list stay as they were.
               Utils.showToast(ActivityComment.this,msg);
            }

            @Override
            public void onComplete() {
                mList.onRefreshComplete();

            }
        });
    }

    private void initView() {
        //ActionBar
        initActionBar();
        //tab
        tabLayout = (RelativeLayout) findViewById(R.id.layout_tab1);
        //List
        mList = (PullToRefreshListView) findViewById(R.id.list_comment);
        // Only pulling up from the end triggers a load, which is why onPullDownToRefresh is empty.
        mList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Reads the type field rather than a captured value, so the next page is for the
                // filter selected now.
                initData(false, type);
            }
        });
        mAdapter = new MyAdapter();
        mList.setAdapter(mAdapter);
        // The summary block is added as a list header so it scrolls with the comments; it holds
        // the first copy of the tabs.
        View headView = getLayoutInflater().inflate(R.layout.layout_comment_header, null);
        mList.getRefreshableView().addHeaderView(headView);
        ringView = (RingView) headView.findViewById(R.id.view_ring);
        star1 = (ImageView) headView.findViewById(R.id.img_star1);
        star2 = (ImageView) headView.findViewById(R.id.img_star2);
        star3 = (ImageView) headView.findViewById(R.id.img_star3);
        star4 = (ImageView) headView.findViewById(R.id.img_star4);
        star5 = (ImageView) headView.findViewById(R.id.img_star5);
        tvCommentAll = (TextView) headView.findViewById(R.id.tv_comment_all);
        tvCommentGood = (TextView) headView.findViewById(R.id.tv_comment_good);
        tvCommentMiddle = (TextView) headView.findViewById(R.id.tv_comment_medium);
        tvCommentBad = (TextView) headView.findViewById(R.id.tv_comment_bad);
        tvCommentAllNo = (TextView) headView.findViewById(R.id.tv_comment_all_no);
        tvCommentGoodNo = (TextView) headView.findViewById(R.id.tv_comment_good_no);
        tvCommentMiddleNo = (TextView) headView.findViewById(R.id.tv_comment_medium_no);
        tvCommentBadNo = (TextView) headView.findViewById(R.id.tv_comment_bad_no);
        layoutCommentAll = (LinearLayout) headView.findViewById(R.id.layout_comment_all);
        layoutCommentGood = (LinearLayout) headView.findViewById(R.id.layout_comment_good);
        layoutCommentMiddle = (LinearLayout) headView.findViewById(R.id.layout_comment_medium);
        layoutCommentBad = (LinearLayout) headView.findViewById(R.id.layout_comment_bad);

        // Second copy of the tabs, looked up in the activity layout rather than the header;
        // onTabClick styles both copies identically.
        tvCommentAll1 = (TextView) findViewById(R.id.tv_comment_all1);
        tvCommentGood1 = (TextView) findViewById(R.id.tv_comment_good1);
        tvCommentMiddle1 = (TextView) findViewById(R.id.tv_comment_medium1);
        tvCommentBad1 = (TextView) findViewById(R.id.tv_comment_bad1);
        tvCommentAllNo1 = (TextView) findViewById(R.id.tv_comment_all_no1);
        tvCommentGoodNo1 = (TextView) findViewById(R.id.tv_comment_good_no1);
        tvCommentMiddleNo1 = (TextView) findViewById(R.id.tv_comment_medium_no1);
        tvCommentBadNo1 = (TextView) findViewById(R.id.tv_comment_bad_no1);
        layoutCommentAll1 = (LinearLayout) findViewById(R.id.layout_comment_all1);
        layoutCommentGood1 = (LinearLayout) findViewById(R.id.layout_comment_good1);
        layoutCommentMiddle1 = (LinearLayout) findViewById(R.id.layout_comment_medium1);
        layoutCommentBad1 = (LinearLayout) findViewById(R.id.layout_comment_bad1);

        // All eight tab views share one listener, which tells them apart by view id.
        layoutCommentAll.setOnClickListener(onTabClick);
        layoutCommentGood.setOnClickListener(onTabClick);
        layoutCommentMiddle.setOnClickListener(onTabClick);
        layoutCommentBad.setOnClickListener(onTabClick);

        layoutCommentAll1.setOnClickListener(onTabClick);
        layoutCommentGood1.setOnClickListener(onTabClick);
        layoutCommentMiddle1.setOnClickListener(onTabClick);
        layoutCommentBad1.setOnClickListener(onTabClick);

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions below 3 are header rows and the adapter's banner row, so position 3 is
                // comments index 0; e.g. a tap at position 5 opens comments.get(2).
                if (position < 3) {
                    return;
                }
                // Records an analytics event before opening the detail screen.
                TCAgent.onEvent(ActivityComment.this, "我的评价-评价");
                Bundle bundle = new Bundle();
                // The detail screen receives the comment id and the commenter's name.
                bundle.putString("id", serviceComment.comments.get(position-3).id);
                bundle.putString("name",serviceComment.comments.get(position-3).comment_name);
                Utils.skipActivity(ActivityComment.this,CommentDetailActivity.class,bundle);
            }
        });
    }

    /**
     * Pixel height of the list header, read in onCreate.
     */
    int mHeaderHeight = 0;

    private void loadView() {
        // The ring is redrawn only when the positive percent differs from percentNow, which starts
        // at 0, so a percent of 0 never calls setDegree; a percent of 85 becomes a degree of 0.85.
        if (percentNow != serviceComment.positive_percent) {
            float degree = (float) ((double) serviceComment.positive_percent/100);
            ringView.setDegree(degree);
            percentNow = serviceComment.positive_percent;
        }

        // The star value is the change marker for the star images. The four counts below are
        // written on every response.
        if (starNumNow != serviceComment.service_star) {
            // All five stars are dimmed first, so a lower score after a higher one leaves no stale
            // lit stars.
            star5.setImageResource(R.drawable.star_d);
            star4.setImageResource(R.drawable.star_d);
            star3.setImageResource(R.drawable.star_d);
            star2.setImageResource(R.drawable.star_d);
            star1.setImageResource(R.drawable.star_d);
            // Cases fall through: a score of 3 lights star3, star2 and star1 and leaves star4 and
            // star5 dim; scores outside 1 to 5 match no case and leave all five dim.
            switch (serviceComment.service_star) {
                case 5:
                    star5.setImageResource(R.drawable.star_b);
                case 4:
                    star4.setImageResource(R.drawable.star_b);
                case 3:
                    star3.setImageResource(R.drawable.star_b);
                case 2:
                    star2.setImageResource(R.drawable.star_b);
                case 1:
                    star1.setImageResource(R.drawable.star_b);
                    break;
            }
            starNumNow = serviceComment.service_star;
        }

        // comment_num holds the good, medium and bad counts as strings, in that order.
        tvCommentGoodNo.setText(serviceComment.comment_num[0]);
        tvCommentMiddleNo.setText(serviceComment.comment_num[1]);
        tvCommentBadNo.setText(serviceComment.comment_num[2]);
        // The total is the sum of the three parsed counts, e.g. "12", "3" and "1" give "16"; a
        // non-numeric count makes parseInt throw out of onSuccess.
        tvCommentAllNo.setText((Integer.parseInt(serviceComment.comment_num[0]) + Integer.parseInt(serviceComment.comment_num[1]) + Integer.parseInt(serviceComment.comment_num[2])) + "");

        // The same values go to the second tab copy so both show identical counts.
        tvCommentGoodNo1.setText(serviceComment.comment_num[0]);
        tvCommentMiddleNo1.setText(serviceComment.comment_num[1]);
        tvCommentBadNo1.setText(serviceComment.comment_num[2]);
        tvCommentAllNo1.setText((Integer.parseInt(serviceComment.comment_num[0]) + Integer.parseInt(serviceComment.comment_num[1]) + Integer.parseInt(serviceComment.comment_num[2])) + "");

        // Registered on each loadView, each time replacing the previous listener with an
        // equivalent one.
        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int scrollY = getScrollY(view);
                // The layout's tab bar becomes visible once the estimated scroll reaches 210 dp,
                // converted to pixels by Utils; below that it is INVISIBLE, keeping its space.
                if (scrollY >= Utils.convertDIP2PX(ActivityComment.this, 210f)) {
                    tabLayout.setVisibility(View.VISIBLE);
                } else {
                    tabLayout.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Attached only after the first successful load, so before that the rules button has no
        // listener; the URL is read at click time from the current model.
        tvRules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("type", 6);
                bundle.putString("name", "服务评价规则");
                bundle.putString("url", serviceComment.rule_url);
                Utils.skipActivity(ActivityComment.this, ActivityWebOthers.class, bundle);
            }
        });
    }

    /**
     * Estimates scroll distance from the first visible child's top offset, adding the header
     * height once position 2 or later is first visible. E.g. position 0 with top -50 gives 50;
     * position 4 with top -30 and a 600 px header gives 630. Only the header height and the
     * current child's offset enter the result.
     */
    public int getScrollY(AbsListView view) {
        View c = view.getChildAt(0);
        // An empty list has no child and counts as unscrolled.
        if (c == null) {
            return 0;
        }

        int firstVisiblePosition = view.getFirstVisiblePosition();
        int top = c.getTop();
        int header = 0;
        if (firstVisiblePosition >= 2) {
            header = mHeaderHeight;
        }

        int scrollY = -top + header;
        return scrollY;
    }

    /**
     * Each branch makes the chosen tab white text on green and the others main-colour text on
     * white, in both copies, then sets the type field before initData so a later page still in
     * flight for the old filter is discarded in onSuccess.
     */
    View.OnClickListener onTabClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each tab exists twice, so the ids come in pairs that fall through to one branch.
            switch (view.getId()) {
                case R.id.layout_comment_all1:
                case R.id.layout_comment_all:
                    tvCommentAll.setTextColor(getResources().getColor(R.color.white));
                    tvCommentAllNo.setTextColor(getResources().getColor(R.color.white));
                    tvCommentGood.setTextColor(getResources().getColor(R.color.text_color_main));
                    tvCommentMiddle.setTextColor(getResources().getColor(R.color.text_color_main));
                    tvCommentBad.setTextColor(getResources().getColor(R.color.text_color_main));
                    tvCommentGoodNo.setTextColor(getResources().getColor(R.color.text_color_main));
                    tvCommentMiddleNo.setTextColor(getResources().getColor(R.color.text_color_main));
                    tvCommentBadNo.setTextColor(getResources().getColor(R.color.text_color_main));
                    layoutCommentAll.setBackgroundColor(getResources().getColor(R.color.main_color_green));
                    layoutCommentGood.setBackgroundColor(getResources().getColor(R.color.white));
                    layoutCommentMiddle.setBackgroundColor(getResources().getColor(R.color.white));
                    layoutCommentBad.setBackgroundColor(getResources().getColor(R.color.white));

                    tvCommentAll1.setTextColor(getResources().getColor(R.color.white));
                    tvCommentAllNo1.setTextColor(getResources().getColor(R.color.white));
                    tvCommentGood1.setTextColor(getResources().getColor(R.color.text_color_main));
                    tvCommentMiddle1.setTextColor(getResources().getColor(R.color.text_color_main));
                    tvCommentBad1.setTextColor(getResources().getColor(R.color.text_color_main));
                    tvCommentGoodNo1.setTextColor(getResources().getColor(R.color.text_color_main));
                    tvCommentMiddleNo1.setTextColor(getResources().getColor(R.color.text_color_main));
                    tvCommentBadNo1.setTextColor(getResources().getColor(R.color.text_color_main));
                    layoutCommentAll1.setBackgroundColor(getResources().getColor(R.color.main_color_green));
                    layoutCommentGood1.setBackgroundColor(getResources().getColor(R.color.white));
                    layoutCommentMiddle1.setBackgroundColor(getResources().getColor(R.color.white));
                    layoutCommentBad1.setBackgroundColor(getResources().getColor(R.color.white));
                    // The field must change before the request is sent, because onSuccess compares
                    // a later page's type against it.
                    type = "all";
                    initData(true, "all");
                    break;
                case R.id.layout_comment_good1:
                case R.id.layout_comment_good:
                    tvCommentAll.setTextColor(getResources().getColor(R.color.text_color_main));
                    tvCommentAllNo.setTextColor(getResources().getColor(R.color.text_color_main));
                    tvCommentGood.setTextColor(getResources().getColor(R.color.white));
                    tvCommentMiddle.setTextColor(getResources().getColor(R.color.text_color_main));
                    tvCommentBad.setTextColor(getResources().getColor(R.color.text_color_main));
                    tvCommentGoodNo.setTextColor(getResources().getColor(R.color.white));
                    tvCommentMiddleNo.setTextColor(getResources().getColor(R.color.text_color_main));
                    tvCommentBadNo.setTextColor(getResources().getColor(R.color.text_color_main));
                    layoutCommentAll.setBackgroundColor(getResources().getColor(R.color.white));
                    layoutCommentGood.setBackgroundColor(getResources().getColor(R.color.main_color_green));
                    layoutCommentMiddle.setBackgroundColor(getResources().getColor(R.color.white));
                    layoutCommentBad.setBackgroundColor(getResources().getColor(R.color.white));

                    tvCommentAll1.setTextColor(getResources().getColor(R.color.text_color_main));
                    tvCommentAllNo1.setTextColor(getResources().getColor(R.color.text_color_main));
                    tvCommentGood1.setTextColor(getResources().getColor(R.color.white));
                    tvCommentMiddle1.setTextColor(getResources().getColor(R.color.text_color_main));
                    tvCommentBad1.setTextColor(getResources().getColor(R.color.text_color_main));
                    tvCommentGoodNo1.setTextColor(getResources().getColor(R.color.white));
                    tvCommentMiddleNo1.setTextColor(getResources().getColor(R.color.text_color_main));
                    tvCommentBadNo1.setTextColor(getResources().getColor(R.color.text_color_main));
                    layoutCommentAll1.setBackgroundColor(getResources().getColor(R.color.white));
                    layoutCommentGood1.setBackgroundColor(getResources().getColor(R.color.main_color_green));
                    layoutCommentMiddle1.setBackgroundColor(getResources().getColor(R.color.white));
                    layoutCommentBad1.setBackgroundColor(getResources().getColor(R.color.white));
                    type = "positive";
                    initData(true,"positive");
                    break;
                case R.id.layout_comment_medium1:
                case R.id.layout_comment_medium:
                    tvCommentAll.setTextColor(getResources().getColor(R.color.text_color_main));
                    tvCommentAllNo.setTextColor(getResources().getColor(R.color.text_color_main));
                    tvCommentGood.setTextColor(getResources().getColor(R.color.text_color_main));
                    tvCommentMiddle.setTextColor(getResources().getColor(R.color.white));
                    tvCommentBad.setTextColor(getResources().getColor(R.color.text_color_main));
                    tvCommentGoodNo.setTextColor(getResources().getColor(R.color.text_color_main));
                    tvCommentMiddleNo.setTextColor(getResources().getColor(R.color.white));
                    tvCommentBadNo.setTextColor(getResources().getColor(R.color.text_color_main));
                    layoutCommentAll.setBackgroundColor(getResources().getColor(R.color.white));
                    layoutCommentGood.setBackgroundColor(getResources().getColor(R.color.white));
                    layoutCommentMiddle.setBackgroundColor(getResources().getColor(R.color.main_color_green));
                    layoutCommentBad.setBackgroundColor(getResources().getColor(R.color.white));

                    tvCommentAll1.setTextColor(getResources().getColor(R.color.text_color_main));
                    tvCommentAllNo1.setTextColor(getResources().getColor(R.color.text_color_main));
                    tvCommentGood1.setTextColor(getResources().getColor(R.color.text_color_main));
                    tvCommentMiddle1.setTextColor(getResources().getColor(R.color.white));
                    tvCommentBad1.setTextColor(getResources().getColor(R.color.text_color_main));
                    tvCommentGoodNo1.setTextColor(getResources().getColor(R.color.text_color_main));
                    tvCommentMiddleNo1.setTextColor(getResources().getColor(R.color.white));
                    tvCommentBadNo1.setTextColor(getResources().getColor(R.color.text_color_main));
                    layoutCommentAll1.setBackgroundColor(getResources().getColor(R.color.white));
                    layoutCommentGood1.setBackgroundColor(getResources().getColor(R.color.white));
                    layoutCommentMiddle1.setBackgroundColor(getResources().getColor(R.color.main_color_green));
                    layoutCommentBad1.setBackgroundColor(getResources().getColor(R.color.white));
                    type = "neutral";
                    initData(true,"neutral");
                    break;
                case R.id.layout_comment_bad1:
                case R.id.layout_comment_bad:
                    tvCommentAll.setTextColor(getResources().getColor(R.color.text_color_main));
                    tvCommentAllNo.setTextColor(getResources().getColor(R.color.text_color_main));
                    tvCommentGood.setTextColor(getResources().getColor(R.color.text_color_main));
                    tvCommentMiddle.setTextColor(getResources().getColor(R.color.text_color_main));
                    tvCommentBad.setTextColor(getResources().getColor(R.color.white));
                    tvCommentGoodNo.setTextColor(getResources().getColor(R.color.text_color_main));
                    tvCommentMiddleNo.setTextColor(getResources().getColor(R.color.text_color_main));
                    tvCommentBadNo.setTextColor(getResources().getColor(R.color.white));
                    layoutCommentAll.setBackgroundColor(getResources().getColor(R.color.white));
                    layoutCommentGood.setBackgroundColor(getResources().getColor(R.color.white));
                    layoutCommentMiddle.setBackgroundColor(getResources().getColor(R.color.white));
                    layoutCommentBad.setBackgroundColor(getResources().getColor(R.color.main_color_green));

                    tvCommentAll1.setTextColor(getResources().getColor(R.color.text_color_main));
                    tvCommentAllNo1.setTextColor(getResources().getColor(R.color.text_color_main));
                    tvCommentGood1.setTextColor(getResources().getColor(R.color.text_color_main));
                    tvCommentMiddle1.setTextColor(getResources().getColor(R.color.text_color_main));
                    tvCommentBad1.setTextColor(getResources().getColor(R.color.white));
                    tvCommentGoodNo1.setTextColor(getResources().getColor(R.color.text_color_main));
                    tvCommentMiddleNo1.setTextColor(getResources().getColor(R.color.text_color_main));
                    tvCommentBadNo1.setTextColor(getResources().getColor(R.color.white));
                    layoutCommentAll1.setBackgroundColor(getResources().getColor(R.color.white));
                    layoutCommentGood1.setBackgroundColor(getResources().getColor(R.color.white));
                    layoutCommentMiddle1.setBackgroundColor(getResources().getColor(R.color.white));
                    layoutCommentBad1.setBackgroundColor(getResources().getColor(R.color.main_color_green));
                    type = "negative";
                    initData(true,"negative");
                    break;
                // Other ids are ignored.
                default:
                    break;
            }
        }
    };

    private void initActionBar() {
        // The back button closes this screen.
        View backView = findViewById(R.id.ab_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //右侧规则
        tvRules = (TextView) findViewById(R.id.ab_customer);
        // tvRules is assigned here, before loadView sets its click listener, because initView
        // calls initActionBar first.
        tvRules.setText("规则");
        //标题
        TextView titleTx = (TextView) findViewById(R.id.ab_title);
        titleTx.setText("我的评价");
    }

    /**
     * Header widgets, assigned in initView.
     */
    RingView ringView;
    ImageView star1, star2, star3, star4, star5;

    //全部-好评-中评-差评
    TextView tvCommentAll, tvCommentGood, tvCommentMiddle, tvCommentBad,
            tvCommentAllNo, tvCommentGoodNo, tvCommentMiddleNo, tvCommentBadNo,
            tvCommentAll1, tvCommentGood1, tvCommentMiddle1, tvCommentBad1,
            tvCommentAllNo1, tvCommentGoodNo1, tvCommentMiddleNo1, tvCommentBadNo1,tvRules;

    /**
     * Tab backgrounds; the ones ending in 1 belong to the copy in the activity layout.
     */
    LinearLayout layoutCommentAll, layoutCommentGood, layoutCommentMiddle, layoutCommentBad,layoutCommentAll1, layoutCommentGood1, layoutCommentMiddle1, layoutCommentBad1;

    /**
     * Tab bar shown or hidden by the scroll listener.
     */
    RelativeLayout tabLayout;
    PullToRefreshListView mList;
    /**
     * Model for header and rows; replaced on a first-page response, extended on later ones.
     */
    private ServiceComment serviceComment;
    private MyAdapter mAdapter;

    /**
     * Last values drawn, so loadView skips redrawing the ring and stars when they are unchanged;
     * both start at 0.
     */
    private int percentNow, starNumNow;//记录当前圆环比例和star数

    /**
     * Adapter row 0 is the effective-count banner and row n shows comments index n - 1; rows are
     * recycled, so getView sets every visibility both ways.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // With no comment list there are no rows at all, not even the banner.
            if (serviceComment.comments == null) {
                return 0;
            }
            // One extra row for the banner, e.g. 20 comments give 21 rows.
            return serviceComment.comments.size() + 1;
        }

        @Override
        public Object getItem(int i) {
            // The item click handler indexes serviceComment directly instead of using getItem.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View contentView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (contentView == null) {
                viewHolder = new ViewHolder();
                // Inflated only when no recycled view is offered; the holder stored as its tag
                // saves repeated view lookups.
                contentView = mLayoutInflater.inflate(R.layout.item_comment, null);
                viewHolder.tvName = (TextView) contentView.findViewById(R.id.tv_name);
                viewHolder.tvOrderid = (TextView) contentView.findViewById(R.id.tv_orderid);
                viewHolder.tvDate = (TextView) contentView.findViewById(R.id.tv_date);
                viewHolder.tvCommentType = (TextView) contentView.findViewById(R.id.tv_comment_type);
                viewHolder.tvCommentContent = (TextView) contentView.findViewById(R.id.tv_comment_content);
                viewHolder.tvCommentEffective = (TextView) contentView.findViewById(R.id.tv_effective);
                viewHolder.layoutComment = (RelativeLayout) contentView.findViewById(R.id.layout_comment);
                viewHolder.layoutTop = (RelativeLayout) contentView.findViewById(R.id.layout_effective_nums);
                viewHolder.tvEffectiveNum = (TextView) contentView.findViewById(R.id.tv_effective_nums);
                contentView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) contentView.getTag();
            }
            // The banner row hides the comment block and shows the effective count.
            if (position == 0) {
                viewHolder.layoutComment.setVisibility(View.GONE);
                viewHolder.layoutTop.setVisibility(View.VISIBLE);
                viewHolder.tvEffectiveNum.setText(effectiveCommentsNums + "");
            } else {
                viewHolder.layoutComment.setVisibility(View.VISIBLE);
                viewHolder.layoutTop.setVisibility(View.GONE);
                // Row n shows comments index n - 1.
                Comment comment = serviceComment.comments.get(position - 1);
                viewHolder.tvName.setText(comment.comment_name);
                viewHolder.tvOrderid.setText(comment.ordid);
                viewHolder.tvDate.setText(comment.date);
                viewHolder.tvCommentContent.setText(comment.comment_content);
                // Maps the same type strings the tabs send to a label and background.
                if (comment.comment_type.equals("positive")) {
                    viewHolder.tvCommentType.setText("好评");
                    viewHolder.tvCommentType.setBackgroundResource(R.drawable.bg_comment_good);
                } else if (comment.comment_type.equals("negative")) {
                    viewHolder.tvCommentType.setText("差评");
                    viewHolder.tvCommentType.setBackgroundResource(R.drawable.bg_comment_bad);
                } else if (comment.comment_type.equals("neutral")) {
                    viewHolder.tvCommentType.setText("中评");
                    viewHolder.tvCommentType.setBackgroundResource(R.drawable.bg_comment_medium);
                }
                // iseffective "1" shows the effective marker; otherwise it is INVISIBLE, keeping
                // the row's layout fixed.
                if (comment.iseffective.equals("1")) {
                    viewHolder.tvCommentEffective.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.tvCommentEffective.setVisibility(View.INVISIBLE);
                }
            }

            return contentView;
        }

        class ViewHolder {
            TextView tvName, tvOrderid, tvDate, tvCommentType, tvCommentContent, tvCommentEffective, tvEffectiveNum;
            RelativeLayout layoutComment, layoutTop;
        }
    }

    /**
     * Copied from the model on each accepted response and shown in the adapter's banner row.
     */
    private int effectiveCommentsNums;
}
