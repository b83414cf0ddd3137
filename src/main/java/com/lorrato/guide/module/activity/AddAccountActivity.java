/*
 * Hosts the two withdrawal-account forms in a ViewPager that is kept in step with a radio group.
 * Swiping checks the radio button at the same index, and checking a button moves the pager.
 * Checking a button from the page listener fires the check listener again, but that only asks for
 * the page already shown, so the two do not loop.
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
import com.lorrato.guide.module.fragment.BankAccountFragment;
import com.lorrato.guide.module.fragment.PayonerFragment;
import com.lorrato.guide.module.frame.BaseFragmentActivity;

/**
 * Adds a withdrawal account: page 0 is the bank account form, page 1 the Payoneer binding. The
 * bank form closes this screen once the account is saved.
 */
public class AddAccountActivity extends BaseFragmentActivity {

    ViewPager mViewPager;
    RadioGroup mRadioGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_account);

        findViewById(R.id.ab_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.ab_title)).setText("添加提现账号");
        findViewById(R.id.ab_customer).setVisibility(View.GONE);

        mViewPager = (ViewPager) findViewById(R.id.vp_add_account);
        mRadioGroup = (RadioGroup) findViewById(R.id.rg_account_type);
        mViewPager.setAdapter(new AccountPagerAdapter(getSupportFragmentManager()));
        // getChildAt(position) assumes the group's children are the radio buttons in page order:
        // child 0 for the bank form, child 1 for Payoneer.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ((RadioButton) mRadioGroup.getChildAt(position)).setChecked(true);
            }
        });
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than rb_payoneer selects the bank page, index 0.
                mViewPager.setCurrentItem(checkedId == R.id.rb_payoneer ? 1 : 0);
            }
        });
    }

    class AccountPagerAdapter extends FragmentPagerAdapter {

        AccountPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter keeps the fragment it gets for each position, so this normally
            // builds each form once per fragment manager rather than on every swipe.
            return position == 0 ? new BankAccountFragment() : new PayonerFragment();
        }

        @Override
        public int getCount() {
            // Must match both the two branches of getItem and the two radio buttons.
            return 2;
        }
    }
}
