/*
 * Drives a custom charter from start to finish. The first test picks a city, date and day count on
 * the custom screen, plans each day on the route screen, and checks the itinerary and the request
 * handed to the order screen. The second starts the order screen from twoDays, checks the quote
 * requests and what the screen shows, fills in the contact, luggage and price, and checks the
 * order body and the order detail it opens. planDay and title are steps shared by the tests;
 * twoDays has package visibility so it can be reused.
 */
package com.lorrato.guide;

import static com.lorrato.guide.SellFlows.assertShows;
import static com.lorrato.guide.SellFlows.back;
import static com.lorrato.guide.SellFlows.dragUp;
import static com.lorrato.guide.SellFlows.enterPrice;
import static com.lorrato.guide.SellFlows.opened;
import static com.lorrato.guide.SellFlows.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrato.guide.model.BaoCarRequest;
import com.lorrato.guide.model.Schedule;
import com.lorrato.guide.module.activity.newAcitivity.BaoCarChooseCityActivity;
import com.lorrato.guide.module.activity.newAcitivity.ChooseCountryActivity;
import com.lorrato.guide.module.activity.newAcitivity.ContactsActivity;
import com.lorrato.guide.module.activity.newAcitivity.CustomBaoCarActivity;
import com.lorrato.guide.module.activity.newAcitivity.EditRouteActivity;
import com.lorrato.guide.module.activity.newAcitivity.EditRouteDetailActivity;
import com.lorrato.guide.module.activity.newAcitivity.LuaggerActivity;
import com.lorrato.guide.module.activity.newAcitivity.NewOrderDetail;
import com.lorrato.guide.module.activity.newAcitivity.RouteItineraryActivity;
import com.lorrato.guide.module.activity.newAcitivity.TransferOrderBaoCarActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;

/** A custom charter, planned day by day, quoted and ordered. */
public class SellCharterTest extends AppTest {

    @Test
    public void planACharterDayByDay() throws Exception {
        logIn();
        CustomBaoCarActivity custom = start(CustomBaoCarActivity.class);
        // The start time defaults to 09:00 after whatever day label comes first. Without a city
        // the action is refused with a toast.
        assertTrue(text(custom, R.id.ed_baotime).endsWith(" 09:00"));
        click(custom, R.id.action);
        assertEquals("请选择城市", lastToast());

        click(custom, R.id.layout_start_city);
        BaoCarChooseCityActivity cities = opened(custom, BaoCarChooseCityActivity.class);
        // The city grid is filled from GetCarCity, so row 0 can only be tapped after that request;
        // the next assertion shows row 0 is Tokyo.
        waitForRequest("donet1/Area/GetCarCity");
        tapRow((AdapterView<?>) cities.findViewById(R.id.grid), 0);
        back(custom, cities);
        assertShows(custom, R.id.tv_start_city, "东京");

        // Today, at the time the wheels show.
        click(custom, R.id.layout_bao_date);
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // A negative value drags the finger down, so the date wheel moves back toward its first
        // row; 1000 pixels is far enough to stop there, and the label then reads today.
        dragUp(picker.getContentView().findViewById(R.id.date), -1000);
        picker.getContentView().findViewById(R.id.confirm).performClick();
        assertShows(custom, R.id.ed_baotime, "今天 09:00");
        // One tap on add_day raises the count from its default to 2.
        click(custom, R.id.add_day);
        assertShows(custom, R.id.days, "2");

        click(custom, R.id.action);
        Intent plan = waitForStart(EditRouteActivity.class);
        Calendar start = Calendar.getInstance();
        // The date extra is a java.util.Date, and its hour must still be 9 after the picker.
        start.setTime((java.util.Date) plan.getSerializableExtra("date"));
        assertEquals(9, start.get(Calendar.HOUR_OF_DAY));
        assertEquals("2", plan.getStringExtra("days"));

        EditRouteActivity route = start(EditRouteActivity.class, plan);
        ListView days = (ListView) route.findViewById(R.id.list_route);
        // Before any day is planned, row 0 asks for a range. Tapping row 1 first is refused with a
        // toast naming day 1, so days are planned in order.
        assertEquals("选择游玩范围", title(days, 0));
        tapRow(days, 1);
        assertEquals("请选择第1天包车游玩范围", lastToast());

        planDay(route, days, 0, 2, "东京市内包车");   // 2: in the city
        planDay(route, days, 1, 3, "东京市周边包车"); // 3: around the city

        click(route, R.id.btn_route_list);
        // The itinerary is built from the intent the route screen sent, so it sees the same
        // planned days.
        RouteItineraryActivity itinerary = start(RouteItineraryActivity.class, waitForStart(RouteItineraryActivity.class));
        ListView rows = (ListView) itinerary.findViewById(R.id.route);
        // One row per planned day. The first row's sight and its 100 km and 8 h come from the car
        // line data the detail screen received for Tokyo.
        assertEquals(2, rows.getAdapter().getCount());
        View first = rows.getAdapter().getView(0, null, rows);
        assertEquals("东京市内包车", ((TextView) first.findViewById(R.id.title)).getText().toString());
        assertEquals("浅草寺", ((TextView) first.findViewById(R.id.sub_title)).getText().toString());
        assertEquals("100公里   8小时", ((TextView) first.findViewById(R.id.distance)).getText().toString());

        click(route, R.id.next);
        BaoCarRequest request = (BaoCarRequest) waitForStart(TransferOrderBaoCarActivity.class).getSerializableExtra("request");
        // cityId 11 is Tokyo's recordid. Detail options 2 and 3 become useType 1 and 2, and the
        // second line carries the nearby distance 200.
        assertEquals("11", request.cityId);
        assertEquals(2, request.useDuration);
        assertEquals(1, request.scheduleList.get(0).useType);
        assertEquals(2, request.scheduleList.get(1).useType);
        assertEquals(200, request.scheduleList.get(1).nearByLenght);
    }

