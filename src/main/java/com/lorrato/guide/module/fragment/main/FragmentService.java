/*
 * Shows service orders as tabs, each a FragmentServiceList, together with a filter panel. A
 * RadioGroup picks the tab. showFragmentByCheckedId adds each tab's fragment once, tagged with its
 * checked id, and afterwards only shows or hides it. The filter panel uses one ListView and one
 * MyAdapter for two option sets: the fixed car-order categories and the tags that getTags fetches
 * on each resume. The chosen option is posted on the EventBus. Checking the unappointed tab also
 * asks the server to clear the member notification count, then redraws the unread badge.
 */
package com.lorrato.guide.module.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrato.guide.MainActivity;
import com.lorrato.guide.R;
import com.lorrato.guide.model.Account;
import com.lorrato.guide.model.EventObj;
import com.lorrato.guide.module.activity.ActivityStocks;
import com.lorrato.guide.module.frame.BaseFragment;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.net.HttpRequestsNet;
import com.lorrato.guide.util.DataUtil;
import com.lorrato.guide.util.MD5;
import com.lorrato.guide.util.Utils;
import com.tendcloud.tenddata.TCAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的服务
 */
public class FragmentService extends BaseFragment
{
    /**
     * Child fragment currently shown, or null before the first tab is checked. The next switch
     * hides it, and onActivityResult forwards results to it.
     */
    private Fragment mCurrentFragment;
    private RadioGroup mRadioGroup;
    private TextView tvUnread;//成员未读标识
    /**
     * Request code for the ActivityStocks screen; its result arrives in onActivityResult.
     */
    private final static int GO_TO_GET_ORDER = 16;

    //待指派、待服务、服务中
    private static final int TYPE_ORDER_SERVING       = 210;
    /**
     * createFragment puts one of these in the listType argument, chosen by the checked radio
     * button.
     */
    private static final int TYPE_ORDER_WILLSERVICE   = 220;
    private static final int TYPE_ORDER_UNAPPOINT     = 230;

    private TextView orderTag;
    private TextView carOrder;
    private ListView tagListView;
    private LinearLayout selectLayout;
    private MyAdapter adapter;
    /**
     * True while list holds the car-order categories, false while it holds the fetched tags. It
     * decides which saved position setCurrentItem updates and which event type a row tap posts.
     */
    private boolean isShowOrderTag;
    /**
     * Backing data of the shared filter ListView. Switching sets replaces its contents, not the
     * reference the adapter reads.
     */
    private List<String> list = new ArrayList<>();
    /**
     * getTags replaces this reference, so new tags reach list only on the next order-tag header
     * tap.
     */
    private List<String> tagList = new ArrayList<>();

    private List<String> carOrderList = new ArrayList<>();
    /**
     * Highlighted row saved for each option set, where -1 means none. It is restored into the
     * adapter when that set is shown again.
     */
    private int carSelectPos = -1;
    private int orderTagPos = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mRoot = (ViewGroup)inflater.inflate(R.layout.fragment_tab_service, null);
        // initView looks up every view from mRoot, so mRoot must be set first.
        initView();

