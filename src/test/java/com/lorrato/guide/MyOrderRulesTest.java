/*
 * Checks the detail flags that decide which jobs an order's screen offers, and how the cancel and
 * transfer results are routed back. open splices BASE and the given extra fields into one data
 * object, serves it as the order/detail answer, and starts the pick-up screen for order 11,
 * waiting for the load. BASE fixes a single group member, m1 with car c1, so every case shares the
 * same driver and car choices. The last test serves a failing detail and checks where each screen
 * goes after it.
 */
package com.lorrato.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.lorrato.guide.module.activity.CancelButtonActivity;
import com.lorrato.guide.module.activity.CancelResutlActivity;
import com.lorrato.guide.module.activity.orderdetail.ActivityMyMixOrder;
import com.lorrato.guide.module.activity.orderdetail.ActivityMyPickUpOrder;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The rules the own-order jobs rest on. */
public class MyOrderRulesTest extends AppTest {

    /**
     * Left without braces so that open can append fields, each starting with a comma, and then
     * close the object.
     */
    static final String BASE = "\"id\":\"11\",\"title\":\"浦东接机\",\"otype\":\"接机\",\"isbid\":\"0\",\"islevel\":\"0\","
            + "\"isbytheway\":\"0\",\"isgold\":\"0\",\"urgent\":\"0\",\"group_member\":[{\"member_name\":\"老王\","
            + "\"member_id\":\"m1\",\"order_car\":[{\"car_id\":\"c1\",\"car_name\":\"别克GL8\",\"isleadercar\":\"1\"}]}]";

    ActivityMyPickUpOrder open(String fields) throws Exception {
        logIn();
        server.answer("api/order/detail", "{\"err_code\":\"0\",\"err_msg\":\"\",\"data\":{" + BASE + fields + "}}");
        ActivityMyPickUpOrder detail = start(ActivityMyPickUpOrder.class,
                new Intent(app(), ActivityMyPickUpOrder.class).putExtra("id", "11"));
        waitForRequest("api/order/detail");
        return detail;
    }

    @Test
    public void appointOrReassignByStateAndChangeFlag() throws Exception {
        // state 6 with a bid: appoint
        ActivityMyPickUpOrder appoint = open(",\"bstatus\":\"6\",\"is_change_guide\":\"0\",\"is_cannel\":\"0\","
                + "\"bid_info\":{\"bid_name\":\"老王\",\"bid_uid\":\"m1\",\"car_name\":\"别克GL8\",\"car_id\":\"c1\"}");
        // bstatus 6 with bid_info shows the section with appoint labels, and is_cannel 0 keeps the
        // cancel section hidden.
        assertEquals(View.VISIBLE, appoint.findViewById(R.id.layout_appoint).getVisibility());
        assertEquals("指派信息", text(appoint, R.id.appoint_tag));
        assertEquals("立即指派", text(appoint, R.id.btn_appoint_now));
        assertEquals(View.GONE, appoint.findViewById(R.id.cancel_order).getVisibility());

        // the guide may be changed: reassign, the current pair prefilled
        ActivityMyPickUpOrder reassign = open(",\"bstatus\":\"3\",\"is_change_guide\":\"1\",\"is_cannel\":\"0\","
                + "\"bid_info\":{\"bid_name\":\"老王\",\"bid_uid\":\"m1\",\"car_name\":\"别克GL8\",\"car_id\":\"c1\"}");
        // is_change_guide 1 with bstatus 3 turns the same section into reassign, prefilled from
        // bid_info.
        assertEquals(View.VISIBLE, reassign.findViewById(R.id.layout_appoint).getVisibility());
        assertEquals("改派信息", text(reassign, R.id.appoint_tag));
        assertEquals("立即改派", text(reassign, R.id.btn_appoint_now));
        assertEquals("老王", text(reassign, R.id.tv_appoint_person));
        // with no index the car picker finds the driver by id
        click(reassign, R.id.layout_appoint_car);
        assertEquals("别克GL8", ((com.lorrato.guide.widget.wheelview.WheelView) reassign.findViewById(R.id.wv_selector))
                .getViewAdapter().getItemValue(0));

        // neither: no appoint section
        ActivityMyPickUpOrder none = open(",\"bstatus\":\"3\",\"is_change_guide\":\"0\",\"is_cannel\":\"0\"");
        // bstatus 3 with is_change_guide 0 offers neither job.
        assertEquals(View.GONE, none.findViewById(R.id.layout_appoint).getVisibility());

        // reassign with no driver yet: the car picker asks for one first
        ActivityMyPickUpOrder empty = open(",\"bstatus\":\"3\",\"is_change_guide\":\"1\",\"is_cannel\":\"0\"");
        click(empty, R.id.layout_appoint_car);
        // Without bid_info there is no driver yet, so the car picker answers with a toast.
        assertEquals("请先指派司导", lastToast());
    }

