/*
 * Shows three swipeable pages, each a separate FragmentPercentageList that receives its page index
 * as the "type" argument. Three tab layouts above the pager switch pages when tapped. The pager's
 * page listener moves the bg_percentage highlight to the selected page's tab, so taps and swipes
 * keep the tabs in step. An optional "index" extra picks the first page shown, and setTopTextView
 * fills the three summary text views.
 */
package com.lorrato.guide.module.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrato.guide.R;
import com.lorrato.guide.module.fragment.FragmentPercentageList;
import com.lorrato.guide.module.frame.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class ActivityPercentageList extends BaseFragmentActivity {
	private ViewPager mViewPager;
	private List<Fragment> mFragmentList;
	/**
	 * Tab layouts for pages 0, 1 and 2, in that order.
	 */
	RelativeLayout layout1;
	RelativeLayout layout2;
	RelativeLayout layout3;
	/**
	 * Summary text views, filled only through setTopTextView.
	 */
	TextView tvJs0;
	TextView tvJs1;
	TextView tvJs2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_percentage_list);
		initActionBar();
		tvJs0 = (TextView) findViewById(R.id.will_settlement_tv);
		tvJs1 = (TextView) findViewById(R.id.all_income_tv);
		tvJs2 = (TextView) findViewById(R.id.settlemented_tv);
		layout1 = (RelativeLayout) findViewById(R.id.seat_layout);
		layout2 = (RelativeLayout) findViewById(R.id.mid_layout);
		layout3 = (RelativeLayout) findViewById(R.id.price_layout);
		initViewPager();
		// Each tab selects its page and highlights itself. When the page actually changes,
		// onPageSelected applies the same highlighting again.
		layout1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(0);
				layout1.setBackgroundResource(R.drawable.bg_percentage);
				layout2.setBackgroundColor(getResources().getColor(R.color.white));
				layout3.setBackgroundColor(getResources().getColor(R.color.white));
			}
		});
		layout2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(1);
				layout2.setBackgroundResource(R.drawable.bg_percentage);
				layout1.setBackgroundColor(getResources().getColor(R.color.white));
				layout3.setBackgroundColor(getResources().getColor(R.color.white));
			}
		});
		layout3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(2);
				layout3.setBackgroundResource(R.drawable.bg_percentage);
				layout2.setBackgroundColor(getResources().getColor(R.color.white));
				layout1.setBackgroundColor(getResources().getColor(R.color.white));
			}
		});
	}

	/**
	 * Public setter for the three summary values. Nothing in this class calls it, and it relies on
	 * onCreate having looked up the views first.
	 */
	public void setTopTextView(String js0, String js1, String js2) {
		tvJs0.setText(js0);
		tvJs1.setText(js1);
		tvJs2.setText(js2);
	}

	private void initViewPager() {
		mViewPager = (ViewPager) findViewById(R.id.fragment_vp);

		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// All three tabs are reset to white before one is highlighted, so for positions 0
				// to 2 exactly one tab shows the highlight.
				layout1.setBackgroundColor(getResources().getColor(R.color.white));
				layout2.setBackgroundColor(getResources().getColor(R.color.white));
				layout3.setBackgroundColor(getResources().getColor(R.color.white));
				if (position == 0) {
					layout1.setBackgroundResource(R.drawable.bg_percentage);
				} else if (position == 1) {
					layout2.setBackgroundResource(R.drawable.bg_percentage);
				} else if (position == 2) {
					layout3.setBackgroundResource(R.drawable.bg_percentage);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int position) {
			}
		});
		// Three separate instances give each page its own fragment. The order of this list fixes
		// which fragment belongs to which tab index.
		mFragmentList = new ArrayList<Fragment>(3);
		mFragmentList.add(new FragmentPercentageList());
		mFragmentList.add(new FragmentPercentageList());
		mFragmentList.add(new FragmentPercentageList());
		mViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
		// getInt returns 0 when "index" is absent. setCurrentItem clamps out-of-range values to
		// the pager's bounds, so an index of 5 shows page 2.
		if (getIntent().getExtras() != null) {
			mViewPager.setCurrentItem(getIntent().getExtras().getInt("index"));
		}
	}

	private void initActionBar() {
		findViewById(R.id.ab_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// GONE takes the customer button out of the action bar layout entirely.
		findViewById(R.id.ab_customer).setVisibility(View.GONE);
		((TextView) findViewById(R.id.ab_title)).setText("提成结算查询");
	}

	class MyAdapter extends FragmentPagerAdapter {

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Arguments are attached when the pager asks for a page, giving each fragment a "type"
			// equal to its position, from 0 to 2.
			Bundle bundle = new Bundle();
			bundle.putInt("type", position);
			Fragment fragment = mFragmentList.get(position);
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public int getCount() {
			return mFragmentList.size();
		}

	}
}