        return mRoot;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Tags are fetched again on every resume.
        getTags();
    }

    public void refreshUI()
    {
        // Any non-zero shared counter shows the badge.
        if (LorratoApplication.notificationCount.chengyuan == 0) {
            tvUnread.setVisibility(View.GONE);
        } else {
            tvUnread.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }

    /**
     * Builds a JSON body with the user id, a timestamp and a signature made from that same
     * timestamp, and posts it to clear the member notification count. A JSONException is only
     * printed, and whatever was put so far is still sent.
     */
    private void clearCount() {
        String timeNow = DataUtil.getTimeNowForParams();
        JSONObject jobject=new JSONObject();
        try {
            jobject.put("version","0.0.1");
            // Integer.parseInt throws NumberFormatException for a non-numeric uid, which the
            // JSONException catch does not handle.
            jobject.put("UserId", Integer.parseInt(LorratoApplication.account.uid));
            jobject.put("bizFrom", "成员中标");
            jobject.put("flashAll",true);
            jobject.put("appKey", "YOUR_APP_KEY");
            jobject.put("timeStamp", timeNow);
            jobject.put("executorID", Integer.parseInt(LorratoApplication.account.uid));
            try {
                // An IOException leaves Sign out of the body.
                jobject.put("Sign", MD5.getSignature(timeNow, "YOUR_SECRET_KEY"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequestsNet.getInstance().clearNotification(
                getActivity(),
                jobject.toString(),
                new HttpRequestsNet.DonetRequestCallBack() {
                    @Override
                    public void onSuccess(Object json){
                        // The counter is zeroed before the activity check, so it resets even if
                        // the fragment is detached.
                        LorratoApplication.notificationCount.chengyuan = 0;
                        if (getActivity() == null) {
                            return;
                        }
                        ((MainActivity)getActivity()).refreshUI();
                        refreshUI();
                    }

                    @Override
                    public void onFailure(String status_msg){
                        Utils.showToast(getActivity(), status_msg);
                    }

                    @Override
                    public void onComplete(){
                    }
                }

        );
    }


    /**
     * The checked-change listener is attached before setChecked, so the initial check already runs
     * showFragmentByCheckedId and creates the first child fragment.
     */
    private void initView() {
        tvUnread = (TextView) mRoot.findViewById(R.id.unread_count);
        mRadioGroup = (RadioGroup) mRoot.findViewById(R.id.fragment_tab_rg);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // Each tab logs an analytics event; only the unappointed tab also clears the
                // count.
                switch (checkedId)
                {
                    case R.id.radiobutton_unappoint:
                            TCAgent.onEvent(getActivity(), "待指派");
                        clearCount();
                        break;
                    case R.id.radiobutton_serving:
                            TCAgent.onEvent(getActivity(), "服务中");
                        break;
                    case R.id.radiobutton_willservice:
                            TCAgent.onEvent(getActivity(), "未开始");
                        break;
                    default: break;
                }

                showFragmentByCheckedId(checkedId);
            }
        });
        // Roles "2" and "3" see the unappointed tab and start on child 0. Other roles hide it,
        // give the serving button the left-edge background and start on child 1.
        if(LorratoApplication.account.guide_role.equals("2") || LorratoApplication.account.guide_role.equals("3")) {
            mRoot.findViewById(R.id.radiobutton_unappoint).setVisibility(View.VISIBLE);
            RadioButton t = (RadioButton) mRadioGroup.getChildAt(0);
            t.setChecked(true);
        } else {
            mRoot.findViewById(R.id.radiobutton_unappoint).setVisibility(View.GONE);
            mRoot.findViewById(R.id.radiobutton_serving).setBackgroundResource(R.drawable.actionbar_rb_bg_selector_left);
            RadioButton t = (RadioButton) mRadioGroup.getChildAt(1);
            t.setChecked(true);
        }

        mRoot.findViewById(R.id.btn_schedule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(getActivity(), ActivityStocks.class), GO_TO_GET_ORDER);
            }
        });
        mRoot.findViewById(R.id.btn_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // bringToFront raises the panel above its sibling views.
                selectLayout.setVisibility(View.VISIBLE);
                selectLayout.bringToFront();
            }
        });
        // These fields are assigned after the click listeners above are created. Those listeners
        // read them only when tapped, which happens after initView returns.
        selectLayout = (LinearLayout) mRoot.findViewById(R.id.select_layout);
        tagListView = (ListView) mRoot.findViewById(R.id.tag_list);
        adapter = new MyAdapter();
        tagListView.setAdapter(adapter);
        orderTag = (TextView) mRoot.findViewById(R.id.order_tag);
        carOrder = (TextView) mRoot.findViewById(R.id.car_order);
        // Shows the fetched tags. isShowOrderTag is cleared first because setCurrentItem reads it
        // to decide where to save the restored position.
        orderTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isShowOrderTag = false;
                orderTag.setBackgroundResource(R.color.tags_line);
                orderTag.setTextColor(getResources().getColor(R.color.main_color));
                carOrder.setBackgroundResource(R.color.white);
                carOrder.setTextColor(getResources().getColor(R.color.black));
                list.clear();
                list.addAll(tagList);
                adapter.setCurrentItem(orderTagPos);
                adapter.notifyDataSetChanged();
            }
        });
        // The car-order set is the initial content, which matches isShowOrderTag being true below.
        carOrderList.clear();
        carOrderList.add("全部");
        carOrderList.add("接送机");
        carOrderList.add("包车");
        carOrderList.add("拼车/组合");
        list.clear();
        list.addAll(carOrderList);

        isShowOrderTag = true;
        carOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isShowOrderTag = true;
                carOrder.setBackgroundResource(R.color.tags_line);
                carOrder.setTextColor(getResources().getColor(R.color.main_color));
                orderTag.setBackgroundResource(R.color.white);
                orderTag.setTextColor(getResources().getColor(R.color.black));

                list.clear();
                list.addAll(carOrderList);
                adapter.setCurrentItem(carSelectPos);
                adapter.notifyDataSetChanged();
            }
        });
        tagListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // setCurrentItem also saves this row as the remembered position of the set now
                // shown.
                adapter.setCurrentItem(i);
                adapter.notifyDataSetChanged();

                // Type 1 carries a car-order category and type 2 a tag. Example: tapping row 1
                // with the car-order set shown posts type 1 with carOrderList's second entry and
                // sets carSelectPos to 1.
                if(isShowOrderTag) {
                    EventBus.getDefault().post(new EventObj(1, carOrderList.get(i)));
                } else {
                    EventBus.getDefault().post(new EventObj(2,list.get(i)));
                }
                selectLayout.setVisibility(View.GONE);
            }
        });
        // Tapping the panel outside its rows hides it.
        selectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectLayout.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Runs only when a token is present. The signature covers username, token and nonce, then
     * nonce is removed from the sent params. On success the JSON array of strings replaces
     * tagList.
     */
    private void getTags() {
        if(!TextUtils.isEmpty(LorratoApplication.account.token)) {
            Map<String, String> params = new HashMap<>();
            Account account = LorratoApplication.account;
            try {
                params.put("username", account.username);
                params.put("token", account.token);
                params.put("nonce", account.nonce);
                try {
                    params.put("signature", MD5.getSignatureByValue(params, ""));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                params.remove("nonce");
            } catch(Exception e) {
                e.printStackTrace();
            }

            HttpRequests.getInstance().orderTags(getActivity(),
                    params,
                    new HttpRequests.RequestCallBack() {
                        @Override
                        public void onSuccess(String json){
                            tagList = new Gson().fromJson(json
                                    , new TypeToken<List<String>>() {}.getType());
                        }
                        @Override
                        public void onFailure(String status_msg){
                            Utils.showToast(getActivity(), status_msg);
                        }

                        @Override
                        public void onComplete(){
                        }
                    }
            );
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, including GO_TO_GET_ORDER, is passed on to the visible child fragment.
        mCurrentFragment.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Looks up the fragment by the checked id as a string tag, so each tab's fragment is created
     * at most once. In the same transaction the previous fragment is hidden and the new one is
     * added or shown. commitAllowingStateLoss lets the switch commit even after the state has been
     * saved.
     */
    private void showFragmentByCheckedId(int checkedId)
    {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // 获取要显示的fragment
        Fragment fragment = fragmentManager.findFragmentByTag(""+checkedId);

        if (fragment == null)
        {// 如果找不到，就新建一个
            fragment = createFragment(checkedId);
            transaction.add(R.id.service_fragment, fragment, ""+checkedId);
            if (mCurrentFragment != null)
            {// 隐藏当前Fragment
                transaction.hide(mCurrentFragment);
            }
        }
        else
        {
            transaction.show(fragment);
            if (mCurrentFragment != null)
            {// 隐藏当前Fragment
                transaction.hide(mCurrentFragment);
            }
        }

        transaction.commitAllowingStateLoss();
        // Set right after commit so the next switch hides this fragment.
        mCurrentFragment = fragment;
    }

    /**
     * Every tab gets a FragmentServiceList, differing only in listType; an unrecognised id leaves
     * the bundle empty.
     */
    private Fragment createFragment(int checkedId) {
        Fragment fragment = new FragmentServiceList();

        Bundle bundle = new Bundle();
        switch (checkedId) {
            case R.id.radiobutton_unappoint:
                bundle.putInt("listType", TYPE_ORDER_UNAPPOINT);
                break;
            case R.id.radiobutton_serving:
                bundle.putInt("listType", TYPE_ORDER_SERVING);
                break;
            case R.id.radiobutton_willservice:
                bundle.putInt("listType", TYPE_ORDER_WILLSERVICE);
                break;
            default: break;
        }

        fragment.setArguments(bundle);

        return fragment;
    }


    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return list == null? 0 : list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if(view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(getActivity()).inflate(R.layout.tag_item_infor,null);
                holder.tags = (TextView) view.findViewById(R.id.tag);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.tags.setText(list.get(i));

            // Recycled rows must be reset in the else branch, or they would keep an earlier
            // highlight.
            if(i == currentItem) {
                holder.tags.setTextColor(getResources().getColor(R.color.main_color));
                holder.tags.setSelected(true);
            } else {
                holder.tags.setSelected(false);
                holder.tags.setTextColor(getResources().getColor(R.color.black));
            }
            return view;
        }

        class ViewHolder{
            TextView tags;
        }

        /**
         * -1 highlights nothing, since no row index is negative.
         */
        private int currentItem = -1;

        /**
         * Also saves the value as carSelectPos or orderTagPos according to isShowOrderTag, so
         * callers set that flag before calling.
         */
        public void setCurrentItem(int currentItem) {
            this.currentItem = currentItem;
            if(isShowOrderTag) {
                carSelectPos = this.currentItem;
            } else {
                orderTagPos = this.currentItem;
            }
        }
    }

}
