/*
 * Shows a paged, pull-to-refresh list of orders that the account can bid on, with an ad banner, a
 * filter popup and a menu popup. onCreateView builds the views and registers with EventBus, then
 * loads the first page, the ads and the account's bid cities. Submitting the filter popup stores
 * its values on the fragment and reloads from page one; pulling down restarts the list and pulling
 * up loads the next page through initData. The account's visa_status and drive_status decide the
 * layout: a value of 3 hides orders behind driverView, a value of 2 shows an alert, and anything
 * else shows the list plainly. Tapping a row opens a detail screen chosen by order type, and
 * onActivityResult updates that row in place at contentViewPos instead of reloading the list.
 */
package com.lorrato.guide.module.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorrato.guide.R;
import com.lorrato.guide.model.Account;
import com.lorrato.guide.model.AdResult;
import com.lorrato.guide.model.CityModel;
import com.lorrato.guide.model.OrderListItem;
import com.lorrato.guide.model.UserShenhe;
import com.lorrato.guide.module.activity.ActivityServiceRule;
import com.lorrato.guide.module.activity.OrderTypeActivity;
import com.lorrato.guide.module.activity.orderdetail.ActivityCarPoolOrder;
import com.lorrato.guide.module.activity.orderdetail.ActivityCharteredOrder;
import com.lorrato.guide.module.activity.orderdetail.ActivityMixOrder;
import com.lorrato.guide.module.activity.orderdetail.ActivityPickUpOrder;
import com.lorrato.guide.module.activity.web.ActivityWebOthers;
import com.lorrato.guide.module.frame.BaseFragment;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.module.pop.FilterPopwindow;
import com.lorrato.guide.module.pop.FilterPopwindow.OnTijiaoListener;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.net.HttpRequests.RequestCallBack;
import com.lorrato.guide.user.UserStore;
import com.lorrato.guide.util.MD5;
import com.lorrato.guide.util.StringUtil;
import com.lorrato.guide.util.Utils;
import com.lorrato.guide.widget.BannerImageViewPagerAdapter;
import com.lorrato.guide.widget.BannerViewPager;
import com.lorrato.guide.widget.GetOrderFilterPopuWindow;
import com.lorrato.guide.widget.MenuPopuWindow;
import com.tendcloud.tenddata.TCAgent;
import com.ypy.eventbus.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.next.tagview.TagCloudView;

public class FragmentGetOrderList extends BaseFragment {
	/**
	 * Request code (1223) used for every order detail screen; onActivityResult acts only on
	 * results that carry this code.
	 */
	private static final int requestCodes = 1000 + 223;

	/**
	 * Result codes returned by detail screens: bidded removes the row, bidding stores the returned
	 * price in myprice, and deletePrice resets myprice to "0".
	 */
	private static final int bidded = 1224;// 已竞标

	private static final int bidding = 1225;// 竞标

	private static final int deletePrice = 1226;// 撤销竞标

	private ImageView bgAlert;
	private ImageView alertImage;
	private TextView alertTextView;
	private TextView mOrderDate, mOrderType;
	private ImageView mOrderDateImg, mOrderTypeImg;

	private MyAdapter mAdapter;
	private PullToRefreshListView mList;
	private MenuPopuWindow mPop;

	ImageView mFilter, mAdd;
	private RelativeLayout mLayoutTime, mLayoutType, mLayoutFilter;
	TextView mDDFL;

	private ImageView imgBackTop;

	private FrameLayout mPagerContainer;
	private BannerViewPager mViewPager;

	/**
	 * Backing list for MyAdapter. A first-page load clears and refills it, later pages append to
	 * it, and onEventMainThread moves its contents to and from currentData.
	 */
	private List<OrderListItem> mData;

	/**
	 * One-based page index. It is set to 1 for a first load and incremented before a next-page
	 * request, and onFailure rolls it back so the next pull-up asks for the same page again.
	 */
	private int pageNo;
	/**
	 * Index in mData of the last tapped row, which is the list position minus one;
	 * onActivityResult uses it to find the row to update.
	 */
	int contentViewPos;
	int scrollY;
	String type ;

	private GetOrderFilterPopuWindow mPopWindow;

	private static final String TYPE_TYPE = "type";
	private static final String CITY_TYPE = "city";
	private List<CityModel> mTypeData;
	private List<CityModel> mCityData;
	/**
	 * Sent as a string with every list request, so each page holds at most 20 orders.
	 */
	private String pageSize = "20";
	private RelativeLayout layout_tips;

	/**
	 * Empty view for accounts whose sLevel marks them as new; its button opens ActivityServiceRule
	 * with type "peixun".
	 */
	View newEmptyView;

	/**
	 * Centered empty view attached to the list's parent for new-level accounts. The next
	 * successful list load detaches it and sets this field to null, so only one stays attached.
	 */
	private View guideEmpty;

