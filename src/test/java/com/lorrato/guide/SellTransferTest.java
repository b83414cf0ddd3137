/*
 * Drives the airport-transfer selling screens through the app's real activities, with `server`
 * answering their requests. Each test starts an activity, clicks views by id, waits for the
 * request a screen sends and checks its JSON body, then checks what the screen shows or which
 * activity it starts next. Every `opened(parent, Child)` is later paired with a `back(parent,
 * child)` before the parent is checked, so nested screens unwind in reverse order of opening. The
 * `MTTransferJJModel` passed under the "jjParmart" extra carries the trip from the pick-up or
 * drop-off form to the order screens, and the later tests build one directly to start an order
 * screen.
 */
package com.lorrato.guide;

import static com.lorrato.guide.SellFlows.assertShows;
import static com.lorrato.guide.SellFlows.back;
import static com.lorrato.guide.SellFlows.confirmDatePopup;
import static com.lorrato.guide.SellFlows.dragUp;
import static com.lorrato.guide.SellFlows.enterPrice;
import static com.lorrato.guide.SellFlows.opened;
import static com.lorrato.guide.SellFlows.pickUp;
import static com.lorrato.guide.SellFlows.search;
import static com.lorrato.guide.SellFlows.tapRow;
import static com.lorrato.guide.SellFlows.tapText;
import static com.lorrato.guide.SellFlows.wheels;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrato.guide.model.MTTransferJJModel;
import com.lorrato.guide.module.activity.ActivityLogin;
import com.lorrato.guide.module.activity.newAcitivity.ActivityJieSong;
import com.lorrato.guide.module.activity.newAcitivity.ChooseCityActivity;
import com.lorrato.guide.module.activity.newAcitivity.NewOrderDetail;
import com.lorrato.guide.module.activity.newAcitivity.SongjiChooseAirportActivity;
import com.lorrato.guide.module.activity.newAcitivity.SongjiTransferOrder;
import com.lorrato.guide.module.activity.newAcitivity.TransferAddress;
import com.lorrato.guide.module.activity.newAcitivity.TransferFlyNumberActivity;
import com.lorrato.guide.module.activity.newAcitivity.TransferFlyNumberList;
import com.lorrato.guide.module.activity.newAcitivity.TransferOrder;

import org.json.JSONObject;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Airport transfers, from the flight or airport to the placed order. */
public class SellTransferTest extends AppTest {

    @Test
    public void pickUpByFlightToAnAddress() throws Exception {
        // Logging in first makes the final action open `TransferOrder`; the drop-off test shows
        // that a logged-out user is sent to the login screen instead.
        logIn();
        ActivityJieSong jiesong = start(ActivityJieSong.class);
        // The screen requests this on start, so waiting here keeps the clicks below from racing
        // its first load.
        waitForRequest("donet1/AppHome/FlightAd");

        click(jiesong, R.id.layout_airplane_no);
        TransferFlyNumberActivity flight = opened(jiesong, TransferFlyNumberActivity.class);
        type(flight, R.id.et_flight_number, "CA925");
        click(flight, R.id.startdate);
        dragUp(wheels(flight).get(0), 1000); // next year
        tapText(flight, "确定");
        // The expected date is today moved one year ahead, so the check holds on any day the test
        // runs; month and day stay today's, because only the first wheel was dragged.
        Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.YEAR, 1);
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(nextYear.getTime());
        assertShows(flight, R.id.startdatetextview, date);

        click(flight, R.id.quaryTextView);
        TransferFlyNumberList flights = opened(flight, TransferFlyNumberList.class);
        // The list screen's query carries the typed number as "fnum" and the picked date as
        // "date", in the same yyyy-MM-dd form the screen displays.
        JSONObject asked = new JSONObject(waitForRequest("donetlog/Vari/FlightNo").body);
        assertEquals("CA925", asked.getString("fnum"));
        assertEquals(date, asked.getString("date"));
        tapRow((ListView) flights.findViewById(R.id.listView), 0);
        // The list closes first and then the flight screen, in reverse order of opening, so the
        // chosen flight reaches the form.
        back(flight, flights);
        back(jiesong, flight);
        assertShows(jiesong, R.id.ed_airplane_no, "CA925");
        // This time is not the date picked above, so it arrives with the chosen flight row rather
        // than from the picker.
        assertShows(jiesong, R.id.use_time, "2030-05-01 13:00:00");

