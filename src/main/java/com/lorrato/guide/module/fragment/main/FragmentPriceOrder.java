/*
 * Shows the guide's bid orders as two swipeable pages, bidding and failed bids, kept in step with
 * a two-button RadioGroup. Checking a button moves the pager, and changing the page checks the
 * matching button, each side reporting a TCAgent analytics event. The pager's pages come from
 * mFragmentList through MyAdapter.
 */
package com.lorrato.guide.module.fragment.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lorrato.guide.R;
import com.lorrato.guide.module.frame.BaseFragment;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * @Title: FragmentPriceOrder.java
 * @Description: 导游竞标订单
 */
public class FragmentPriceOrder extends BaseFragment {
	// 竞标中
	private final static int TYPE_IS_PRICEING = 110;
	// 竞标未中
	private final static int TYPE_PRICE_FAILURE = 120;

	private ViewPager mViewPager;
	private RadioGroup mRadioGroup;
	private List<Fragment> mFragmentList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Init the TabRoot
		mRoot = (ViewGroup) inflater.inflate(R.layout.fragment_tab_price, null);

		initView();

		return mRoot;
	}

	private void initView() {
		// The group listener is attached before the pager exists, so the first button is checked
		// only after initViewPager, because that check can fire the listener, which calls
		// mViewPager.setCurrentItem.
		initViewGroup();
		initViewPager();

		RadioButton mRadioButton = (RadioButton) mRadioGroup.getChildAt(0);
		mRadioButton.setChecked(true);
	}

	private void initViewGroup() {
		mRadioGroup = (RadioGroup) mRoot.findViewById(R.id.activity_bidding_rg);
		mRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Any unknown id falls back to page 0.
						switch (checkedId) {
						case R.id.radiobutton_bidding:
							TCAgent.onEvent(getActivity(), "竞标中");
							mViewPager.setCurrentItem(0);
							break;
						case R.id.radiobutton_biddingfail:
							TCAgent.onEvent(getActivity(), "竞标失败");
							mViewPager.setCurrentItem(1);
							break;
						default:
							mViewPager.setCurrentItem(0);
							break;
						}
					}
				});
	}

	private void initViewPager() {
		mViewPager = (ViewPager) mRoot.findViewById(R.id.fragment_tab_bidding_vp);
		// Keeps up to two pages on either side alive, which covers both pages here, with a
		// 100-pixel gap between pages.
		mViewPager.setOffscreenPageLimit(2);
		mViewPager.setPageMargin(100);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				String type;
				switch (position) {
				case 0:
					type = "竞标中";
					break;
				case 1:
					type = "竞标失败";
					break;
				default:
					type = "竞标中";
				}
				// Every page change reports under one event name with the page label as a second
				// value, then checks the button at the same index. Checking a button that is
				// already checked does not fire the group listener again, so the two listeners do
				// not loop.
				TCAgent.onEvent(getActivity(), "已出价", type);

				((RadioButton) mRadioGroup.getChildAt(position)).setChecked(true);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		mFragmentList = new ArrayList<Fragment>(2);

		// Uses the child fragment manager because the pages are fragments nested inside this one.
		mViewPager.setAdapter(new MyAdapter(getChildFragmentManager()));
	}

	/**
	 * Page count and page fragments come straight from mFragmentList.
	 */
	class MyAdapter extends FragmentPagerAdapter {
		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = mFragmentList.get(position);
			return fragment;
		}

		@Override
		public int getCount() {
			return mFragmentList.size();
		}
	}
}
