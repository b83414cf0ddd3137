/*
 * Robolectric tests that walk a guide through sign-up and verification, one screen at a time:
 * registering, the basic-info and car forms, the settlement page, review, the written exam, the
 * introduction, interview booking, the in-app web pages and the photo upload. Each test seeds an
 * account with signedUp or logIn, starts activities directly, taps views and then checks two
 * things: the form fields the test server received, and the intent started next. A child screen is
 * started from the intent its parent launched, and handBack passes the child's result back in,
 * innermost screen first. After each simulated event, the helpers idle the main looper so that
 * posted work runs before the asserts.
 */
package com.lorrato.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.lorrato.guide.model.Account;
import com.lorrato.guide.model.Constants;
import com.lorrato.guide.module.activity.ActivityChoosePic;
import com.lorrato.guide.module.activity.ActivityLogin;
import com.lorrato.guide.module.activity.ErzhuanWebActivity;
import com.lorrato.guide.module.activity.web.ActivityBaseWeb;
import com.lorrato.guide.module.activity.web.ActivityWebOthers;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.module.login.AppointActivity;
import com.lorrato.guide.module.login.CarInfoActivity;
import com.lorrato.guide.module.login.CarModelListActivity;
import com.lorrato.guide.module.login.CarTypeListActivity;
import com.lorrato.guide.module.login.CitySelectActivity;
import com.lorrato.guide.module.login.CountrySelectActivity;
import com.lorrato.guide.module.login.DrivingLicenseActivity;
import com.lorrato.guide.module.login.GuiderCardSetActivity;
import com.lorrato.guide.module.login.RegisterActivity;
import com.lorrato.guide.module.login.TestSuccessActivity;
import com.lorrato.guide.module.login.UserInfoActivity;
import com.lorrato.guide.module.login.VerifyFailedActivity;
import com.lorrato.guide.module.login.VerifySuccessActivity;
import com.lorrato.guide.module.login.VerifyingActivity;
import com.lorrato.guide.module.login.VisaSetActivity;
import com.lorrato.guide.module.login.WrittenExamActivity;
import com.lorrato.guide.user.UserStore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** Sign up and get verified, one test a job. */
public class SignupTest extends AppTest {

    /**
     * The URL that every simulated photo pick answers with, so the sent fields guide_card_pic,
     * pic4 and photos can be compared against it; it points at the loopback address.
     */
    static final String PIC = "http://127.0.0.1/img/p1.jpg";

    /** A fresh start of the app: the sign-up step kept in memory starts empty. */
    @Before
    public void freshProcess() {
        // Constants.REG_TYPE is static and outlives a single test in the same JVM, so it is reset
        // here to keep an earlier test's value from steering the next test's flow.
        Constants.REG_TYPE = "1";
    }