    @Test
    public void cancelAndTransferResultRouting() throws Exception {
        ActivityMyPickUpOrder detail = open(",\"bstatus\":\"3\",\"is_change_guide\":\"0\",\"is_cannel\":\"1\","
                + "\"transference_nums\":\"1\",\"cannel_tip\":\"取消将扣除50元\"");
        click(detail, R.id.btn_cancel_order);
        ShadowActivity.IntentForResult choose = shadowOf(detail).getNextStartedActivityForResult();
        // The cancel_tip field is passed on to the sheet unchanged.
        assertEquals("取消将扣除50元", choose.intent.getStringExtra("cancel_tip"));

        // tapping beside the sheet closes it without a result: nothing happens
        CancelButtonActivity outside = start(CancelButtonActivity.class, choose.intent);
        click(outside, R.id.all_view);
        // A tap outside the sheet gives RESULT_CANCELED, and with that result the detail starts
        // nothing.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(outside).getResultCode());
        shadowOf(detail).receiveResult(choose.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(detail).getNextStartedActivityForResult());

        // cancel with a tip: the tip is confirmed first, then the cancel form opens
        CancelButtonActivity sheet = start(CancelButtonActivity.class, choose.intent);
        click(sheet, R.id.btn_cancel_order);
        shadowOf(detail).receiveResult(choose.intent, Activity.RESULT_OK, shadowOf(sheet).getResultIntent());
        // The tip becomes the title of an alert, and the cancel form is started only after the
        // alert's positive button.
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("取消将扣除50元", shadowOf(tip).getTitle().toString());
        assertNull(shadowOf(detail).getNextStartedActivityForResult());
        tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the button's posted work run before the started-activity
        // queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult form = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(CancelResutlActivity.class.getName(), form.intent.getComponent().getClassName());
        // The form is started with request code 2122 and carries the order id under orderId.
        assertEquals(2122, form.requestCode);
        assertEquals("11", form.intent.getStringExtra("orderId"));

        // the cancel form came back without cancelling: the order stays open
        shadowOf(detail).receiveResult(form.intent, Activity.RESULT_CANCELED, null);
        // A RESULT_CANCELED from the form leaves the detail open.
        assertTrue(!detail.isFinishing());
    }

    @Test
    public void failedLoadFromPushGoesToMainScreen() throws Exception {
        logIn();
        // This failing answer stays in place for both screens below.
        server.answer("api/order/detail", "{\"err_code\":\"1\",\"err_msg\":\"订单不存在\",\"data\":\"\"}");
        // the fleet and day lists put jumpType as an int, others as a String
        Intent intent = new Intent(app(), ActivityMyMixOrder.class).putExtra("id", "14")
                .putExtra("push", "true").putExtra("itype", "4").putExtra("jumpType", 0);
        ActivityMyMixOrder mix = start(ActivityMyMixOrder.class, intent);
        waitForRequest("api/order/detail");
        assertEquals("订单不存在", lastToast());
        // When opened from a push, the failed load toasts err_msg, starts MainActivity and
        // finishes.
        assertEquals(MainActivity.class.getName(), waitForStart(MainActivity.class).getComponent().getClassName());
        assertTrue(mix.isFinishing());

        ActivityMyPickUpOrder plain = start(ActivityMyPickUpOrder.class, new Intent(app(), ActivityMyPickUpOrder.class)
                .putExtra("id", "11").putExtra("jumpType", "-1"));
        settle();
        assertTrue(plain.isFinishing());
        assertNull(nextStarted());
    }
}