        click(jiesong, R.id.layout_end_address);
        TransferAddress address = opened(jiesong, TransferAddress.class);
        search(address, R.id.searchTextview, "新宿");
        // The address search request carries a city name along with the search text; the test
        // checks that city in the body.
        JSONObject place = new JSONObject(waitForRequest("donet1/QuteTraffic/Address").body);
        assertEquals("东京", place.getString("cityName"));
        tapRow((ListView) address.findViewById(R.id.listView), 0);
        back(jiesong, address);
        // The form shows the place name, while the model keeps the street address in `songAddress`
        // (checked below).
        assertShows(jiesong, R.id.end_address, "新宿酒店");

        click(jiesong, R.id.action);
        // The order screen's extra is the form's whole trip; `flyType` "1" marks a pick-up here
        // and "2" a drop-off in the next test.
        MTTransferJJModel trip = (MTTransferJJModel) waitForStart(TransferOrder.class).getSerializableExtra("jjParmart");
        assertEquals("1", trip.flyType);
        assertEquals("CA925", trip.flyNumber);
        // No airport was entered on the form, so this code comes with the chosen flight.
        assertEquals("NRT", trip.airport);
        assertEquals("东京新宿1-1", trip.songAddress);
    }

    @Test
    public void dropOffAtAnAirportFromAnAddressAtATime() throws Exception {
        // No login yet: the whole form can be filled while logged out, and only the final action
        // asks for an account.
        ActivityJieSong jiesong = start(ActivityJieSong.class);
        // The right tab switches the form to drop-off, which asks for an airport and a start
        // address instead of a flight.
        click(jiesong, R.id.layout_tab_right);

        click(jiesong, R.id.songji_layout);
        SongjiChooseAirportActivity airports = opened(jiesong, SongjiChooseAirportActivity.class);
        // Waiting for the airport list means the grid has items before row 0 is tapped.
        waitForRequest("donet1/QuteTraffic/Airport");
        tapRow((AdapterView<?>) airports.findViewById(R.id.grid), 0);
        back(jiesong, airports);
        assertShows(jiesong, R.id.ed_airplane_name, "羽田机场");

        click(jiesong, R.id.start_address_layout);
        TransferAddress address = opened(jiesong, TransferAddress.class);
        search(address, R.id.searchTextview, "新宿");
        waitForRequest("donet1/QuteTraffic/Address");
        tapRow((ListView) address.findViewById(R.id.listView), 0);
        back(jiesong, address);
        assertShows(jiesong, R.id.start_address, "新宿酒店");

        click(jiesong, R.id.action);
        // Without a use time, the action only shows this toast and starts no screen.
        assertEquals("请选择用车时间当地", lastToast());

        click(jiesong, R.id.use_car_time_layout);
        // The popup is confirmed with its initial value, so the test can only expect today's date;
        // the trailing space in the pattern makes sure the whole date part matches and the time
        // follows it.
        confirmDatePopup();
        String time = text(jiesong, R.id.start_time);
        assertTrue(time, time.startsWith(new SimpleDateFormat("yyyy-MM-dd ", Locale.CHINA).format(new Date())));

        click(jiesong, R.id.action);
        // Still logged out, so the action opens the login screen instead of the order.
        waitForStart(ActivityLogin.class);

        // After login the form keeps its airport, address and time, and the same action now
        // reaches `TransferOrder`.
        logIn();
        click(jiesong, R.id.action);
        MTTransferJJModel trip = (MTTransferJJModel) waitForStart(TransferOrder.class).getSerializableExtra("jjParmart");
        assertEquals("2", trip.flyType);
        assertEquals("HND", trip.airport);
        // The model takes the exact text the screen shows, time part included.
        assertEquals(time, trip.carDate);
        assertEquals("新宿酒店", trip.placeDescription);
    }

    @Test
    public void quoteShowsTheEarningAndPlacesTheOrder() throws Exception {
        logIn();
        // The trip comes ready-made from `SellFlows.pickUp()`, so this test begins at the quote
        // without walking through the form.
        TransferOrder order = start(TransferOrder.class, new Intent(app(), TransferOrder.class).putExtra("jjParmart", pickUp()));
        // The quote is requested on start; "ptype" "1" matches the pick-up `flyType`, and the
        // airport comes from the trip.
        JSONObject quote = new JSONObject(waitForRequest("donet1/QuteTraffic/GetList").body);
        assertEquals("1", quote.getString("ptype"));
        assertEquals("NRT", quote.getString("airport"));
        assertShows(order, R.id.nametype, "经济5座 中文");
        assertShows(order, R.id.origin_price, "300");
        // The landing line is the trip's use time rewritten as month, day, hour and minute.
        assertShows(order, R.id.flyDateTextView, "预计当地时间05月01日13时00分降落");

        type(order, R.id.name, "张三");
        type(order, R.id.phone, "13800000000");
        type(order, R.id.email, "zs@mail.cn");
        enterPrice(order, "350");
        JSONObject earning = new JSONObject(waitForRequest("donet1/Order/OrderDmfOperEarning").body);
        assertEquals("Q1", earning.getString("quoteNum"));
        // `addPrice` is the entered price minus the quoted 300: 350 - 300 = 50. It is read as a
        // double, hence the 0.001 tolerance.
        assertEquals(50.0, earning.getDouble("addPrice"), 0.001);
        assertShows(order, R.id.get_price, "45");
        assertShows(order, R.id.price, "350");

        click(order, R.id.confirm);
        // Placing sends the contact typed above together with the trip's flight number and use
        // time.
        JSONObject placed = new JSONObject(waitForRequest("donet1/Order/DmfQuteTrafficV2").body);
        assertEquals("张三", placed.getString("userName"));
        assertEquals("CA925", placed.getString("flightNo"));
        assertEquals("2030-05-01 13:00:00", placed.getString("useDate"));
        Intent shown = waitForStart(NewOrderDetail.class);
        // The order number comes from the placing answer and is handed to the detail screen as
        // "orderNo".
        assertEquals("T1001", shown.getStringExtra("orderNo"));

        // The detail screen is started with the very intent captured above, so it sees the same
        // extras the app passed.
        NewOrderDetail detail = start(NewOrderDetail.class, shown);
        assertEquals("T1001", new JSONObject(waitForRequest("donet1/Order/DmfOrderPreview").body).getString("orderNo"));
        assertShows(detail, R.id.tv_trip_title, "东京接机");
        // The detail shows the entered price, not the quoted 300, with a yuan sign in front.
        assertShows(detail, R.id.price, "￥350");
        assertShows(detail, R.id.name, "张三");
        assertShows(detail, R.id.order_no, "T1001");
    }

    @Test
    public void flightSearchByCitiesOffersNoFlightOfToday() throws Exception {
        logIn();
        TransferFlyNumberActivity flight = start(TransferFlyNumberActivity.class);
        // The city button switches the search from a flight number to departure and arrival
        // cities.
        click(flight, R.id.cityBtn);
        click(flight, R.id.startView);
        ChooseCityActivity from = opened(flight, ChooseCityActivity.class);
        // The departure list asks for cities with "isChina" 1.
        assertEquals(1, new JSONObject(waitForRequest("donet1/Area/GetFlightCity").body).getInt("isChina"));
        tapRow((AdapterView<?>) from.findViewById(R.id.grid), 0);
        back(flight, from);
        assertShows(flight, R.id.startView, "北京");

        click(flight, R.id.endView);
        ChooseCityActivity to = opened(flight, ChooseCityActivity.class);
        // The same city activity serves as the arrival picker, told apart only by its title.
        assertShows(to, R.id.tv_title, "到达城市");
        // No request wait is used for the arrival list, so the test polls until the grid has rows;
        // tapping before then would find no row 0.
        waitFor(() -> to.findViewById(R.id.grid) != null && ((AdapterView<?>) to.findViewById(R.id.grid)).getCount() > 0);
        tapRow((AdapterView<?>) to.findViewById(R.id.grid), 0);
        back(flight, to);
        assertShows(flight, R.id.endView, "东京");

        click(flight, R.id.cityFlyDate);
        // The date popup is confirmed untouched, so the search is for today.
        tapText(flight, "确定");
        click(flight, R.id.quaryTextView);
        TransferFlyNumberList flights = opened(flight, TransferFlyNumberList.class);
        JSONObject asked = new JSONObject(waitForRequest("donetlog/Vari/FlightNo").body);
        // The query sends city codes, not the city names the screen displays.
        assertEquals("BJS", asked.getString("depcity"));
        assertEquals("TYO", asked.getString("arrcity"));

        // Today's flights are shown greyed and cannot be chosen.
        ListView list = (ListView) flights.findViewById(R.id.listView);
        // Inflating row 0 straight from the adapter, with no view to reuse, gives its text colour
        // without a layout pass.
        TextView number = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.flyNumberTextView);
        assertEquals(flights.getResources().getColor(R.color.text_color_gray), number.getCurrentTextColor());
        tapRow(list, 0);
        // The list screen is not finishing, which shows the tap picked nothing.
        assertFalse(flights.isFinishing());
    }

    @Test
    public void olderDropOffScreenQuotesAgainBeforeItOrders() throws Exception {
        logIn();
        // The older drop-off order screen is fed a hand-built trip; `carDate` has no seconds and
        // reaches "useDate" unchanged.
        MTTransferJJModel trip = new MTTransferJJModel();
        trip.flyType = "2";
        trip.airport = "HND";
        trip.cityName = "东京";
        trip.flightCompany = "羽田机场";
        trip.carDate = "2030-05-03 08:00";
        trip.placeDescription = "新宿酒店";
        trip.songAddress = "东京新宿1-1";
        SongjiTransferOrder order = start(SongjiTransferOrder.class,
                new Intent(app(), SongjiTransferOrder.class).putExtra("jjParmart", trip));
        // One quote on start, with "ptype" "2" for drop-off.
        assertEquals("2", new JSONObject(waitForRequest("donet1/QuteTraffic/GetList").body).getString("ptype"));
        // The title joins the city name and the airport name with a dash.
        assertShows(order, R.id.hotelNameTextView, "东京-羽田机场");
        assertShows(order, R.id.nametype, "经济5座 中文");

        click(order, R.id.confirm);
        // Confirm asks for a fresh quote before it checks the form, so a second quote request is
        // sent even though the name is missing; `settle()` then lets the toast appear.
        waitFor(() -> count("donet1/QuteTraffic/GetList") == 2);
        settle();
        assertEquals("请输入姓名", lastToast());

        type(order, R.id.name, "张三");
        type(order, R.id.phone, "13800000000");
        // The second confirm quotes once more and only then places the order, with quote number
        // "Q1".
        click(order, R.id.confirm);
        JSONObject placed = new JSONObject(waitForRequest("donet1/Order/DmfQuteTrafficV2").body);
        assertEquals("traffic", placed.getString("theme"));
        assertEquals("Q1", placed.getString("quoteNum"));
        assertEquals("张三", placed.getString("userName"));
        assertEquals("2030-05-03 08:00", placed.getString("useDate"));
        // Three quotes in all: one on start and one for each confirm.
        assertEquals(3, count("donet1/QuteTraffic/GetList"));
    }
}