    /** Country and city, phone, SMS code, password; the account is saved and the form opens. */
    @Test
    public void registerSavesAccountAndOpensBasicInfo() {
        ActivityLogin login = start(ActivityLogin.class);
        click(login, R.id.tv_register);
        // Starting RegisterActivity with the intent that the login screen actually launched keeps
        // whatever extras the real launch carries.
        RegisterActivity register = start(RegisterActivity.class, nextStarted());
        click(register, R.id.xieyi);
        assertEquals(Config.getWEB_BASE_URL() + "help/gagreement.html", loadedUrl(start(ActivityWebOthers.class, nextStarted())));
        click(register, R.id.prixieyi);
        assertEquals(Config.getWEB_BASE_URL() + "help/privacy.html", loadedUrl(start(ActivityWebOthers.class, nextStarted())));

        // Tapping for a code before choosing a location is refused; the location check comes
        // before the phone check, which is tested next.
        click(register, R.id.btn_get_verify_code);
        assertEquals("请选择国家和城市!", lastToast());

        click(register, R.id.btn_select_city);
        Intent toCountry = nextStarted();
        CountrySelectActivity countries = start(CountrySelectActivity.class, toCountry);
        waitForRequest("api/config/country");
        clickRow(countries.findViewById(R.id.country_list), 1); // 日本, under J
        Intent toCity = nextStarted();
        CitySelectActivity cities = start(CitySelectActivity.class, toCity);
        // The city list is requested with the English country name, while register later sends the
        // Chinese names.
        assertEquals("Japan", waitForRequest("api/config/city").form.get("country"));
        clickRow(cities.findViewById(R.id.city_list), 0); // 东京
        // Results are handed back innermost first: the city screen's result reaches the country
        // screen, which has finished by then and passes both choices on to register; the reverse
        // order would deliver the country result without the city.
        handBack(countries, toCity, cities);
        handBack(register, toCountry, countries);
        assertEquals("日本 - 东京", text(register, R.id.country_city));
        assertEquals("+81", text(register, R.id.countrycode));

        click(register, R.id.btn_get_verify_code);
        assertEquals("请输入手机号!", lastToast());
        type(register, R.id.et_phone, "09012345678");
        click(register, R.id.btn_get_verify_code);
        assertEquals("+81", waitForRequest("api/user/sendmcode").form.get("code"));
        // Once sendmcode has answered, the code field holds "5678", and register later sends that
        // value as code.
        assertEquals("5678", text(register, R.id.et_verify_code));

        type(register, R.id.et_password, "secret1");
        click(register, R.id.register);
        Map<String, String> sent = waitForRequest("api/user/register").form;
        assertEquals("日本", sent.get("country"));
        assertEquals("东京", sent.get("city"));
        assertEquals("09012345678", sent.get("mobile"));
        assertEquals("5678", sent.get("code"));
        // The token in register's reply has been saved to UserStore by the time the request is
        // seen.
        assertEquals("tok77", UserStore.loadUserInfo().token);

        // Confirming the dialog after register starts the basic form with the chosen country's
        // English name and city, and closes RegisterActivity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent form = waitForStart(UserInfoActivity.class);
        assertEquals("Japan", form.getStringExtra("countryEn"));
        assertEquals("东京", form.getStringExtra("city"));
        assertTrue(register.isFinishing());
    }

