/*
 * Lists experience records month by month, with year and month pickers and paged loading. onCreate
 * sets no layout. The first initData call omits year and month, and only its success inflates the
 * layout and builds the views from the returned year, month, star_year and years. Later calls send
 * yearNow and monthNow. When isFirst is true the page resets to 1 and the list is cleared,
 * otherwise the next page is appended. The month strip, the year arrows and pull-to-refresh all go
 * through initData(false, …). MyListAdapter and MyPageAdapter read the shared exp object directly.
 */
package com.lorrato.guide.module.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.lorrato.guide.model.Exp;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.util.MD5;
import com.lorrato.guide.util.Utils;
import com.lorrato.guide.widget.CustomViewPager;
import com.lorrato.guide.widget.HorizontalListView;
import com.lorrato.guide.widget.HorizontalListViewAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人中心经验明细列表<br>
 * 上方通过ViewPager滑动切换年份，月份为水平滚动列表。
 *
 */
public class ActivityMyExpDetail extends BaseActivity{

	/**
	 * 自定义水平ListView的Adapter*/
	HorizontalListViewAdapter mAdapter;
	
	/**
	 * 年份切换的右箭头*/
	ImageView imgArrowRight;
	/**
	 * 年份切换的左箭头*/
	ImageView imgArrowLeft;
	
	/** 月份滚动条*/
	HorizontalListView mHlist;
	
	/** 信息详情列表*/
	PullToRefreshListView mList;
	
	/**
	 * 信息详情列表适配器*/
	MyListAdapter mListAdapter;
	
	/**
	 * 经验明细数据*/
	Exp exp;
	
	/**
	 * 无数据时显示的空页面*/
	RelativeLayout layoutOpen;
	
	/**
	 * pageNo is 1-based. A fresh load sets it to 1, a load-more increments it, and a failed
	 * load-more steps it back. For example, pulling up twice from page 1 requests pages 2 and 3,
	 * and if page 3 fails pageNo returns to 2.
	 */
	int pageNo = 1;//页数
	int pageSize = 20;//每页条数
	
	
	
