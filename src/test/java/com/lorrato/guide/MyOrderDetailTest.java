/*
 * Opens the guide's own orders of each detail type from stubbed order/detail answers and drives
 * the jobs on them: appointing a driver and car, cancelling with a reason, remark and proof photo,
 * and transferring with a code. open logs in, optionally replaces the detail answer, starts the
 * screen for order id 11 and waits for the detail request, so every assertion after it reads a
 * loaded screen. Screens that return results are run by hand: the test takes the intent a screen
 * started for result, starts the target with it, and feeds the target's result code and intent
 * back to the caller. rowText and pick read list rows and turn the bottom wheel picker.
 */
package com.lorrato.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrato.guide.module.activity.ActivityChoosePic;
import com.lorrato.guide.module.activity.CancelButtonActivity;
import com.lorrato.guide.module.activity.CancelResutlActivity;
import com.lorrato.guide.module.activity.orderdetail.ActivityMyCarPoolOrder;
import com.lorrato.guide.module.activity.orderdetail.ActivityMyCharteredOrder;
import com.lorrato.guide.module.activity.orderdetail.ActivityMyMixOrder;
import com.lorrato.guide.module.activity.orderdetail.ActivityMyPickUpOrder;
import com.lorrato.guide.module.activity.orderdetail.ActivityMyTicket;
import com.lorrato.guide.widget.wheelview.WheelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.BackendStub;

/** One's own order of each type, appointing a driver and car, cancel or transfer. */
public class MyOrderDetailTest extends AppTest {

    /**
     * A success envelope left open after "data":, so the caller appends the data object and the
     * closing brace, as open does.
     */
    static final String OK = "{\"err_code\":\"0\",\"err_msg\":\"\",\"data\":";

    <T extends Activity> T open(Class<T> screen, String detail) throws Exception {
        logIn();
        // With null no answer is set, so the detail comes from whatever the stub already serves
        // for order/detail.
        if (detail != null) server.answer("api/order/detail", OK + detail + "}");
        // The id extra is what the detail request later sends as its id form field.
        T activity = start(screen, new Intent(app(), screen).putExtra("id", "11"));
        waitForRequest("api/order/detail");
        return activity;
    }