    /** The basic form with its pickers; user/saveauthinfo reg_status 2; has_car "0" opens the car form. */
    @Test
    public void basicInfoIsSavedThenCarFormOpens() {
        signedUp();
        UserInfoActivity form = start(UserInfoActivity.class, new Intent(app(), UserInfoActivity.class)
                .putExtra("countryEn", "Japan").putExtra("country", "日本").putExtra("city", "东京"));
        // The phone field is prefilled from the mobile that signedUp saved.
        assertEquals("09012345678", text(form, R.id.et_phone));

        click(form, R.id.btn_select_country);
        Intent toCountry = nextStarted();
        // areaId comes from account.areaid, which signedUp sets to "3".
        assertEquals("3", toCountry.getStringExtra("areaId"));
        CountrySelectActivity countries = start(CountrySelectActivity.class, toCountry);
        waitForRequest("api/config/country");
        clickRow(countries.findViewById(R.id.country_list), 1);
        click(countries, R.id.tv_done);
        handBack(form, toCountry, countries);
        assertEquals("日本", text(form, R.id.tv_country));

        click(form, R.id.btn_next);
        assertEquals("请选择城市!", lastToast());
        click(form, R.id.btn_select_city);
        Intent toCity = nextStarted();
        CitySelectActivity cities = start(CitySelectActivity.class, toCity);
        waitForRequest("api/config/city");
        clickRow(cities.findViewById(R.id.city_list), 0);
        // Two rows are chosen before tv_done, and the form shows them joined by a comma; the same
        // string is sent as bidcity.
        clickRow(cities.findViewById(R.id.city_list), 1);
        click(cities, R.id.tv_done);
        handBack(form, toCity, cities);
        assertEquals("东京,大阪", text(form, R.id.tv_city));

        click(form, R.id.btn_visa);
        Intent toVisa = nextStarted();
        VisaSetActivity visa = start(VisaSetActivity.class, toVisa);
        click(visa, R.id.btn_visa_type);
        click(visa, R.id.tv_selector_complete);
        click(visa, R.id.btn_visa_limit_date);
        // The month counts from 0, so (2030, 4, 1) is sent as visa_datetime 2030-05-01.
        pickDate(2030, 4, 1);
        pickPhoto(visa, R.id.img);
        click(visa, R.id.btn_done);
        handBack(form, toVisa, visa);
        assertEquals("永驻", text(form, R.id.tv_visa));

        click(form, R.id.btn_driving_license);
        Intent toLicence = nextStarted();
        DrivingLicenseActivity licence = start(DrivingLicenseActivity.class, toLicence);
        click(licence, R.id.btn_driving_license_date);
        // The month counts from 0, so (2031, 0, 9) shows and is sent as 2031-01-09.
        pickDate(2031, 0, 9);
        pickPhoto(licence, R.id.img);
        click(licence, R.id.btn_done);
        handBack(form, toLicence, licence);
        assertEquals("驾照有效期2031-01-09", text(form, R.id.tv_driving_license));

        click(form, R.id.btn_guider_card);
        Intent toCard = nextStarted();
        GuiderCardSetActivity card = start(GuiderCardSetActivity.class, toCard);
        click(card, R.id.btn_guider_card);
        click(card, R.id.tv_selector_complete);
        pickPhoto(card, R.id.img);
        click(card, R.id.btn_done);
        handBack(form, toCard, card);
        assertEquals("有", text(form, R.id.tv_guider_card));

        type(form, R.id.et_name, "张三");
        click(form, R.id.btn_sex);
        click(form, R.id.tv_selector_complete);
        type(form, R.id.et_wechat, "zs_wx");
        type(form, R.id.et_mail, "zs@mail");
        click(form, R.id.btn_next);
        // "zs@mail" fails the format check and no request is sent; adding ".cn" lets the form
        // through.
        assertEquals("邮箱格式不正确!", lastToast());
        type(form, R.id.et_mail, "zs@mail.cn");
        click(form, R.id.btn_next);

        Map<String, String> sent = waitForRequest("api/user/saveauthinfo").form;
        assertEquals("2", sent.get("reg_status"));
        assertEquals("东京,大阪", sent.get("bidcity"));
        assertEquals("日本", sent.get("bidcountry"));
        assertEquals("男", sent.get("sex"));
        assertEquals("2030-05-01", sent.get("visa_datetime"));
        assertEquals("2031-01-09", sent.get("driving_license_datetime"));
        assertEquals(PIC, sent.get("guide_card_pic"));
        assertEquals("日本", waitForStart(CarInfoActivity.class).getStringExtra("country"));
        assertEquals("张三", UserStore.loadUserInfo().name);
    }

