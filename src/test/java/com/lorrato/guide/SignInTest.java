/*
 * Drives the older sign-in screen against the test server and checks the form fields each sign-in
 * posts and how the record list changes afterwards. giveFix grants the fine location permission
 * and pushes a simulated GPS fix through the shadow LocationManager. A test calls it before the
 * screen needs a location, or later to answer the relocate dialog. find searches a view tree
 * depth-first for a shown TextView with exact text, and tap clicks it and then settles. These
 * helpers, orderExtras and the fix coordinates are reused statically by the other sign-in tests.
 */
package com.lorrato.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lorrato.guide.module.activity.ActivitySign;
import com.lorrato.guide.module.activity.ActivityUsualNode;
import com.lorrato.guide.newadd.GPS;
import com.lorrato.guide.newadd.GPSConverterUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign in at an order's points (ActivitySign), without a fix, and at a custom point. */
public class SignInTest extends AppTest {

    /**
     * Every location assertion is checked against these values, after converting posted GCJ-02
     * coordinates back to WGS-84 where the test needs the exact device fix.
     */
    static final double LAT = 22.543847;
    static final double LON = 113.912316;

    /**
     * Runs before each test, so every screen opens with a logged-in account.
     */
    @Before
    public void account() {
        logIn();
    }

    /** The device has a location permission and a GPS fix (WGS-84) in Shenzhen. */
    static void giveFix() {
        // The permission is granted before the location is simulated, and the fix carries the
        // current time as its timestamp.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LAT);
        fix.setLongitude(LON);
        fix.setAccuracy(5f);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /**
     * The fixed order for all sign-in screens: signinlist is asked for with id "7", and sign-ins
     * come back with ordid "ORD7". The caller picks the order type, for example "接机" or "包车".
     */
    static Intent orderExtras(Class<?> screen, String type) {
        Intent intent = new Intent(app(), screen);
        intent.putExtra("date", "2024年05月01日 09:00");
        intent.putExtra("id", "7");
        intent.putExtra("orderid", "ORD7");
        intent.putExtra("type", type);
        return intent;
    }

    /** The shown TextView under root with exactly this text, or null. */
    static TextView find(View root, String text) {
        // isShown skips hidden views, so a matching label inside a gone or collapsed layout does
        // not count as found.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())
                && root.isShown()) {
            return (TextView) root;
        }
        // Children are searched in order and the first depth-first match wins. A leaf that neither
        // matches nor is a ViewGroup ends its branch with null.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void tap(View view) {
        // A null from find fails here with an assertion instead of a NullPointerException. settle
        // then lets the click's queued work and requests run before the next check.
        assertNotNull(view);
        view.performClick();
        settle();
    }

    @Test
    public void signsInAtAPointWithTheLocation() {
        giveFix();
        ActivitySign sign = start(ActivitySign.class, orderExtras(ActivitySign.class, "接机"));
        // The list request carries the intent's "id" extra.
        assertEquals("7", waitForRequest("api/order/signinlist").form.get("id"));
        View records = sign.findViewById(R.id.list_sign_record);
        assertNotNull(find(records, "2024-05-01"));
        assertNotNull(find(records, "机场"));

        // A fix is already in place, so tapping a point posts the sign-in directly, with no dialog
        // in between.
        tap(find(sign.findViewById(R.id.list_sign), "乘客上车"));
        java.util.Map<String, String> sent = waitForRequest("api/order/signin").form;
        assertEquals("ORD7", sent.get("ordid"));
        assertEquals("乘客上车", sent.get("name"));
        assertEquals("0", sent.get("ifsync"));
        // AMap gives the fix in GCJ-02; back in WGS-84 it is the device's fix.
        GPS wgs = GPSConverterUtils.gcj_To_Gps84(Double.parseDouble(sent.get("latitude")), Double.parseDouble(sent.get("longitude")));
        assertEquals(LAT, wgs.getLat(), 1e-6);
        assertEquals(LON, wgs.getLon(), 1e-6);
        assertEquals("签到成功!", lastToast());
        // The new record heads the list under today's date.
        ExpandableListView list = (ExpandableListView) records;
        // Group 0 now holds only the new record, so the served 2024-05-01 group sits second of the
        // two.
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
        assertNotNull(find(records, "深圳"));
    }

