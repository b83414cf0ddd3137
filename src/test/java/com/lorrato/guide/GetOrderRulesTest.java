/*
 * Robolectric tests that drive the order detail screens, the main list and the date picker against
 * the test server. Most tests log in, start a screen, wait for its requests to be answered, and
 * then check texts, dialogs, toasts, started screens and result codes. Replies that shape a flow
 * are set with server.answer before the request is made. Helpers imported from GetOrderTest read
 * list rows, dialog messages and the stored detail reply.
 */
package com.lorrato.guide;

import static com.lorrato.guide.GetOrderTest.OK;
import static com.lorrato.guide.GetOrderTest.dialogMessage;
import static com.lorrato.guide.GetOrderTest.list;
import static com.lorrato.guide.GetOrderTest.readDetail;
import static com.lorrato.guide.GetOrderTest.rowText;
import static com.lorrato.guide.GetOrderTest.rows;
import static com.lorrato.guide.GetOrderTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorrato.guide.model.RejectType;
import com.lorrato.guide.module.activity.ActivityCustom;
import com.lorrato.guide.module.activity.DatePickActivity;
import com.lorrato.guide.module.activity.orderdetail.ActivityCarPoolOrder;
import com.lorrato.guide.module.activity.orderdetail.ActivityMyCarPoolOrder;
import com.lorrato.guide.module.activity.orderdetail.ActivityMyPickUpOrder;
import com.lorrato.guide.module.activity.orderdetail.ActivityPickUpOrder;
import com.lorrato.guide.module.activity.web.ActivityWebOthers;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/** The rules the get-order jobs rest on. */
public class GetOrderRulesTest extends AppTest {

    /**
     * Returns only after the detail request has been answered and has had time to settle, so
     * callers see a filled screen.
     */
    ActivityPickUpOrder openPickUp(Intent intent) {
        ActivityPickUpOrder detail = start(ActivityPickUpOrder.class, intent);
        waitForRequest("api/bidding/detail");
        return detail;
    }

    /**
     * Detail intent for order 101; callers add extras such as lefttime, list or push.
     */
    Intent pickUp() {
        return new Intent(app(), ActivityPickUpOrder.class).putExtra("id", "101");
    }

    /**
     * Overload of AppTest.type fixed to the price field; it sets the text directly, without the
     * stepper buttons.
     */
    static void type(Activity a, String price) {
        ((TextView) a.findViewById(R.id.price_edit)).setText(price);
    }

    /**
     * Expects the stepper to move in steps of 50 within 0..600. From 600, up stays at 600; from
     * 580, up caps at 600; from 30, down stops at 0; and empty text, read as 0, goes up to 50.
     */
    @Test
    public void priceStepsStayBetweenZeroAndTheGuidePrice() throws Exception {
        logIn();
        ActivityPickUpOrder detail = openPickUp(pickUp());
        assertEquals("600", text(detail, R.id.price_edit));
        click(detail, R.id.price_up_btn);
        assertEquals("600", text(detail, R.id.price_edit));
        type(detail, "580");
        click(detail, R.id.price_up_btn);
        assertEquals("600", text(detail, R.id.price_edit));
        type(detail, "30");
        click(detail, R.id.price_down_btn);
        assertEquals("0", text(detail, R.id.price_edit));
        type(detail, "");
        click(detail, R.id.price_up_btn);
        assertEquals("50", text(detail, R.id.price_edit));
    }

    @Test
    public void aTravelConflictAsksBeforeTheBid() throws Exception {
        logIn();
        // The travel-time check reports a conflict, and its conflict_info is expected to appear
        // word for word as the dialog message.
        server.answer("api/bidding/cktraveltime", OK + "{\"conflict\":\"1\",\"conflict_info\":\"与订单D9时间冲突\"}}");
        ActivityPickUpOrder detail = openPickUp(pickUp());
        click(detail, R.id.price_bid);
        waitForRequest("api/bidding/cktraveltime");
        assertEquals("与订单D9时间冲突", dialogMessage());
        confirm();
        // After the conflict is accepted, the night-traffic check is expected to be skipped and
        // the price confirmation shown next.
        assertNull(server.last("api/bidding/cknighttraffic"));
        assertEquals("此单确认要用7座车出价¥600?", dialogMessage());
        confirm();
        // The bid is expected to post the price shown in the field, which is 600 here.
        assertEquals("600", waitForRequest("api/bidding/price").form.get("price"));
    }

