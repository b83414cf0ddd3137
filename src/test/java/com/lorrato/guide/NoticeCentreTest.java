/*
 * Robolectric tests that drive the notification centre and its notice lists against a scripted
 * server. Each test starts a screen and waits for the notice request it sends, then reads rows
 * straight from the adapter and clicks them to see which screen is asked for, and with which
 * extras. setUp logs in and installs a fresh notification counter on the application, so counts
 * set or cleared here do not carry into the next test. Canned answers are registered with
 * server.answer before a screen starts, so its first load reads them; the first test reads the
 * server's default answer. rowText and clickChild turn group/child positions into flat list
 * positions and are shared with the settlement tests.
 */
package com.lorrato.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorrato.guide.model.Activities;
import com.lorrato.guide.model.Messages;
import com.lorrato.guide.model.News;
import com.lorrato.guide.model.NotificationCount;
import com.lorrato.guide.module.activity.ActivityCustom;
import com.lorrato.guide.module.activity.ActivityItemActivies;
import com.lorrato.guide.module.activity.ActivityItemMessage;
import com.lorrato.guide.module.activity.ActivityMessage;
import com.lorrato.guide.module.activity.ActivityNotification;
import com.lorrato.guide.module.activity.ActivityNotificationList;
import com.lorrato.guide.module.activity.ActivitySettlement;
import com.lorrato.guide.module.activity.CashActivity;
import com.lorrato.guide.module.activity.orderdetail.ActivityCarPoolOrder;
import com.lorrato.guide.module.activity.orderdetail.ActivityMyCharteredOrder;
import com.lorrato.guide.module.frame.LorratoApplication;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** The notification centre and the notice list of each kind. */
public class NoticeCentreTest extends AppTest {

    @Before
    public void setUp() {
        logIn();
        // The counter is a static field on the application and so outlives a single test;
        // replacing it is what lets the first test watch zhong fall from 3 to 0.
        LorratoApplication.notificationCount = new NotificationCount();
    }

    /** 中标 row → the won-bid notices grouped by day, read mark cleared, a notice opens its order. */
    @Test
    public void wonBidNoticesOpenTheirOrder() throws Exception {
        // Set before the centre starts so that the list has a non-zero count to clear.
        LorratoApplication.notificationCount.zhong = 3;
        ActivityNotification centre = start(ActivityNotification.class);
        click(centre, R.id.layout_bidded_notification);
        // The click only records the intent the centre asked for; the list is then started by hand
        // from that same intent, so its extras reach it unchanged.
        Intent intent = nextStarted();
        assertEquals(ActivityMessage.class.getName(), intent.getComponent().getClassName());
        // Type 1 is the won-bid kind; the other centre rows send 2, 3 and 5 (see
        // centreRowsOpenTheirScreens), and the wallet list is type 6.
        assertEquals(1, intent.getIntExtra("type", 0));

        ActivityMessage list = start(ActivityMessage.class, intent);
        assertEquals("中标通知", text(list, R.id.ab_title));
        // The request body is JSON: it asks for page 1 of the 中标 notices for user 42, the same id
        // the chat test sees sent as uid.
        JSONObject sent = new JSONObject(waitForRequest("donetlog/Notice/GetAppLog").body);
        assertEquals("中标", sent.getString("bizFrom"));
        assertEquals(1, sent.getInt("PageNo"));
        assertEquals(42, sent.getInt("UserId"));
        // Opening the list both clears the server's unread mark for this kind, seen in the latest
        // ClearUnRead call, and zeroes the local counter checked next.
        assertEquals("中标", new JSONObject(server.last("donetlog/Notice/ClearUnRead").body).getString("bizFrom"));
        assertEquals(0, LorratoApplication.notificationCount.zhong);

        // The pull-to-refresh widget wraps the real ExpandableListView, so rows are always read
        // through getRefreshableView.
        ExpandableListView rows = ((PullToRefreshExpandableListView) list.findViewById(R.id.listview)).getRefreshableView();
        assertEquals(2, rows.getExpandableListAdapter().getGroupCount());
        // A group header row is a bare TextView, so id 0 makes rowText read the row itself rather
        // than a child view.
        assertEquals("2024-05-02", rowText(rows, ExpandableListView.getPackedPositionForGroup(0), 0));
        assertEquals("订单88已中标", rowText(rows, ExpandableListView.getPackedPositionForChild(0, 0), R.id.type_tv));

        // clickChild taps the child view actually laid out, so this works only while group 0 is
        // expanded.
        clickChild(rows, 0, 0);
        Intent order = nextStarted();
        assertEquals(ActivityMyCharteredOrder.class.getName(), order.getComponent().getClassName());
        assertEquals("88", order.getStringExtra("id"));
        assertEquals("-1", order.getStringExtra("jumpType"));
    }

