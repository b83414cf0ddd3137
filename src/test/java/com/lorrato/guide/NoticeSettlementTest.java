/*
 * Tests for the settlement screen, a two-page pager of order and activity settlement notices, each
 * page a fragment with its own list. Opening the screen sends one GetAppLog per page, so tests
 * wait for two such requests and settle before reading rows. The fields in a notice's extras
 * decide which order screen a click opens. list digs a page's fragment out of the fragment manager
 * by index, and rowArrow reports whether a child row shows its arrow.
 */
package com.lorrato.guide;

import static com.lorrato.guide.NoticeCentreTest.clickChild;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RadioButton;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.lorrato.guide.model.NotificationCount;
import com.lorrato.guide.module.activity.ActivitySettlement;
import com.lorrato.guide.module.activity.orderdetail.ActivityMyCharteredOrder;
import com.lorrato.guide.module.activity.orderdetail.ActivityMyPickUpOrder;
import com.lorrato.guide.module.frame.LorratoApplication;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.List;
import java.util.stream.Collectors;

/** The settlement notices (order and activity pages). */
public class NoticeSettlementTest extends AppTest {

    @Before
    public void setUp() {
        logIn();
        LorratoApplication.notificationCount = new NotificationCount();
    }

    /** Both pages load their notices; a notice opens the order screen its mstype names. */
    @Test
    public void settlementNoticeOpensItsOrder() throws Exception {
        // Set before start so that opening the screen has a count to clear.
        LorratoApplication.notificationCount.settlement = 2;
        ActivitySettlement screen = start(ActivitySettlement.class);
        assertEquals("结算列表", text(screen, R.id.ab_title));
        // Both pages load when created, so two requests are expected; they are matched with
        // anyMatch because their order is not fixed.
        waitFor(() -> logRequests().size() == 2);
        settle();
        List<String> bodies = logRequests();
        assertTrue(bodies.stream().anyMatch(b -> b.contains("\"bizFrom\":\"订单结算通知\"")));
        assertTrue(bodies.stream().anyMatch(b -> b.contains("\"bizFrom\":\"活动结算通知\"")));
        // The latest ClearUnRead names the order notices, and the local settlement counter goes
        // from 2 to 0.
        assertEquals("订单结算通知", new JSONObject(server.last("donetlog/Notice/ClearUnRead").body).getString("bizFrom"));
        assertEquals(0, LorratoApplication.notificationCount.settlement);

        ViewPager pager = (ViewPager) screen.findViewById(R.id.fragment_tab_message_vp);
        ExpandableListView rows = list(pager, 0);
        // With the default answer the first day's notice shows its arrow and the second day's
        // keeps it invisible.
        assertEquals(View.VISIBLE, rowArrow(rows, 0, 0));
        assertEquals(View.INVISIBLE, rowArrow(rows, 1, 0));
        clickChild(rows, 0, 0);
        Intent order = nextStarted();
        assertEquals(ActivityMyPickUpOrder.class.getName(), order.getComponent().getClassName());
        // The notice's extras name the pickup order screen and id 55.
        assertEquals("55", order.getStringExtra("id"));

        ((RadioButton) screen.findViewById(R.id.settlement_activity)).setChecked(true);
        // Checking the activity radio button switches the pager; idle runs that switch before the
        // page is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
    }

    /** Extras without mstype fall back to the chartered order; without msid the id is the order's. */
    @Test
    public void unreadableExtrasOpenCharteredOrder() throws Exception {
        // Two logs: the first has only an id, the second also carries mstype 200.
        server.answer("donetlog/Notice/GetAppLog", "{\"errCode\":null,\"errMsg\":\"\",\"body\":{\"model\":[{\"day\":\"d\",\"logs\":"
                + "[{\"content\":\"结算\",\"extras\":\"{\\\"id\\\":\\\"9\\\"}\"},"
                + "{\"content\":\"结算\",\"extras\":\"{\\\"id\\\":\\\"9\\\",\\\"mstype\\\":\\\"200\\\"}\"}]}]}}");
        ActivitySettlement screen = start(ActivitySettlement.class);
        waitFor(() -> logRequests().size() == 2);
        settle();
        ExpandableListView rows = list((ViewPager) screen.findViewById(R.id.fragment_tab_message_vp), 0);
        clickChild(rows, 0, 0);
        // With no mstype the click opens the chartered order screen.
        assertEquals(ActivityMyCharteredOrder.class.getName(), nextStarted().getComponent().getClassName());
        clickChild(rows, 0, 1);
        Intent order = nextStarted();
        assertEquals(ActivityMyPickUpOrder.class.getName(), order.getComponent().getClassName());
        // With no msid the id passed is the extras id, 9.
        assertEquals("9", order.getStringExtra("id"));
    }

    private List<String> logRequests() {
        return server.requests().stream().filter(r -> r.path.equals("donetlog/Notice/GetAppLog"))
                .map(r -> r.body).collect(Collectors.toList());
    }

    private static ExpandableListView list(ViewPager pager, int page) {
        // The pager's context is the activity that hosts it, and page n is taken to be the nth
        // entry in its fragment list.
        ActivitySettlement screen = (ActivitySettlement) pager.getContext();
        View root = screen.getSupportFragmentManager().getFragments().get(page).getView();
        return ((PullToRefreshExpandableListView) root.findViewById(R.id.list_message)).getRefreshableView();
    }

    private static int rowArrow(ExpandableListView list, int group, int child) {
        // The packed child position is turned into a flat adapter position, so the row is rendered
        // fresh and its arrow visibility read.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        return list.getAdapter().getView(flat, null, list).findViewById(R.id.img_arrow).getVisibility();
    }
}