    /** Brand, model, year, plate, photos; car/add, reg_status 3, the settlement page, reg_status 4. */
    @Test
    public void carIsAddedThenSettlementPageFinishesSignup() throws Exception {
        signedUp();
        CarInfoActivity car = start(CarInfoActivity.class,
                new Intent(app(), CarInfoActivity.class).putExtra("country", "日本"));
        // Choosing a type before a brand is refused with a toast.
        click(car, R.id.btn_car_type);
        assertEquals("请先选择车辆品牌!", lastToast());

        click(car, R.id.btn_car_model);
        Intent toBrands = nextStarted();
        CarModelListActivity brands = start(CarModelListActivity.class, toBrands);
        assertEquals("日本", waitForRequest("api/config/carmodel").form.get("country"));
        clickRow(brands.findViewById(R.id.carModel_list), 1); // 丰田
        Intent toTypes = nextStarted();
        CarTypeListActivity types = start(CarTypeListActivity.class, toTypes);
        // The chosen brand's id, 9, is sent to fetch its types; the chosen type's id, 91, is later
        // sent to car/add.
        assertEquals("9", waitForRequest("api/config/cartype").form.get("carmodel_id"));
        clickRow(types.findViewById(R.id.city_list), 0);
        handBack(brands, toTypes, types);
        handBack(car, toBrands, brands);
        assertEquals("丰田", text(car, R.id.tv_car_model));
        assertEquals("埃尔法", text(car, R.id.tv_car_type));
        // The seat count is filled from the chosen type, not typed in.
        assertEquals("7", text(car, R.id.tv_car_sit_num));

        click(car, R.id.btn_car_date);
        click(car, R.id.tv_selector_complete);
        // Confirming the year picker without scrolling it gives 1990.
        assertEquals("1990", text(car, R.id.tv_car_date));
        type(car, R.id.tv_num, "品川300");
        click(car, R.id.btn_done);
        // Done is refused while photos are missing, and the insurance photo is the first one asked
        // for; the loop then answers all four photo slots with PIC.
        assertEquals("请上传车辆保险照片!", lastToast());
        for (int id : new int[]{R.id.car_baoxian, R.id.car_waiguan, R.id.car_space, R.id.car_backbox}) {
            pickPhoto(car, id);
        }
        click(car, R.id.btn_done);
        Map<String, String> added = waitForRequest("api/car/add").form;
        assertEquals("91", added.get("car_type_id"));
        assertEquals("品川300", added.get("car_no"));
        assertEquals(PIC, added.get("pic4"));
        // car/add is followed by a saveauthinfo with reg_status 3, before the settlement page
        // opens.
        assertEquals("3", waitForRequest("api/user/saveauthinfo").form.get("reg_status"));

        Intent toPay = waitForStart(ActivityWebOthers.class);
        ActivityWebOthers pay = start(ActivityWebOthers.class, toPay);
        // The pay page URL carries hm=1 plus the uid and token of the saved account (77 and
        // tok77).
        assertEquals(Config.getWEB_BASE_URL() + "user/pay?hm=1&uid=77&token=tok77", loadedUrl(pay));
        // The summary reply is set before done is tapped, so the request the page makes after the
        // tap gets this answer.
        server.answer("api/user/summary", "{\"err_code\":\"0\",\"err_msg\":\"\",\"data\":{\"guide_auth\":\"2\",\"reg_step\":\"0\"}}");
        click(pay, R.id.btn_done);
        // saveauthinfo was already sent once with reg_status 3, so waitForRequest could return
        // that earlier one; waiting for a second request and reading server.last gets the one sent
        // from the pay page.
        waitFor(() -> count("api/user/saveauthinfo") == 2);
        assertEquals("4", server.last("api/user/saveauthinfo").form.get("reg_status"));
        assertEquals("1", server.last("api/user/saveauthinfo").form.get("auth"));
        waitForStart(VerifyingActivity.class);
        assertTrue(pay.isFinishing());
    }

    /** Under review, the saved name and contact show; log out goes back to the login screen. */
    @Test
    public void underReviewShowsContactAndLogsOut() {
        Account account = signedUp();
        account.name = "张三";
        UserStore.saveUserInfo(account);
        VerifyingActivity verifying = start(VerifyingActivity.class);
        // The greeting uses the name saved to UserStore just above.
        assertEquals("Hi~ 张三", text(verifying, R.id.name));
        assertEquals("bd_wx", text(verifying, R.id.btn_wechat));

        click(verifying, R.id.ab_customer);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the logout work posted by the dialog before the started intent and the login
        // state are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActivityLogin.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(UserStore.isUserLogin());
    }

