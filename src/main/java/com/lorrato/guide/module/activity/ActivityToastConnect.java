/*
 * Shows a contact menu whose buttons close it and return a result code to the caller, which
 * decides what to do: 101 for WeChat, 102 and 103 for the two phone buttons, and RESULT_CANCELED
 * for cancel. Both phone buttons are hidden during setup, and a touch that reaches the activity
 * itself closes it without setting any result.
 */
package com.lorrato.guide.module.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.lorrato.guide.R;
import com.lorrato.guide.module.frame.BaseActivity;

/**
 * 联系我们
 */
public class ActivityToastConnect extends BaseActivity {

    private Button btnJingnei;// 境内电话
    private Button btnJingwai;// 境外电话
    private Button btnCancel;// 取消
    private Button btnWechat;// 微信
    private Button btnTag;//  使用帮助

    /**
     * Result codes read by the calling activity; each button sets one and then finishes.
     */
    private final int JINGNEI = 102;
    private final int JINGWAI = 103;
    private final int WEICHAT = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toast_connect);
        initView();
    }

    private void initView() {
        btnJingnei = (Button) findViewById(R.id.btn_jingnei);
        btnJingwai = (Button) findViewById(R.id.btn_jingwai);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnWechat = (Button) findViewById(R.id.btn_wechat);
        btnTag=(Button) findViewById(R.id.btn_tag);
        btnJingwai.setText("境内拨打 4000-000-000");
        // Both phone buttons are hidden here, so on this screen only WeChat, help and cancel can
        // be tapped.
        btnJingwai.setVisibility(View.GONE);
        btnJingnei.setText("境外拨打 8600-00000000");
        btnJingnei.setVisibility(View.GONE);
        btnTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //使用帮助
            }
        });
        btnWechat.setOnClickListener(new View.OnClickListener() {//微信

            @Override
            public void onClick(View v) {
                setResult(WEICHAT);
                finish();
            }
        });
        btnJingnei.setOnClickListener(new View.OnClickListener() {// 拨打境内电话

            @Override
            public void onClick(View v) {
                setResult(JINGNEI);
                finish();
            }
        });
        btnJingwai.setOnClickListener(new View.OnClickListener() {// 拨打境外电话

            @Override
            public void onClick(View v) {
                setResult(JINGWAI);
                finish();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {// 取消

            @Override
            public void onClick(View v) {
                // Cancelling looks the same to the caller as closing without a result.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no button consumes close the screen; returning true marks the event as
        // handled.
        finish();
        return true;
    }
}
