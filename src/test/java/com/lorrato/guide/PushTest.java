/*
 * Tests of the push receiver and the unread badges on the main screen. push sends the app a
 * broadcast shaped like a JPush delivery and then drains the main looper. An opened push starts
 * the screen its ext names and clears that kind's unread; a received push makes the app fetch the
 * counts again. StatUnReadLog answers fill the application's static NotificationCount, which setUp
 * resets, and each main-screen badge sums a group of its counters.
 */
package com.lorrato.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.lorrato.guide.model.NotificationCount;
import com.lorrato.guide.module.activity.orderdetail.ActivityMyPickUpOrder;
import com.lorrato.guide.module.frame.LorratoApplication;

import com.lorrato.guide.util.Utils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** A push opened opens its screen; a push received refreshes the counts and badges. */
public class PushTest extends AppTest {

    /**
     * The JPush action strings the app's receiver is expected to handle.
     */
    static final String OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    static final String RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";

    @Before
    public void setUp() {
        logIn();
        LorratoApplication.notificationCount = new NotificationCount();
    }

    @Test
    public void openedPushOpensItsScreenAndLowersTheBadge() throws Exception {
        MainActivity main = start(MainActivity.class);
        waitForRequest("donetlog/Notice/StatUnReadLog");
        // 7 from the default counts: zhong 2 plus zhongCancel, news, settlement, carpooling and
        // zhanghu at 1 each, with customUnread 0 on the fresh counter.
        assertEquals("7", text(main, R.id.activity_main_unread_me));

        push(OPENED, ext("2", "88", "中标"));
        Intent order = waitForStart(ActivityMyPickUpOrder.class);
        assertEquals("88", order.getStringExtra("id"));
        assertEquals("true", order.getStringExtra("push"));
        assertEquals("2", order.getStringExtra("itype"));
        // NEW_TASK is needed because the screen is started from a receiver rather than from an
        // activity.
        assertTrue((order.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        JSONObject cleared = new JSONObject(waitForRequest("donetlog/Notice/ClearUnRead").body);
        assertEquals("中标", cleared.getString("bizFrom"));
        assertTrue(cleared.getBoolean("flashAll"));
        // Opening a 中标 push lowers zhong from 2 to 1, so the 我的 badge drops from 7 to 6.
        assertEquals(1, LorratoApplication.notificationCount.zhong);
        assertEquals("6", text(main, R.id.activity_main_unread_me));
    }

    @Test
    public void receivedPushRefreshesCountsAndBadges() throws Exception {
        MainActivity main = start(MainActivity.class);
        waitForRequest("donetlog/Notice/StatUnReadLog");
        assertEquals("3", text(main, R.id.activity_main_unread_getorder));

        // The new answer carries a single count key set to 1; every other counter then reads as
        // zero, so the 接单 badge hides and 我的 shows 1.
        server.answer("donetlog/Notice/StatUnReadLog", "{\"errCode\":null,\"errMsg\":\"\",\"body\":{\"models\":{\"\\u62fc\\u8f66\\u901a\\u77e5\":1}}}");
        // A received push with an empty ext starts no screen; it only triggers a fresh count
        // request.
        push(RECEIVED, "{\"sound\":\"\",\"ext\":\"{}\"}");
        // A second StatUnReadLog call is the refetch; settle lets its answer reach the badges.
        waitFor(() -> count("donetlog/Notice/StatUnReadLog") == 2);
        settle();
        assertEquals(View.GONE, main.findViewById(R.id.activity_main_unread_getorder).getVisibility());
        assertEquals("1", text(main, R.id.activity_main_unread_me));
    }

    /** Rule: which count key fills which counter, and which counters each badge sums. */
    @Test
    public void countKeysFillCountersAndBadges() {
        MainActivity main = start(MainActivity.class);
        waitForRequest("donetlog/Notice/StatUnReadLog");
        NotificationCount count = LorratoApplication.notificationCount;
        // Joining the counters into one string lets a single assert show every value when one is
        // wrong.
        assertEquals("2 1 1 1 1 1", count.zhong + " " + count.zhongCancel + " " + count.news + " " + count.settlement
                + " " + count.carpooling + " " + count.zhanghu);
        assertEquals("1 1 1", count.jiang + " " + count.shun + " " + count.shixi);
        assertEquals("5 3 4", count.chengyuan + " " + count.shenhe + " " + count.zhao);
        // 接单: jiang + shun + shixi; 我的: zhong + zhongCancel + news + settlement + carpooling + customUnread + zhanghu
        assertEquals("3", text(main, R.id.activity_main_unread_getorder));
        // 接单 sums jiang, shun and shixi, 1+1+1=3; 我的 sums to 7 as in the first test.
        assertEquals("7", text(main, R.id.activity_main_unread_me));
        // the service tab's member badge follows the next count broadcast
        click(main, R.id.activity_main_tab_service);
        // Remembers how many requests were sent, so the wait below sees the new count request.
        int sent = server.requests().size();
        Utils.getNotificationCount(main);
        waitFor(() -> server.requests().size() > sent);
        settle();
        // Tab fragments are tagged with their tab's view id as a string.
        View service = main.getSupportFragmentManager().findFragmentByTag("" + R.id.activity_main_tab_service).getView();
        assertEquals(View.VISIBLE, service.findViewById(R.id.unread_count).getVisibility());
    }

    /** The host delivers the push as the JPush service does: a broadcast to the app's receiver. */
    static void push(String action, String extra) {
        // Category and package are set to the app's own, so the broadcast reaches the app's
        // receiver.
        Intent intent = new Intent(action).addCategory(app().getPackageName()).setPackage(app().getPackageName());
        intent.putExtra("cn.jpush.android.EXTRA", extra);
        app().sendBroadcast(intent);
        // Broadcasts are delivered on the main looper; idle runs the receiver before push returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String ext(String type, String id, String bizfrom) throws Exception {
        JSONObject ext = new JSONObject().put("type", type).put("id", id).put("bizfrom", bizfrom);
        // ext is itself a JSON string inside the outer object, e.g.
        // {"ext":"{\"type\":\"2\",\"id\":\"88\",\"bizfrom\":\"中标\"}"}.
        return new JSONObject().put("ext", ext.toString()).toString();
    }
}
