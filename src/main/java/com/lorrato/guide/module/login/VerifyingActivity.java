/*
 * Shows the waiting-for-review screen, greeting the stored user by name and showing the bd_wechat
 * contact from the same stored account. It makes no network request. Its action bar hides the back
 * button and offers logout after a confirmation dialog.
 */
package com.lorrato.guide.module.login;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorrato.guide.R;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.user.UserStore;
import com.lorrato.guide.util.AccountUtil;
import com.lorrato.guide.util.Utils;

public class VerifyingActivity extends BaseActivity {

    TextView name,wechatNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_verifying);

        initAcitonbar();

        name = (TextView) findViewById(R.id.name);
        wechatNum = (TextView) findViewById(R.id.btn_wechat);

        // UserStore.loadUserInfo is called once for each line here. The greeting is "Hi~ "
        // followed by the stored name.
        name.setText("Hi~ "+ UserStore.loadUserInfo().name);
        // Shows the account's bd_wechat value in the view with id btn_wechat.
        wechatNum.setText(UserStore.loadUserInfo().bd_wechat);
    }

    private void initAcitonbar() {
        // INVISIBLE keeps the back button's space in the bar while hiding it. The customer slot
        // becomes logout, which only acts after the user confirms.
        findViewById(R.id.ab_back).setVisibility(View.INVISIBLE);
        TextView title = (TextView) findViewById(R.id.ab_title);
        title.setText("信息审核中");
        TextView logout = (TextView) findViewById(R.id.ab_customer);
        logout.setText("登出");
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.showDialog(VerifyingActivity.this, "确认登出", "登出后您将不再接收推送消息,\n无该账号的自动登录状态,\n 确认登出?", "登出", "取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AccountUtil.logout(VerifyingActivity.this);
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
