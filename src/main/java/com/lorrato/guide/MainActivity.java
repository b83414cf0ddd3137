/*
 * Hosts the four bottom tabs as fragments that are added once, tagged with their radio button id,
 * and afterwards only shown or hidden, so each keeps its state. Every tab change ends in
 * showFragmentByCheckedId. A "num" extra from the launching or a new intent waits in mNum until
 * the order tab's fragment exists, and passNum then writes it into that fragment's arguments. A
 * receiver registered in onCreate and unregistered in onDestroy redraws the badges and the order
 * and service tabs whenever the notification count action arrives. onCreate also starts an APK
 * update when the intent carries update JSON that asks for one.
 */
package com.lorrato.guide;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorrato.guide.model.Update;
import com.lorrato.guide.module.fragment.main.FragmentGetOrder;
import com.lorrato.guide.module.fragment.main.FragmentGuide;
import com.lorrato.guide.module.fragment.main.FragmentMe;
import com.lorrato.guide.module.fragment.main.FragmentService;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.module.receiver.NotificationRecevicer;
import com.lorrato.guide.util.UpdateApkManager;
import com.lorrato.guide.util.Utils;

/**
 * 主页面: 底部的标签切换接单、服务、指南和我的.
 */
public class MainActivity extends FragmentActivity {

