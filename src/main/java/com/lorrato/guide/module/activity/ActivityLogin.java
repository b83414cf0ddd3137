/*
 * Acts as the view half of a login presenter. It validates the entered credentials locally, then
 * calls UserLoginPresenter.login(). The presenter reads the input back through getUserName and
 * getPassword, and reports through showLoading, dismissLoading, showLoginError and one of the
 * navigation methods. On creation it also reads an optional "updatejson" extra and starts the
 * update prompt when that extra says an update is needed. It registers itself with
 * ActivitysManager as a step activity.
 */
package com.lorrato.guide.module.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrato.guide.MainActivity;
import com.lorrato.guide.R;
import com.lorrato.guide.model.Update;
import com.lorrato.guide.module.activity.web.ActivityForgetPassword;
import com.lorrato.guide.module.frame.ActivitysManager;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.module.login.RegisterActivity;
import com.lorrato.guide.module.login.VerifyFailedActivity;
import com.lorrato.guide.module.login.VerifySuccessActivity;
import com.lorrato.guide.module.login.VerifyingActivity;
import com.lorrato.guide.presenter.UserLoginPresenter;
import com.lorrato.guide.util.AccountUtil;
import com.lorrato.guide.util.UpdateApkManager;
import com.lorrato.guide.util.Utils;
import com.lorrato.guide.view.IUserLoginView;

//登录页面
public class ActivityLogin extends BaseActivity implements IUserLoginView {
    //UI资源
    private EditText etUserName;
    private EditText etPassword;
    private TextView tvLogin;
    private TextView tvForgetPassword;
    private TextView tvRegister;
    //数据
    private UserLoginPresenter mUserLoginPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The translucent status and navigation bars are applied only on API 19 (KITKAT) and
        // above.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //透明导航栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // Created before initView; the presenter holds this activity as its IUserLoginView.
        mUserLoginPresenter = new UserLoginPresenter(ActivityLogin.this, this);
        ActivitysManager.getInstance().addStepActivity(ActivityLogin.this);
        initView();
        // If the extra is absent, this stays an empty string, which Gson parses to null, so the
        // update check below is skipped.
        String updatejson = "";
        if (getIntent() != null && getIntent().getExtras() != null) {
            updatejson = getIntent().getExtras().getString("updatejson", "");
        }
        Gson gson = new Gson();
        Update item = gson.fromJson(updatejson, new TypeToken<Update>() {
        }.getType());
        if (item != null && item.needUpdate) {
            // Passes the download URI, change notes, forced flag and Play Store flag from the
            // parsed model, with null as the final argument.
            UpdateApkManager.update(this, item.model.downLoadUri, item.model.contents, item.model.isForced, item.guideGooglePlay,null);
        }
    }

    /**
     * 初始化UI
     */
    private void initView() {
        etPassword = (EditText) this.findViewById(R.id.et_password);
        etUserName = (EditText) this.findViewById(R.id.et_username);

        tvLogin = (TextView) this.findViewById(R.id.tv_login);
        tvForgetPassword = (TextView) this.findViewById(R.id.tv_forgot_password);
        tvRegister = (TextView) this.findViewById(R.id.tv_register);

        tvLogin.setOnClickListener(clickListener);
        tvForgetPassword.setOnClickListener(clickListener);
        tvRegister.setOnClickListener(clickListener);

        findViewById(R.id.layout_layout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View focus = getCurrentFocus();
                // Touching the background hides the soft keyboard. The touch is consumed only when
                // a view had focus and the keyboard was actually hidden.
                return focus != null && imm.hideSoftInputFromWindow(focus.getWindowToken(), 0); //隐藏软键盘
            }
        });
    }

    /**
     * 所有的点击事件
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_register: //注册
                    Utils.skipActivity(ActivityLogin.this, RegisterActivity.class);
                    break;
                case R.id.tv_forgot_password: //忘记密码
                    Utils.skipActivity(ActivityLogin.this, ActivityForgetPassword.class);
                    break;
                case R.id.tv_login: //登录
                    // Checks run in order: empty username, empty password, then a password length
                    // of 6 to 18 inclusive. Length is measured on the untrimmed text, while
                    // getPassword trims, so " abcde " (7 characters) passes and is sent as
                    // "abcde".
                    if (TextUtils.isEmpty(etUserName.getText().toString())) {
                        Utils.showToast(ActivityLogin.this, "账号不能为空");
                    } else if (TextUtils.isEmpty(etPassword.getText().toString())) {
                        Utils.showToast(ActivityLogin.this, "密码不能为空");
                    } else if (etPassword.getText().toString().length() < 6 || etPassword.getText().toString().length() > 18) {
                        Utils.showToast(ActivityLogin.this, "密码长度为6到18位");
                    } else {
                        mUserLoginPresenter.login();
                    }
                    break;
            }
        }
    };

    @Override
    public String getUserName() {
        // Both getters return trimmed text, and the presenter reads these values rather than the
        // raw fields.
        return etUserName.getText().toString().trim();
    }

    @Override
    public String getPassword() {
        return etPassword.getText().toString().trim();
    }

    @Override
    public void goMainActivity() {
        // Saves the account's username before leaving, then tells MainActivity it came from
        // "welcome".
        AccountUtil.recodeUserName(this, LorratoApplication.account);  //记录用户名
        Bundle bundle = new Bundle();
        bundle.putString("from", "welcome");
        Utils.skipActivity(ActivityLogin.this, MainActivity.class, bundle);
        // This and goVeriyActivity finish the login screen. The failed-verification and
        // written-exam paths do not, so login stays on the back stack behind them.
        finish();
    }

    @Override
    public void goVeriyActivity() {
        Utils.skipActivity(ActivityLogin.this, VerifyingActivity.class);
        finish();
    }

    @Override
    public void showLoading() {
        Utils.showProgressDialog(ActivityLogin.this);
    }

    @Override
    public void dismissLoading() {
        Utils.dismissProgressDialog(ActivityLogin.this);
    }

    @Override
    public void showLoginError(String errorMsg) {
        Utils.showToast(ActivityLogin.this, errorMsg);
    }

    @Override
    public void goVeriyFailedActivity() {
        Utils.skipActivity(ActivityLogin.this, VerifyFailedActivity.class);
    }

    @Override
    public void goWrittenExam() {
        Utils.skipActivity(ActivityLogin.this, VerifySuccessActivity.class);
    }
}
