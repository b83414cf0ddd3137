/*
 * Pins down the rules under the sign-in flows: the GCJ-02 to WGS-84 conversion and the fields of a
 * driver location report, which orders enter the sign cache and start BackService, and where a
 * sign-in made today lands. Setup clears the shared sign cache, gives it the app context and marks
 * the service as stopped, so no cached order leaks in from an earlier test.
 */
package com.lorrato.guide;

import static com.lorrato.guide.SignInTest.find;
import static com.lorrato.guide.SignInTest.giveFix;
import static com.lorrato.guide.SignInTest.orderExtras;
import static com.lorrato.guide.SignInTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.amap.api.location.AMapLocation;
import com.lorrato.guide.module.activity.ActivityNewSign;
import com.lorrato.guide.module.activity.ActivitySign;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.newadd.GPS;
import com.lorrato.guide.newadd.GPSConverterUtils;
import com.lorrato.guide.newadd.PublicConfigUitls;
import com.lorrato.guide.newadd.PublicParams;
import com.lorrato.guide.newadd.SignCacheUtils;

import org.junit.Before;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/** The rules the sign-in jobs rest on. */
public class SignRulesTest extends AppTest {

    @Before
    public void account() {
        logIn();
        SignCacheUtils.getInstance().getCheckSignList().clear();
        SignCacheUtils.getInstance().setmContext(app());
        LorratoApplication.runService = false;
    }

    /** GCJ-02 back to WGS-84 at known points (WGS-84 lat, lon, GCJ-02 lat, lon); outside China no offset. */
    @Test
    public void gcjToWgs84AtKnownPoints() throws Exception {
        // Each row is a WGS-84 latitude and longitude followed by the GCJ-02 pair for the same
        // place. Converting the GCJ-02 pair must give back the WGS-84 pair within 1e-7 degrees.
        // The second row is SignInTest's fix.
        double[][] points = {
                {31.1774276, 121.5272106, 31.17530398364597, 121.531541859215},
                {22.543847, 113.912316, 22.540796131694766, 113.9171764808363},
                {39.911954, 116.377817, 39.91334545536069, 116.38404722455657},
        };
        for (double[] p : points) {
            GPS wgs = GPSConverterUtils.gcj_To_Gps84(p[2], p[3]);
            assertEquals(p[0], wgs.getLat(), 1e-7);
            assertEquals(p[1], wgs.getLon(), 1e-7);
        }
        // A point outside China comes back unchanged, checked with a zero delta.
        GPS paris = GPSConverterUtils.gcj_To_Gps84(48.8566, 2.3522);
        assertEquals(48.8566, paris.getLat(), 0);
        assertEquals(2.3522, paris.getLon(), 0);

        // The report keeps the GCJ-02 fix and adds its WGS-84 form; a WGS-84 fix is sent as it is.
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(22.540796131694766);
        fix.setLongitude(113.9171764808363);
        fix.setCoordType("GCJ02");
        // For a GCJ02 fix, the raw longitude string stays in "longitude". The converted WGS-84
        // longitude goes into verticalAccuracy and the converted latitude into horizontalAccuracy.
        Map<String, String> report = PublicParams.getDriverLocation(LorratoApplication.account, "ORD7", fix);
        assertEquals("113.9171764808363", report.get("longitude"));
        assertEquals(113.912316, Double.parseDouble(report.get("verticalAccuracy")), 1e-7);
        assertEquals(22.543847, Double.parseDouble(report.get("horizontalAccuracy")), 1e-7);
        // Marked WGS84, the raw longitude goes into verticalAccuracy as the same string.
        fix.setCoordType("WGS84");
        report = PublicParams.getDriverLocation(LorratoApplication.account, "ORD7", fix);
        assertEquals("113.9171764808363", report.get("verticalAccuracy"));
    }

    /** Only running pick-up/drop-off orders are cached and start the reporting service; the cache outlives a restart. */
    @Test
    public void onlyRunningTransferOrdersKeepTheServiceRunning() throws Exception {
        giveFix();
        server.answer("api/order/signinlist", SignNewTest.signList("1"));
        // A 包车 order is neither cached nor starts the service, even with continue_recording "1".
        start(ActivityNewSign.class, orderExtras(ActivityNewSign.class, "包车"));
        waitForRequest("api/order/signinlist");
        assertTrue(SignCacheUtils.getInstance().getCheckSignList().isEmpty());
        assertNull(shadowOf(app()).getNextStartedService());

        // An order cached before the app restarted stays cached beside the new one.
        PublicConfigUitls.getInstance().setStrValue(app(), SignCacheUtils.key_cache_list,
                "[{\"mOrderId\":\"ORD5\",\"id\":\"5\",\"continue_recording\":\"1\"}]");
        server.answer("api/order/signinlist", SignNewTest.signList("2"));
        start(ActivityNewSign.class, orderExtras(ActivityNewSign.class, "接送机"));
        waitForRequest("api/order/signinlist");
        assertEquals(2, SignCacheUtils.getInstance().getCheckSignList().size());
        assertTrue(PublicConfigUitls.getInstance().getStrValue(app(), SignCacheUtils.key_cache_list).contains("ORD5"));
        assertEquals("200", shadowOf(app()).getNextStartedService().getAction());
    }

    /** A sign-in made today joins today's group at its top when that group leads the list. */
    @Test
    public void todaysRecordJoinsTodaysGroup() throws Exception {
        // The served group is dated today in the same yyyy-MM-dd form, so the new record merges
        // into it: one group, two children. In SignInTest a past date gives two groups instead.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        server.answer("api/order/signinlist", "{\"err_code\":\"0\",\"err_msg\":\"\",\"data\":{\"help\":\"help\",\"data\":[{\"date\":\""
                + today + "\",\"list\":[{\"name\":\"到达机场\",\"time\":\"09:00\",\"position\":\"机场\"}]}]}}");
        giveFix();
        ActivitySign sign = start(ActivitySign.class, orderExtras(ActivitySign.class, "接机"));
        waitForRequest("api/order/signinlist");
        tap(find(sign.findViewById(R.id.list_sign), "乘客上车"));
        waitForRequest("api/order/signin");
        ExpandableListAdapter groups = ((ExpandableListView) sign.findViewById(R.id.list_sign_record)).getExpandableListAdapter();
        assertEquals(1, groups.getGroupCount());
        assertEquals(2, groups.getChildrenCount(0));
        assertEquals("深圳", find(sign.findViewById(R.id.list_sign_record), "深圳").getText().toString());
    }
}
