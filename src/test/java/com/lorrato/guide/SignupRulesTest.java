/*
 * Checks how the sign-up and login screens route a guide from the server's answers, and the inputs
 * they refuse. summary builds an api/user/summary reply from guide_auth and reg_step. The tests
 * vary those two values and assert which activity starts next. Setup resets the static
 * Constants.REG_TYPE to "1" so no earlier value carries into a test. Most tests begin from
 * signedUp, shared with SignupTest, and filledForm gives a complete basic form.
 */
package com.lorrato.guide;

import static com.lorrato.guide.SignupTest.signedUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.lorrato.guide.model.Constants;
import com.lorrato.guide.model.UserShenhe;
import com.lorrato.guide.module.activity.ActivityLogin;
import com.lorrato.guide.module.activity.ActivityWelcome;
import com.lorrato.guide.module.activity.web.ActivityRegister;
import com.lorrato.guide.module.activity.web.ActivityVerify;
import com.lorrato.guide.module.activity.web.ActivityWebOthers;
import com.lorrato.guide.module.login.BalanceTypeActivity;
import com.lorrato.guide.module.login.AppointActivity;
import com.lorrato.guide.module.login.CarInfoActivity;
import com.lorrato.guide.module.login.CarTypeListActivity;
import com.lorrato.guide.module.login.RegisterActivity;
import com.lorrato.guide.module.login.TestSuccessActivity;
import com.lorrato.guide.module.login.UserInfoActivity;
import com.lorrato.guide.module.login.VerifyFailedActivity;
import com.lorrato.guide.module.login.VerifySuccessActivity;
import com.lorrato.guide.module.login.VerifyingActivity;
import com.lorrato.guide.model.CountryList;

import org.junit.Before;
import org.junit.Test;

/** The routing rules the sign-up jobs rest on, and their refusals. */
public class SignupRulesTest extends AppTest {

    @Before
    public void freshProcess() {
        Constants.REG_TYPE = "1";
    }

    /**
     * Both values are placed into the JSON as given. reg_step "100" is used where only guide_auth
     * should decide the route.
     */
    static String summary(String guideAuth, String regStep) {
        return "{\"err_code\":\"0\",\"err_msg\":\"\",\"data\":{\"guide_auth\":\"" + guideAuth + "\",\"reg_step\":\"" + regStep + "\"}}";
    }

    /** An approved guide's summary reg_step picks the step: 1 the exam, 2 the introduction, 3 the interview. */
    @Test
    public void startRoutesApprovedGuideByRegStep() throws Exception {
        // Granted once before the loop, because each pass starts the welcome screen again.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Class<?>[] steps = {VerifySuccessActivity.class, TestSuccessActivity.class, AppointActivity.class};
        // step runs from 1 while the array index runs from 0, so reg_step "2" expects steps[1],
        // TestSuccessActivity.
        for (int step = 1; step <= 3; step++) {
            // Logging in again on every pass means each welcome start sees a logged-in account and
            // the newly set summary reply.
            logIn();
            server.answer("api/user/summary", summary("1", "" + step));
            start(ActivityWelcome.class);
            waitForStart(steps[step - 1]);
        }
    }

    /** Logging in as an approved guide who still has the written exam to take opens it. */
    @Test
    public void logInWithExamPendingOpensExam() throws Exception {
        // The reply is set before logging in, so the summary fetched after login already says
        // reg_step "1".
        server.answer("api/user/summary", summary("1", "1"));
        ActivityLogin login = start(ActivityLogin.class);
        type(login, R.id.et_username, "guide1");
        type(login, R.id.et_password, "secret1");
        click(login, R.id.tv_login);
        waitForStart(VerifySuccessActivity.class);
    }

