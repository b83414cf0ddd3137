/*
 * Runs the single-car sale. The pickup and drop-off are each chosen through the city grid and then
 * the address search. A time is confirmed, and the quote and the placed order on the order screen
 * are checked. The second test checks what happens before quoting: first with no pickup, then with
 * both places restored from preferences as the same place. pickPlace walks through the nested city
 * and address screens and passes each result back, innermost first.
 */
package com.lorrato.guide;

import static com.lorrato.guide.SellFlows.assertShows;
import static com.lorrato.guide.SellFlows.back;
import static com.lorrato.guide.SellFlows.confirmDatePopup;
import static com.lorrato.guide.SellFlows.enterPrice;
import static com.lorrato.guide.SellFlows.opened;
import static com.lorrato.guide.SellFlows.search;
import static com.lorrato.guide.SellFlows.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorrato.guide.model.CityList;
import com.lorrato.guide.module.activity.newAcitivity.ActivitySingleCar;
import com.lorrato.guide.module.activity.newAcitivity.BaoCarChooseCityActivity;
import com.lorrato.guide.module.activity.newAcitivity.NewOrderDetail;
import com.lorrato.guide.module.activity.newAcitivity.TransferAddress;
import com.lorrato.guide.module.activity.newAcitivity.TransferSigleBaoOrder;
import com.lorrato.guide.util.pref.PreferenceManagers;

import org.json.JSONObject;
import org.junit.Test;

/** A single car from one address to another at a time, quoted and ordered. */
public class SellSingleCarTest extends AppTest {

    @Test
    public void singleCarFromAddressToAddress() throws Exception {
        logIn();
        ActivitySingleCar car = start(ActivitySingleCar.class);
        // The pickup shows the hotel that the address search returned.
        pickPlace(car, R.id.layout_get_on, "选择出发地");
        assertShows(car, R.id.get_on_address, "新宿酒店");

        // Answering the address search with a different place makes the drop-off differ from the
        // pickup, since equal places are refused.
        server.answer("donet1/QuteTraffic/Address", "{\"body\":{\"models\":{\"result\":[{\"placeDescription\":\"浅草寺\","
                + "\"placeAddress\":\"东京台东区2-3\",\"placeLat\":\"35.71\",\"placeLng\":\"139.79\"}]}}}");
        pickPlace(car, R.id.layout_get_off, "选择目的地");
        assertShows(car, R.id.get_off_address, "浅草寺");

        click(car, R.id.action);
        // Without a time the action is refused; the date popup's default is then confirmed as it
        // is.
        assertEquals("请选择上车时间", lastToast());
        click(car, R.id.layout_date);
        confirmDatePopup();
        click(car, R.id.action);
        Intent next = waitForStart(TransferSigleBaoOrder.class);
        assertEquals("东京", ((CityList) next.getSerializableExtra("city")).getCityname());

        TransferSigleBaoOrder order = start(TransferSigleBaoOrder.class, next);
        // The quote uses Tokyo's id 11, its English name and the drop-off's description.
        JSONObject quote = new JSONObject(waitForRequest("donet1/QuteSingleCar/GetList").body);
        assertEquals("11", quote.getString("cityId"));
        assertEquals("Tokyo", quote.getString("cityEn"));
        assertEquals("浅草寺", quote.getString("auseDescription"));
        assertShows(order, R.id.origin_price, "300");

        type(order, R.id.name, "张三");
        type(order, R.id.phone, "13800000000");
        type(order, R.id.email, "zs@mail.cn");
        enterPrice(order, "320");
        waitForRequest("donet1/Order/OrderDmfOperEarning");
        // 320 against the quoted 300 becomes addPrice 20 in the order; get_price shows 45 once the
        // earning request has been made.
        assertShows(order, R.id.get_price, "45");
        click(order, R.id.confirm);
        JSONObject placed = new JSONObject(waitForRequest("donet1/Order/DmfQuteSingleCar").body);
        // The order carries the addresses of both places, not their descriptions.
        assertEquals("东京新宿1-1", placed.getString("address"));
        assertEquals("东京台东区2-3", placed.getString("destination"));
        assertEquals(20.0, placed.getDouble("addPrice"), 0.001);
        assertEquals("S1001", waitForStart(NewOrderDetail.class).getStringExtra("orderNo"));
    }

    @Test
    public void theSamePlaceTwiceIsRefused() {
        logIn();
        ActivitySingleCar car = start(ActivitySingleCar.class);
        click(car, R.id.action);
        assertEquals("请选择上车地址", lastToast());
        car.finish();

        // The screen shows the places chosen last time.
        String place = "{\"placeDescription\":\"新宿酒店\",\"placeAddress\":\"东京新宿1-1\"}";
        // Both keys hold the same place JSON, so the restored pickup and drop-off are equal.
        PreferenceManagers.getInst().setKey("mSingleGetOnAddress", place);
        PreferenceManagers.getInst().setKey("mSingleGetOffAddress", place);
        car = start(ActivitySingleCar.class);
        assertShows(car, R.id.get_off_address, "新宿酒店");
        click(car, R.id.layout_date);
        confirmDatePopup();
        click(car, R.id.action);
        assertEquals("您预定的上下车地址一致，建议您步行到达", lastToast());
        // Every started intent is drained, proving none of them was the order screen.
        for (Intent started; (started = nextStarted()) != null; ) {
            assertNotEquals(TransferSigleBaoOrder.class.getName(), started.getComponent().getClassName());
        }
    }

    /** Chooses a city, then an address in it, as the row of the screen offers. */
    private void pickPlace(ActivitySingleCar car, int row, String title) {
        click(car, row);
        BaoCarChooseCityActivity cities = opened(car, BaoCarChooseCityActivity.class);
        waitForRequest("donet1/Area/GetCarCity");
        tapRow((AdapterView<?>) cities.findViewById(R.id.grid), 0);
        // Tapping a city opens the address screen from the city screen, not from the single-car
        // screen.
        TransferAddress address = opened(cities, TransferAddress.class);
        assertShows(address, R.id.tv_title, title);
        search(address, R.id.searchTextview, "寺");
        waitForRequest("donet1/QuteTraffic/Address");
        tapRow((ListView) address.findViewById(R.id.listView), 0);
        // Results go back innermost first, address to cities and then cities to the car screen, so
        // each reaches the screen that opened it.
        back(cities, address);
        back(car, cities);
    }
}
