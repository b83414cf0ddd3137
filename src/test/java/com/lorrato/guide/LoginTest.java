/*
 * Drives the start-up and account screens against the stub backend. The flows covered are the
 * guide pager leading to the welcome screen, the welcome screen's routing by update check and user
 * summary, the login form's checks, session expiry, logout and the forgot-password page. Tests
 * start activities directly and follow the intents they launch with nextStarted or waitForStart,
 * so each screen is chained by hand. Login state is read back through UserStore and
 * LorratoApplication.account.
 */
package com.lorrato.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.EditText;

import com.lorrato.guide.module.activity.ActivityGuide;
import com.lorrato.guide.module.activity.ActivityLogin;
import com.lorrato.guide.module.activity.ActivityWelcome;
import com.lorrato.guide.module.activity.SettingsActivity;
import com.lorrato.guide.module.activity.web.ActivityForgetPassword;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.module.login.VerifyFailedActivity;
import com.lorrato.guide.module.login.VerifyingActivity;
import com.lorrato.guide.user.UserStore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Start, log in, session expiry, log out, forgot password. */
public class LoginTest extends AppTest {

    /**
     * Grants phone-state, storage and camera permissions before each test, so screens behave as if
     * the user had already allowed them.
     */
    @Before
    public void grant() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** From the launcher: guide pages, the welcome screen's update check, then the login screen. */
    @Test
    public void firstStartShowsGuideThenLogin() {
        ActivityGuide guide = start(ActivityGuide.class);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.activity_guide_viewpager);
        // The guide has four pages, so index 3 is the last one.
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3);
        // Idling the main looper lets the pager lay out its pages before their children are
        // searched.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Among the laid-out pages, only the one with two children is clicked, on its second
        // child.
        for (int i = 0; i < pager.getChildCount(); i++) {
            android.view.ViewGroup page = (android.view.ViewGroup) pager.getChildAt(i);
            if (page.getChildCount() == 2) page.getChildAt(1).performClick(); // the last page's enter button
        }
        Intent welcome = nextStarted();
        assertEquals(ActivityWelcome.class.getName(), welcome.getComponent().getClassName());

        start(ActivityWelcome.class, welcome);
        // The version check comes first; its reply reaches the login screen as the updatejson
        // extra.
        waitFor(() -> server.last("donet/appversion/validate") != null);
        Intent login = waitForStart(ActivityLogin.class);
        assertTrue(login.getStringExtra("updatejson").contains("needUpdate"));
    }

    /** Swiping on past the last guide page also leaves the guide, and for good: the next start skips it. */
    @Test
    public void swipingPastLastGuidePageEntersForGood() {
        ActivityGuide guide = start(ActivityGuide.class);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.activity_guide_viewpager);
        pager.setCurrentItem(3, false);
        // Each leftward fake drag on the last page tries to move past it; the loop stops once the
        // guide finishes, after at most three tries.
        for (int i = 0; i < 3 && !guide.isFinishing(); i++) { // swipes that can't move on
            pager.beginFakeDrag();
            pager.fakeDragBy(-100);
            pager.endFakeDrag();
        }
        assertEquals(ActivityWelcome.class.getName(), nextStarted().getComponent().getClassName());
        // A second start finishes at once, showing the guide remembers it was passed.
        assertTrue(start(ActivityGuide.class).isFinishing());
    }

    /** Logged in: the summary's guide_auth and reg_step choose the next screen. */
    @Test
    public void loggedInStartRoutesBySummary() throws Exception {
        logIn();
        start(ActivityWelcome.class);
        // logIn leaves token tok42, which the summary request sends as a form field.
        assertEquals("tok42", waitForRequest("api/user/summary").form.get("token"));
        // With the default summary reply, the welcome screen opens MainActivity with from=welcome.
        assertEquals("welcome", waitForStart(MainActivity.class).getStringExtra("from"));

        // With reg_step 0, guide_auth 2 routes to VerifyingActivity and guide_auth 3 routes to
        // VerifyFailedActivity.
        server.answer("api/user/summary", "{\"err_code\":\"0\",\"err_msg\":\"\",\"data\":{\"guide_auth\":\"2\",\"reg_step\":\"0\"}}");
        start(ActivityWelcome.class);
        waitForStart(VerifyingActivity.class);

        server.answer("api/user/summary", "{\"err_code\":\"0\",\"err_msg\":\"\",\"data\":{\"guide_auth\":\"3\",\"reg_step\":\"0\"}}");
        start(ActivityWelcome.class);
        waitForStart(VerifyFailedActivity.class);
    }

    @Test
    public void logInSavesAccountAndOpensMain() {
        ActivityLogin login = start(ActivityLogin.class);
        ((EditText) login.findViewById(R.id.et_username)).setText("guide1");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        click(login, R.id.tv_login);
        // The password is sent in the passwd form field.
        assertEquals("secret1", waitForRequest("api/user/login").form.get("passwd"));
        waitForStart(MainActivity.class);
        assertEquals("tok42", UserStore.loadUserInfo().token);
        assertEquals("guide1", UserStore.loadUserInfo().username);
    }

    @Test
    public void logInChecksAndRefusal() throws Exception {
        ActivityLogin login = start(ActivityLogin.class);
        // An empty username is refused by toast before any request is made.
        click(login, R.id.tv_login);
        assertEquals("账号不能为空", lastToast());
        ((EditText) login.findViewById(R.id.et_username)).setText("guide1");
        ((EditText) login.findViewById(R.id.et_password)).setText("12345");
        // A five-character password fails the 6-to-18 length rule, so no login request goes out,
        // as the null check confirms.
        click(login, R.id.tv_login);
        assertEquals("密码长度为6到18位", lastToast());
        assertNull(server.last("api/user/login"));

        // A server refusal shows its err_msg as a toast and leaves the user logged out.
        server.answer("api/user/login", "{\"err_code\":\"2\",\"err_msg\":\"密码错误\",\"data\":\"\"}");
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        click(login, R.id.tv_login);
        waitForRequest("api/user/login");
        assertEquals("密码错误", lastToast());
        assertFalse(UserStore.isUserLogin());
    }

    /** err_code 101 to 103 on any form reply ends the session, also from the Me tab. */
    @Test
    public void expiredSessionGoesToLogin() throws Exception {
        logIn();
        // Code 101 arrives on the welcome screen's summary request.
        server.answer("api/user/summary", "{\"err_code\":\"101\",\"err_msg\":\"登录过期\",\"data\":\"\"}");
        start(ActivityWelcome.class);
        waitForStart(ActivityLogin.class);
        assertEquals("登录过期", lastToast());
        assertFalse(UserStore.isUserLogin());

        logIn();
        MainActivity main = start(MainActivity.class);
        // Code 102 arrives on the summary request answered after the Me tab is tapped.
        server.answer("api/user/summary", "{\"err_code\":\"102\",\"err_msg\":\"已在别处登录\",\"data\":\"\"}");
        click(main, R.id.activity_main_tab_me);
        waitForStart(ActivityLogin.class);
        assertEquals("已在别处登录", lastToast());
        assertFalse(UserStore.isUserLogin());
    }

    @Test
    public void logOutClearsAccount() {
        logIn();
        SettingsActivity settings = start(SettingsActivity.class);
        click(settings, R.id.layout_logout);
        // Logout asks for confirmation in an AlertDialog, and the positive button confirms it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForStart(ActivityLogin.class);
        assertFalse(UserStore.isUserLogin());
        assertNull(LorratoApplication.account);

        // After logout, the welcome screen goes straight to login.
        start(ActivityWelcome.class);
        waitForStart(ActivityLogin.class);
    }

    @Test
    public void forgotPasswordOpensWebPage() {
        ActivityLogin login = start(ActivityLogin.class);
        click(login, R.id.tv_forgot_password);
        Intent forgot = nextStarted();
        ActivityForgetPassword page = start(ActivityForgetPassword.class, forgot);
        WebView web = (WebView) page.findViewById(R.id.webview);
        // The page loaded is the HTTPS web base followed by user/fpasswd.html?hm=1.
        assertEquals(Config.getWEB_BASE_URL_HTTPS() + "user/fpasswd.html?hm=1", shadowOf(web).getLastLoadedUrl());
    }
}
