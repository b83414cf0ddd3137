/*
 * Builds the personal-center screen. Each time the view is created or shown again, it signs the
 * stored account credentials, asks the server for a user summary, and then does one of two things:
 * it sends the user to an unfinished registration step, or it copies profile fields into the
 * shared account and fills in the header, stars, labels and row listeners. The click listener is
 * rebuilt inside loadView from the latest summary. Each row therefore opens its screen with data
 * from that summary, or from gCode and isCaptain, which the success callback sets first. A result
 * from the profile page swaps the avatar. Logout clears the push alias, web cookies, the stored
 * preferences, the user store and the chat session, then returns to login.
 */
package com.lorrato.guide.module.fragment.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.crazydemon.imageloader.ImageLoader;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chat.EMClient;
import com.lorrato.guide.Config;
import com.lorrato.guide.R;
import com.lorrato.guide.model.Account;
import com.lorrato.guide.model.UserInfo;
import com.lorrato.guide.module.activity.ActivityComment;
import com.lorrato.guide.module.activity.ActivityErzhuanChoose;
import com.lorrato.guide.module.activity.ActivityFleetInfo;
import com.lorrato.guide.module.activity.ActivityLogin;
import com.lorrato.guide.module.activity.ActivityMyComplaintList;
import com.lorrato.guide.module.activity.ActivityMyLevel;
import com.lorrato.guide.module.activity.ActivityMyOrderList;
import com.lorrato.guide.module.activity.ActivityServiceRule;
import com.lorrato.guide.module.activity.ActivitySettlement2;
import com.lorrato.guide.module.activity.AdviceBackActivity;
import com.lorrato.guide.module.activity.EditInfoActivity;
import com.lorrato.guide.module.activity.HuiyuanActivity;
import com.lorrato.guide.module.activity.MyPageActivity;
import com.lorrato.guide.module.activity.SettingsActivity;
import com.lorrato.guide.module.activity.ShareActivity;
import com.lorrato.guide.module.activity.WanzhuanActivity;
import com.lorrato.guide.module.activity.web.ActivityWebOthers;
import com.lorrato.guide.module.frame.BaseFragment;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.module.login.AppointActivity;
import com.lorrato.guide.module.login.TestSuccessActivity;
import com.lorrato.guide.module.login.VerifySuccessActivity;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.user.UserStore;
import com.lorrato.guide.util.MD5;
import com.lorrato.guide.util.Utils;
import com.lorrato.guide.widget.RoundImageView;
import com.tendcloud.tenddata.TCAgent;
import com.ypy.eventbus.EventBus;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 个人中心界面
 *
 */
public class FragmentMe extends BaseFragment {

    /**
     * Screen type codes. In this class only TAG_USER_PAY is read: it is passed as the "type" extra
     * when the settlement-method web page opens.
     */
    static final int TAG_CAR_INDEX = 1;
    static final int TAG_USER_AUTH = 2;
    static final int TAG_USER_BASEINFO = 3;
    static final int TAG_SETUP_INDEX = 4;
    static final int TAG_USER_PAY = 5;

    /**
     * Captured in onAttach and used by the registration-step redirects in initData's callback.
     * Other code here calls getActivity() instead.
     */
    Activity mActivity;
    private RoundImageView imgAvatar;
    private TextView tvName;
    private TextView tvGcode; // 推荐码
    private TextView tvCommentPercent;
    private TextView tvMyLevel;
    private TextView tvMyExp;
    private TextView tvUnSettlement;
    private TextView tvMyErzhuan;
    /**
     * Referral code from the latest summary. It is assigned before loadView attaches the
     * listeners, so the invite-friend and fleet-order clicks read the value from the same
     * response.
     */
    private String gCode;

    private LinearLayout layoutMyLevel;
    private LinearLayout layoutServiceComment;
    private RelativeLayout layoutErzhuan; // 二转奖励金
    private RelativeLayout layoutSidaoGuider;//司导指南
    private RelativeLayout layoutServiceRule; // 服务规则
    private RelativeLayout layoutTousu;//投诉及惩罚
    private RelativeLayout layoutMyOrder; // 我的订单
    private RelativeLayout layoutMyPage; // 我的主页
    private TextView tvVersion; // 版本号
    private RelativeLayout layoutInviteFriend; // 邀请好友
    private RelativeLayout layoutFleetInfo; // 车队信息
    private RelativeLayout layoutFleetOrder; // 车队订单
    private TextView tagCloudView; //技能标签
    private RelativeLayout layoutJiesuan;
    private RelativeLayout layoutUnsettlement;
    private RelativeLayout layoutSettlement;
    private RelativeLayout layoutAdviceBack;