    /** Rejected, the reason shows; "change" goes back to the basic form with the sent data. */
    @Test
    public void rejectedShowsReasonAndReopensForm() throws Exception {
        signedUp();
        // The reply is set before the activity starts, because the activity asks for getauthinfo
        // on start; bidcityArray is shown joined by a comma.
        server.answer("api/user/getauthinfo", "{\"err_code\":\"0\",\"err_msg\":\"\",\"data\":{\"reg_status\":\"1\","
                + "\"guide_auth_reject_reason\":\"照片不清晰\",\"name\":\"李四\",\"sex\":\"男\",\"mobile\":\"0901\",\"has_car\":\"0\","
                + "\"bidcityArray\":[\"东京\",\"大阪\"],\"bidcountryArray\":[{\"cn\":\"日本\",\"en\":\"Japan\"}]}}");
        VerifyFailedActivity failed = start(VerifyFailedActivity.class);
        assertEquals("tok77", waitForRequest("api/user/getauthinfo").form.get("token"));
        assertEquals("照片不清晰", text(failed, R.id.tv_reject_reason));
        assertEquals("东京,大阪", text(failed, R.id.tv_order_city));

        click(failed, R.id.btn_change);
        // The change intent carries the data from getauthinfo, so the reopened form shows 李四
        // rather than anything from the saved account.
        Intent change = nextStarted();
        assertTrue(failed.isFinishing());
        UserInfoActivity form = start(UserInfoActivity.class, change);
        assertEquals("李四", text(form, R.id.et_name));
        assertEquals("日本", text(form, R.id.tv_country));
        assertEquals("东京,大阪", text(form, R.id.tv_city));
    }

    /** The written exam; a wrong answer is refused; all right sends reg_step 1 and opens the next step. */
    @Test
    public void writtenExamPassesOnRightAnswers() {
        signedUp();
        VerifySuccessActivity approved = start(VerifySuccessActivity.class);
        click(approved, R.id.next);
        WrittenExamActivity exam = start(WrittenExamActivity.class, nextStarted());
        waitForRequest("api/config/interviewQuestion");
        click(exam, R.id.sidaoguize);
        assertEquals(Config.getWEB_BASE_URL() + "standard/grule.html", loadedUrl(start(ActivityWebOthers.class, nextStarted())));

        click(exam, R.id.next);
        assertEquals("请选择答案", lastToast());
        // On the first question, row 0 is refused as wrong and row 1 moves on; on the second and
        // last page the button reads 提交, and a right answer there submits.
        clickRow(answers(exam, 0), 0);
        click(exam, R.id.next);
        assertEquals("答案错误", lastToast());
        clickRow(answers(exam, 0), 1);
        click(exam, R.id.next);
        assertEquals("提交", text(exam, R.id.next));
        clickRow(answers(exam, 1), 0);
        click(exam, R.id.next);
        Map<String, String> sent = waitForRequest("api/user/updateExpandInfo").form;
        assertEquals("1", sent.get("reg_step"));
        // username comes from the account saved by signedUp.
        assertEquals("u77", sent.get("username"));
        waitForStart(TestSuccessActivity.class);
    }

    /** Introduction and career; reg_step 2, then the interview booking. */
    @Test
    public void introductionIsSentThenBooking() {
        signedUp();
        TestSuccessActivity intro = start(TestSuccessActivity.class);
        type(intro, R.id.self_introduce, "十年导游");
        type(intro, R.id.career, "东京地接");
        click(intro, R.id.next);
        Map<String, String> sent = waitForRequest("api/user/updateExpandInfo").form;
        assertEquals("2", sent.get("reg_step"));
        assertEquals("十年导游", sent.get("self_introduction"));
        assertEquals("东京地接", sent.get("work_experience"));
        waitForStart(AppointActivity.class);
    }

    /** The slots load; a booked slot is refused; the chosen one is booked and the main screen opens. */
    @Test
    public void interviewIsBooked() {
        signedUp();
        AppointActivity appoint = start(AppointActivity.class);
        // The contact shown is account.bd_wechat from signedUp.
        assertEquals("bd_wx", text(appoint, R.id.wechat));
        // next is refused before any slot is chosen, even before the slot request is awaited.
        click(appoint, R.id.next);
        assertEquals("请选择预约时间", lastToast());
        waitForRequest("api/user/getInterviewBookTime");

        click(appoint, R.id.layout_select_time);
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View times = popup.getContentView().findViewById(R.id.time);
        // Row 0 is a full day and is refused with a toast; row 1 is chosen and confirmed, and the
        // popup writes date and time to the form.
        clickRow(times, 0);
        assertEquals("该日已约满", lastToast());
        clickRow(times, 1);
        popup.getContentView().findViewById(R.id.confirm).performClick();
        assertEquals("2027-01-05 11:00", text(appoint, R.id.date));

        click(appoint, R.id.next);
        Map<String, String> sent = waitForRequest("api/user/bookInterview").form;
        // The shown "2027-01-05 11:00" is sent split into date and time.
        assertEquals("2027-01-05", sent.get("date"));
        assertEquals("11:00", sent.get("time"));
        assertEquals("完成预约，届时请保持联系方式畅通", lastToast());
        waitForStart(MainActivity.class);
    }

