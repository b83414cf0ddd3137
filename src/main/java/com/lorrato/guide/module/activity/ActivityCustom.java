/*
 * Shows the customer-service contact screen by filling the email, remark and WeChat image from the
 * config request. Nothing is drawn from local data. The callback from HttpRequests.getConfigs
 * writes every field once, when the JSON response arrives. On failure, only a toast with the
 * server message is shown.
 */
package com.lorrato.guide.module.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorrato.guide.R;
import com.lorrato.guide.model.CustomerServiceInfo;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.util.Utils;

import cn.com.crazydemon.imageloader.ImageLoader;

/**
 * 联系客服: 客服的邮箱、说明和微信二维码, 取自 api/config.
 */
public class ActivityCustom extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom);
        // Hides the action bar's ab_customer view on this screen.
        findViewById(R.id.ab_customer).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.ab_title)).setText("联系客服");
        findViewById(R.id.ab_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        HttpRequests.getInstance().getConfigs(this, new HttpRequests.RequestCallBack() {
            @Override
            public void onSuccess(String data) {
                // The whole config payload is read as one CustomerServiceInfo, so the email,
                // remark and image fields come from the same response.
                CustomerServiceInfo info = new Gson().fromJson(data, CustomerServiceInfo.class);
                ((TextView) findViewById(R.id.tv_email)).setText(info.getEmail());
                ((TextView) findViewById(R.id.tv_remark)).setText(info.getRemark());
                ImageView wechat = (ImageView) findViewById(R.id.img_wechat);
                // The server gives the image size in dp. Both dimensions are converted to pixels
                // and set on the existing layout params before the image loads, so the picture is
                // shown at the configured size.
                wechat.getLayoutParams().width = Utils.convertDIP2PX(ActivityCustom.this, info.getBdWechatImageWidth());
                wechat.getLayoutParams().height = Utils.convertDIP2PX(ActivityCustom.this, info.getBdWechatImageHeight());
                ImageLoader.loadImage(ActivityCustom.this, info.getBdWechatImage(), wechat);
            }

            @Override
            public void onFailure(String msg) {
                Utils.showToast(ActivityCustom.this, msg);
            }

            // Nothing needs to happen once the request finishes; success and failure have already
            // updated the screen.
            @Override
            public void onComplete() {
            }
        });
    }
}