    private ImageView imgCard1;
    private ImageView imgCard2;
    private ImageView imgCard3;
    private ImageView imgCard4;
    private ImageView imgCard6;
    private ImageView imgCard5;

    private ImageView imgCustomser;
    private ImageView imgSettings;

    /**
     * Request code for MyPageActivity. onActivityResult only reacts to results carrying this code.
     */
    private final int REQUEST_CODE_CHOOSE_ACTIVITY = 911;
    private ImageView star1;
    private ImageView star2;
    private ImageView star3;
    private ImageView star4;
    private ImageView star5;
    private RelativeLayout layoutHuiyuan;
    /**
     * Set to true when the summary role is "2" or "3". It is passed to the settlement screen under
     * "isCaptain".
     */
    boolean isCaptain = false;//是否是队长

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout's root is not attached to container here;
        // the fragment framework adds the returned view itself.
        mRoot = (ViewGroup) inflater.inflate(R.layout.fragment_self, null);
        // initView must run before initData, because the request callback writes into the views
        // that initView looks up.
        initView();
        initData();
        return mRoot;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Fires when a host switches fragments with show/hide rather than recreating them, so the
        // summary is reloaded every time this tab becomes visible again.
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Logs an analytics event for each visit before the refresh starts.
            TCAgent.onEvent(getActivity(), "个人中心");
            initData();
        }
    }

    /**
     * Sends one user-summary request per call and reacts in three callbacks. The progress dialog
     * stays up until onComplete runs, on both success and failure.
     */
    private void initData() {

        Map<String, String> params = new HashMap<String, String>();
        // The shared account is dereferenced without a check, so a logged-in account must already
        // be set when this runs.
        Account account = LorratoApplication.account;
        params.put("username", account.username);
        params.put("token", account.token);
        params.put("nonce", account.nonce);
        try {
            // The signature covers username, token and nonce. If signing throws, the error is only
            // printed, and the request still goes out without a "signature" entry.
            params.put("signature", MD5.getSignatureByValue(params, ""));
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        // The nonce is only an input to the signature. After this step the request carries
        // username, token and signature.
        params.remove("nonce");

        Utils.showProgressDialog(getActivity());
        HttpRequests.getInstance().userSummaryApi(getActivity(), params, new HttpRequests.RequestCallBack() {
            @Override
            public void onSuccess(String json) {
                Gson gson = new Gson();

                // Parses the whole response body into UserInfo. A body that does not match the
                // model makes Gson throw inside the callback.
                UserInfo userInfo = gson.fromJson(json, new TypeToken<UserInfo>() {
                }.getType());
                gCode = userInfo.recode;

                // 未完成注册步骤时跳转到对应页面
                if (userInfo.reg_step.equals("1")) {
                    // reg_step "1", "2" and "3" each open a different registration screen and skip
                    // everything below. For example, "2" opens TestSuccessActivity, and the
                    // account fields and views stay as they were. reg_step must not be null,
                    // because equals is called on it.
                    Utils.skipActivity(mActivity, VerifySuccessActivity.class);
                } else if (userInfo.reg_step.equals("2")) {
                    Utils.skipActivity(mActivity, TestSuccessActivity.class);
                } else if (userInfo.reg_step.equals("3")) {
                    Utils.skipActivity(mActivity, AppointActivity.class);
                } else {
                    // Only a finished registration copies these fields into the shared static
                    // account, where other screens can read them.
                    LorratoApplication.account.name = userInfo.name;
                    LorratoApplication.account.is_practical = userInfo.is_practical;
                    LorratoApplication.account.drive_status = userInfo.drive_status;
                    LorratoApplication.account.visa_status = userInfo.visa_status;
                    LorratoApplication.account.vip_info = userInfo.vip_info;
                    LorratoApplication.account.account_des = userInfo.account_des;
                    // Fills the views and attaches a new listener that captures this userInfo.
                    // Clicks made after a refresh therefore use the newest values.
                    loadView(userInfo);
                    layoutFleetOrder.setVisibility(View.GONE);
                    // role must not be null either. Any role other than "2" or "3" leaves
                    // isCaptain false, including after a refresh that changes a captain's role.
                    if (userInfo.role.equals("2") || userInfo.role.equals("3")) {
                        isCaptain = true;
                    } else {
                        layoutFleetOrder.setVisibility(View.GONE);
                        isCaptain = false;
                    }
                    // The member row is hidden without VIP info and shown again when a later
                    // refresh brings it.
                    if (LorratoApplication.account.vip_info == null) {
                        //不显示会员信息
                        layoutHuiyuan.setVisibility(View.GONE);
                    } else {
                        layoutHuiyuan.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                // On failure the views keep whatever the previous successful load set.
                Utils.showToast(getActivity(), msg);
            }

            @Override
            public void onComplete() {
                // A String event goes to the default EventBus after every request, whether it
                // succeeded or failed, so String subscribers hear of each refresh.
                EventBus.getDefault().post(new String("eee"));
                // Dismissed here rather than in onSuccess, so the dialog also closes when the
                // request fails.
                Utils.dismissProgressDialog(getActivity());
            }

        });

    }

    /**
     * Looks up every view once per created view. loadView later writes to these fields, so they
     * must be bound first.
     */
    private void initView() {
        tagCloudView = (TextView) mRoot.findViewById(R.id.tag_cloud_view);
        tvName = (TextView) mRoot.findViewById(R.id.tv_name);
        tvGcode = (TextView) mRoot.findViewById(R.id.tv_gcode);
        imgAvatar = (RoundImageView) mRoot.findViewById(R.id.img_user_avatar);
        tvCommentPercent = (TextView) mRoot.findViewById(R.id.tv_comment_percent);
        tvMyLevel = (TextView) mRoot.findViewById(R.id.tv_my_level);
        tvMyExp = (TextView) mRoot.findViewById(R.id.tv_my_exp);
        tvUnSettlement = (TextView) mRoot.findViewById(R.id.tv_unsettlement);
        tvMyErzhuan = (TextView) mRoot.findViewById(R.id.tv_erzhuan);

        layoutMyLevel = (LinearLayout) mRoot.findViewById(R.id.layout_my_level);
        layoutServiceComment = (LinearLayout) mRoot.findViewById(R.id.layout_service_comment);
        layoutErzhuan = (RelativeLayout) mRoot.findViewById(R.id.layout_erzhuan);
        layoutUnsettlement = (RelativeLayout) mRoot.findViewById(R.id.layout_unsettlement);
        layoutSettlement = (RelativeLayout) mRoot.findViewById(R.id.layout_selttement);
        layoutServiceRule = (RelativeLayout) mRoot.findViewById(R.id.layout_service_rule);
        layoutMyPage = (RelativeLayout) mRoot.findViewById(R.id.layout_my_page);
        tvVersion = (TextView) mRoot.findViewById(R.id.tv_version);
        // The version label is set once here, not on each refresh, because it does not depend on
        // the summary.
        tvVersion.setText(getVersion());
        layoutMyOrder = (RelativeLayout) mRoot.findViewById(R.id.layout_my_order);
        layoutAdviceBack = (RelativeLayout) mRoot.findViewById(R.id.layout_advice_back);
        layoutTousu = (RelativeLayout) mRoot.findViewById(R.id.layout_tousu);//投诉及惩罚
        layoutSidaoGuider = (RelativeLayout) mRoot.findViewById(R.id.layout_sidao_guider);//司导指南
        layoutFleetInfo = (RelativeLayout) mRoot.findViewById(R.id.layout_fleet);
        layoutFleetOrder = (RelativeLayout) mRoot.findViewById(R.id.layout_fleet_order);
        layoutInviteFriend = (RelativeLayout) mRoot.findViewById(R.id.layout_invite_friend);//邀请好友
        layoutJiesuan = (RelativeLayout) mRoot.findViewById(R.id.layout_jiesuan);//结算方式
        layoutHuiyuan = (RelativeLayout) mRoot.findViewById(R.id.layout_huiyuan);//会员
        imgCustomser = (ImageView) mRoot.findViewById(R.id.tv_customer);
        imgSettings = (ImageView) mRoot.findViewById(R.id.tv_settings);

        imgCard1 = (ImageView) mRoot.findViewById(R.id.img_card1);
        imgCard2 = (ImageView) mRoot.findViewById(R.id.img_card2);
        imgCard3 = (ImageView) mRoot.findViewById(R.id.img_card3);
        imgCard4 = (ImageView) mRoot.findViewById(R.id.img_card4);
        imgCard5 = (ImageView) mRoot.findViewById(R.id.img_card5);
        imgCard6 = (ImageView) mRoot.findViewById(R.id.img_card6);
        star1 = (ImageView) mRoot.findViewById(R.id.img_star1);
        star2 = (ImageView) mRoot.findViewById(R.id.img_star2);
        star3 = (ImageView) mRoot.findViewById(R.id.img_star3);
        star4 = (ImageView) mRoot.findViewById(R.id.img_star4);
        star5 = (ImageView) mRoot.findViewById(R.id.img_star5);
    }

    /**
     * Shows a confirmation dialog. The positive button runs the full logoutWeb teardown and the
     * negative button only closes the dialog.
     */
    private void logout() {
        Utils.showDialog(getActivity(), "确认登出", "登出后您将不再接收推送消息,\n无该账号的自动登录状态,\n 确认登出?", "登出", "取消",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logoutWeb();
                    }
                }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    private void logoutWeb() {
        // Replaces the push alias with the fixed string "logout", so this device no longer
        // receives pushes under the user's alias. The callback ignores the result.
        JPushInterface.setAlias(getActivity(), "logout", new TagAliasCallback() {
            @Override
            public void gotResult(int i, String s, Set<String> set) {

            }
        });

        // Creates the sync manager that older platform versions need before CookieManager is used,
        // then removes every web cookie so the web pages lose the session.
        CookieSyncManager.createInstance(getActivity());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        // Clears every key in the "userinfo" preferences file. commit writes synchronously, so the
        // file is empty before the login screen starts.
        SharedPreferences mSharedPreferences = getActivity().getSharedPreferences("userinfo", getActivity().MODE_PRIVATE);
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        edit.clear().commit();
        UserStore.logout();
        // Ends the chat SDK session. The true argument asks it to unbind the device from push as
        // well.
        EMClient.getInstance().logout(true);

        // Opens login and then finishes the host activity, so Back cannot return to the signed-out
        // screen.
        Utils.skipActivity(getActivity(), ActivityLogin.class);
        getActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to MyPageActivity returning RESULT_OK. data is assumed non-null and carrying
        // a "url" extra, and the new avatar loads from that URL without a new summary request.
        if (requestCode == REQUEST_CODE_CHOOSE_ACTIVITY && resultCode == getActivity().RESULT_OK) {
            //刷新数据
            Bundle bundle = data.getExtras();
            String url = bundle.getString("url");
            //获取头像
            ImageLoader.loadImage(getActivity(), url, imgAvatar);
        }

    }

    /**
     * Builds one listener shared by every row, which dispatches on the clicked view's id. The
     * listener reads userInfo, gCode and isCaptain at click time. Each call registers it again,
     * replacing the listener from the previous load.
     */
    private void loadView(final UserInfo userInfo) {

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (v.getId()) {
                    case R.id.layout_service_rule://服务规则
                        // The "type" value "1" tells ActivityServiceRule which rule set to show.
                        Bundle ruleBundle = new Bundle();
                        ruleBundle.putString("type", "1");
                        Utils.skipActivity(getActivity(), ActivityServiceRule.class, ruleBundle);
                        break;
                    case R.id.layout_complaint:
                        Utils.skipActivity(getActivity(), ActivityMyComplaintList.class);
                        break;
                    case R.id.layout_my_info:// 修改头像
                        Intent intent123 = new Intent(getActivity(), MyPageActivity.class);
                        intent123.putExtra("avatar", userInfo.avatar);
                        // Started for a result so an avatar change made there comes back through
                        // onActivityResult.
                        startActivityForResult(intent123, REQUEST_CODE_CHOOSE_ACTIVITY);
                        break;
                    case R.id.tv_settings://设置
                        TCAgent.onEvent(getActivity(), "个人中心-设置");
                        Utils.skipActivity(getActivity(), SettingsActivity.class);
                        break;
                    case R.id.tv_customer://客服
                        TCAgent.onEvent(getActivity(), "个人中心-客服");
                        Utils.connectCustomerService(getActivity());
                        break;
                    case R.id.layout_service_comment://评价
                        TCAgent.onEvent(getActivity(), "个人中心-评价");
                        Bundle bundle = new Bundle();
                        bundle.putString("name", userInfo.name);
                        Utils.skipActivity(getActivity(), ActivityComment.class, bundle);
                        break;
                    case R.id.layout_my_level://司导等级
                        TCAgent.onEvent(getActivity(), "个人中心-司导等级");
                        Utils.skipActivity(getActivity(), ActivityMyLevel.class);
                        break;
                    case R.id.layout_erzhuan://二转奖励金
                        Utils.skipActivity(getActivity(), ActivityErzhuanChoose.class);
                        break;
                    case R.id.layout_my_page://我的主页
                        TCAgent.onEvent(getActivity(), "个人中心-个人主页");
                        Intent intent = new Intent(getActivity(), MyPageActivity.class);
                        intent.putExtra("avatar", userInfo.avatar);
                        intent.putExtra("name", userInfo.name);
                        // Opened with both avatar and name, and also for a result so the avatar
                        // can update on return.
                        startActivityForResult(intent, REQUEST_CODE_CHOOSE_ACTIVITY);
                        break;
                    case R.id.layout_sidao_guider://司导指南
                        TCAgent.onEvent(getActivity(), "个人中心-司导指南");
                        Utils.skipActivity(getActivity(), WanzhuanActivity.class);
                        break;
                    case R.id.layout_huiyuan://会员
                        TCAgent.onEvent(getActivity(), "个人中心-司导指南");
                        Utils.skipActivity(getActivity(), HuiyuanActivity.class);
                        break;
                    case R.id.layout_my_order://我的订单
                        TCAgent.onEvent(getActivity(), "个人中心-我的订单");
                        Utils.skipActivity(getActivity(), ActivityMyOrderList.class);
                        break;
                    case R.id.layout_fleet_order://车队订单
                        Bundle buld = new Bundle();
                        // The referral code is passed under the key "qrid", together with the
                        // user's country code.
                        buld.putString("qrid", gCode);
                        buld.putString("country_code", userInfo.country_code);
                        Utils.skipActivity(getActivity(), ActivityFleetInfo.class, buld);
                        break;
                    case R.id.layout_jiesuan://结算方式
                        Bundle bundle2 = new Bundle();
                        bundle2.putInt("type", TAG_USER_PAY);
                        // The URL carries uid and token as query parameters. For example, uid 42
                        // and token abc give the HTTPS base followed by
                        // "user/pay.html?hm=1&uid=42&token=abc".
                        bundle2.putString("url", Config.getWEB_BASE_URL_HTTPS() + "user/pay.html?hm=1&uid=" + LorratoApplication.account.uid
                                + "&token=" + LorratoApplication.account.token);
                        Utils.skipActivity(getActivity(), ActivityWebOthers.class, bundle2);
                        break;
                    case R.id.layout_selttement://订单结算跳转(统计)
                        TCAgent.onEvent(getActivity(), "个人中心-订单结算");
                        Bundle bundles = new Bundle();
                        // js_0, js_1 and js_2 are passed as they arrived. js_2 is also the amount
                        // shown in the unsettled label.
                        bundles.putString("js0", userInfo.js_0);
                        bundles.putString("js1", userInfo.js_1);
                        bundles.putString("js2", userInfo.js_2);
                        bundles.putBoolean("isCaptain", isCaptain);
                        Utils.skipActivity(getActivity(), ActivitySettlement2.class, bundles);
                        break;
                    case R.id.layout_fleet://二转奖励查询
                        TCAgent.onEvent(getActivity(), "个人中心-二转奖励查询");
                        Utils.skipActivity(getActivity(), ActivityErzhuanChoose.class);
                        break;
                    case R.id.layout_invite_friend: // 邀请好友
                        TCAgent.onEvent(getActivity(), "个人中心-邀请好友");
                        // The invite link uses the non-HTTPS base URL plus the referral code. A
                        // code AB12 gives the base followed by "user/register.html?code=AB12".
                        String mUrl = Config.getWEB_BASE_URL();
                        mUrl += "user/register.html?code=" + gCode;
                        showShare(mUrl);
                        break;
                    case R.id.layout_advice_back:
                        TCAgent.onEvent(getActivity(), "个人中心-产品建议及反馈");
                        Utils.skipActivity(getActivity(), AdviceBackActivity.class);
                        break;
                    case R.id.layout_tousu://投诉及惩罚
                        TCAgent.onEvent(getActivity(), "个人中心-投诉及惩罚");
                        Utils.skipActivity(getActivity(), EditInfoActivity.class);
                        break;
                    default:
                        break;
                }

            }
        };

        // Every row, including the fleet-order row hidden earlier, gets the same listener. Only
        // ids with a matching case above open a screen.
        layoutMyLevel.setOnClickListener(onClickListener);
        layoutErzhuan.setOnClickListener(onClickListener);
        layoutUnsettlement.setOnClickListener(onClickListener);
        layoutServiceRule.setOnClickListener(onClickListener);
        layoutMyOrder.setOnClickListener(onClickListener);
        layoutInviteFriend.setOnClickListener(onClickListener);
        layoutMyPage.setOnClickListener(onClickListener);
        layoutFleetInfo.setOnClickListener(onClickListener);
        imgCustomser.setOnClickListener(onClickListener);
        imgSettings.setOnClickListener(onClickListener);
        layoutAdviceBack.setOnClickListener(onClickListener);
        layoutServiceComment.setOnClickListener(onClickListener);
        layoutFleetOrder.setOnClickListener(onClickListener);
        layoutSettlement.setOnClickListener(onClickListener);
        layoutTousu.setOnClickListener(onClickListener);
        layoutSidaoGuider.setOnClickListener(onClickListener);
        layoutHuiyuan.setOnClickListener(onClickListener);
        layoutJiesuan.setOnClickListener(onClickListener);

        // Shows the referral code with its label prefix. A null recode is printed as "null".
        tvGcode.setText("推荐码：" + userInfo.recode);

        // 司导星级
        star1.setImageResource(R.drawable.star_d);
        // All five stars reset to the empty image first, so a lower rating after a refresh does
        // not leave earlier stars filled.
        star2.setImageResource(R.drawable.star_d);
        star3.setImageResource(R.drawable.star_d);
        star4.setImageResource(R.drawable.star_d);
        star5.setImageResource(R.drawable.star_d);
        int service_star = userInfo.service_star;
        // The cases deliberately fall through from N down to 1, filling star1 to starN. For
        // example, 3 fills star3, star2 and star1. Zero or any value outside 1 to 5 leaves all
        // five empty.
        switch (service_star) {
            case 5:
                star5.setImageResource(R.drawable.star_b);
            case 4:
                star4.setImageResource(R.drawable.star_b);
            case 3:
                star3.setImageResource(R.drawable.star_b);
            case 2:
                star2.setImageResource(R.drawable.star_b);
            case 1:
                star1.setImageResource(R.drawable.star_b);
                break;
        }

        // The percentage is shown as the server sends it, with a "%" appended.
        tvCommentPercent.setText("好评率：" + userInfo.good_comment_percent + "%");
        tvMyLevel.setText(userInfo.mylevel);
        // The level is also kept in a static on the application class, where other screens can
        // read it.
        LorratoApplication.sLevel = userInfo.mylevel;
        tvMyExp.setText("经验值：" + userInfo.exp);
        tvName.setText(userInfo.name);
        // js_2 is shown as the unsettled amount with a yuan sign.
        tvUnSettlement.setText("￥" + userInfo.js_2);
        // An empty or null oplevel hides the skill tag. Otherwise the tag is shown again with the
        // text, undoing a hide from an earlier load.
        if (TextUtils.isEmpty(userInfo.oplevel)) {
            tagCloudView.setVisibility(View.GONE);
        } else {
            tagCloudView.setVisibility(View.VISIBLE);
            tagCloudView.setText(userInfo.oplevel);
        }

        // The avatar loads from the summary URL and overwrites any image set by onActivityResult
        // earlier.
        ImageLoader.loadImage(getActivity(), userInfo.avatar, imgAvatar);
    }

    /**
     * 分享
     */
    private void showShare(String json) {
        // The given string is passed under the key "URL" for ShareActivity to share.
        Bundle data = new Bundle();
        data.putString("URL", json);
        Utils.skipActivity(getActivity(), ShareActivity.class, data);
    }

    /**
     * Returns the installed versionName with the "版本号：v " prefix. Any exception during the lookup,
     * such as a detached fragment with no activity, is printed and yields an empty string.
     */
    private String getVersion() {
        PackageManager manager = null;
        PackageInfo info = null;
        try {
            manager = getActivity().getPackageManager();
            info = manager.getPackageInfo(getActivity().getPackageName(), 0);
            String version = info.versionName;
            return "版本号：v " + version;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when the package lookup threw, so the version label stays blank.
        return "";

    }

}
