package com.lorrato.guide.module.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorrato.guide.R;
import com.lorrato.guide.module.frame.BaseFragment;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.util.Utils;
import com.lorrato.guide.widget.MenuPopuWindow;
import com.tendcloud.tenddata.TCAgent;

/**
 * 接单
 */
public class FragmentGetOrder extends BaseFragment {

    public RadioGroup mRadioGroup;
    private View mActionBarLayout;
    private MenuPopuWindow mPop;
    private Fragment mCurrentFragment;
    private TextView tvUnread;
    FragmentGetOrderList mGetOrderFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = (ViewGroup) inflater.inflate(R.layout.fragment_getorder, null);
        initView();
        return mRoot;
    }

    int arg;

    @Override
    public void onResume() {
        super.onResume();
        //接收传入的参数
        if(getArguments()!=null){
             // Any "num" other than -1 selects the third tab. The arguments themselves are kept,
             // so every resume reselects it while "num" is present.
             arg = getArguments().getInt("num", -1);
            if(arg!=-1){
                ((RadioButton)mRadioGroup.getChildAt(2)).setChecked(true);
                arg = -1;
            }
        }
    }

    public void refreshUI() {
        // The badge is hidden when the count is zero and shows the count otherwise.
        if (LorratoApplication.notificationCount.getJiangliCount()==0) {
            tvUnread.setVisibility(View.GONE);
        } else {
            tvUnread.setVisibility(View.VISIBLE);
            tvUnread.setText("" + LorratoApplication.notificationCount.getJiangliCount());
        }
    }

    private void initView() {
        tvUnread = (TextView) mRoot.findViewById(R.id.unread_count);
        mRadioGroup = (RadioGroup) mRoot.findViewById(R.id.fragment_tab_rg);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radiobutton_reward:// 选择奖励tab
                        TCAgent.onEvent(getActivity(), "奖励");
                        break;
                    case R.id.radiobutton_bid:// 选择竞价tab
                        TCAgent.onEvent(getActivity(), "竞价");
                        break;
                    case R.id.radiobutton_bided:// 选择已出价tab
                        TCAgent.onEvent(getActivity(), "已出价");
                        break;
                    default:
                        break;
                }
                showFragmentByCheckedId(checkedId);
            }
        });
        ((RadioButton)mRadioGroup.getChildAt(0)).setChecked(true);

        initActionbar();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (mGetOrderFragment != null) {
                // 更新HeadView的可见性
                if (LorratoApplication.account.is_practical.equals("0")) {
                    mGetOrderFragment.setHeadBannerVisible(View.GONE);
                } else {
                    mGetOrderFragment.setHeadBannerVisible(View.VISIBLE);
                }
                // For the "新手司导" level, the list is reloaded every time this fragment becomes
                // visible.
                if(null != LorratoApplication.sLevel && LorratoApplication.sLevel.equals("新手司导")){
                    ((FragmentGetOrderList)mGetOrderFragment).initData(true);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mCurrentFragment.onActivityResult(requestCode, resultCode, data);
    }

    private void initActionbar() {
        mActionBarLayout = (View) mRoot.findViewById(R.id.activity_main_actonbar);
        mPop = new MenuPopuWindow(getActivity());

        final ImageView imgMore = (ImageView) mRoot.findViewById(R.id.img_more);
        imgMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPop.isShowing()) {
                    mPop.dismiss();
                } else {
                    mPop.showAsDropDown(imgMore, -Utils.convertDIP2PX(getActivity(), 97),
                            Utils.convertDIP2PX(getActivity(), 10));
                }
            }
        });

    }

    private void showFragmentByCheckedId(int checkedId) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Each tab's child fragment is tagged with its checked radio button id as a string, so a
        // tab gets at most one instance and revisiting it shows the existing fragment instead of
        // adding a new one.
        Fragment fragment = fragmentManager.findFragmentByTag("" + checkedId);
        if (fragment == null) {
            fragment = createFragment(checkedId);
            transaction.add(R.id.get_order_fragment, fragment, "" + checkedId);
            if (mCurrentFragment != null)
                transaction.hide(mCurrentFragment);
        } else {
            transaction.show(fragment);
            if (mCurrentFragment != null)
                transaction.hide(mCurrentFragment);
        }
        // Allowing state loss lets a tab switch go through even after the host has saved its
        // state, but that switch may not survive a restore.
        transaction.commitAllowingStateLoss();
        // The next switch hides this fragment, so it must point at the fragment just shown.
        mCurrentFragment = fragment;
    }

    private Fragment createFragment(int checkedId) {
        Fragment fragment;
        switch (checkedId) {
            case R.id.radiobutton_bid:
                fragment = new FragmentGetOrderList();
                // Both branches create a FragmentGetOrderList, so mGetOrderFragment always refers
                // to the list created most recently, whichever tab created it.
                mGetOrderFragment = ((FragmentGetOrderList) fragment);
                break;
            default:
                fragment = new FragmentGetOrderList();
                mGetOrderFragment = ((FragmentGetOrderList) fragment);
        }
        return fragment;
    }
}
