/*
 * Covers the newer sign-in screen, whose points can require a watermarked photo, and the location
 * reports that a running order sends through BackService. Setup clears the singleton sign cache,
 * gives it the app context, marks the service as not running and empties the watermark parameters.
 * These are process-wide and would otherwise carry over between tests. signList builds a
 * signinlist reply whose continue_recording flag starts or stops reporting. shownMessage reads the
 * last shown dialog's tvMsg text.
 */
package com.lorrato.guide;

import static com.lorrato.guide.SignInTest.LAT;
import static com.lorrato.guide.SignInTest.LON;
import static com.lorrato.guide.SignInTest.find;
import static com.lorrato.guide.SignInTest.giveFix;
import static com.lorrato.guide.SignInTest.orderExtras;
import static com.lorrato.guide.SignInTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lorrato.guide.module.activity.ActivityChoosePic;
import com.lorrato.guide.module.activity.ActivityNewSign;
import com.lorrato.guide.module.activity.ActivitySingnPhoto;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.newadd.BackService;
import com.lorrato.guide.newadd.SignCacheUtils;
import com.lorrato.guide.newadd.SingnParams;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

/** The newer sign-in screen with photo points, and the driver's location reports. */
public class SignNewTest extends AppTest {

    @Before
    public void account() {
        logIn();
        SignCacheUtils.getInstance().getCheckSignList().clear();
        SignCacheUtils.getInstance().setmContext(app());
        LorratoApplication.runService = false;
        SingnParams.getInstance().setJsonStr("");
    }