    /** The other rows: carpool and cancel lists, settlement screen, customer service. */
    @Test
    public void centreRowsOpenTheirScreens() {
        ActivityNotification centre = start(ActivityNotification.class);
        click(centre, R.id.layout_carpoolling_notification);
        assertEquals(2, nextStarted().getIntExtra("type", 0));
        click(centre, R.id.layout_cancel_notification);
        assertEquals(3, nextStarted().getIntExtra("type", 0));
        click(centre, R.id.layout_news_activity_notification);
        assertEquals(5, nextStarted().getIntExtra("type", 0));
        click(centre, R.id.layout_settlement_notification);
        assertEquals(ActivitySettlement.class.getName(), nextStarted().getComponent().getClassName());
        click(centre, R.id.layout_cutomer_message);
        assertEquals(ActivityCustom.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** A notice's extras type picks the screen: activity, news, message, settlement. */
    @Test
    public void noticeTypesRouteToDetailScreens() throws Exception {
        // Each log's extras is a JSON string nested inside the JSON body, hence the doubled
        // escaping; the four logs carry types 1020, 1010, 9 and 1200 in one day group, in the same
        // order as children 0 to 3 are clicked below.
        server.answer("donetlog/Notice/GetAppLog", "{\"errCode\":null,\"errMsg\":\"\",\"body\":{\"model\":[{\"day\":\"d\",\"logs\":["
                + log("1020", "7") + "," + log("1010", "31") + "," + log("9", "5") + "," + log("1200", "6") + "]}]}}");
        // Type 5 is the news/activity kind, whose bizFrom is checked on the next line.
        ActivityMessage list = start(ActivityMessage.class, new Intent().putExtra("type", 5));
        assertEquals("新闻/活动推送", new JSONObject(waitForRequest("donetlog/Notice/GetAppLog").body).getString("bizFrom"));
        ExpandableListView rows = ((PullToRefreshExpandableListView) list.findViewById(R.id.listview)).getRefreshableView();

        clickChild(rows, 0, 0);
        Intent activity = nextStarted();
        assertEquals(ActivityItemActivies.class.getName(), activity.getComponent().getClassName());
        // Type 1020 opens the activity screen with an Activities object holding just the extras
        // id; type 1010 then passes a News whose id is 31.
        assertEquals("7", ((Activities) activity.getSerializableExtra("activies")).id);
        clickChild(rows, 0, 1);
        assertEquals("31", ((News) nextStarted().getSerializableExtra("news")).id);
        clickChild(rows, 0, 2);
        Intent message = nextStarted();
        assertEquals(ActivityItemMessage.class.getName(), message.getComponent().getClassName());
        // Type 9 goes to the plain message screen, which receives the notice content; log built it
        // as 消息5 from id 5.
        assertEquals("消息5", ((Messages) message.getSerializableExtra("message")).content);
        clickChild(rows, 0, 3);
        // Type 1200 opens the settlement screen, with no id checked.
        assertEquals(ActivitySettlement.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** Wallet notices (type 6) all open the wallet; cancel notices show the reason. */
    @Test
    public void walletAndCancelNotices() throws Exception {
        // This extras has a reason and no type; the row shows the content, then a new line, then
        // 取消原因: and the reason.
        server.answer("donetlog/Notice/GetAppLog", "{\"errCode\":null,\"errMsg\":\"\",\"body\":{\"model\":[{\"day\":\"d\",\"logs\":[{\"content\":\"订单取消\",\"extras\":\"{\\\"reason\\\":\\\"客人改期\\\"}\"}]}]}}");
        ActivityMessage cancel = start(ActivityMessage.class, new Intent().putExtra("type", 3));
        waitForRequest("donetlog/Notice/GetAppLog");
        ExpandableListView rows = ((PullToRefreshExpandableListView) cancel.findViewById(R.id.listview)).getRefreshableView();
        assertEquals("订单取消\n取消原因:客人改期", rowText(rows, ExpandableListView.getPackedPositionForChild(0, 0), R.id.type_tv));

        // The wallet list reuses the canned answer, so its one row has no type and must still open
        // CashActivity.
        ActivityMessage wallet = start(ActivityMessage.class, new Intent().putExtra("type", 6));
        assertEquals("钱包通知", text(wallet, R.id.ab_title));
        // Two GetAppLog calls in total show that the wallet list has sent its own request, not
        // just the cancel list's; settle then lets the answer reach the rows before the click.
        waitFor(() -> count("donetlog/Notice/GetAppLog") == 2);
        settle();
        clickChild(((PullToRefreshExpandableListView) wallet.findViewById(R.id.listview)).getRefreshableView(), 0, 0);
        assertEquals(CashActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** The older list screen (host-started): carpool/cancel rows from a {count,list} model. */
    @Test
    public void oldNoticeListShowsRowsAndOpensBidding() throws Exception {
        // The older screen reads a {count,list} model instead of day groups, with count given as a
        // string.
        server.answer("donetlog/Notice/GetAppLog", "{\"errCode\":null,\"errMsg\":\"\",\"body\":{\"model\":{\"count\":\"1\",\"list\":"
                + "[{\"id\":\"66\",\"type\":\"拼车\",\"title\":\"订单66\",\"reason\":\"行程变更\",\"create_date\":\"2024-05-01\"}]}}}");
        ActivityNotificationList list = start(ActivityNotificationList.class, new Intent().putExtra("type", 3));
        assertEquals("取消通知", text(list, R.id.ab_title));
        waitForRequest("donetlog/Notice/GetAppLog");
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.listview)).getRefreshableView();
        // Position 1, not 0, because the pull-to-refresh header takes adapter position 0; row() in
        // NoticeDetailTest makes the same shift.
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals("订单66", ((TextView) row.findViewById(R.id.title_tv)).getText().toString());
        assertEquals("取消原因:行程变更", ((TextView) row.findViewById(R.id.reason_tv)).getText().toString());
        // A 拼车 notice opens the carpool order screen with canprice "no"; the click also clears
        // unread for 中标订单取消, matched with contains rather than by parsing the body.
        rows.performItemClick(row, 1, 0);
        Intent bidding = nextStarted();
        assertEquals(ActivityCarPoolOrder.class.getName(), bidding.getComponent().getClassName());
        assertEquals("no", bidding.getStringExtra("canprice"));
        assertTrue(server.last("donetlog/Notice/ClearUnRead").body.contains("中标订单取消"));
    }

    /**
     * Builds one log whose content is 消息 plus the id and whose extras is string-encoded JSON;
     * log("9", "5") gives content 消息5 and extras {"type":"9","id":"5"}.
     */
    private static String log(String type, String id) {
        return "{\"content\":\"消息" + id + "\",\"extras\":\"{\\\"type\\\":\\\"" + type + "\\\",\\\"id\\\":\\\"" + id + "\\\"}\"}";
    }

    /** The text a row of the list shows (id 0: the row itself is the TextView). */
    static String rowText(ExpandableListView list, long packed, int id) {
        // getFlatListPosition turns the packed group/child pair into a position in the list's own
        // adapter, header rows included, which getView then renders fresh because no view is
        // passed for reuse.
        int flat = list.getFlatListPosition(packed);
        View row = list.getAdapter().getView(flat, null, list);
        return ((TextView) (id == 0 ? row : row.findViewById(id))).getText().toString();
    }

    /** Taps a notice as a person would (the list is always expanded). */
    static void clickChild(ExpandableListView list, int group, int child) {
        // Unlike rowText, a click needs the real on-screen child view, found by subtracting the
        // first visible position; a row scrolled out of view gives no view here.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        View row = list.getChildAt(flat - list.getFirstVisiblePosition());
        list.performItemClick(row, flat, 0);
    }
}