    @Test
    public void aBidAnsweredWithOrderOpensTheOwnOrderScreen() throws Exception {
        logIn();
        // A price reply with jump "order" is expected to open the guide's own order screen for the
        // returned id.
        server.answer("api/bidding/price", OK + "{\"jump\":\"order\",\"id\":\"9001\",\"priceid\":\"p9\",\"time\":1900000000}}");
        ActivityPickUpOrder detail = openPickUp(pickUp());
        click(detail, R.id.price_bid);
        waitForRequest("api/bidding/cknighttraffic");
        confirm();
        waitForRequest("api/bidding/price");
        Intent mine = waitForStart(ActivityMyPickUpOrder.class);
        assertEquals("9001", mine.getStringExtra("id"));
        // The detail is expected to hand on jumpType -5 and close with result code 1224; the list
        // test below treats 1224 as removing the row.
        assertEquals("-5", mine.getStringExtra("jumpType"));
        assertEquals(1224, shadowOf(detail).getResultCode());
        assertTrue(detail.isFinishing());

        // the same for a car-pool order
        server.answer("api/bidding/detail", GetOrderTest.CARPOOL);
        // Runs the same bid flow on a car-pool order, with the detail answered from
        // GetOrderTest.CARPOOL.
        ActivityCarPoolOrder carPool = start(ActivityCarPoolOrder.class, new Intent(app(), ActivityCarPoolOrder.class).putExtra("id", "103"));
        // Checks the id so that the earlier pick-up detail request is not taken for this screen's
        // request.
        waitFor(() -> "103".equals(server.last("api/bidding/detail").form.get("id")));
        settle();
        click(carPool, R.id.price_bid);
        // The second night-traffic request belongs to this screen; the first came from the pick-up
        // detail above.
        waitFor(() -> count("api/bidding/cknighttraffic") == 2);
        settle();
        confirm();
        // The price reply set at the start still applies, so the car-pool bid also jumps to order
        // 9001.
        assertEquals("9001", waitForStart(ActivityMyCarPoolOrder.class).getStringExtra("id"));
        assertEquals(1224, shadowOf(carPool).getResultCode());
    }

    @Test
    public void theListAppliesTheDetailResults() throws Exception {
        logIn();
        MainActivity main = start(MainActivity.class);
        // The list is expected to hold two orders from the server's data.
        waitForRequest("api/bidding/blist");
        ListView list = list(main, R.id.order_listview);
        assertEquals("2", "" + rows(list));

        // tapRow returns the Intent the row opened; it is then passed back to the list as that
        // screen's result.
        Intent first = tapRow(main, R.id.order_listview, 1);
        // Result 1225 with a price marks the row as bid, 1226 resets it, and 1224 removes it,
        // leaving one row whose route is the other order's.
        shadowOf(main).receiveResult(first, 1225, new Intent().putExtra("price", "580"));
        assertEquals("已竞标", rowText(list, 1, R.id.btn_gotoprice));
        first = tapRow(main, R.id.order_listview, 1);
        shadowOf(main).receiveResult(first, 1226, null);
        assertEquals("去竞标", rowText(list, 1, R.id.btn_gotoprice));
        first = tapRow(main, R.id.order_listview, 1);
        shadowOf(main).receiveResult(first, 1224, null);
        assertEquals(1, rows(list));
        assertEquals("市区一日游", rowText(list, 1, R.id.route_content));
    }

    @Test
    public void exchangeAndInternshipOrdersUseTheirOwnAnswers() throws Exception {
        logIn();
        // Both accept endpoints get empty success replies, so only the request form matters.
        server.answer("api/bidding/transferac", OK + "{}}");
        server.answer("api/bidding/practicalac", OK + "{}}");
        ArrayList<RejectType> exchange = new ArrayList<>();
        // An order whose reason list starts with an entry named "exchange" is expected to be
        // accepted through transferac with accept 1, without any travel-time check.
        RejectType marker = new RejectType();
        marker.name = "exchange";
        exchange.add(marker);
        ActivityPickUpOrder detail = openPickUp(pickUp().putExtra("lefttime", "600").putExtra("list", exchange));
        click(detail, R.id.get_order2);
        assertEquals("确认接单吗？", dialogMessage());
        confirm();
        assertEquals("1", waitForRequest("api/bidding/transferac").form.get("accept"));
        assertTrue(detail.isFinishing());
        assertNull(server.last("api/bidding/cktraveltime"));

        // Inserting bidtype 8 before isgold in the stored detail reply turns it into an internship
        // order, shown with the 实习 label.
        server.answer("api/bidding/detail", readDetail().replace("\"isgold\"", "\"bidtype\":\"8\",\"isgold\""));
        ArrayList<RejectType> reasons = new ArrayList<>();
        // An unnamed reason, unlike the exchange marker above.
        reasons.add(new RejectType());
        ActivityPickUpOrder practice = openPickUp(pickUp().putExtra("lefttime", "600").putExtra("list", reasons));
        assertEquals("实习", text(practice, R.id.detail_isbid_tv));
        click(practice, R.id.refuse);
        confirm();
        // Refusing the internship order is expected to send accept 2 to practicalac, toast
        // success, and close with result code 2223.
        assertEquals("2", waitForRequest("api/bidding/practicalac").form.get("accept"));
        assertEquals("操作成功", lastToast());
        assertEquals(2223, shadowOf(practice).getResultCode());
    }