    static String rowText(Activity activity, int listId, int row, int id) {
        ListView list = activity.findViewById(listId);
        // Without populateItems the ListView has no child views in the test, and getChildAt(row)
        // would return null.
        shadowOf(list).populateItems();
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** Turns the bottom picker to the row and taps "完成". */
    static void pick(Activity activity, int row) {
        ((WheelView) activity.findViewById(R.id.wv_selector)).setCurrentItem(row);
        click(activity, R.id.tv_selector_complete);
        settle();
    }

    @Test
    public void openOwnOrderOfEachType() throws Exception {
        // No answer is set here, so these assertions read the pick-up order the stub already holds
        // for order/detail.
        ActivityMyPickUpOrder pickUp = open(ActivityMyPickUpOrder.class, null);
        assertEquals("11", server.last("api/order/detail").form.get("id"));
        assertEquals("浦东接机", text(pickUp, R.id.detail_title_tv));
        assertEquals("MU5101浦东机场", text(pickUp, R.id.detail_one_content));
        assertEquals("航班落地时间", text(pickUp, R.id.time_tag));
        assertEquals("举牌接机", text(pickUp, R.id.tv_jupai_tag));

        ActivityMyCharteredOrder chartered = open(ActivityMyCharteredOrder.class,
                "{\"id\":\"12\",\"title\":\"市区一日游\",\"otype\":\"包车一日\",\"address\":\"人民广场\",\"price\":\"800\","
                + "\"travel_route\":[\"外滩\",\"豫园\"],\"isbid\":\"0\",\"islevel\":\"0\",\"isbytheway\":\"0\",\"isgold\":\"0\","
                + "\"urgent\":\"0\",\"is_change_guide\":\"0\",\"is_cannel\":\"0\"}");
        assertEquals("人民广场", text(chartered, R.id.detail_one_content));
        assertEquals("包车一日", text(chartered, R.id.detail_type_tv));
        // With is_cannel "0" the cancel section stays hidden.
        assertEquals(View.GONE, chartered.findViewById(R.id.cancel_order).getVisibility());

        ActivityMyCarPoolOrder carPool = open(ActivityMyCarPoolOrder.class,
                "{\"id\":\"13\",\"title\":\"机场拼车\",\"type\":\"拼车\",\"nums\":\"2\",\"isbid\":\"0\",\"islevel\":\"0\","
                + "\"isbytheway\":\"0\",\"isgold\":\"0\",\"urgent\":\"0\",\"is_change_guide\":\"0\",\"is_cannel\":\"0\","
                + "\"children\":[{\"id\":\"131\",\"type\":\"接送机\",\"otype\":\"接机\",\"airport\":\"虹桥机场\","
                + "\"hotel_name\":\"锦江\",\"hotel_address\":\"茂名路\",\"person\":[\"2\",\"0\",\"0\"]}]}");
        assertEquals("2组", text(carPool, R.id.passenger_tv));
        assertEquals("客人1组", rowText(carPool, R.id.list_passenger, 0, R.id.group_num));
        assertEquals("虹桥机场", rowText(carPool, R.id.list_passenger, 0, R.id.start_content));
        ListView children = carPool.findViewById(R.id.list_passenger);
        // Tapping a child row opens that child's own pick-up detail with the child id 131, not the
        // parent's 13.
        children.performItemClick(children.getChildAt(0), 0, 0);
        assertEquals("131", waitForStart(ActivityMyPickUpOrder.class).getStringExtra("id"));

        ActivityMyMixOrder mix = open(ActivityMyMixOrder.class,
                "{\"id\":\"14\",\"title\":\"接机加包车\",\"type\":\"组合\",\"isbid\":\"0\",\"islevel\":\"0\",\"isbytheway\":\"0\","
                + "\"isgold\":\"0\",\"urgent\":\"0\",\"is_change_guide\":\"0\",\"is_cannel\":\"0\",\"children\":[{\"id\":\"141\","
                + "\"type\":\"包车\",\"otype\":\"包车\",\"title\":\"一日游\",\"time\":\"07-05\",\"price\":\"600\",\"mile\":\"/\","
                + "\"buchajia\":[{\"name\":\"超时\",\"price\":\"50\"}]}]}");
        assertEquals("一日游", rowText(mix, R.id.list_passenger, 0, R.id.start_content));
        // The gap price title joins a fixed prefix with the name of the buchajia entry.
        assertEquals("补差价 超时", rowText(mix, R.id.list_passenger, 0, R.id.gap_price_title));

        // A ticket detail needs none of the flag fields the other types carry.
        ActivityMyTicket ticket = open(ActivityMyTicket.class,
                "{\"title\":\"迪士尼门票\",\"ordid\":\"T15\",\"date\":\"2024-07-06\",\"uname\":\"张三\"}");
        assertEquals("迪士尼门票", text(ticket, R.id.detail_title_tv));
        assertEquals("张三", text(ticket, R.id.person_name_tv));
    }

    @Test
    public void appointAnotherDriverAndCar() throws Exception {
        ActivityMyPickUpOrder detail = open(ActivityMyPickUpOrder.class, null);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_appoint).getVisibility());
        assertEquals("老王", text(detail, R.id.tv_appoint_person));
        assertEquals("别克GL8", text(detail, R.id.tv_appoint_car));

