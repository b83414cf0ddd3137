/*
 * Shows three FragmentErzhuanRewardBill pages in a ViewPager, kept in step with a RadioGroup of
 * tabs. A checked radio button moves the pager, and a page swipe checks the radio button at the
 * same index. Each page gets a "type" argument equal to its position (0, 1 or 2) when the adapter
 * hands it out. The first tab is checked last, once both the group and the pager exist.
 */
package com.lorrato.guide.module.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorrato.guide.R;
import com.lorrato.guide.module.fragment.FragmentErzhuanRewardBill;
import com.lorrato.guide.module.frame.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class ActivityErzhuanRewardBill extends BaseFragmentActivity {

	private ViewPager mViewPager;
	private List<Fragment> mFragmentList;
	private RadioGroup mRadioGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_erzhuan_reward_bill);
		initView();
	}

	private void initView() {
		initActionBar();
		// The radio listener refers to mViewPager, which is set only in initViewPager; nothing is
		// checked before both calls finish.
		initViewGroup();
		initViewPager();
		((RadioButton) mRadioGroup.getChildAt(0)).setChecked(true);
	}

	private void initViewGroup() {
		mRadioGroup = (RadioGroup) findViewById(R.id.erzhuan_reward_bill_rg);
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				// The three tab ids map to pages 0, 1 and 2, and any other id goes to page 0.
				case R.id.bill_all:
					mViewPager.setCurrentItem(0);
					break;
				case R.id.bill_reward:
					mViewPager.setCurrentItem(1);
					break;
				case R.id.bill_erzhuan:
					mViewPager.setCurrentItem(2);
					break;
				default:
					mViewPager.setCurrentItem(0);
					break;
				}
			}
		});
	}

	private void initViewPager() {
		mViewPager = (ViewPager) findViewById(R.id.fragment_tab_bill_vp);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int position) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			// Assumes radio child index equals page index; e.g. swiping to page 2 checks the third
			// child.
			@Override
			public void onPageSelected(int position) {
				((RadioButton) mRadioGroup.getChildAt(position)).setChecked(true);
			}
		});
		// Page order here fixes the type argument each fragment gets: 0 for the first, 2 for the
		// last.
		mFragmentList = new ArrayList<Fragment>(3);
		mFragmentList.add(new FragmentErzhuanRewardBill());
		mFragmentList.add(new FragmentErzhuanRewardBill());
		mFragmentList.add(new FragmentErzhuanRewardBill());
		mViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
	}

	private void initActionBar() {
		findViewById(R.id.ab_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		findViewById(R.id.ab_customer).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.ab_title)).setText("二转奖励流水列表");
		findViewById(R.id.ab_line).setVisibility(View.GONE);
	}

	class MyAdapter extends FragmentPagerAdapter {

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Arguments are set when the pager asks for a page, so each fragment sees type =
			// position.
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