    /** When the guide has no car form to fill, the summary's guide_auth routes: 3 rejected, 2 under review, 1 main. */
    @Test
    public void basicInfoWithoutCarFormRoutesByGuideAuth() throws Exception {
        signedUp();
        // With this save reply, the route goes by the summary's guide_auth. For example, on pass i
        // = 1, guide_auth "2" must open VerifyingActivity.
        server.answer("api/user/saveauthinfo", "{\"err_code\":\"0\",\"err_msg\":\"\",\"data\":{\"has_car\":\"1\"}}");
        String[] auths = {"3", "2", "1"};
        Class<?>[] screens = {VerifyFailedActivity.class, VerifyingActivity.class, MainActivity.class};
        for (int i = 0; i < auths.length; i++) {
            server.answer("api/user/summary", summary(auths[i], "100"));
            UserInfoActivity form = start(UserInfoActivity.class,
                    new Intent(app(), UserInfoActivity.class).putExtra("model", filledForm()));
            click(form, R.id.btn_next);
            waitForStart(screens[i]);
        }
        // Only the last save is checked; it posted reg_status "2".
        assertEquals("2", server.last("api/user/saveauthinfo").form.get("reg_status"));
    }

    /** "change" on a rejection: reg_status 3 reopens the settlement page, 2 the car form. */
    @Test
    public void rejectedChangeRoutesByRegStatus() throws Exception {
        signedUp();
        // The rejected screen loads the auth info first, and its reg_status, not the summary,
        // picks where btn_change leads.
        server.answer("api/user/getauthinfo", "{\"err_code\":\"0\",\"err_msg\":\"\",\"data\":{\"reg_status\":\"3\",\"bidcityArray\":[]}}");
        VerifyFailedActivity failed = start(VerifyFailedActivity.class);
        waitForRequest("api/user/getauthinfo");
        click(failed, R.id.btn_change);
        // reg_status "3" opens the web page with the int extra type 5. Below, "2" opens the car
        // form with the country extra.
        assertEquals(5, waitForStart(ActivityWebOthers.class).getIntExtra("type", 0));

        server.answer("api/user/getauthinfo", "{\"err_code\":\"0\",\"err_msg\":\"\",\"data\":{\"reg_status\":\"2\",\"bidcityArray\":[]}}");
        failed = start(VerifyFailedActivity.class);
        settle();
        click(failed, R.id.btn_change);
        assertEquals("日本", waitForStart(CarInfoActivity.class).getStringExtra("country"));
    }

    /** The model list of a chosen brand is asked for in the guide's country. */
    @Test
    public void carModelListIsAskedInTheCountry() {
        signedUp();
        CarInfoActivity car = start(CarInfoActivity.class, new Intent(app(), CarInfoActivity.class).putExtra("country", "日本"));
        click(car, R.id.btn_car_model);
        Intent toBrands = nextStarted();
        // The brand choice comes back as an activity result with id "9". The type list, started
        // from the car form's intent, must then send that country in the cartype request.
        shadowOf(car).receiveResult(toBrands, Activity.RESULT_OK, new Intent().putExtra("carmodelid", "9").putExtra("carmodel", "丰田"));
        click(car, R.id.btn_car_type);
        Intent toTypes = nextStarted();
        start(CarTypeListActivity.class, toTypes);
        assertEquals("日本", waitForRequest("api/config/cartype").form.get("country"));
    }