    @Test
    public void quoteTheCharterAndPlaceTheOrder() throws Exception {
        logIn();
        TransferOrderBaoCarActivity order = start(TransferOrderBaoCarActivity.class,
                new Intent(app(), TransferOrderBaoCarActivity.class).putExtra("request", twoDays()));
        // Starting the order screen alone sends the quote query, with the city id, ExecutorID 4
        // and both schedule lines. The record request that follows must yield quote number B1,
        // which the order reuses.
        JSONObject quote = new JSONObject(waitForRequest("donet1/CarquoteScheme/UserQuery").body);
        assertEquals("11", quote.getString("cityId"));
        assertEquals(4, quote.getInt("ExecutorID"));
        JSONArray schedule = quote.getJSONArray("scheduleList");
        assertEquals(2, schedule.length());
        assertEquals("B1", new JSONObject(waitForRequest("donet1/CarquoteRecord/Get").body).getString("quoteNum"));
        // The title joins the city name with the day count taken from twoDays.
        assertShows(order, R.id.title, "东京－2日包车");
        assertShows(order, R.id.nametype, "经济型5座 中文");
        assertShows(order, R.id.origin_price, "1000");
        assertShows(order, R.id.fee_include, "油费");

        click(order, R.id.add_contact_layout);
        ContactsActivity contacts = opened(order, ContactsActivity.class);
        // The contact screen opens empty. Choosing row 1 of the country list, filled from GetList,
        // sets the dialling code to +81.
        assertShows(contacts, R.id.contact_name, "");
        click(contacts, R.id.phone_code);
        ChooseCountryActivity countries = opened(contacts, ChooseCountryActivity.class);
        waitForRequest("donet1/mobilecode/GetList");
        tapRow((ListView) countries.findViewById(R.id.list), 1); // R: 日本
        back(contacts, countries);
        assertShows(contacts, R.id.phone_code, "+81");
        type(contacts, R.id.contact_name, "张三");
        type(contacts, R.id.contact_phone, "8012345678");
        // Pressing ab_logout must finish the contact screen, because back asserts that it is
        // finishing before passing its result on.
        click(contacts, R.id.ab_logout);
        back(order, contacts);
        assertShows(order, R.id.name, "张三");
        assertShows(order, R.id.phone, "8012345678");

        click(order, R.id.lugger_info);
        // The luggage row only starts the explanation screen; that screen is built from the same
        // intent so its title can be checked.
        LuaggerActivity luggage = start(LuaggerActivity.class, waitForStart(LuaggerActivity.class));
        assertShows(luggage, R.id.tv_title, "行李说明");

        type(order, R.id.email, "zs@mail.cn");
        type(order, R.id.trip_lugger_num, "2");
        // The price is typed while the keyboard is shown and the earning request is awaited after
        // it closes. 1200 against the quoted 1000 is the addPrice of 200 that the order carries.
        enterPrice(order, "1200");
        waitForRequest("donet1/Order/OrderDmfOperEarning");
        click(order, R.id.confirm);
        // The order body repeats the contact name, quote B1, the two days, and the luggage count
        // of 2 sent as a string.
        JSONObject placed = new JSONObject(waitForRequest("donet1/Order/DmfQuteCarV2").body);
        assertEquals("张三", placed.getString("userName"));
        assertEquals("B1", placed.getString("quoteNum"));
        assertEquals(2, placed.getInt("useDuration"));
        assertEquals("2", placed.getString("luggage"));
        assertEquals(200.0, placed.getDouble("addPrice"), 0.001);
        // The order number in the reply is what opens the order detail.
        assertEquals("B1001", waitForStart(NewOrderDetail.class).getStringExtra("orderNo"));
    }

    /** Opens a day, chooses the option on the row, confirms, and sees the day's title. */
    private void planDay(EditRouteActivity route, ListView days, int day, int option, String title) throws Exception {
        tapRow(days, day);
        EditRouteDetailActivity detail = opened(route, EditRouteDetailActivity.class);
        waitFor(() -> ((ListView) detail.findViewById(R.id.list)).getAdapter() != null);
        // Each day's detail asks for car lines of the starting city, read here from the body of
        // the last GetCarLine request.
        assertEquals("东京", new JSONObject(server.last("donet1/Area/GetCarLine").body).getString("cityname"));
        tapRow((ListView) detail.findViewById(R.id.list), option);
        click(detail, R.id.confirm);
        back(route, detail);
        assertEquals(title, title(days, day));
    }

    private static String title(ListView days, int day) {
        View row = days.getAdapter().getView(day, null, days);
        // The row view is built fresh for that position; idling the main looper lets posted
        // updates run before the title is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) row.findViewById(R.id.title)).getText().toString();
    }

    /** A two-day charter in Tokyo as the day plan hands it on. */
    static BaoCarRequest twoDays() {
        BaoCarRequest request = new BaoCarRequest();
        request.cityId = "11";
        request.cityName = "东京";
        request.userId = "42";
        request.people = 1;
        request.useDuration = 2;
        request.useDate = "2030-05-01 09:00:00";
        request.scheduleList = new ArrayList<>();
        // Day i gets days i, lineType 1 and useType i, so the list holds useType 1 then 2, the
        // same as the planned charter sends.
        for (int i = 1; i <= 2; i++) {
            Schedule day = new Schedule();
            day.date = "5月" + i + "日 周三 东京";
            day.days = i;
            day.lineType = 1;
            day.useType = i;
            request.scheduleList.add(day);
        }
        return request;
    }
}