    /** The in-app pages load at the web base; the page's bridge (from its own thread) sets the title, uploads, opens a page, goes back. */
    @Test
    public void webPagesLoadAndBridgeWorks() throws Exception {
        logIn();
        // Indexed by the type extra; index 0 is unused, and the null entries (types 6 and 7) are
        // skipped, since type 6 needs its own url and name and is tested below.
        String[] paths = {null, "car/index", "user/auth", "user/baseinfo", "setup/index", "user/pay", null, null, "user/info"};
        for (int type = 1; type <= 8; type++) {
            if (paths[type] == null) continue;
            ActivityWebOthers page = start(ActivityWebOthers.class, new Intent(app(), ActivityWebOthers.class).putExtra("type", type));
            // logIn's account gives uid 42 and token tok42, which are appended to each page path.
            assertEquals(Config.getWEB_BASE_URL() + paths[type] + "?hm=1&uid=42&token=tok42", loadedUrl(page));
        }
        ActivityWebOthers page = start(ActivityWebOthers.class, new Intent(app(), ActivityWebOthers.class)
                .putExtra("type", 6).putExtra("name", "规则").putExtra("url", Config.getWEB_BASE_URL() + "rule.html"));
        assertEquals(Config.getWEB_BASE_URL() + "rule.html", loadedUrl(page));
        assertEquals("规则", text(page, R.id.ab_title));

        WebView web = (WebView) page.findViewById(R.id.webview);
        ActivityBaseWeb.JavaScriptInterface bridge = (ActivityBaseWeb.JavaScriptInterface) shadowOf(web).getJavascriptInterface("JsToNative");
        AtomicReference<Throwable> failed = new AtomicReference<>();
        // The bridge is called from its own thread, as a page script would call it. An exception
        // thrown there is caught into failed, and join followed by settle lets the posted title
        // change run before the asserts.
        Thread bridgeThread = new Thread(() -> bridge.setTittle("新标题"));
        bridgeThread.setUncaughtExceptionHandler((thread, e) -> failed.set(e));
        bridgeThread.start();
        bridgeThread.join();
        settle();
        assertNull(failed.get());
        assertEquals("新标题", text(page, R.id.ab_title));
        bridge.openNativePage("{\"url\":\"" + Config.getWEB_BASE_URL() + "a.html\",\"title\":\"活动\"}");
        Intent opened = nextStarted();
        assertEquals(ErzhuanWebActivity.class.getName(), opened.getComponent().getClassName());
        // openNativePage appends fixed query parameters and guideId, which is the logged-in uid
        // 42.
        assertTrue(opened.getStringExtra("url").endsWith("a.html?device=android&RuntimeEnvironment=ANDROID&hide=1&miuapp=g&guideId=42"));

        ActivityBaseWeb.MTVerityWebViewControllersk upload = (ActivityBaseWeb.MTVerityWebViewControllersk)
                shadowOf(web).getJavascriptInterface("MTVerityWebViewController");
        // ShowUploadView starts ActivityChoosePic; the URL returned from it is passed to the page
        // as a javascript uploadImage call together with the same id, "7".
        upload.ShowUploadView("7");
        shadowOf(Looper.getMainLooper()).idle();
        Intent choose = nextStarted();
        assertEquals(ActivityChoosePic.class.getName(), choose.getComponent().getClassName());
        shadowOf(page).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("url", PIC));
        // loadedUrl returns only the last URL loaded, so the javascript call now shows in place of
        // rule.html.
        assertEquals("javascript:uploadImage('" + PIC + "','7')", loadedUrl(page));

