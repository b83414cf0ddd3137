/*
 * Opens the service tab of `MainActivity` and checks its order lists, the car-type and tag filter,
 * and the role rule that hides the appoint list. `openServiceTab` sets the role on the saved
 * account before the activity starts; `page` finds a list's fragment by the string form of its
 * radio button id, and `list` and `row` lay out and read that fragment's pull-to-refresh rows.
 * Requests read back from `server` show which list loaded and with which filter fields.
 */
package com.lorrato.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorrato.guide.model.Account;
import com.lorrato.guide.module.activity.ActivityStocks;
import com.lorrato.guide.module.activity.orderdetail.ActivityMyCharteredOrder;
import com.lorrato.guide.user.UserStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** The service tab's three lists with the car-type and tag filter. */
public class ServiceTabTest extends AppTest {

    /**
     * Role and practical flag are saved before `MainActivity` starts, and the notice answer is set
     * before the tab can request it.
     */
    MainActivity openServiceTab(String role) throws Exception {
        Account account = logIn();
        account.guide_role = role;
        account.is_practical = "0";
        UserStore.saveUserInfo(account);
        server.answer("donetlog/Notice/ClearUnRead", "{\"errCode\":null,\"errMsg\":\"\",\"body\":true}");
        MainActivity main = start(MainActivity.class);
        settle();
        click(main, R.id.activity_main_tab_service);
        return main;
    }

    /**
     * Fragments are tagged with the string form of their ids: the service tab by its tab id, each
     * list by its radio button id.
     */
    static Fragment page(MainActivity main, int tabId) {
        Fragment service = main.getSupportFragmentManager().findFragmentByTag("" + R.id.activity_main_tab_service);
        return service.getChildFragmentManager().findFragmentByTag("" + tabId);
    }

    static ListView list(Fragment page) {
        ListView list = ((PullToRefreshListView) page.getView().findViewById(R.id.service_listview)).getRefreshableView();
        shadowOf(list).populateItems();
        return list;
    }

    static String row(ListView list, int id) {
        // row 0 is the pull-to-refresh header
        return ((TextView) list.getChildAt(1).findViewById(id)).getText().toString();
    }

    @Test
    public void listsFilterAndOpenAnOrder() throws Exception {
        MainActivity main = openServiceTab("2");
        // a fleet captain starts on the orders still to appoint; opening it clears the member badge
        waitForRequest("api/order/assignlist");
        waitForRequest("donetlog/Notice/ClearUnRead");
        assertEquals("浦东机场", row(list(page(main, R.id.radiobutton_unappoint)), R.id.start_content));
        assertEquals("待指派", row(list(page(main, R.id.radiobutton_unappoint)), R.id.order_state_tv));
        // The tag list is requested with the account's token.
        assertEquals("tok42", server.last("api/order/orderTags").form.get("token"));

        click(main, R.id.radiobutton_serving);
        waitForRequest("api/order/inlist");
        ListView serving = list(page(main, R.id.radiobutton_serving));
        assertEquals("市区一日游", row(serving, R.id.route_content));
        // The serving list starts at page 1.
        assertEquals("1", server.last("api/order/inlist").form.get("pageNo"));

        click(main, R.id.radiobutton_willservice);
        waitForRequest("api/order/prelist");
        assertEquals("机场拼车", row(list(page(main, R.id.radiobutton_willservice)), R.id.route_content));

        // the filter: a car type, then a tag; every list reloads with it
        click(main, R.id.btn_select);
        View select = main.findViewById(R.id.select_layout);
        assertEquals(View.VISIBLE, select.getVisibility());
        ListView tags = main.findViewById(R.id.tag_list);
        shadowOf(tags).populateItems();
        // Row 2 of the car-type list is the chartered car, sent as theme "car".
        assertEquals("包车", ((TextView) tags.getChildAt(2).findViewById(R.id.tag)).getText().toString());
        tags.performItemClick(tags.getChildAt(2), 2, 2);
        waitFor(() -> "car".equals(server.last("api/order/inlist").form.get("theme"))
                && "car".equals(server.last("api/order/prelist").form.get("theme")));
        // Choosing an item closes the filter panel.
        assertEquals(View.GONE, select.getVisibility());

        click(main, R.id.btn_select);
        // The same panel switches from car types to order tags.
        click(main, R.id.order_tag);
        shadowOf(tags).populateItems();
        assertEquals("亲子", ((TextView) tags.getChildAt(0).findViewById(R.id.tag)).getText().toString());
        tags.performItemClick(tags.getChildAt(0), 0, 0);
        // The chosen tag is sent as "order_tags".
        waitFor(() -> "亲子".equals(server.last("api/order/prelist").form.get("order_tags")));
        settle();

        // a tap opens the own-order screen of its type
        serving = list(page(main, R.id.radiobutton_serving));
        serving.performItemClick(serving.getChildAt(1), 1, 1);
        Intent opened = waitForStart(ActivityMyCharteredOrder.class);
        assertEquals("21", opened.getStringExtra("id"));
    }

    @Test
    public void scheduleTakeOrderShowsGetOrderTab() throws Exception {
        MainActivity main = openServiceTab("1");
        waitForRequest("api/order/inlist");
        click(main, R.id.btn_schedule);
        ShadowActivity.IntentForResult schedule = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ActivityStocks.class.getName(), schedule.intent.getComponent().getClassName());
        // "接单" on the schedule returns 16
        shadowOf(main).receiveResult(schedule.intent, 16, null);
        settle();
        // The main screen responds by checking the take-order tab.
        assertEquals(R.id.activity_main_tab_getorder,
                ((RadioGroup) main.findViewById(R.id.activity_main_tab_rg)).getCheckedRadioButtonId());
    }

    @Test
    public void otherRolesHaveNoAppointTab() throws Exception {
        MainActivity main = openServiceTab("1");
        waitForRequest("api/order/inlist");
        // Role "1" hides the appoint tab and never requests its list or clears the member badge;
        // the serving list shows first.
        assertEquals(View.GONE, main.findViewById(R.id.radiobutton_unappoint).getVisibility());
        assertNull(server.last("api/order/assignlist"));
        assertNull(server.last("donetlog/Notice/ClearUnRead"));
        assertTrue(page(main, R.id.radiobutton_serving).isVisible());
    }
}