    /** The text of the last message dialog shown. */
    static String shownMessage() {
        // All shown dialogs are scanned in order, and the last one with a tvMsg view wins. Dialogs
        // without that view are ignored, and null comes back when none has it.
        String msg = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView tv = d.findViewById(R.id.tvMsg);
            if (tv != null) msg = tv.getText().toString();
        }
        return msg;
    }

    /**
     * The points sit in a second "data" array nested inside "data": one day, 2024-05-01, with a
     * single 到达机场 point. Only continue_recording varies. With "1" or "2" the order is cached, and
     * with "0" it is dropped.
     */
    static String signList(String continueRecording) {
        return "{\"err_code\":\"0\",\"err_msg\":\"\",\"data\":{\"help\":\"help\",\"continue_recording\":\""
                + continueRecording + "\",\"data\":[{\"date\":\"2024-05-01\",\"list\":[{\"name\":\"到达机场\"}]}]}}";
    }

    @Test
    public void photoPointSignsInWithAWatermarkedPhoto() {
        // Built with buildActivity instead of start, so the controller is kept for the pause and
        // resume at the end.
        ActivityController<ActivityNewSign> screen =
                Robolectric.buildActivity(ActivityNewSign.class, orderExtras(ActivityNewSign.class, "包车")).setup();
        ActivityNewSign sign = screen.get();
        waitForRequest("api/order/signinlist");
        // Points grouped by day; a signed point shows its time.
        assertNotNull(find(sign.findViewById(R.id.sign_list), "2024-05-01"));
        assertNotNull(find(sign.findViewById(R.id.sign_list), "09:00"));

        // No fix at first: the dialog's 重新定位 waits for one, then the photo screen opens.
        tap(find(sign.findViewById(R.id.sign_list), "乘客上车"));
        // The fix arrives while the dialog is up, before its positive button is pressed.
        giveFix();
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        Intent photo = waitForStart(ActivitySingnPhoto.class);
        assertTrue(ShadowToast.showedToast("定位成功!"));
        settle();
        // Finding the location posts nothing for a photo point; the sign-in waits for the photo
        // screen.
        assertEquals(0, count("api/order/signin"));

        ActivitySingnPhoto photoScreen = start(ActivitySingnPhoto.class, photo);
        // Opening the photo screen first asks the server for this order's time and address.
        Map<String, String> asked = waitForRequest("api/order/getLocationTimeAndAddress").form;
        assertEquals("ORD7", asked.get("ordid"));
        // Confirming before any photo is chosen is refused with a toast.
        click(photoScreen, R.id.tvConfirm);
        assertEquals("请上传照片!", lastToast());

        // car_baoxian starts the picture chooser with watermarking on. The watermark text goes as
        // an extra, and the place name is stored in SingnParams.
        click(photoScreen, R.id.car_baoxian);
        Intent pick = nextStarted();
        assertEquals(ActivityChoosePic.class.getName(), pick.getComponent().getClassName());
        assertTrue(pick.getBooleanExtra("key_watermark", false));
        assertEquals("2024-05-01 10:00", pick.getStringExtra("key_watermark_text"));
        assertEquals("深圳湾", SingnParams.getInstance().getWatermarkData().name);
        // The chooser's result carries the uploaded path under "url", which later goes out as the
        // sign-in's images field.
        shadowOf(photoScreen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("url", "img/sign1.png"));

        // The count is taken before confirming, so the reload after resume can be told apart from
        // earlier list loads.
        long lists = count("api/order/signinlist");
        click(photoScreen, R.id.tvConfirm);
        Map<String, String> signed = waitForRequest("api/order/signin").form;
        assertEquals("img/sign1.png", signed.get("images"));
        assertEquals("乘客上车", signed.get("name"));
        assertEquals(LAT, Double.parseDouble(signed.get("latitude")), 0.01);
        // Exactly one signin request over the whole flow, since relocating earlier posted none.
        assertEquals(1, count("api/order/signin"));
        settle();
        assertEquals("签到成功!", lastToast());
        assertTrue(photoScreen.isFinishing());

        // Back on the sign-in screen the points are loaded again.
        screen.pause().resume();
        // waitFor polls because the reload request is sent after resume, not during it.
        waitFor(() -> count("api/order/signinlist") > lists);
    }

    @Test
    public void runningPickUpOrderReportsTheLocationUntilItEnds() throws Exception {
        giveFix();
        // On a 接机 order, continue_recording "1" makes the screen report the location, cache the
        // order, show the notice dialog and start BackService with action "200".
        server.answer("api/order/signinlist", signList("1"));
        start(ActivityNewSign.class, orderExtras(ActivityNewSign.class, "接机"));
        Map<String, String> report = waitForRequest("api/order/getDriverLocation").form;
        assertEquals("ORD7", report.get("ordid"));
        // The GCJ-02 fix goes out as WGS-84 in the two accuracy fields.
        assertEquals(LON, Double.parseDouble(report.get("verticalAccuracy")), 1e-6);
        assertEquals(LAT, Double.parseDouble(report.get("horizontalAccuracy")), 1e-6);
        assertEquals("ORD7", SignCacheUtils.getInstance().getCheckSignList().get(0).mOrderId);
        assertTrue(shownMessage().startsWith("尊敬的司导"));

        Intent run = shadowOf(app()).getNextStartedService();
        assertEquals(BackService.class.getName(), run.getComponent().getClassName());
        assertEquals("200", run.getAction());
        // Robolectric only records the service start, so the service is built by hand from that
        // intent and given a start command.
        ServiceController<BackService> service = Robolectric.buildService(BackService.class, run).create().startCommand(0, 1);
        assertTrue(LorratoApplication.runService);
        // Counts are taken before each wait, so the reports seen here come from the running
        // service and not the screen's first one.
        long reports = count("api/order/getDriverLocation");
        waitFor(() -> count("api/order/getDriverLocation") > reports);
        long later = count("api/order/getDriverLocation");
        // Advancing the main looper five seconds lets delayed work run, and the report count must
        // rise again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> count("api/order/getDriverLocation") > later);

        // The order is no longer running: it leaves the cache and the service is told to stop.
        server.answer("api/order/signinlist", signList("0"));
        start(ActivityNewSign.class, orderExtras(ActivityNewSign.class, "接机"));
        waitForRequest("api/order/signinlist");
        assertTrue(SignCacheUtils.getInstance().getCheckSignList().isEmpty());
        Intent stop = shadowOf(app()).getNextStartedService();
        assertEquals("201", stop.getAction());
        assertTrue(shownMessage().startsWith("本次行程已经结束"));
        // The stop intent goes to the same service instance. That instance stops itself, and
        // runService is false once it is destroyed.
        service.withIntent(stop).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertFalse(LorratoApplication.runService);
    }
}