        bridge.nativeBack();
        assertTrue(page.isFinishing());
    }

    /** A photo taken in ActivityChoosePic is uploaded; the stand-in's URL comes back and shows on the form. */
    @Test
    public void chosenPhotoIsUploadedAndShown() {
        signedUp();
        // With the camera permission granted, btn_camera launches the capture intent directly.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        TestSuccessActivity intro = start(TestSuccessActivity.class);
        click(intro, R.id.img1);
        Intent toChoose = nextStarted();
        ActivityChoosePic choose = start(ActivityChoosePic.class, toChoose);
        click(choose, R.id.btn_camera);
        Intent camera = nextStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The capture result is a 64x48 bitmap in the data extra. Uploading it sends username
        // without nonce, and a photo1 file name ending in .jpg.
        shadowOf(choose).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
        Map<String, String> sent = waitForRequest("api/upload/done").form;
        assertEquals("u77", sent.get("username"));
        assertFalse(sent.containsKey("nonce"));
        assertTrue(sent.get("photo1").endsWith(".jpg"));
        handBack(intro, toChoose, choose);
        assertEquals(PIC, shadowOf(choose).getResultIntent().getStringExtra("url"));
        // After one photo, its delete button and the second photo slot become visible.
        assertEquals(View.VISIBLE, intro.findViewById(R.id.del_img1).getVisibility());
        assertEquals(View.VISIBLE, intro.findViewById(R.id.layout_img2).getVisibility());

        click(intro, R.id.next);
        assertEquals(PIC, waitForRequest("api/user/updateExpandInfo").form.get("photos"));
    }

    // ---- helpers ----

    /** The account right after user/register, as RegisterActivity saves it. */
    static Account signedUp() {
        // Matches the account RegisterActivity saves after user/register. It is stored both in
        // UserStore and in the static LorratoApplication.account, so code reading either one sees
        // the same values.
        Account account = new Account();
        account.uid = "77";
        account.username = "u77";
        account.token = "tok77";
        account.nonce = "n77";
        account.mobile = "09012345678";
        account.country = "日本";
        account.country_en = "Japan";
        account.areaid = "3";
        account.bidding_country_show = "1";
        account.bd_wechat = "bd_wx";
        UserStore.saveUserInfo(account);
        LorratoApplication.account = account;
        return account;
    }

    /**
     * Reads the last URL the page's webview loaded, so a later load, including a javascript: call,
     * replaces an earlier one.
     */
    static String loadedUrl(Activity page) {
        return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /** The answer list of the exam's question page. */
    static View answers(WrittenExamActivity exam, int page) {
        // The page index is the fragment's position in the fragment manager's list, and that
        // page's view must already be created.
        Fragment fragment = exam.getSupportFragmentManager().getFragments().get(page);
        return fragment.getView().findViewById(R.id.list_answer);
    }

    /** Sets the date in the open date dialog and confirms it (month from 0). */
    static void pickDate(int year, int month, int day) {
        // A date picker must be the most recent dialog shown, or the cast fails; the looper is
        // idled afterwards so the date callback reaches the screen.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the photo and answers for ActivityChoosePic with the stand-in's uploaded URL. */
    static void pickPhoto(Activity screen, int id) {
        // Asserts that the tap launched ActivityChoosePic, then answers RESULT_OK with PIC
        // straight to the screen, without running ActivityChoosePic.
        click(screen, id);
        Intent choose = nextStarted();
        assertEquals(ActivityChoosePic.class.getName(), choose.getComponent().getClassName());
        shadowOf(screen).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("url", PIC));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a row of a list as a finger would. */
    static void clickRow(View listView, int position) {
        AdapterView<?> list = (AdapterView<?>) listView;
        // Idling first lets the list lay out its rows. The child index is counted from the first
        // visible row, so position 1 with first visible row 0 is child 1, and a row that is not
        // shown fails the assert.
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("row " + position + " not shown", row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the finished child's result back to the screen that started it. */
    static void handBack(Activity parent, Intent request, Activity child) {
        // The child must already be finishing. Its result code and intent reach the parent under
        // the request intent the parent launched, so the parent matches the request it made.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