    /** Registering with the SMS code asks for the code. */
    @Test
    public void registerNeedsTheCode() {
        RegisterActivity register = start(RegisterActivity.class);
        click(register, R.id.btn_select_city);
        // The city result supplies country, city and code "+81". With no SMS code typed, the
        // register tap is refused locally, so no register request reaches the server.
        shadowOf(register).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent()
                .putExtra("country", "日本").putExtra("city", "东京").putExtra("countrycode", "+81"));
        type(register, R.id.et_phone, "09012345678");
        type(register, R.id.et_password, "secret1");
        click(register, R.id.register);
        assertEquals("验证码不能为空!", lastToast());
        assertNull(server.last("api/user/register"));
    }

    /** A region without interview slots says so. */
    @Test
    public void noInterviewSlots() throws Exception {
        signedUp();
        // An empty data array means no slots. The refusal appears when the time picker is tapped,
        // not when the screen loads.
        server.answer("api/user/getInterviewBookTime", "{\"err_code\":\"0\",\"err_msg\":\"\",\"data\":[]}");
        AppointActivity appoint = start(AppointActivity.class);
        waitForRequest("api/user/getInterviewBookTime");
        click(appoint, R.id.layout_select_time);
        assertEquals("该地区没有配置预约时间，请联系地区负责人", lastToast());
    }

    /** Screens nothing starts work when the host starts them: the native settlement form, the web sign-up. */
    @Test
    public void orphanScreensWork() {
        signedUp();
        BalanceTypeActivity balance = start(BalanceTypeActivity.class);
        // Done is refused until a settlement type is chosen.
        click(balance, R.id.btn_done);
        assertEquals("请选择结算方式", lastToast());
        click(balance, R.id.btn_balance_type);
        // Each picker is confirmed without scrolling, so its initially shown entry is taken; the
        // bank name and province checked below come from these.
        click(balance, R.id.tv_selector_complete);
        click(balance, R.id.btn_bankcard_name);
        waitForRequest("api/config/bank");
        click(balance, R.id.tv_selector_complete);
        assertEquals("招商银行", text(balance, R.id.tv_bankcard_name));
        click(balance, R.id.btn_bankcard_area);
        waitForRequest("api/config/provinceDistrict");
        click(balance, R.id.tv_selector_complete_2);
        type(balance, R.id.et_bankcard_net, "银座支行");
        type(balance, R.id.et_bankcard_account_name, "张三");
        type(balance, R.id.et_bankcard_account_id, "6222");
        click(balance, R.id.btn_done);
        // Done returns the choices in the form's result intent.
        Intent result = shadowOf(balance).getResultIntent();
        assertEquals("银行卡", result.getStringExtra("type"));
        assertEquals("广东", result.getStringExtra("bankProvince"));

        ActivityRegister web = start(ActivityRegister.class);
        WebView view = (WebView) web.findViewById(R.id.webview);
        // The web sign-up loads register.html with hm=1 from the HTTPS base URL. Calling its
        // JavaScript bridge as the page would logs in with the given password, then opens the
        // verify page at step2.
        assertEquals(Config.getWEB_BASE_URL_HTTPS() + "user/register.html?hm=1", shadowOf(view).getLastLoadedUrl());
        ((ActivityRegister.MTVerityWebViewControllersk) shadowOf(view).getJavascriptInterface("MTVerityWebViewController"))
                .AutoLoginWithAccount_Pwd_("guide1", "secret1");
        assertEquals("secret1", waitForRequest("api/user/login").form.get("passwd"));
        Intent toVerify = waitForStart(ActivityVerify.class);
        ActivityVerify verify = start(ActivityVerify.class, toVerify);
        assertEquals(Config.getWEB_BASE_URL_HTTPS() + "user/info/ac/step2.html",
                shadowOf((WebView) verify.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /** A basic form as VerifyFailedActivity hands it back, every field filled. */
    static UserShenhe filledForm() {
        UserShenhe model = new UserShenhe();
        model.name = "张三";
        model.sex = "男";
        model.mobile = "09012345678";
        model.email = "zs@mail.cn";
        model.wechat = "zs_wx";
        model.has_car = "0";
        model.visa_type = "工作";
        model.driving_license_datetime = "2031-01-09";
        model.guide_card_type = "无";
        model.bidcityArray = new String[]{"东京"};
        // Country is an inner class, so it needs an enclosing CountryList instance.
        CountryList.Country japan = new CountryList().new Country();
        japan.cn = "日本";
        japan.en = "Japan";
        model.bidcountryArray = new CountryList.Country[]{japan};
        return model;
    }
}