    /**
     * Fragment now on screen, which showFragmentByCheckedId hides when another tab is chosen; null
     * until the first tab is shown.
     */
    private RadioGroup mRadioGroup;
    private Fragment mCurrentFragment;
    /**
     * Badges of the order tab and the me tab, both set through showCount.
     */
    private TextView tvGetOrderUnread, tvMeUnread;
    private NotificationRecevicer mReceiver;
    /**
     * Number waiting to be handed to the order tab; -1 means none, and passNum sets it back to -1
     * once delivered, so each number is applied only once.
     */
    private int mNum = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tvGetOrderUnread = (TextView) findViewById(R.id.activity_main_unread_getorder);
        tvMeUnread = (TextView) findViewById(R.id.activity_main_unread_me);
        mRadioGroup = (RadioGroup) findViewById(R.id.activity_main_tab_rg);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showFragmentByCheckedId(checkedId);
            }
        });
        // Read before the first tab is checked further down, so the order tab, created by that
        // check, already receives the number.
        readExtras(getIntent());
        mReceiver = new NotificationRecevicer(new NotificationRecevicer.OnReceiveListener() {
            @Override
            public void onListener(String notification) {
                refreshUI();
            }
        });
        // On API 33 and later the receiver is registered as not exported, so only broadcasts from
        // inside the app reach it.
        IntentFilter filter = new IntentFilter(Utils.ACTION_NOTIFICATION_COUNT);
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter);
        }
        ((RadioButton) mRadioGroup.getChildAt(0)).setChecked(true);
        // Checking the first radio button just above fires the listener, which adds and shows that
        // tab. An update description may come as JSON in "updatejson", and the downloader starts
        // only when it says needUpdate, taking the forced flag and store hint from it.
        String updatejson = getIntent().getStringExtra("updatejson");
        Update item = updatejson == null ? null : new Gson().fromJson(updatejson, Update.class);
        if (item != null && item.needUpdate) {
            UpdateApkManager.update(this, item.model.downLoadUri, item.model.contents, item.model.isForced, item.guideGooglePlay, null);
        }
        Utils.getNotificationCount(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the new extras.
        setIntent(intent);
        readExtras(intent);
        // A new number either goes straight to the visible order fragment, or checking the order
        // tab delivers it through the listener and showFragmentByCheckedId.
        if (mNum != -1) {
            if (mRadioGroup.getCheckedRadioButtonId() == R.id.activity_main_tab_getorder) {
                passNum(getSupportFragmentManager().findFragmentByTag("" + R.id.activity_main_tab_getorder));
            } else {
                ((RadioButton) findViewById(R.id.activity_main_tab_getorder)).setChecked(true);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; without it the receiver would outlive the
        // activity.
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    private void readExtras(Intent intent) {
        // An absent extra gives -1, which also clears any number still waiting.
        mNum = intent.getIntExtra("num", -1);
    }

    /**
     * 推送带来的 "num" 交给接单页, 由它选中奖励标签.
     */
    private void passNum(Fragment fragment) {
        // With no fragment yet nothing happens, and mNum stays set for the next time the order tab
        // is shown.
        if (fragment != null && mNum != -1) {
            // Reuses the fragment's own Bundle when it has one, so the key lands in the Bundle it
            // already holds; only a fragment without arguments gets a new one.
            Bundle args = fragment.getArguments() != null ? fragment.getArguments() : new Bundle();
            args.putInt("num", mNum);
            if (fragment.getArguments() == null) fragment.setArguments(args);
            mNum = -1;
        }
    }

    /**
     * 底部标签的角标: 接单为奖励数, 我的为未读通知数.
     */
    public void refreshUI() {
        showCount(tvGetOrderUnread, LorratoApplication.notificationCount.getJiangliCount());
        showCount(tvMeUnread, LorratoApplication.notificationCount.getCount());
        // Each fragment is refreshed only when its view exists, so a tab that was never opened is
        // skipped.
        Fragment getOrder = getSupportFragmentManager().findFragmentByTag("" + R.id.activity_main_tab_getorder);
        if (getOrder != null && getOrder.getView() != null) ((FragmentGetOrder) getOrder).refreshUI();
        Fragment service = getSupportFragmentManager().findFragmentByTag("" + R.id.activity_main_tab_service);
        if (service != null && service.getView() != null) ((FragmentService) service).refreshUI();
    }

    private void showCount(TextView badge, int count) {
        // A zero count hides the badge; any other value, negative included, is shown as text.
        badge.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        badge.setText("" + count);
    }

    public void showFragmentByCheckedId(int checkedId) {
        // Given an id that isn't checked yet, it only checks that button; the check fires the
        // listener, which calls back here with a matching id and does the work.
        if (mRadioGroup.getCheckedRadioButtonId() != checkedId) {
            ((RadioButton) findViewById(checkedId)).setChecked(true);
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Fragments are looked up by their radio button id turned into a string, so each tab has
        // at most one instance.
        Fragment fragment = fragmentManager.findFragmentByTag("" + checkedId);
        if (fragment == null) {
            fragment = createFragment(checkedId);
            // An unknown id leaves the screen as it is, and the transaction is never committed.
            if (fragment == null) return;
            transaction.add(R.id.activity_main_fragment, fragment, "" + checkedId);
        } else {
            transaction.show(fragment);
        }
        // The previous tab is hidden rather than removed, which keeps its fragment and view state.
        if (mCurrentFragment != null && mCurrentFragment != fragment)
            transaction.hide(mCurrentFragment);
        // A waiting number is delivered before the commit when the order tab is the one being
        // shown.
        if (checkedId == R.id.activity_main_tab_getorder) passNum(fragment);
        // Allowing state loss lets a switch that arrives after the state was saved, such as one
        // from onNewIntent, commit without throwing.
        transaction.commitAllowingStateLoss();
        mCurrentFragment = fragment;
    }

    private Fragment createFragment(int checkedId) {
        switch (checkedId) {
            // The order fragment gets an empty Bundle up front, so passNum can later add "num" to
            // it instead of setting arguments on a fragment that is already added.
            case R.id.activity_main_tab_getorder:
                Fragment getOrder = new FragmentGetOrder();
                getOrder.setArguments(new Bundle());
                return getOrder;
            case R.id.activity_main_tab_service:
                return new FragmentService();
            case R.id.activity_main_tab_guide:
                return new FragmentGuide();
            case R.id.activity_main_tab_me:
                return new FragmentMe();
            default:
                return null;
        }
    }
}