	/**
	 * Overlay used when visa_status or drive_status is 3. It is attached to the list's parent and
	 * set as the list's empty view, so it appears once mData is empty.
	 */
	private View driverView;

	/**
	 * Shared by the filter button, the submit listener, and onActivityResult, which passes dates
	 * from request code 1111 back to it.
	 */
	FilterPopwindow popwindow;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mRoot = (ViewGroup) inflater.inflate(R.layout.fragment_list_home, container, false);
		mList = (PullToRefreshListView) mRoot.findViewById(R.id.order_listview);
		mFilter = (ImageView) mRoot.findViewById(R.id.btn_filter);
		mAdd = (ImageView) mRoot.findViewById(R.id.btn_add);
		mDDFL = (TextView) mRoot.findViewById(R.id.ddfl);
		mDDFL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				TCAgent.onEvent(getActivity(), "接单-订单分类点击次数");
				Utils.skipActivity(getActivity(), OrderTypeActivity.class);

			}
		});

		bgAlert = (ImageView) mRoot.findViewById(R.id.order_bgAlert);
		alertImage = (ImageView) mRoot.findViewById(R.id.order_bgAlertImage);
		alertTextView = (TextView) mRoot.findViewById(R.id.order_alertTextView);
		layout_tips = (RelativeLayout) mRoot.findViewById(R.id.layout_tips);
		// Both views are inflated without a parent. They get RelativeLayout params only when added
		// to the list's parent, and the later casts to RelativeLayout.LayoutParams rely on that.
		newEmptyView = LayoutInflater.from(getActivity()).inflate(R.layout.item_empty_new_guide, null);
		driverView = LayoutInflater.from(getActivity()).inflate(R.layout.item_empty_drive_beoverdue, null);

		// initView needs mRoot and mList to be set already, and it creates mAdapter, which
		// onEventMainThread and the list callbacks use.
		initView();

		mPagerContainer = (FrameLayout) inflater.inflate(R.layout.header_home, container, false);
		// Replaces the inflated params with AbsListView.LayoutParams of the same width and height,
		// which is the params type that ListView children use.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(mPagerContainer.getLayoutParams().width, mPagerContainer.getLayoutParams().height);
		mPagerContainer.setLayoutParams(lp);
		// Hides the banner only when an account exists and its is_practical equals "0". A null
		// account or a null field shows the banner, and initData later checks this visibility
		// before choosing empty views.
		if (LorratoApplication.account != null && LorratoApplication.account.is_practical != null && LorratoApplication.account.is_practical.equals("0")) {
			setHeadBannerVisible(View.GONE);
		} else {
			setHeadBannerVisible(View.VISIBLE);
		}

		mLayoutTime = (RelativeLayout) mRoot.findViewById(R.id.layout_start_time);
		mLayoutType = (RelativeLayout) mRoot.findViewById(R.id.layout_type);
		mLayoutFilter = (RelativeLayout) mRoot.findViewById(R.id.layout_filter);
		mPopWindow = new GetOrderFilterPopuWindow(getActivity());

		mOrderDate = (TextView) mRoot.findViewById(R.id.start_time_tv);
		mOrderType = (TextView) mRoot.findViewById(R.id.type_tv);

		mOrderDateImg = (ImageView) mRoot.findViewById(R.id.start_time_img);
		mOrderTypeImg = (ImageView) mRoot.findViewById(R.id.type_img);
		Animation animationPopIn = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_pop_in_img);
		animationPopIn.setFillAfter(true);

		Animation animationPopOut = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_pop_out_img);
		animationPopOut.setFillAfter(true);
		mPop = new MenuPopuWindow(getActivity());
		mAdd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mPop.isShowing()) {
					mPop.dismiss();
				} else {
					TCAgent.onEvent(getActivity(), "接单-联系客服、当面付点击次数");
					// Opens the menu 104dp to the left of the add button and 10dp below it; a
					// second tap while it is showing closes it.
					mPop.showAsDropDown(mAdd, -Utils.convertDIP2PX(getActivity(), 104), Utils.convertDIP2PX(getActivity(), 10));
				}

			}
		});

		popwindow = new FilterPopwindow(getActivity(), this);
		popwindow.setAnchorView(getActivity().getWindow().getDecorView());
		popwindow.setListener(new OnTijiaoListener() {

			@Override
			public void onTijiaoSuccess(String theme, String seatNum, String type, String citys, String sdate, String edate) {
				// Stores all six filter values in fields that initData reads. The popup's type
				// goes into type1 and is sent as comfort_level, and initData(true) then reloads
				// from page one with the new filters.
				FragmentGetOrderList.this.theme = theme;
				FragmentGetOrderList.this.seatNum = seatNum;
				FragmentGetOrderList.this.type1 = type;
				FragmentGetOrderList.this.citys = citys;
				FragmentGetOrderList.this.sdate = sdate;
				FragmentGetOrderList.this.edate = edate;

				popwindow.dismiss();
				initData(true);
			}
		});
		mFilter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				TCAgent.onEvent(getActivity(), "接单-筛选点击次数");
				// Passes the current mCityData each time the popup opens, so cities that
				// fetchCityList loads after the first opening appear on the next one.
				popwindow.setCity(mCityData);
				popwindow.showPopWindow();
			}
		});

		// Guarded so that calling onCreateView again while the fragment is alive does not register
		// twice; onDestroy unregisters.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		// Applies the account-status layout once at startup. With "ss" and status 3, driverView is
		// attached but hidden. None of the branches touches mData for "ss", which matters because
		// mData is still null until the next line.
		onEventMainThread(new String("ss"));
		// Both lists must exist before initData and fetchCityList start, because their callbacks
		// add to them.
		mCityData = new ArrayList<CityModel>();
		mData = new ArrayList<OrderListItem>();
		initData(true);
		fetchCityList();
		return mRoot;
	}

	/**
	 * Snapshot of mData taken when status 3 hides the orders. It is restored into mData on an
	 * "eee" event once the status is no longer 3.
	 */
	private List<OrderListItem> currentData;

	/**
	 * EventBus calls this on the main thread for posted events; the Object parameter accepts
	 * events of any type. Status 3 is checked first, so visa_status 2 with drive_status 3 takes
	 * the status-3 branch. Only the strings "ss" and "eee" change behavior beyond the layout.
	 */
	public void onEventMainThread(Object event) {
		if (LorratoApplication.account.visa_status == 3 || LorratoApplication.account.drive_status == 3) {
			bgAlert.setVisibility(View.GONE);
			alertImage.setVisibility(View.GONE);
			alertTextView.setVisibility(View.GONE);
			ViewGroup viewGroup = (ViewGroup) mList.getParent();
			// Removing first keeps driverView from being added twice, since adding a view that
			// already has a parent throws and removing a view that is not a child does nothing.
			viewGroup.removeView(driverView);
			viewGroup.addView(driverView);
			if (event.equals("ss")) {
				driverView.setVisibility(View.GONE);
			} else {
				TextView textViewAlert = (TextView) driverView.findViewById(R.id.go_to_guide);
				textViewAlert.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						Bundle bundle = new Bundle();
						bundle.putInt("type", 8);
						Utils.skipActivity(getActivity(), ActivityWebOthers.class, bundle);
					}
				});
				LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) driverView.getLayoutParams();
				lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				driverView.setLayoutParams(lp);
				mList.getRefreshableView().setEmptyView(driverView);
				driverView.setVisibility(View.VISIBLE);
				// Copies the orders before clearing them so that the "eee" branches can put them
				// back; clearing mData lets driverView show as the empty view.
				currentData = new ArrayList<OrderListItem>();
				currentData.addAll(mData);
				mData.clear();
				mAdapter.notifyDataSetChanged();
			}
		} else if (LorratoApplication.account.visa_status == 2 || LorratoApplication.account.drive_status == 2) {
			bgAlert.setVisibility(View.VISIBLE);
			alertImage.setVisibility(View.VISIBLE);
			alertTextView.setVisibility(View.VISIBLE);
			ViewGroup viewGroup = (ViewGroup) mList.getParent();
			viewGroup.removeView(driverView);
			if (event.equals("eee")) {

				// Restores only a non-empty snapshot; otherwise mData stays as it is. currentData
				// is not cleared afterward, so a later "eee" event can restore it again.
				if (currentData != null && currentData.size() > 0) {
					mData.clear();
					mData.addAll(currentData);
				}
				mAdapter.notifyDataSetChanged();
			}
		} else {
			bgAlert.setVisibility(View.GONE);
			alertImage.setVisibility(View.GONE);
			alertTextView.setVisibility(View.GONE);
			ViewGroup viewGroup = (ViewGroup) mList.getParent();
			viewGroup.removeView(driverView);
			if (event.equals("eee")) {

				if (currentData != null && currentData.size() > 0) {
					mData.clear();
					mData.addAll(currentData);
				}
				mAdapter.notifyDataSetChanged();
			}
		}

	}

	// 设置顶部广告栏的隐藏与显示
	public void setHeadBannerVisible(int visible) {
		// Does nothing until onCreateView has created mPagerContainer.
		if (mPagerContainer != null) {
			mPagerContainer.setVisibility(visible);
		}
	}

	private void initView() {
		imgBackTop = (ImageView) mRoot.findViewById(R.id.img_up_to_top);
		// The back-to-top button smoothly scrolls to list position 1, leaving it 20 pixels below
		// the top edge.
		imgBackTop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((ListView) mList.getRefreshableView()).smoothScrollToPositionFromTop(1, 20);
			}
		});

		mList.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pulling down restarts from page one, and pulling up requests pageNo + 1.
				initData(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				initData(false);
			}
		});
		mAdapter = new MyAdapter();
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(itemClickListener);
		mList.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The button appears once the first visible position is 7 or more, and hides again
				// at 6 or less.
				if (firstVisibleItem > 6) {
					imgBackTop.setVisibility(View.VISIBLE);
				} else {
					imgBackTop.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Comfort-level filter sent as comfort_level; an empty value leaves it out of the request.
	 */
	String type1 = "";

	/**
	 * Sends two signed requests: the order list for the current page, then the ad banner. Both
	 * callbacks end the refresh indicator in onComplete. isFirst chooses between restarting at
	 * page one and appending the next page.
	 */
	public void initData(final boolean isFirst) {
		Map<String, String> params = new HashMap<String, String>();
		Account account = LorratoApplication.account;
		if (isFirst) {
			pageNo = 1;
			// Resets the mode to BOTH because an earlier empty page may have set it to
			// PULL_FROM_START, which disables pull-up.
			mList.setMode(Mode.BOTH);
		} else {
			pageNo += 1;
		}
		params.put("username", account.username);
		params.put("token", account.token);
		// Each filter is sent only when it is non-empty, and TextUtils.isEmpty treats null as
		// empty. edate is sent only together with a non-empty sdate.
		if (!TextUtils.isEmpty(theme)) {
			params.put("theme", theme);
		}
		if (!TextUtils.isEmpty(citys)) {
			params.put("citys", citys);
		}
		if (!TextUtils.isEmpty(seatNum)) {
			params.put("seatnum", seatNum);
		}
		if (!TextUtils.isEmpty(sdate)) {
			params.put("sdate", sdate);
			params.put("edate", edate);
		}
		if (!TextUtils.isEmpty(type1)) {
			params.put("comfort_level", type1);
		}

		params.put("pageNo", "" + pageNo);
		params.put("pageSize", pageSize);
		// nonce is added only so the signature covers it, together with the username, token,
		// filters and page fields; it is removed before sending. If signing throws IOException,
		// the stack trace is printed and the request goes out without a signature.
		params.put("nonce", account.nonce);
		try {
			params.put("signature", MD5.getSignatureByValue(params, ""));
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		params.remove("nonce");
		HttpRequests.getInstance().orderListApi(getActivity(), params, new RequestCallBack() {

			@Override
			public void onSuccess(String json) {
				// A successful load hides the layout that a "1007" failure showed and detaches
				// guideEmpty.
				layout_tips.setVisibility(View.GONE);
				if (guideEmpty != null) {
					((ViewGroup) mList.getParent()).removeView(guideEmpty);
					guideEmpty = null;
				}
				Gson gson = new Gson();
				// The response body is parsed as a JSON array of OrderListItem.
				List<OrderListItem> list = gson.fromJson(json, new TypeToken<List<OrderListItem>>() {
				}.getType());
				// On a first page, mData is cleared only when neither status is 3; under status 3,
				// onEventMainThread has already emptied it and driverView stays in charge.
				if (isFirst) {
					if (LorratoApplication.account.visa_status != 3 && LorratoApplication.account.drive_status != 3) {
						mData.clear();
						if (LorratoApplication.sLevel != null && LorratoApplication.sLevel.equals("新手司导")) {
							TextView textView = (TextView) newEmptyView.findViewById(R.id.go_to_guide);
							textView.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {

									Bundle bundle = new Bundle();
									bundle.putString("type", "peixun");
									Utils.skipActivity(getActivity(), ActivityServiceRule.class, bundle);

								}
							});
							// Any exception from setting this empty view is swallowed, and the
							// load continues.
							try {
								((ListView) mList.getRefreshableView()).setEmptyView(newEmptyView);
							} catch (Exception e) {
							}
							// With no orders and a visible banner, a centered "暂无内容" view is
							// attached to the list's parent and kept in guideEmpty, so the next
							// success can remove it.
							if (list.size() == 0 && mPagerContainer.getVisibility() == View.VISIBLE) {
								View newEmpty = LayoutInflater.from(getActivity()).inflate(R.layout.item_empty, null);
								TextView textView2 = (TextView) newEmpty.findViewById(R.id.tv_empty);
								ViewGroup viewGroup = (ViewGroup) mList.getParent();
								textView2.setText("暂无内容");
								viewGroup.removeView(newEmpty);
								guideEmpty = newEmpty;
								viewGroup.addView(newEmpty);
								LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) newEmpty.getLayoutParams();
								lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
								newEmpty.setLayoutParams(lp);
								((ListView) mList.getRefreshableView()).setEmptyView(newEmpty);
							}
						} else if (list.size() == 0 && mPagerContainer.getVisibility() == View.VISIBLE) {
							View newEmptyView = LayoutInflater.from(getActivity()).inflate(R.layout.item_empty, null);
							TextView textView = (TextView) newEmptyView.findViewById(R.id.tv_empty);
							textView.setText("暂无内容");
							mList.setEmptyView(newEmptyView);
						}
					}

				}
				// Runs for every page, not only the first, and replaces any empty view previously
				// set on mList.
				if (list.size() == 0 && mPagerContainer.getVisibility() == View.VISIBLE) {
					View newEmptyView = LayoutInflater.from(getActivity()).inflate(R.layout.item_empty, null);
					mList.setEmptyView(newEmptyView);
				}
				if (LorratoApplication.account.visa_status != 3 && LorratoApplication.account.drive_status != 3) {
					// An empty page appends nothing and only replaces the empty view with the
					// "目前暂无可接订单" text. For example, 20 orders on page 1 and 5 on page 2 leave
					// mData with 25 entries.
					if (list.size() == 0) {
						View newEmptyView = LayoutInflater.from(getActivity()).inflate(R.layout.item_empty, null);
						TextView textView = (TextView) newEmptyView.findViewById(R.id.tv_empty);
						textView.setText("目前暂无可接订单");
						mList.setEmptyView(newEmptyView);
						mAdapter.notifyDataSetChanged();
					} else {
						mData.addAll(list);
						mAdapter.notifyDataSetChanged();
					}
				} else {
					// Under status 3 the fetched orders are not shown; driverView becomes the
					// list's empty view instead.
					TextView textViewAlert = (TextView) driverView.findViewById(R.id.go_to_guide);
					textViewAlert.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							Bundle bundle = new Bundle();
							bundle.putInt("type", 8);
							Utils.skipActivity(getActivity(), ActivityWebOthers.class, bundle);
						}
					});
					LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) driverView.getLayoutParams();
					lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
					driverView.setLayoutParams(lp);
					((ListView) mList.getRefreshableView()).setEmptyView(driverView);
					driverView.setVisibility(View.VISIBLE);
				}
				// An empty response turns off pull-up until the next first-page load. For example,
				// if page 3 returns [], only pull-down remains.
				if (list.size() == 0) {
					mList.setMode(Mode.PULL_FROM_START);
				} else {
					mList.setMode(Mode.BOTH);
				}
			}

			@Override
			public void onFailure(String msg) {
				// Undoes the increment from a failed pull-up so the next attempt asks for the same
				// page; a failed first load keeps pageNo at 1.
				if (!isFirst) {
					pageNo -= 1;
				}
				// Failure code "1007" shows a separate layout in layout_tips, which the next
				// successful load hides.
				if ("1007".equals(msg)) {
					// Inflates the no-members layout into layout_tips, centers it and shows
					// layout_tips; any other failure message is shown as a toast.
					View noMembersView = LayoutInflater.from(getActivity()).inflate(R.layout.item_no_members, null);
					ViewGroup viewGroup = (ViewGroup) mList.getParent();
					layout_tips.addView(noMembersView);
					LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) noMembersView.getLayoutParams();
					lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
					noMembersView.setLayoutParams(lp);
					layout_tips.setVisibility(View.VISIBLE);
				} else {
					Utils.showToast(getActivity(), msg);
				}
			}

			@Override
			public void onComplete() {
				// Closes the pull-to-refresh indicator and any progress dialog.
				mList.onRefreshComplete();
				Utils.dismissProgressDialog(getActivity());
			}
		});

		// Reuses the map for the ad request with only username, token and nonce, signs it again,
		// and removes nonce before sending, in the same order as the list request.
		params.clear();
		params.put("username", account.username);
		params.put("token", account.token);
		params.put("nonce", account.nonce);
		try {
			params.put("signature", MD5.getSignatureByValue(params, ""));
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		params.remove("nonce");
		HttpRequests.getInstance().getAdsApi(getActivity(), params, new RequestCallBack() {

			@Override
			public void onSuccess(String json) {

				Gson gson = new Gson();
				AdResult[] ads = gson.fromJson(json, new TypeToken<AdResult[]>() {
				}.getType());
				// The container is emptied on every successful ad load, so repeated refreshes do
				// not stack banners. A new pager is added only when ads are returned; otherwise
				// the container stays empty.
				if (mPagerContainer.getChildCount() > 0) {
					mPagerContainer.removeAllViews();
				}
				if (ads != null && ads.length > 0) {
					BannerViewPager pager = new BannerViewPager(getActivity());
					mPagerContainer.addView(pager, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
					BannerImageViewPagerAdapter adapter = new BannerImageViewPagerAdapter(getActivity(), ads, AdResult.class);
					pager.setAdapter(adapter);
					mViewPager = pager;
					mViewPager.startAnimation();
				}
			}

			@Override
			public void onFailure(String msg) {
			}

			@Override
			public void onComplete() {
				mList.onRefreshComplete();
			}
		});
	}

	/**
	 * 获取城市列表
	 */
	private void fetchCityList() {
		HashMap<String, String> params = new HashMap<String, String>();
		// This request takes the account from UserStore rather than LorratoApplication.account.
		// nonce stays in the parameters that are sent.
		Account account = UserStore.loadUserInfo();
		params.put("username", account.username);
		params.put("token", account.token);
		params.put("nonce", account.nonce);
		try {
			params.put("signature", MD5.getSignatureByValue(params, ""));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// On success, mCityData is rebuilt from bidcityArray, with each city string used as both
		// en and cn. A failure leaves the list as it was.
		HttpRequests.getInstance().getAuthInfo(getActivity(), params, new RequestCallBack() {

			@Override
			public void onSuccess(String json) {
				Gson gson = new Gson();
				UserShenhe model = gson.fromJson(json, UserShenhe.class);
				if (mCityData == null) {
					mCityData = new ArrayList<CityModel>();
				}
				mCityData.clear();
				if (model.bidcityArray.length > 0) {
					for (String city : model.bidcityArray) {
						CityModel m = new CityModel();
						m.en = city;
						m.cn = city;
						mCityData.add(m);
					}
				}

			}

			@Override
			public void onFailure(String msg) {
			}

			@Override
			public void onComplete() {
			}
		});

	}

	/**
	 * Renders mData rows into the item_get_order_3 layout, reusing recycled rows through a
	 * ViewHolder stored in the row's tag.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mData == null ? 0 : mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Each row layout is inflated once; later reuses only rebind data through the cached
			// holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_get_order_3, null);
				holder.backgroundLayout = (RelativeLayout) convertView.findViewById(R.id.background_layout);
				holder.seatLayout = (RelativeLayout) convertView.findViewById(R.id.seat_layout);
				holder.midLayout = (RelativeLayout) convertView.findViewById(R.id.mid_layout);
				holder.priceLayout = (RelativeLayout) convertView.findViewById(R.id.price_layout);
				holder.typeTv = (TextView) convertView.findViewById(R.id.item_type_tv);
				holder.timeTv = (TextView) convertView.findViewById(R.id.item_time_tv);
				holder.startContent = (TextView) convertView.findViewById(R.id.start_content);
				holder.arriveContent = (TextView) convertView.findViewById(R.id.arrive_content);
				holder.routeTag = (TextView) convertView.findViewById(R.id.route_tag);
				holder.routeContent = (TextView) convertView.findViewById(R.id.route_content);
				holder.startTag = (TextView) convertView.findViewById(R.id.start_tag);
				holder.arriveTag = (TextView) convertView.findViewById(R.id.arrive_tag);
				holder.layoutRoute = (RelativeLayout) convertView.findViewById(R.id.layout_route);
				holder.layoutStartArrive = (RelativeLayout) convertView.findViewById(R.id.layout_start_arrive);
				holder.seatNum = (TextView) convertView.findViewById(R.id.seat_num_tv);
				holder.midNum = (TextView) convertView.findViewById(R.id.mid_num_tv);
				holder.midTag = (TextView) convertView.findViewById(R.id.mid_tag_tv);
				holder.priceTv = (TextView) convertView.findViewById(R.id.price_tv);
				holder.extraTv = (TextView) convertView.findViewById(R.id.extra_tv);
				holder.emergencyIm = (ImageView) convertView.findViewById(R.id.emergency);
				holder.erzhuanTv = (TextView) convertView.findViewById(R.id.erzhuan_tv);
				holder.goldIm = (ImageView) convertView.findViewById(R.id.img_glod);
				holder.gotoPriceBtn = (TextView) convertView.findViewById(R.id.btn_gotoprice);
				holder.score = (TextView) convertView.findViewById(R.id.item_score_tv);
				holder.uread = (TextView) convertView.findViewById(R.id.unread);
				holder.bidPerson = (TextView) convertView.findViewById(R.id.item_jingbiao_person);
				holder.tagCloudView = (TagCloudView) convertView.findViewById(R.id.tag_cloud_view);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final OrderListItem order = mData.get(position);

			if (order != null) {
				// Each optional view is set to visible or gone in both branches, so a recycled row
				// does not keep the state of the order it showed before.
				if (order.order_tags != null && order.order_tags.size() > 0) {
					holder.tagCloudView.setTags(order.order_tags);
					holder.tagCloudView.setVisibility(View.VISIBLE);
				} else {
					holder.tagCloudView.setVisibility(View.GONE);
				}
				if (order.is_read.equals("1")) {
					holder.uread.setVisibility(View.GONE);
				} else {
					holder.uread.setVisibility(View.VISIBLE);
				}

				// The experience label appears only when islevel is "1" and reward_score is not
				// "0". For example, reward_score "5" shows "经验+5".
				if (order.islevel.equals("1")) {
					if (!order.reward_score.equals("0")) {
						holder.score.setVisibility(View.VISIBLE);
						holder.score.setText("经验+" + order.reward_score);
					} else {
						holder.score.setVisibility(View.GONE);
					}
				} else {
					holder.score.setVisibility(View.GONE);

				}

				holder.timeTv.setText(order.time);
				// Checked in order: roleprice "0" shows the no-permission text, then a myprice
				// other than "0" shows the already-bid text, and otherwise the orange bid text.
				// For example, roleprice "1" with myprice "350" shows the already-bid text.
				if (order.roleprice.equals("0")) {
					holder.gotoPriceBtn.setText("无接单权限");
					holder.gotoPriceBtn.setTextColor(getResources().getColor(R.color.text_color_main));

				} else if (!order.myprice.equals("0")) {
					holder.gotoPriceBtn.setText("已竞标");// 竞标
					holder.gotoPriceBtn.setTextColor(getResources().getColor(R.color.text_color_main));

				} else {
					holder.gotoPriceBtn.setText("去竞标");// 竞标
					holder.gotoPriceBtn.setTextColor(getResources().getColor(R.color.main_color_orange));

				}

				// The gold icon takes precedence; the by-the-way icon shows only when isgold is
				// not "1".
				if (order.isgold != null && order.isgold.equals("1")) {// 金牌
					holder.goldIm.setVisibility(View.VISIBLE);
					holder.goldIm.setImageResource(R.drawable.icon_glod_list);
				} else if (order.isbytheway != null && order.isbytheway.equals("1")) {
					holder.goldIm.setVisibility(View.VISIBLE);
					holder.goldIm.setImageResource(R.drawable.icon_detail_bythecar);
				} else {
					holder.goldIm.setVisibility(View.GONE);
				}
				// Joins comfort level and seat count. For example, comfort_level "A" and seatnum
				// "7" give "A-7座".
				holder.seatNum.setText(order.comfort_level + "-" + order.seatnum + "座");
				holder.priceTv.setText(order.price);

				// A subsidy of "50" shows as two lines, "奖励" and "¥50"; an empty value or "0"
				// hides it.
				if (!TextUtils.isEmpty(order.subsidy) && !order.subsidy.equals("0")) {// 是否显示补贴

					holder.extraTv.setText("奖励\n¥" + order.subsidy);
					holder.extraTv.setVisibility(View.VISIBLE);

				} else {
					holder.extraTv.setVisibility(View.GONE);
				}

				if (!TextUtils.isEmpty(order.bid_person)) {
					holder.bidPerson.setVisibility(View.VISIBLE);
					holder.bidPerson.setText("" + order.bid_person);

				} else {

					holder.bidPerson.setVisibility(View.GONE);
				}

				// An urgent order also colors the time text with main_color, and any other order
				// resets it to the normal text color.
				if (order.urgent.equals("1")) {
					holder.emergencyIm.setVisibility(View.VISIBLE);
					holder.timeTv.setTextColor(getResources().getColor(R.color.main_color));
				} else {
					holder.emergencyIm.setVisibility(View.GONE);
					holder.timeTv.setTextColor(getResources().getColor(R.color.text_color_main));
				}

				// Each type fills the shared layouts differently: pickup orders use the
				// start/arrive block, while the other types use the route block and put mile,
				// group count or nothing in the middle slot.
				if (order.type.equals("接送机")) {
					holder.typeTv.setText(StringUtil.addSpaceBetweenChars(order.otype));
					holder.layoutRoute.setVisibility(View.GONE);
					holder.layoutStartArrive.setVisibility(View.VISIBLE);
					holder.startTag.setText("上车地点:");
					holder.arriveTag.setText("到达地点:");
					// For "接机" the airport is the start and the hotel is the destination; any
					// other otype reverses them.
					if (order.otype.equals("接机")) {
						holder.startContent.setText(order.airport);
						holder.arriveContent.setText(order.hotel_name);
					} else {
						holder.startContent.setText(order.hotel_name);
						holder.arriveContent.setText(order.airport);
					}
					holder.midNum.setText(order.mile);
					if (order.mile.equals("")) {
						holder.midLayout.setVisibility(View.GONE);
					} else {
						holder.midLayout.setVisibility(View.VISIBLE);
					}
					holder.midTag.setText("预估里程");
				} else if (order.type.equals("包车")) {
					holder.typeTv.setText(StringUtil.addSpaceBetweenChars(order.otype));
					holder.layoutRoute.setVisibility(View.VISIBLE);
					holder.layoutStartArrive.setVisibility(View.GONE);
					holder.routeTag.setText("线路:");
					holder.routeContent.setText(order.title);
					// Chartered orders hide the middle slot when mile is "/" or empty; pickup
					// orders hide it only when mile is empty.
					if (order.mile.equals("/") || order.mile.equals("")) {
						holder.midLayout.setVisibility(View.GONE);
					} else {
						holder.midLayout.setVisibility(View.VISIBLE);
					}

					holder.midNum.setText(order.mile);
					holder.midTag.setText("服务标准");
				} else if (order.type.equals("拼车")) {
					holder.typeTv.setText(StringUtil.addSpaceBetweenChars(order.type));
					holder.layoutRoute.setVisibility(View.VISIBLE);
					holder.layoutStartArrive.setVisibility(View.GONE);
					holder.routeTag.setText("线路:");
					holder.routeContent.setText(order.title);
					holder.midLayout.setVisibility(View.VISIBLE);
					holder.midNum.setText(order.nums);
					holder.midTag.setText("客人组数");
				} else if (order.type.equals("组合")) {
					holder.typeTv.setText(StringUtil.addSpaceBetweenChars(order.type));
					holder.layoutRoute.setVisibility(View.VISIBLE);
					holder.layoutStartArrive.setVisibility(View.GONE);
					holder.routeTag.setText("内容:");
					holder.routeContent.setText(order.title);
					holder.midLayout.setVisibility(View.GONE);
				}
			}
			return convertView;
		}

		/**
		 * Holds the row's child views, looked up once when the row is inflated.
		 */
		class ViewHolder {
			RelativeLayout backgroundLayout;
			RelativeLayout seatLayout;
			RelativeLayout midLayout;
			RelativeLayout priceLayout;
			RelativeLayout layoutRoute, layoutStartArrive;
			TextView typeTv;
			TextView timeTv;
			TextView startContent;
			TextView arriveContent;
			TextView startTag;
			TextView arriveTag;
			TextView routeTag;
			TextView routeContent;
			TextView seatNum;
			TextView midNum;
			TextView midTag;
			TextView priceTv;
			TextView extraTv;
			ImageView emergencyIm;
			TextView erzhuanTv;
			ImageView goldIm;
			TextView gotoPriceBtn;
			TextView score;
			TextView uread, bidPerson;
			TagCloudView tagCloudView;

		}
	}

	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			TCAgent.onEvent(getActivity(), "接单-订单模块点击次数");

			// List positions are one ahead of mData indexes, so tapping position 3 reads mData
			// index 2 and stores 2 in contentViewPos for onActivityResult.
			contentViewPos = position - 1;
			String type = mData.get(position - 1).type;
			Bundle bundle = new Bundle();
			bundle.putString("id", mData.get(position - 1).id);
			bundle.putString("urgent", mData.get(position - 1).urgent);
			// Chartered, carpool and combination orders open their own detail screens; every other
			// type opens the pickup detail screen. Each is started for a result with requestCodes.
			if (type.equals("包车")) {
				Utils.skipActivityForResutlAtFragment(FragmentGetOrderList.this, getActivity(), ActivityCharteredOrder.class, bundle, requestCodes);
			} else if (type.equals("拼车")) {
				Utils.skipActivityForResutlAtFragment(FragmentGetOrderList.this, getActivity(), ActivityCarPoolOrder.class, bundle, requestCodes);
			} else if (type.equals("组合")) {
				Utils.skipActivityForResutlAtFragment(FragmentGetOrderList.this, getActivity(), ActivityMixOrder.class, bundle, requestCodes);
			} else {
				Utils.skipActivityForResutlAtFragment(FragmentGetOrderList.this, getActivity(), ActivityPickUpOrder.class, bundle, requestCodes);
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For example, after a tap on position 3, a bidding result carrying price "500" sets
		// mData[2].myprice to "500", and the row then shows the already-bid text.
		if (requestCode == requestCodes) {
			if (resultCode == bidded) {
				mData.remove(contentViewPos);
				mAdapter.notifyDataSetChanged();
			} else if (resultCode == bidding) {
				mData.get(contentViewPos).myprice = data.getStringExtra("price");
				mAdapter.notifyDataSetChanged();
			} else if (resultCode == deletePrice) {
				mData.get(contentViewPos).myprice = "0";
				mAdapter.notifyDataSetChanged();

			}
			// 已移除的订单无需再标记为已读
			if (resultCode != bidded && mData.get(contentViewPos).is_read.equals("0")) {
				mData.get(contentViewPos).is_read = "1";
				mAdapter.notifyDataSetChanged();
			}

		} else if (requestCode == 1111) {
			if (getActivity().RESULT_OK == resultCode) {
				String sdate = data.getStringExtra("startDate");
				String edate = data.getStringExtra("endDate");
				popwindow.setDate(sdate, edate);

			}
		}
	}

	/**
	 * Filter values set by the popup's submit listener. They stay null until the first submit, so
	 * initial requests send no filters.
	 */
	private String sdate;
	private String edate;

	private String theme;
	private String seatNum;
	private String citys;

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Matches the registration made in onCreateView, so EventBus stops delivering events once
		// the fragment is destroyed.
		EventBus.getDefault().unregister(this);
	}

}
