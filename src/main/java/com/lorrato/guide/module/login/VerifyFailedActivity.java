/*
 * Shows the screen for a guide whose review was rejected, loading the rejection details from the
 * server and routing the user to whichever screen lets them fix it. On create it shows a progress
 * dialog, then builds a request from the stored account's username, token and nonce plus an MD5
 * signature and calls getAuthInfo. The response is parsed with Gson into a UserShenhe kept in the
 * field model, and the text views and licence image are filled from it. The change button reads
 * that same model to pick a web page, the car info screen or the user info screen. The action bar
 * offers a confirmed logout.
 */
package com.lorrato.guide.module.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.crazydemon.imageloader.ImageLoader;

import com.google.gson.Gson;
import com.lorrato.guide.R;
import com.lorrato.guide.model.Account;
import com.lorrato.guide.model.Constants;
import com.lorrato.guide.model.UserShenhe;
import com.lorrato.guide.module.activity.web.ActivityWebOthers;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.user.UserStore;
import com.lorrato.guide.util.AccountUtil;
import com.lorrato.guide.util.MD5;
import com.lorrato.guide.util.Utils;

import java.io.IOException;
import java.util.HashMap;

/**
 * 审核未通过页面
 *
 */
public class VerifyFailedActivity extends BaseActivity{
    TextView rejectReason;
    TextView name, sex,phone,mail,wechat,country,city,ordercity;
    ImageView img;

    /**
     * Stays null until onSuccess runs, so the change button must check it before reading any
     * fields.
     */
    UserShenhe model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_verify_failed);
        initAcitonbar();



        // Shown before the request starts; it is closed only in onComplete, which covers both
        // success and failure.
        Utils.showProgressDialog(this);

        rejectReason = (TextView) findViewById(R.id.tv_reject_reason);
        name = (TextView) findViewById(R.id.tv_name);
        sex = (TextView) findViewById(R.id.tv_sex);
        phone = (TextView) findViewById(R.id.tv_phone);
        mail = (TextView) findViewById(R.id.tv_mail);
        wechat = (TextView) findViewById(R.id.tv_wechat);
        country = (TextView) findViewById(R.id.tv_country);
        city = (TextView) findViewById(R.id.tv_city);//居住城市
        ordercity = (TextView) findViewById(R.id.tv_order_city);
        img = (ImageView) findViewById(R.id.img);

        // The signature is computed over the three account values first and only then added, so it
        // is never part of its own input.
        HashMap<String, String> params = new HashMap<>();
        Account account = UserStore.loadUserInfo();
        params.put("username", account.username);
        params.put("token", account.token);
        params.put("nonce", account.nonce);
        try {
            String sign = MD5.getSignatureByValue(params,"");
            params.put("signature", sign);
        } catch (IOException e) {
            e.printStackTrace();
        }
        HttpRequests.getInstance().getAuthInfo(this,params, new HttpRequests.RequestCallBack() {
            @Override
            public void onSuccess(String response) {
                model = new Gson().fromJson(response,UserShenhe.class);
                rejectReason.setText(model.guide_auth_reject_reason);
                name.setText(model.name);
                sex.setText(model.sex);
                phone.setText(model.mobile);
                mail.setText(model.email);
                wechat.setText(model.wechat);
                country.setText(model.country);
                city.setText(model.city);
                // Joins the bid cities with commas and then drops the trailing one, e.g. ["A","B"]
                // gives "A,B," and then "A,B". An empty array leaves the order city view as laid
                // out.
                String Ocity = "";
                if(model.bidcityArray.length > 0){
                    for(String str : model.bidcityArray){
                        Ocity += str + ",";
                    }
                    Ocity = Ocity.substring(0,Ocity.length() - 1);
                    ordercity.setText(Ocity);
                }
                // The image is loaded only when a licence picture URL is present; otherwise the
                // view keeps its layout image.
                if(!TextUtils.isEmpty(model.driving_license_pic)){
                    ImageLoader.loadImage(VerifyFailedActivity.this,model.driving_license_pic,img);
                }

            }

            // Nothing is filled in on failure; the progress dialog is still closed by onComplete.
            @Override
            public void onFailure(String strResult) {
            }

            @Override
            public void onComplete() {
                Utils.dismissProgressDialog(VerifyFailedActivity.this);
            }
        });

        findViewById(R.id.btn_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Constants.REG_TYPE test does not depend on the model, so this branch can
                // open the web page even before the response arrives. With no model and any other
                // REG_TYPE, the click does nothing.
                if((model != null && TextUtils.equals(model.reg_status,"3"))
                        || TextUtils.equals(Constants.REG_TYPE,"3")){
                        Intent intent = new Intent(VerifyFailedActivity.this, ActivityWebOthers.class);
                        // The web screen gets type 5 and the account_des URL from the
                        // application's account.
                        intent.putExtra("type", 5);
                        intent.putExtra("url", LorratoApplication.account.account_des);
                        startActivity(intent);

                }else if (model != null) {
                    // Status "2" goes to the car info screen, but only once the application's
                    // account has a country; otherwise a toast asks for one and the user stays
                    // here.
                    if (TextUtils.equals(model.reg_status, "2")) {//修改汽车信息
                        Bundle bundle = new Bundle();
                        if(TextUtils.isEmpty(LorratoApplication.account.country)){
                            Utils.showToast(VerifyFailedActivity.this, "请选择国家！");
                        }else {
                            bundle.putString("country", LorratoApplication.account.country);
                            Utils.skipActivity(VerifyFailedActivity.this, CarInfoActivity.class, bundle);
                        }
                    } else {
                        // Any other status opens the user info screen with the loaded model as an
                        // extra. Only this branch finishes this screen; the other two leave it on
                        // the back stack.
                        Intent intent = new Intent(VerifyFailedActivity.this, UserInfoActivity.class);
                        intent.putExtra("model", model);
                        startActivity(intent);
                        finish();
                    }
                }

            }
        });
    }

    /**
     * The back button is made INVISIBLE rather than GONE, so it keeps its space in the bar. The
     * right-hand action is turned into logout, which first asks for confirmation: the positive
     * button calls AccountUtil.logout and the negative one only closes the dialog.
     */
    private void initAcitonbar() {
        findViewById(R.id.ab_back).setVisibility(View.INVISIBLE);
        TextView title = (TextView) findViewById(R.id.ab_title);
        title.setText("审核未通过");
        TextView logout = (TextView) findViewById(R.id.ab_customer);
        logout.setText("登出");
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.showDialog(VerifyFailedActivity.this, "确认登出", "登出后您将不再接收推送消息,\n无该账号的自动登录状态,\n 确认登出?", "登出", "取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AccountUtil.logout(VerifyFailedActivity.this);
                    }
                }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
            }
        });
    }
}
