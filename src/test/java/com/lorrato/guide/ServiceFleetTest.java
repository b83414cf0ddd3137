/*
 * Exercises the fleet captain's screens: the hub's three buttons, the fleet order list with its
 * settlement and date filters, and the add-member form's checks in the order the form applies
 * them. Screens that return a result are driven by reading the next started-for-result intent from
 * the Robolectric shadow and feeding a result back through `receiveResult`. Requests are read back
 * from `server` to see which form fields each action sent.
 */
package com.lorrato.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorrato.guide.model.Account;
import com.lorrato.guide.module.activity.ActivityAddMember;
import com.lorrato.guide.module.activity.ActivityChoosePic;
import com.lorrato.guide.module.activity.ActivityFleetInfo;
import com.lorrato.guide.module.activity.ActivityFleetOrder;
import com.lorrato.guide.module.activity.DatePickActivity;
import com.lorrato.guide.module.activity.ShareActivity;
import com.lorrato.guide.module.activity.orderdetail.ActivityMyCarPoolOrder;
import com.lorrato.guide.module.login.CitySelectActivity;
import com.lorrato.guide.user.UserStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.BackendStub;

/** The fleet hub, the fleet's orders with their filters, adding a member. */
public class ServiceFleetTest extends AppTest {

    /**
     * Extras the fleet screens read: the fleet code "R42" and the country code "86" (the invite
     * link and the add-member screen reuse them below).
     */
    static Intent fleetExtras(Class<?> screen) {
        return new Intent(app(), screen).putExtra("qrid", "R42").putExtra("country_code", "86");
    }

    @Test
    public void fleetHubAndFleetOrders() throws Exception {
        logIn();
        ActivityFleetInfo hub = start(ActivityFleetInfo.class, fleetExtras(ActivityFleetInfo.class));
        click(hub, R.id.invite_fleet_member);
        assertTrue(waitForStart(ShareActivity.class).getStringExtra("URL").endsWith("user/ctregister/code/R42.html"));
        click(hub, R.id.add_fleet_member);
        assertEquals("86", waitForStart(ActivityAddMember.class).getStringExtra("country_code"));
        click(hub, R.id.fleet_order);
        waitForStart(ActivityFleetOrder.class);

        // `waitForStart` only records the intent, so the order list is started on its own here.
        ActivityFleetOrder orders = start(ActivityFleetOrder.class);
        BackendStub.Request first = waitForRequest("api/order/captainlist");
        // The first load asks for page 1.
        assertEquals("1", first.form.get("pageNo"));
        // The pull-to-refresh view wraps a plain list whose child 0 is the refresh header, so the
        // first order is child 1 once `populateItems` has laid the rows out.
        ListView list = ((PullToRefreshListView) orders.findViewById(R.id.order_listview)).getRefreshableView();
        shadowOf(list).populateItems();
        assertEquals("小李", ((TextView) list.getChildAt(1).findViewById(R.id.person_content)).getText().toString());
        assertEquals("未结算", ((TextView) list.getChildAt(1).findViewById(R.id.order_state_tv)).getText().toString());

        // settlement states: 未结算 and 已结算
        click(orders, R.id.layout_type);
        // The settlement filter opens in a popup window, fetched through the application's shadow.
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        GridView grid = popup.getContentView().findViewById(R.id.gird_filter);
        ((CheckBox) grid.getAdapter().getView(0, null, grid).findViewById(R.id.city)).setChecked(true);
        ((CheckBox) grid.getAdapter().getView(2, null, grid).findViewById(R.id.city)).setChecked(true);
        popup.getContentView().findViewById(R.id.confirm).performClick();
        // The checked positions 0 and 2 are sent as "jstatus" "0,2", and their labels are joined
        // the same way in `type_tv`. The reload is asynchronous, so the test polls for it.
        waitFor(() -> "0,2".equals(server.last("api/order/captainlist").form.get("jstatus")));
        assertEquals("未结算,已结算", text(orders, R.id.type_tv));

        // travel dates from the date picker
        click(orders, R.id.layout_start_time);
        ShadowActivity.IntentForResult pick = shadowOf(orders).getNextStartedActivityForResult();
        assertEquals(DatePickActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The date picker is opened in fleet mode.
        assertTrue(pick.intent.getBooleanExtra("forfleet", false));
        // The picker's result is fed back as start and end dates; the list reloads with them as
        // "sdate" and "edate", and the label keeps only the month and day of each end, joined by a
        // dash.
        shadowOf(orders).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("startDate", "2024-07-01").putExtra("endDate", "2024-07-03"));
        waitFor(() -> "2024-07-03".equals(server.last("api/order/captainlist").form.get("edate")));
        assertEquals("2024-07-01", server.last("api/order/captainlist").form.get("sdate"));
        assertEquals("07.01-07.03", text(orders, R.id.start_time_tv));
        // Settling lets the reloaded rows arrive before they are laid out again and tapped.
        settle();

        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent opened = waitForStart(ActivityMyCarPoolOrder.class);
        assertEquals("51", opened.getStringExtra("id"));
        // Fleet orders open the car-pool order screen with jump type 0.
        assertEquals(0, opened.getIntExtra("jumpType", -1));
    }

