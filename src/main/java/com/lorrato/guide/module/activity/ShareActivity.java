/*
 * Builds a share sheet for a guide invitation. The link comes from the "URL" intent extra, and the
 * title and fallback description are composed from the signed-in account's name. Each button hands
 * the same link, title and description to ShareUtil for QQ or WeChat. The activity finishes right
 * after starting any share, so the empty listener callbacks are the only place a share outcome
 * could be handled.
 */
package com.lorrato.guide.module.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.lorrato.guide.R;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.util.ShareUtil;

public class ShareActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras() must return a Bundle, so the caller has to put at least one extra; a missing
        // "URL" just leaves url null.
        final String url = getIntent().getExtras().getString("URL");
        // LorratoApplication.account must already be set before this screen opens.
        final String title = "【蜜柚旅行】" + LorratoApplication.account.name + "导游分享";
        // An empty or absent "desc" extra falls back to the built-in invitation text naming the
        // account; any other value is used as given.
        final String desc = TextUtils.isEmpty(getIntent().getExtras().getString("desc")) ? "【蜜柚旅行】您的好友" + LorratoApplication.account.name + "邀请您加入蜜柚司导大家庭，一起轻松赚大钱~" :
                getIntent().getExtras().getString("desc");
        // Decoded once and reused by both WeChat buttons as the share thumbnail; the QQ share
        // passes an image URL instead.
        final Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher2);
        setContentView(R.layout.activity_share2);
        findViewById(R.id.share_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareUtil.shareToTencentQQ(ShareActivity.this, url, title, desc, "http://static.share.example/mobile/images/sharelogo.jpg", new ShareUtil.WXShareListener() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onCanceled() {
                    }

                    @Override
                    public void onAuthDenied() {

                    }
                });
                // finish() runs as soon as the share call returns, without waiting for onSuccess,
                // onCanceled or onAuthDenied.
                finish();
            }
        });
        findViewById(R.id.share_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two WeChat buttons differ only in this string argument, "0" here and "1"
                // below, which ShareUtil receives unchanged.
                ShareUtil.shareToWeChat(ShareActivity.this, url, title, desc, bmp, "0", new ShareUtil.WXShareListener() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onCanceled() {
                    }

                    @Override
                    public void onAuthDenied() {

                    }
                });
                finish();
            }
        });
        findViewById(R.id.share_wechat2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtil.shareToWeChat(ShareActivity.this, url, title, desc, bmp, "1", new ShareUtil.WXShareListener() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onCanceled() {
                    }

                    @Override
                    public void onAuthDenied() {

                    }
                });
                finish();
            }
        });
        // Closes the sheet without sharing.
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
