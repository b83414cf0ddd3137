/*
 * Hosts three FragmentRewardList pages in a ViewPager, each told its list type through a
 * "listType" argument, and keeps a RadioGroup in step with the pager. Checking a radio button
 * moves the pager and logs a click event through TCAgent. Selecting a page logs a view event and
 * checks the matching radio button. Pager positions 0 to 2 hold exchange, by-the-way and reward,
 * matching radio-button children 0 to 2.
 */
package com.lorrato.guide.module.fragment.main;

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
import com.lorrato.guide.module.frame.BaseFragmentActivity;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

public class FragmentReward extends BaseFragmentActivity {


    private ViewPager mViewPager;
    private RadioGroup mRadioGroup;
    private List<Fragment> mFragmentList;

    /**
     * List-type codes passed to each page; the pager order is exchange (130), by-the-way (120),
     * reward (110), not numeric order.
     */
    public static final int TYPE_EXCHANGE = 130;
    public static final int TYPE_BYTHEWAY = 120;
    public static final int TYPE_REWARD = 110;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.fragment_tab_reward);
        initView();
        initActionbar();
    }

    private void initActionbar() {
        findViewById(R.id.ab_customer).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.ab_title)).setText("限时单");
        findViewById(R.id.ab_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentReward.this.finish();
            }
        });
    }

    /**
     * The radio group is set up first, but checking child 0 waits until the pager exists, because
     * that check fires the listener, which calls mViewPager.setCurrentItem.
     */
    private void initView() {
        initViewGroup();
        initViewPager();
        ((RadioButton) mRadioGroup.getChildAt(0)).setChecked(true);
    }

    private void initViewGroup() {
        mRadioGroup = (RadioGroup) findViewById(R.id.activity_bidding_rg);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each button moves to its page and logs its click event; any other id falls back
                // to page 0 and the exchange event.
                switch (checkedId) {
                    case R.id.radiobutton_exchange://限时单-订单修改点击次数
                        mViewPager.setCurrentItem(0);
                        TCAgent.onEvent(FragmentReward.this, "限时单-订单修改点击次数");
                        break;
                    case R.id.radiobutton_bytheway://限时单-顺路车点击次数
                        mViewPager.setCurrentItem(1);
                        TCAgent.onEvent(FragmentReward.this, "限时单-顺路车点击次数");
                        break;
                    case R.id.radiobutton_reward://限时单-奖励订单点击次数
                        mViewPager.setCurrentItem(2);
                        TCAgent.onEvent(FragmentReward.this, "限时单-奖励订单点击次数");
                        break;
                    default:
                        mViewPager.setCurrentItem(0);
                        TCAgent.onEvent(FragmentReward.this, "限时单-订单修改点击次数");
                        break;
                }
            }
        });
    }

    private void initViewPager() {
        mViewPager = (ViewPager) findViewById(R.id.fragment_tab_bidding_vp);
        // A limit of 2 keeps all three pages alive from any position, so their fragments are not
        // destroyed when the user switches tabs.
        mViewPager.setOffscreenPageLimit(2);
        // Leaves a 100 px gap between adjacent pages while swiping.
        mViewPager.setPageMargin(100);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 1 and the default case log the same event id.
                String eventIdString = "";
                switch (position) {
                    case 0:
                        //限时单-订单修改查看次数
                        eventIdString = "限时单-订单修改查看次数";
                        if (LorratoApplication.notificationCount.shun != 0){
                        }
                        break;
                    case 1:
                        //限时单-顺路车查看次数
                        eventIdString = "顺路车订单列表";
                        if (LorratoApplication.notificationCount.shun != 0){
                        }
                        break;
                    case 2:
                        //限时单-奖励订单查看次数
                        eventIdString = "奖励订单";
                        if (LorratoApplication.notificationCount.jiang != 0){
                        }
                        break;
                    default:
                        if (LorratoApplication.notificationCount.shun != 0){
                        }
                        eventIdString = "顺路车订单列表";
                        break;
                }
                // Checking the radio button afterwards also fires onCheckedChanged when the
                // checked button changes, which calls setCurrentItem with this same position and
                // logs that button's click event.
                TCAgent.onEvent(FragmentReward.this, eventIdString);
                ((RadioButton) mRadioGroup.getChildAt(position)).setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mFragmentList = new ArrayList<>(3);
        Fragment fragmentExchange = new FragmentRewardList();
        Fragment fragmentReward = new FragmentRewardList();
        Fragment fragmentByTheWay = new FragmentRewardList();

        // bundleIsPrice carries TYPE_REWARD and bundlePriceFailure carries TYPE_BYTHEWAY.
        Bundle bundleExchange = new Bundle();
        bundleExchange.putInt("listType", TYPE_EXCHANGE);
        fragmentExchange.setArguments(bundleExchange);

        Bundle bundleIsPrice = new Bundle();
        bundleIsPrice.putInt("listType", TYPE_REWARD);
        fragmentReward.setArguments(bundleIsPrice);

        Bundle bundlePriceFailure = new Bundle();
        bundlePriceFailure.putInt("listType", TYPE_BYTHEWAY);
        fragmentByTheWay.setArguments(bundlePriceFailure);

        // The order of these add calls sets the pager positions, which must match the radio-button
        // children and the switch cases above.
        mFragmentList.add(fragmentExchange);
        mFragmentList.add(fragmentByTheWay);
        mFragmentList.add(fragmentReward);
        mViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
    }

    /**
     * Returns the prebuilt fragments from mFragmentList instead of creating new ones per position.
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