    @Test
    public void addFleetMemberWithItsChecks() throws Exception {
        Account account = logIn();
        account.bidding_country_show = "0";
        account.country_en = "CN";
        // The country fields are saved on the account before the screen starts, so the city picker
        // below receives "CN".
        UserStore.saveUserInfo(account);
        ActivityAddMember add = start(ActivityAddMember.class, fleetExtras(ActivityAddMember.class));
        assertEquals("86", text(add, R.id.countrycode));

        // Each Done shows the first missing field: the name, then the city, and later the password
        // length, licence date and licence photo.
        click(add, R.id.done);
        assertEquals("请填写姓名", lastToast());
        ((EditText) add.findViewById(R.id.et_name)).setText("小张");
        click(add, R.id.done);
        assertEquals("请选择城市", lastToast());
        // A code needs country and city before the phone is even checked.
        click(add, R.id.btn_get_verify_code);
        assertEquals("请选择国家和城市!", lastToast());

        click(add, R.id.btn_select_city);
        ShadowActivity.IntentForResult city = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(CitySelectActivity.class.getName(), city.intent.getComponent().getClassName());
        assertEquals("CN", city.intent.getStringExtra("en"));
        // The picker's result under "city" fills the country-and-city label.
        shadowOf(add).receiveResult(city.intent, Activity.RESULT_OK, new Intent().putExtra("city", "上海"));
        assertEquals("上海", text(add, R.id.tv_country));

        click(add, R.id.btn_get_verify_code);
        assertEquals("请输入手机号!", lastToast());
        ((EditText) add.findViewById(R.id.et_phone)).setText("13800000000");
        click(add, R.id.btn_get_verify_code);
        BackendStub.Request code = waitForRequest("api/user/sendmcode");
        // "code" here is the country code from the extras, not the verification code.
        assertEquals("86", code.form.get("code"));
        assertEquals("13800000000", code.form.get("mobile"));
        // The verification field is filled from the answer to the code request; the test never
        // types it.
        assertEquals("5678", text(add, R.id.et_verify_code));

        ((EditText) add.findViewById(R.id.et_password)).setText("12345");
        click(add, R.id.done);
        // A five-character password is rejected; six to eighteen characters are accepted.
        assertEquals("密码长度为6到18位", lastToast());
        ((EditText) add.findViewById(R.id.et_password)).setText("123456");
        ((EditText) add.findViewById(R.id.et_mail)).setText("a@b.cn");
        ((EditText) add.findViewById(R.id.et_wechat)).setText("wx1");
        click(add, R.id.done);
        assertEquals("请填写驾照有效期", lastToast());

        click(add, R.id.btn_driving_license_limit_date);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based in `DatePickerDialog`: (2026, 0, 31) is shown as 2026-01-31.
        date.updateDate(2026, 0, 31);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the dialog's date callback before the label is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2026-01-31", text(add, R.id.tv_driving_license_limit_date));
        click(add, R.id.done);
        assertEquals("请上传驾照", lastToast());

        click(add, R.id.img);
        ShadowActivity.IntentForResult photo = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(ActivityChoosePic.class.getName(), photo.intent.getComponent().getClassName());
        // The photo screen returns the picture's URL under "url", which is later sent as
        // "driving_license_pic".
        shadowOf(add).receiveResult(photo.intent, Activity.RESULT_OK, new Intent().putExtra("url", "http://127.0.0.1/dl.jpg"));
        click(add, R.id.done);
        BackendStub.Request sent = waitForRequest("api/user/addcaptainmember");
        assertEquals("小张", sent.form.get("name"));
        assertEquals("上海", sent.form.get("city"));
        assertEquals("123456", sent.form.get("passwd"));
        assertEquals("5678", sent.form.get("code"));
        assertEquals("2026-01-31", sent.form.get("driving_license_datetime"));
        assertEquals("http://127.0.0.1/dl.jpg", sent.form.get("driving_license_pic"));
        assertEquals("提交成功,请耐心等待审核!", lastToast());
        // A successful submission shows the toast and closes the form.
        assertTrue(add.isFinishing());
    }
}