    @Test
    public void failuresOfTheListAndTheDetail() throws Exception {
        logIn();
        // A list reply with err_code 1007 and null data is expected to show one tips view instead
        // of the order rows.
        server.answer("api/bidding/blist", "{\"err_code\":\"1007\",\"err_msg\":\"非会员\",\"data\":null}");
        MainActivity main = start(MainActivity.class);
        waitForRequest("api/bidding/blist");
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_tips).getVisibility());
        assertEquals(1, ((android.view.ViewGroup) main.findViewById(R.id.layout_tips)).getChildCount());
        // the Me tab's summary then reports a lapsed visa: its "eee" event brings up the renewal notice
        server.answer("api/user/summary", MeTest.SUMMARY.replace("\"role\":\"1\"", "\"role\":\"1\",\"visa_status\":3"));
        click(main, R.id.activity_main_tab_me);
        waitForRequest("api/user/summary");
        View renew = main.findViewById(R.id.go_to_guide);
        // The renewal link's container must be visible before the tap. Type 8 is the value the web
        // screen is expected to receive.
        assertTrue(renew != null && ((View) renew.getParent()).getVisibility() == View.VISIBLE);
        renew.performClick();
        assertEquals(8, waitForStart(ActivityWebOthers.class).getIntExtra("type", 0));

        // A detail error on a screen opened from a push is expected to toast err_msg, close the
        // detail and start MainActivity.
        server.answer("api/bidding/detail", "{\"err_code\":\"2\",\"err_msg\":\"订单已失效\",\"data\":null}");
        ActivityPickUpOrder detail = openPickUp(pickUp().putExtra("push", "true"));
        assertEquals("订单已失效", lastToast());
        assertTrue(detail.isFinishing());
        assertEquals(MainActivity.class.getName(), waitForStart(MainActivity.class).getComponent().getClassName());
    }

    @Test
    public void datePickerChecksAndDefaults() throws Exception {
        // No log-in is needed, because this flow makes no requests.
        DatePickActivity picker = start(DatePickActivity.class, new Intent(app(), DatePickActivity.class));
        // Confirming before any date is chosen is expected to toast and keep the picker open.
        click(picker, R.id.confirm);
        assertEquals("请选择开始时间", lastToast());
        assertTrue(!picker.isFinishing());
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        // Day cells are found by their yyyy-MM-dd tag. Choosing only a start date is expected to
        // return the same day as the end date.
        picker.findViewById(R.id.datepick).findViewWithTag(today).performClick();
        click(picker, R.id.confirm);
        assertEquals(today, shadowOf(picker).getResultIntent().getStringExtra("startDate"));
        assertEquals(today, shadowOf(picker).getResultIntent().getStringExtra("endDate"));

        // Opened with both dates set, the picker's right action reads 恢复默认, clears the dates, and
        // returns RESULT_OK with an empty startDate.
        DatePickActivity reset = start(DatePickActivity.class, new Intent(app(), DatePickActivity.class)
                .putExtra("sdate", today).putExtra("edate", today));
        assertEquals("恢复默认", text(reset, R.id.ab_customer));
        click(reset, R.id.ab_customer);
        assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());
        assertEquals("", shadowOf(reset).getResultIntent().getStringExtra("startDate"));
    }

    @Test
    public void theTabFollowsThePushNumAndItsMenuReachesCustomerService() throws Exception {
        logIn();
        // A controller is kept so the activity can be paused, given a new intent and resumed.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        waitForRequest("api/bidding/blist");
        assertTrue(((RadioButton) main.findViewById(R.id.radiobutton_reward)).isChecked());
        // a push hands "num" on; the tab shows its third page when it resumes
        controller.pause().newIntent(new Intent(app(), MainActivity.class).putExtra("num", 1130)).resume();
        // Lets the work queued by the resume run before the tab is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((RadioButton) main.findViewById(R.id.radiobutton_bided)).isChecked());

        // The more button opens a popup menu; its customer service entry is expected to start
        // ActivityCustom and dismiss the menu.
        click(main, R.id.img_more);
        PopupWindow menu = shadowOf(app()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.layout_connect_customer).performClick();
        assertEquals(ActivityCustom.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(!menu.isShowing());
    }
}
