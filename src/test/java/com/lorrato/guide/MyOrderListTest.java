/*
 * Exercises the own-order list, the order-number search, the settled-orders screen and the filter
 * screen against stubbed list answers. The static helpers unwrap the ListView inside the
 * pull-to-refresh widget and populate it, shifting every data row by one past the header.
 * tapInPopup clicks inside the latest popup and idles the main looper so the click's posted work
 * runs before the next step. Each filter change is checked by waiting for an alllist request whose
 * form carries the new value, and paging is driven through the widget's refresh listener, read by
 * reflection.
 */
package com.lorrato.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorrato.guide.module.activity.ActivityFilter;
import com.lorrato.guide.module.activity.ActivityMyOrderList;
import com.lorrato.guide.module.activity.ActivitySettlement2;
import com.lorrato.guide.module.activity.OrderSearchActivity;
import com.lorrato.guide.module.activity.orderdetail.ActivityMyCarPoolOrder;
import com.lorrato.guide.module.activity.orderdetail.ActivityMyPickUpOrder;
import com.lorrato.guide.module.activity.orderdetail.ActivityMyTicket;

import org.junit.Test;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import stubserver.BackendStub;

/** My orders with their filters, the search by order number, settled orders. */
public class MyOrderListTest extends AppTest {

    static ListView list(Activity activity) {
        // The pull-to-refresh wrapper holds the ListView, so rows are read from its refreshable
        // view.
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.order_listview)).getRefreshableView();
        shadowOf(list).populateItems();
        return list;
    }

    /** Text in data row n (the list's row 0 is the pull header). */
    static String row(Activity activity, int n, int id) {
        return ((TextView) list(activity).getChildAt(n + 1).findViewById(id)).getText().toString();
    }

    static void tapRow(Activity activity, int n) {
        ListView list = list(activity);
        // For data row 2 this clicks child 3 at position 3, because the header takes position 0.
        list.performItemClick(list.getChildAt(n + 1), n + 1, n + 1);
    }

    static void tapInPopup(int id) {
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        popup.getContentView().findViewById(id).performClick();
        // Idling the main looper runs whatever the popup click posted before the test checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void myOrdersWithFiltersPagesAndSearch() throws Exception {
        logIn();
        ActivityMyOrderList orders = start(ActivityMyOrderList.class);
        BackendStub.Request first = waitForRequest("api/order/alllist");
        // The first page goes out with jstatus 0, an empty theme and pageNo 1.
        assertEquals("0", first.form.get("jstatus"));
        assertEquals("", first.form.get("theme"));
        assertEquals("1", first.form.get("pageNo"));
        waitForRequest("api/order/orderTags");
        assertEquals("虹桥机场", row(orders, 0, R.id.arrive_content));
        assertEquals("杭州一日游", row(orders, 1, R.id.route_content));
        assertEquals("已结算", row(orders, 1, R.id.order_state_tv));

        click(orders, R.id.layout_settlement_status);
        tapInPopup(R.id.pop_settlement_settlemented);
        // Each popup choice triggers a new list request. waitFor polls until the latest request
        // carries the new filter value, here jstatus 3.
        waitFor(() -> "3".equals(server.last("api/order/alllist").form.get("jstatus")));
        assertEquals("已结算", text(orders, R.id.settlement_status_tv));

        click(orders, R.id.layout_order_type);
        tapInPopup(R.id.pop_order_type_chartered);
        waitFor(() -> "car".equals(server.last("api/order/alllist").form.get("theme")));
        assertEquals("包车", text(orders, R.id.order_type_tv));

        // a tag from the type popup's tag list
        click(orders, R.id.layout_order_type);
        tapInPopup(R.id.pop_order_tag_layout);
        // The tag layout tap shows the tag list in the latest popup, and the tag at row 1 is sent
        // as order_tags.
        ListView tags = shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.tag_list);
        shadowOf(tags).populateItems();
        tags.performItemClick(tags.getChildAt(1), 1, 1);
        waitFor(() -> "商务".equals(server.last("api/order/alllist").form.get("order_tags")));
        settle();

        // the next page carries the first page's bidtime; a page that failed is asked for again
        PullToRefreshListView ptr = orders.findViewById(R.id.order_listview);
        // The refresh listener is a private field of PullToRefreshBase, so it is read by
        // reflection to fire a pull-up without a touch gesture.
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2<ListView> pull = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(ptr);
        // The stored first-page file is read now so it can be served again once the failure has
        // been answered.
        String page = new String(Files.readAllBytes(Paths.get("src/test/resources/data/api/order/alllist.json")), "UTF-8");
        server.answer("api/order/alllist", "{\"err_code\":\"1\",\"err_msg\":\"稍后再试\",\"data\":\"\"}");
        // seen is the request count before paging, so waitForAnother can pick out the requests
        // that follow it.
        int seen = (int) count("api/order/alllist");
        pull.onPullUpToRefresh(ptr);
        // The failed load of page 2 does not advance the page counter, so the next pull-up asks
        // for page 2 again.
        assertEquals("2", waitForAnother("api/order/alllist", seen).form.get("pageNo"));
        server.answer("api/order/alllist", page);
        pull.onPullUpToRefresh(ptr);
        BackendStub.Request retried = waitForAnother("api/order/alllist", seen + 1);
        assertEquals("2", retried.form.get("pageNo"));
        assertEquals("b1", retried.form.get("bidtime"));

        // Each row opens the detail screen for its type: row 2 a ticket with id 43, row 0 a
        // pick-up with id 41.
        tapRow(orders, 2);
        assertEquals("43", waitForStart(ActivityMyTicket.class).getStringExtra("id"));
        tapRow(orders, 0);
        assertEquals("41", waitForStart(ActivityMyPickUpOrder.class).getStringExtra("id"));

        click(orders, R.id.img_right);
        waitForStart(OrderSearchActivity.class);
        // The search screen is started directly, while the one started by the tap is only checked.
        OrderSearchActivity search = start(OrderSearchActivity.class);
        int before = server.requests().size();
        click(search, R.id.serach);
        assertEquals("请输入订单号", lastToast());
        // An empty number is refused before any request, so the request count stays the same.
        assertEquals(before, server.requests().size());
        ((EditText) search.findViewById(R.id.edit_search)).setText("P41");
        click(search, R.id.serach);
        // The search reuses order/alllist with the number as ordid, and opening a result finishes
        // the search screen.
        assertEquals("P41", waitForRequest("api/order/alllist").form.get("ordid"));
        assertEquals("锦江饭店", row(search, 0, R.id.start_content));
        tapRow(search, 0);
        assertEquals("41", waitForStart(ActivityMyPickUpOrder.class).getStringExtra("id"));
        assertTrue(search.isFinishing());
    }

    @Test
    public void settledOrdersOwnOrFleet() throws Exception {
        logIn();
        // js2 is the amount shown as settled, 800 here, and isCaptain decides which list the
        // screen loads.
        Intent own = new Intent(app(), ActivitySettlement2.class).putExtra("js0", "100").putExtra("js1", "900")
                .putExtra("js2", "800").putExtra("isCaptain", false);
        ActivitySettlement2 settled = start(ActivitySettlement2.class, own);
        assertEquals("3", waitForRequest("api/order/alllist").form.get("jstatus"));
        // The own list asks alllist with jstatus 3 and does not touch the captain list.
        assertNull(server.last("api/order/captainlist"));
        assertEquals("800", text(settled, R.id.settlemented_tv));
        assertEquals("杭州一日游", row(settled, 1, R.id.route_content));
        tapRow(settled, 0);
        assertEquals("41", waitForStart(ActivityMyPickUpOrder.class).getStringExtra("id"));

        // a fleet captain sees the fleet's settled orders
        ActivitySettlement2 fleet = start(ActivitySettlement2.class, new Intent(own).putExtra("isCaptain", true));
        // The fleet list goes to captainlist with jstatus 2.
        assertEquals("2", waitForRequest("api/order/captainlist").form.get("jstatus"));
        assertEquals("机场拼车", row(fleet, 0, R.id.route_content));
        tapRow(fleet, 0);
        assertEquals("51", waitForStart(ActivityMyCarPoolOrder.class).getStringExtra("id"));
    }

    @Test
    public void filterScreenHandsBackTheChoices() throws Exception {
        // nothing starts this screen; the host starts it with the keys it reads and returns
        Intent intent = new Intent(app(), ActivityFilter.class).putExtra("ordertype", "car").putExtra("jsstatus", "2")
                .putExtra("starttime", "2024-07-01").putExtra("endtime", "");
        ActivityFilter filter = start(ActivityFilter.class, intent);
        // The ordertype and jsstatus extras check their matching boxes, and an empty endtime
        // leaves the prompt text in place.
        assertTrue(((CheckBox) filter.findViewById(R.id.checkbox_baoche)).isChecked());
        assertTrue(((CheckBox) filter.findViewById(R.id.checkbox_jsing)).isChecked());
        assertEquals("2024-07-01", text(filter, R.id.starttime));
        assertEquals("点击选择结束时间", text(filter, R.id.endtime));
        // combined orders can't be filtered by date
        ((CheckBox) filter.findViewById(R.id.checkbox_zuhe)).setChecked(true);
        assertEquals(View.VISIBLE, filter.findViewById(R.id.date_tag2).getVisibility());
        ((CheckBox) filter.findViewById(R.id.checkbox_jsed)).setChecked(true);
        // Checked boxes are joined with commas in the result: car with merge, and 2 with 3.
        // starttime comes back empty once combined orders are checked.
        click(filter, R.id.btn_shaixuan);
        Intent result = shadowOf(filter).getResultIntent();
        // -1 is RESULT_OK; with no choices at all the screen returns code 1 instead.
        assertEquals(-1, shadowOf(filter).getResultCode());
        assertEquals("car,merge", result.getStringExtra("ordertype"));
        assertEquals("2,3", result.getStringExtra("jsstatus"));
        assertEquals("", result.getStringExtra("starttime"));

        ActivityFilter empty = start(ActivityFilter.class, new Intent(app(), ActivityFilter.class));
        click(empty, R.id.btn_shaixuan);
        assertEquals(1, shadowOf(empty).getResultCode());
    }
}
