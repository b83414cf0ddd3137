/*
 * Shows the screen for an approved review with two actions. Next opens WrittenExamActivity through
 * Utils.skipActivity. Logout first asks for confirmation and only then calls AccountUtil.logout.
 * Nothing is loaded from the server or the store here.
 */
package com.lorrato.guide.module.login;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorrato.guide.R;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.util.AccountUtil;
import com.lorrato.guide.util.Utils;

/**
 * 审核通过页面
 *
 */
public class VerifySuccessActivity extends BaseActivity {

    TextView mNext;
    TextView logout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_verify_success);

        mNext = (TextView) findViewById(R.id.next);
        logout = (TextView) findViewById(R.id.logout);
        mNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // No bundle is passed; the exam screen gets nothing from this one.
                Utils.skipActivity(VerifySuccessActivity.this,WrittenExamActivity.class);
            }
        });
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the positive button logs out; the negative one just closes the dialog and
                // leaves the user on this screen.
                Utils.showDialog(VerifySuccessActivity.this, "确认登出", "登出后您将不再接收推送消息,\n无该账号的自动登录状态,\n 确认登出?", "登出", "取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AccountUtil.logout(VerifySuccessActivity.this);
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