        // Tapping the person row opens the bottom picker, and pick(detail, 1) then takes its
        // second row.
        click(detail, R.id.layout_appoint_person);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.detail_bottom).getVisibility());
        pick(detail, 1);
        assertEquals("小李", text(detail, R.id.tv_appoint_person));
        // Picking another driver resets the car text to its prompt.
        assertEquals("请选择车辆", text(detail, R.id.tv_appoint_car));
        // a new driver clears the car
        click(detail, R.id.btn_appoint_now);
        // The appoint button refuses while either the driver or the car is unset.
        assertEquals("指派人或指派车辆不能为空", lastToast());

        click(detail, R.id.layout_appoint_car);
        pick(detail, 1);
        assertEquals("奔驰V", text(detail, R.id.tv_appoint_car));
        click(detail, R.id.btn_appoint_now);
        // The first confirm answers the prompt raised by the appoint button and leads to the stock
        // check for driver m2 on order B11.
        confirm();
        BackendStub.Request check = waitForRequest("api/order/checkstock");
        assertEquals("B11", check.form.get("boid"));
        assertEquals("m2", check.form.get("member_id"));
        // the stock check warns; confirming still appoints
        assertEquals("该司导当日库存已满", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        BackendStub.Request appoint = waitForRequest("api/order/bidder");
        // c3 is the car at picker row 1 for driver m2, and that pair is what goes to order/bidder.
        assertEquals("c3", appoint.form.get("car_id"));
        assertEquals("m2", appoint.form.get("member_id"));
        assertEquals("指派成功", lastToast());
        // After a successful appoint the screen sets result code 5566 and hides the appoint
        // section.
        assertEquals(5566, shadowOf(detail).getResultCode());
        assertEquals(View.GONE, detail.findViewById(R.id.layout_appoint).getVisibility());
    }

    @Test
    public void cancelWithReasonRemarkAndProof() throws Exception {
        ActivityMyPickUpOrder detail = open(ActivityMyPickUpOrder.class, null);
        click(detail, R.id.btn_cancel_order);
        // Request code 2121 starts the sheet, and the times extra "2" carries the remaining
        // transfer count that the sheet shows in its tag text.
        ShadowActivity.IntentForResult choose = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(2121, choose.requestCode);
        assertEquals("2", choose.intent.getStringExtra("times"));

        CancelButtonActivity sheet = start(CancelButtonActivity.class, choose.intent);
        assertEquals("您本月还有2次免责转单机会", text(sheet, R.id.btn_tag));
        click(sheet, R.id.btn_cancel_order);
        assertEquals(Activity.RESULT_OK, shadowOf(sheet).getResultCode());
        // Handing the sheet's result back makes the detail start the cancel form for result.
        shadowOf(detail).receiveResult(choose.intent, Activity.RESULT_OK, shadowOf(sheet).getResultIntent());
        ShadowActivity.IntentForResult form = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(CancelResutlActivity.class.getName(), form.intent.getComponent().getClassName());

        CancelResutlActivity cancel = start(CancelResutlActivity.class, form.intent);
        click(cancel, R.id.btn_sure);
        // Submitting checks the reason first and the remark second.
        assertEquals("请输入取消原因", lastToast());
        click(cancel, R.id.layout_cancel_reason);
        assertEquals(View.VISIBLE, cancel.findViewById(R.id.layout_selector).getVisibility());
        ((WheelView) cancel.findViewById(R.id.wv_selector)).setCurrentItem(1);
        click(cancel, R.id.complete);
        assertEquals("车辆故障/生病 无法服务", text(cancel, R.id.tv_reason));
        assertEquals(View.VISIBLE, cancel.findViewById(R.id.pic).getVisibility());
        click(cancel, R.id.btn_sure);
        assertEquals("请填写取消事由", lastToast());
        ((EditText) cancel.findViewById(R.id.beizhu)).setText("车坏了");
        click(cancel, R.id.img1);
        ShadowActivity.IntentForResult photo = shadowOf(cancel).getNextStartedActivityForResult();
        assertEquals(ActivityChoosePic.class.getName(), photo.intent.getComponent().getClassName());
        // The chosen photo comes back as a url extra, and after it the second photo slot appears.
        shadowOf(cancel).receiveResult(photo.intent, Activity.RESULT_OK,
                new Intent().putExtra("url", "http://127.0.0.1/p1.jpg"));
        assertEquals(View.VISIBLE, cancel.findViewById(R.id.img2).getVisibility());
        click(cancel, R.id.btn_sure);
        // The order id, reason, remark and photo url go together to order/cannel, and the form
        // then finishes with RESULT_OK.
        BackendStub.Request sent = waitForRequest("api/order/cannel");
        assertEquals("11", sent.form.get("id"));
        assertEquals("车辆故障/生病 无法服务", sent.form.get("reason"));
        assertEquals("车坏了", sent.form.get("remark"));
        assertEquals("http://127.0.0.1/p1.jpg", sent.form.get("prove"));
        assertTrue(cancel.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cancel).getResultCode());

        // Passing RESULT_OK for the form's request makes the detail toast and finish; the result
        // needs no data.
        shadowOf(detail).receiveResult(form.intent, Activity.RESULT_OK, null);
        assertEquals("取消成功!", lastToast());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void transferWithRecommendationCode() throws Exception {
        ActivityMyPickUpOrder detail = open(ActivityMyPickUpOrder.class, null);
        click(detail, R.id.btn_cancel_order);
        ShadowActivity.IntentForResult choose = shadowOf(detail).getNextStartedActivityForResult();
        CancelButtonActivity sheet = start(CancelButtonActivity.class, choose.intent);
        click(sheet, R.id.btn_transfer);
        shadowOf(detail).receiveResult(choose.intent, Activity.RESULT_OK, shadowOf(sheet).getResultIntent());

        // The transfer choice opens a dialog rather than a screen, and its text embeds the same
        // count of 2.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您本月还有2次免责转单机会,请填写新接单司导推荐码.",
                ((TextView) dialog.findViewById(R.id.client1)).getText().toString());
        dialog.findViewById(R.id.btn_sure).performClick();
        // An empty code is refused before any request is made.
        assertEquals("请输入推荐码", lastToast());
        ((EditText) dialog.findViewById(R.id.client2)).setText("R123");
        dialog.findViewById(R.id.btn_sure).performClick();
        BackendStub.Request sent = waitForRequest("api/order/transference");
        assertEquals("R123", sent.form.get("recode"));
        assertEquals("11", sent.form.get("id"));
        assertEquals("转单成功", lastToast());
        assertTrue(detail.isFinishing());
    }
}
