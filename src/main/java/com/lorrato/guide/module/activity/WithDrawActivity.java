/*
 * Shows three detail lists in a ViewPager and uses a RadioGroup as its tab strip, keeping the two
 * in step. Swiping checks the radio button at the page's index, and checking a button moves the
 * pager and bolds only that button. This depends on the group's child order matching the adapter's
 * page order. An optional "index" extra picks the starting tab.
 */
package com.lorrato.guide.module.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorrato.guide.R;
import com.lorrato.guide.module.fragment.NoWithDrawFragment;
import com.lorrato.guide.module.fragment.WithDrawFragment;
import com.lorrato.guide.module.fragment.main.FrozenFragment;
import com.lorrato.guide.module.frame.BaseFragmentActivity;

public class WithDrawActivity extends BaseFragmentActivity {

	ViewPager mViewPager;
	RadioGroup mRadioGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_with_draw);

		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mRadioGroup = (RadioGroup) findViewById(R.id.rg_order_menu);

		mViewPager.setAdapter(new WithDrawFragmentAdapter(getSupportFragmentManager()));
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Checking the button fires the group's checked-change listener, which applies the
				// bold styling to match the page.
				RadioButton radioButton = (RadioButton) mRadioGroup.getChildAt(position);
				radioButton.setChecked(true);

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// bold the checked tab and switch the pager to it
				for (int i = 0; i < group.getChildCount(); i++) {

					RadioButton rdb = (RadioButton) group.getChildAt(i);
					TextPaint tp = rdb.getPaint();
					if (rdb.getId() == checkedId) {
						mViewPager.setCurrentItem(i);
						tp.setFakeBoldText(true);

					} else {
						tp.setFakeBoldText(false);

					}

				}

			}

		});

		// The first tab is bolded here because the pager starts on page 0 without any
		// checked-change event.
		RadioButton rb = (RadioButton) mRadioGroup.getChildAt(0);
		TextPaint tp = rb.getPaint();
		tp.setFakeBoldText(true);

		initActionbar();

		int index = getIntent().getIntExtra("index", 0);
		// Index 0 is skipped because page 0 is already shown. Any other value checks that button,
		// and the checked-change listener then moves the pager to the same index.
		if (index != 0) {
			RadioButton tmpRb = (RadioButton) mRadioGroup.getChildAt(index);
			tmpRb.setChecked(true);
		}

	}

	private void initActionbar() {

		findViewById(R.id.ab_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView tvTitle = ((TextView) findViewById(R.id.ab_title));
		tvTitle.setText("明细");

		findViewById(R.id.ab_customer).setVisibility(View.GONE);

	}

	class WithDrawFragmentAdapter extends FragmentPagerAdapter {

		public WithDrawFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		

		@Override
		public Fragment getItem(int position) {
			// Position 0 gives WithDrawFragment and 1 gives NoWithDrawFragment; any other
			// position, here only 2, gives FrozenFragment.
			return position == 0 ? new WithDrawFragment() : position == 1 ? new NoWithDrawFragment() : new FrozenFragment();
		}

		@Override
		public int getCount() {
			return 3;
		}

	}

}