	//当前选中的年份
	int yearNow;
	//当前选中的月份
	int monthNow;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Gives exp a non-null value before the first response replaces it.
		exp = new Exp();
		//初始化默认页面
		initData(true, true);
	}

	/**
	 * isInit marks the very first request, which also builds the screen. isFirst chooses between
	 * replacing the list and appending to it.
	 */
	private void initData(boolean isInit, boolean isFirst) {
		if (isFirst) {
			pageNo = 1;
		} else {
			pageNo ++;
		}
		//显示进度条
		Utils.showProgressDialog(ActivityMyExpDetail.this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", LorratoApplication.account.username);
		params.put("pageNo", "" + pageNo);
		params.put("pageSize", "" + pageSize);
		// The first request lets the server choose the period. Its reply supplies exp.year and
		// exp.month, which seed yearNow and monthNow.
		if (!isInit) {
			params.put("year", "" + yearNow);
			params.put("month","" + monthNow );
		}
		params.put("token", LorratoApplication.account.token);
		params.put("nonce", LorratoApplication.account.nonce);
		try {
			// The signature covers every entry present at this point, including year and month
			// after the first load.
			params.put("signature", MD5.getSignatureByValue(params, ""));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// nonce is signed but left out of the map that is passed to getExpDetailList.
		params.remove("nonce");
		HttpRequests.getInstance().getExpDetailList(this, params, new HttpRequests.RequestCallBack() {
			
			@Override
			public void onSuccess(String json) {
				Gson gson = new Gson();
				Exp item = gson.fromJson(json, new TypeToken<Exp>(){}.getType());
				if (isInit) {
					exp = item;
					
					// yearNow and monthNow are set before initView, which positions the month
					// strip and the year pager from exp.
					monthNow = Integer.parseInt(exp.month);
					yearNow = Integer.parseInt(exp.year);
					
					// The layout is inflated only here, so mList and the other view fields stay
					// null until the first request succeeds.
					setContentView(R.layout.activity_my_exp_detail);
					//初始化页面
					initView();
					if (item.bill == null || item.bill.size() == 0) {
						mList.setVisibility(View.GONE);
						layoutOpen.setVisibility(View.VISIBLE);
					} else {
						mList.setVisibility(View.VISIBLE);
						layoutOpen.setVisibility(View.GONE);
					}
				} else {
					if (exp.bill == null) {
						exp.bill = new ArrayList<>();
					}
					// A fresh load clears the old rows, so records from the previous month, year
					// or earlier pages do not stay in the list.
					if (isFirst) {
						exp.bill.clear();
					}
					// An empty reply on a fresh load shows the empty layout. On a load-more it
					// only shows a toast and keeps the rows already loaded.
					if (item.bill == null || item.bill.size() == 0) {
						if (isFirst) {
							// Notifying after the clear makes the adapter drop the old rows before
							// the list is hidden.
							mListAdapter.notifyDataSetChanged();
							mList.setVisibility(View.GONE);
							layoutOpen.setVisibility(View.VISIBLE);
						} else {
							Utils.showToast(ActivityMyExpDetail.this, "没有更多了");
						}
					} else {
						mList.setVisibility(View.VISIBLE);
						layoutOpen.setVisibility(View.GONE);
						exp.bill.addAll(item.bill);
						mListAdapter.notifyDataSetChanged();
					}
				}
				
			}
			
			@Override
			public void onFailure(String msg) {
				//加载更多失败时回退页数，下次仍请求同一页
				if (!isFirst) {
					pageNo --;
				}
				
			}
			
			@Override
			public void onComplete() {
				//首次加载失败时列表尚未初始化
				if (mList != null) {
					// Stops the pull-to-refresh indicator whichever way the pull was made.
					mList.onRefreshComplete();
				}
				Utils.dismissProgressDialog(ActivityMyExpDetail.this);
			}
		});
	}

	
	
	private void initView() {
		initActionbar();
		
		layoutOpen = (RelativeLayout) findViewById(R.id.layout_empty);
		
		mHlist = (HorizontalListView) findViewById(R.id.list);
		
		List<Integer> monthsOthers = new ArrayList<Integer>();
		// The strip always holds months 1 to 12, so a strip index is month minus 1.
		for (int i = 1; i < 13; i++) {
			monthsOthers.add(i);
		}
		mAdapter = new HorizontalListViewAdapter(this, monthsOthers);
		mHlist.setAdapter(mAdapter);
		// For example, exp.month "7" selects index 6.
		mAdapter.setSelectIndex(Integer.parseInt(exp.month) - 1);
		mHlist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, final View view, int position, long id) {
				
				// When the first animation starts, a second animation is loaded and set on the
				// same item view.
				Animation animation = AnimationUtils.loadAnimation(ActivityMyExpDetail.this, R.anim.stocks_button);
				animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					Animation animation2 = AnimationUtils.loadAnimation(ActivityMyExpDetail.this, R.anim.stocks_button2);
					view.setAnimation(animation2);
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
				}
				});
				view.setAnimation(animation);
				
				// Selecting the month that is already selected does not reload. A new month
				// reloads from page 1 and keeps yearNow.
				if (mAdapter.getSelectIndex() != position) {
					mAdapter.setSelectIndex(position);
					
					// The adapter item is the month number itself, so its string form parses
					// straight into monthNow.
					monthNow = Integer.parseInt(mAdapter.getItem(position).toString());
					//按所选月份重新加载
					initData(false, true);
				}
				
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		final CustomViewPager vpYear = (CustomViewPager) findViewById(R.id.vp_year);
		vpYear.setAdapter(new MyPageAdapter());
		
		imgArrowLeft = (ImageView) findViewById(R.id.img_left_arrow);
		imgArrowRight = (ImageView) findViewById(R.id.img_right_arrow);
		
		imgArrowLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Page index counts up from star_year. For example, with star_year 2015 and the
				// pager on page 2, the left arrow moves to page 1 and yearNow becomes 2016.
				int itempositon = vpYear.getCurrentItem() - 1;
				if (itempositon >= 0) {
					vpYear.setCurrentItem(itempositon);
					yearNow = Integer.parseInt(exp.star_year) + itempositon;
					initData(false, true);
				}
			}
		});

		imgArrowRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int itempositon = vpYear.getCurrentItem()  + 1;
				// The right arrow stops at page years - 1, the last year that MyPageAdapter built.
				if (itempositon <= exp.years - 1) {
					vpYear.setCurrentItem(itempositon);
					yearNow = Integer.parseInt(exp.star_year) + itempositon;
					initData(false, true);
				}
			}
		});
		
		//年份切换时更新左右箭头状态
		vpYear.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(final int position) {
				
				// This listener only swaps the arrow images at the first and last pages. It
				// neither changes yearNow nor reloads.
				if (position == 0) {
					imgArrowLeft.setImageResource(R.drawable.icon_left_arrow_stock_d);
				} else {
					imgArrowLeft.setImageResource(R.drawable.icon_left_arrow_stock);
				}
				if (position == exp.years - 1) {
					imgArrowRight.setImageResource(R.drawable.icon_right_arrow_stock_d);
				} else {
					imgArrowRight.setImageResource(R.drawable.icon_right_arrow_stock);
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
		// Opens on the returned year. For example, year 2017 with star_year 2015 selects page 2.
		// The listener is added first, so its icon update runs when this changes the page.
		vpYear.setCurrentItem(Integer.parseInt(exp.year) - Integer.parseInt(exp.star_year));
		
		mList = (PullToRefreshListView) findViewById(R.id.list_data);
		
		// BOTH enables pulling down to reload the current month from page 1 and pulling up to load
		// the next page.
		mList.setMode(PullToRefreshBase.Mode.BOTH);
		mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				initData(false, true);//刷新默认刷新，第二个参数为true
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				initData(false, false);//加载默认加载更多，第二个参数为false
			}
		});
		// The adapter holds no copy of the data. It reads exp.bill each time, so changes to
		// exp.bill are followed by notifyDataSetChanged.
		mListAdapter = new MyListAdapter();
		mList.setAdapter(mListAdapter);
	}

	/**
	 * 定制化ActionBar
	 */
	private void initActionbar() {
		findViewById(R.id.ab_customer).setVisibility(View.GONE);;
		((TextView) findViewById(R.id.ab_title)).setText("明细");
		findViewById(R.id.ab_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	
	/**
	 * 年份的ViewPager适配器
	 */
	class MyPageAdapter extends PagerAdapter {
		

		List<View> views = new ArrayList<View>();
		
		MyPageAdapter() {
			int year;
			// Builds one centered TextView per year, star_year + i. The pages are made once, so a
			// later change to exp.years does not add views.
			for (int i = 0; i < exp.years; i++) {
				TextView tvYear = new TextView(ActivityMyExpDetail.this);
				tvYear.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				tvYear.setGravity(Gravity.CENTER);
				tvYear.setTextSize(20);
				year = Integer.parseInt(exp.star_year) + i;
				tvYear.setText(""+year);
				views.add(tvYear);
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view is detached from the pager but kept in the list, so instantiateItem can add
			// the same view again.
			container.removeView(views.get(position));

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));
			return views.get(position);
		}

		@Override
		public int getCount() {
			// Must match the number of views built in the constructor, because instantiateItem
			// indexes that list by position.
			return exp.years;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}
	
	/**
	 * 经验明细列表适配器
	 */
	class MyListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A missing bill list shows as zero rows instead of failing.
			if (exp.bill == null) {
				return 0;
			} else {
				return exp.bill.size();
			}
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Row views are recycled through the ViewHolder kept in the view tag, so each bind
			// must set every field it changes.
			if (convertView == null) {
				holder = new ViewHolder();
				// The inflater comes from the inherited mLayoutInflater field.
				convertView = mLayoutInflater.inflate(R.layout.item_expbill, null);
				holder.tvType = (TextView) convertView.findViewById(R.id.tv_exp_type);
				holder.tvDate = (TextView) convertView.findViewById(R.id.tv_exp_date);
				holder.tvExp = (TextView) convertView.findViewById(R.id.tv_exp);
				holder.tvReason = (TextView) convertView.findViewById(R.id.tv_exp_reason);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.tvType.setText(exp.bill.get(position).type);
			holder.tvDate.setText(exp.bill.get(position).date);
			
			// isplus "1" shows "经验 + " in main_color. Any other value shows "经验 - " in
			// main_color_blue.
			if (exp.bill.get(position).isplus.equals("1")) {//经验增加
				holder.tvExp.setText("经验 + " + exp.bill.get(position).exp);
				holder.tvExp.setTextColor(getResources().getColor(R.color.main_color));
			} else {//经验减少
				holder.tvExp.setText("经验 - " + exp.bill.get(position).exp);
				holder.tvExp.setTextColor(getResources().getColor(R.color.main_color_blue));
			}
			
			// Visibility is set in both branches because a recycled row may have hidden or shown
			// the reason for another record.
			if (exp.bill.get(position).reason == null || exp.bill.get(position).reason.equals("")) {
				holder.tvReason.setVisibility(View.GONE);
			} else {
				holder.tvReason.setText(exp.bill.get(position).reason);
				holder.tvReason.setVisibility(View.VISIBLE);
			}
			
			return convertView;
		}
		
		class ViewHolder {
			TextView tvType;
			TextView tvDate;
			TextView tvExp;
			TextView tvReason;
		}
		
	}
}