    /** No fix: the dialog offers to relocate, to go on without a location, or the settings. */
    @Test
    public void withoutAFixTheDialogOffersThreeWays() {
        // No giveFix here, so every tap in this test meets the no-location dialog.
        ActivitySign sign = start(ActivitySign.class, orderExtras(ActivitySign.class, "送机"));
        waitForRequest("api/order/signinlist");
        View points = sign.findViewById(R.id.list_sign);

        tap(find(points, "到达酒店"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Continuing without a location needs a second confirmation dialog before anything is
        // posted.
        assertEquals("继续签到", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        tap(dialog.getButton(DialogInterface.BUTTON_NEUTRAL));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        tap(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        java.util.Map<String, String> sent = waitForRequest("api/order/signin").form;
        assertEquals("到达酒店", sent.get("name"));
        // With no location, longitude and address are both sent as "0".
        assertEquals("0", sent.get("longitude"));
        assertEquals("0", sent.get("address"));
        assertEquals("签到成功!", lastToast());

        tap(find(points, "送达机场"));
        // The negative button opens the system location settings, which shows up as the next
        // started activity's action.
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted().getAction());

        tap(find(points, "乘客上车"));
        // The fix is given after the dialog opens but before 重新定位 is pressed, so relocation finds
        // it and the sign-in goes out by itself.
        giveFix();
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // waitFor polls until the last signin request names this point, because the earlier 到达酒店
        // sign-in is also recorded on the server.
        waitFor(() -> "乘客上车".equals(server.last("api/order/signin").form.get("name")));
        assertTrue(ShadowToast.showedToast("定位成功!"));
        // The sign-in carries the fix that arrived (GCJ-02 lies within a few hundred metres).
        assertEquals(LAT, Double.parseDouble(server.last("api/order/signin").form.get("latitude")), 0.01);
    }

    /** "自定义签到" opens the custom point screen; its sign-in comes back as a new record. */
    @Test
    public void signsInAtACustomPoint() {
        giveFix();
        ActivitySign sign = start(ActivitySign.class, orderExtras(ActivitySign.class, "包车"));
        waitForRequest("api/order/signinlist");
        // 自定义签到 is a row of the points list. Tapping it posts nothing and starts ActivityUsualNode
        // with the order's orderid.
        tap(find(sign.findViewById(R.id.list_sign), "自定义签到"));
        Intent open = nextStarted();
        assertEquals(ActivityUsualNode.class.getName(), open.getComponent().getClassName());
        assertEquals("ORD7", open.getStringExtra("orderid"));

        // The custom screen is started from the very intent the sign-in screen sent, so it sees
        // the same extras.
        ActivityUsualNode node = start(ActivityUsualNode.class, open);
        settle();
        // An empty node name is refused with a toast, and the name is typed only after that.
        click(node, R.id.btn_sign);
        assertEquals("节点名称不能为空", lastToast());
        ((EditText) node.findViewById(R.id.ed_node_name)).setText("游船码头");
        click(node, R.id.btn_sign);
        java.util.Map<String, String> sent = waitForRequest("api/order/signin").form;
        assertEquals("游船码头", sent.get("name"));
        assertEquals("ORD7", sent.get("ordid"));
        // After its post, the custom screen finishes with RESULT_OK and a result intent.
        assertTrue(node.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(node).getResultCode());

        // Handing the custom screen's result intent to the sign-in screen as its activity result
        // is what leads to the success toast and the new record.
        shadowOf(sign).receiveResult(open, Activity.RESULT_OK, shadowOf(node).getResultIntent());
        settle();
        assertEquals("签到成功!", lastToast());
        assertNotNull(find(sign.findViewById(R.id.list_sign_record), "深圳"));
    }
}
