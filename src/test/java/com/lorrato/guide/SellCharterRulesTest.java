/*
 * Checks what the charter route screen does before a quote. Each test saves a day list as JSON
 * under the charter preference key, starts the route screen for Tokyo with a day count, and
 * presses next. If fewer days are saved than asked for, the unplanned day is named in a toast. A
 * lone day of type 8 is turned away to the transfers. Three planned days reach the order screen as
 * a BaoCarRequest whose schedule lines follow the day types. The day and plan helpers build the
 * JSON and the intent that these tests share.
 */
package com.lorrato.guide;

import static com.lorrato.guide.SellFlows.opened;
import static com.lorrato.guide.SellFlows.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.google.gson.Gson;
import com.lorrato.guide.model.BaoCarRequest;
import com.lorrato.guide.model.CityList;
import com.lorrato.guide.model.Schedule;
import com.lorrato.guide.module.activity.newAcitivity.EditRouteActivity;
import com.lorrato.guide.module.activity.newAcitivity.EditRouteDetailActivity;
import com.lorrato.guide.module.activity.newAcitivity.TransferOrderBaoCarActivity;
import com.lorrato.guide.util.pref.PrefKeys;
import com.lorrato.guide.util.pref.PreferenceManagers;

import org.junit.Test;

import java.util.Date;

/** The day types of a charter route and the checks before it is quoted. */
public class SellCharterRulesTest extends AppTest {

    /**
     * City JSON in the shape Gson reads into CityList; plan reuses TOKYO as the starting-city
     * extra.
     */
    private static final String TOKYO = "{\"cityname\":\"东京\",\"recordid\":\"11\",\"countryname\":\"日本\"}";
    private static final String KYOTO = "{\"cityname\":\"京都\",\"recordid\":\"12\",\"countryname\":\"日本\"}";
    /**
     * Car line distances shared by every saved day. The schedule test expects nearbylength 200 on
     * the type-2 line and acrosscity_length 300 on the type-3 line.
     */
    private static final String LINE = "{\"incity_length\":100,\"incity_time\":8,\"nearbylength\":200,\"acrosscity_length\":300}";

    @Test
    public void aDayLeftUnplannedIsNamedBeforeTheQuote() {
        // Two days are asked for but only one is saved, so the second day has no plan and next
        // must refuse with a toast naming day 2.
        EditRouteActivity route = plan(2, "[" + day(1, TOKYO) + "]");
        click(route, R.id.next);
        assertEquals("请填写第2天行程", lastToast());

        // Opening the day and confirming without a choice leaves it unplanned.
        tapRow((ListView) route.findViewById(R.id.list_route), 1);
        EditRouteDetailActivity detail = opened(route, EditRouteDetailActivity.class);
        waitFor(() -> ((ListView) detail.findViewById(R.id.list)).getAdapter() != null);
        click(detail, R.id.confirm);
        assertTrue(detail.isFinishing());
        // Confirming with no option chosen ends with RESULT_CANCELED. No result is passed back to
        // the route screen here, so next still names day 2.
        assertEquals(EditRouteDetailActivity.RESULT_CANCELED, shadowOf(detail).getResultCode());
        click(route, R.id.next);
        assertEquals("请填写第2天行程", lastToast());
    }

    @Test
    public void aTripOfOnlyAPickUpIsSentToTheTransfers() {
        // A one-day trip whose only day is type 8 (the pick-up of the test name) is not quoted as
        // a charter; the toast points to the airport transfer entry instead.
        EditRouteActivity route = plan(1, "[" + day(8, TOKYO) + "]");
        click(route, R.id.next);
        assertEquals("如果您仅需要接机/送机，请到首页选择境外接送机", lastToast());
    }

    @Test
    public void eachDayTypeBecomesItsLineOfTheSchedule() {
        // Types 2, 3 and 4 over three days, the first in Tokyo and the next two in Kyoto, so
        // useDuration is 3 and each day yields one schedule line in the same order.
        EditRouteActivity route = plan(3, "[" + day(2, TOKYO) + "," + day(3, KYOTO) + "," + day(4, KYOTO) + "]");
        click(route, R.id.next);
        BaoCarRequest request = (BaoCarRequest) waitForStart(TransferOrderBaoCarActivity.class).getSerializableExtra("request");
        assertEquals(3, request.useDuration);
        Schedule around = request.scheduleList.get(0);
        assertEquals(1, around.lineType);
        assertEquals(2, around.useType);
        // The type-2 day takes its distance from LINE's nearbylength, 200.
        assertEquals(200, around.nearByLenght);
        Schedule otherCity = request.scheduleList.get(1);
        assertEquals(1, otherCity.lineType);
        assertEquals(3, otherCity.useType);
        // The type-3 day departs Tokyo and arrives in Kyoto, its own city, with LINE's
        // acrosscity_length of 300 in the same field.
        assertEquals("东京", otherCity.departCityName);
        assertEquals("京都", otherCity.arriveCityName);
        assertEquals(300, otherCity.nearByLenght);
        Schedule halfDay = request.scheduleList.get(2);
        // Type 4 maps to lineType 5 rather than 1 and departs from its own city.
        assertEquals(5, halfDay.lineType);
        assertEquals("京都", halfDay.departCityName);
    }

    /**
     * One saved day as JSON: its type, its city object inlined as it stands, and the shared car
     * line.
     */
    private static String day(int type, String city) {
        return "{\"type\":" + type + ",\"city\":" + city + ",\"carLine\":" + LINE + "}";
    }

    /** The day plan of a charter from Tokyo, the days kept from an earlier visit. */
    private EditRouteActivity plan(int days, String kept) {
        // The saved days are written before the screen starts, so they are already in place when
        // it is created.
        logIn();
        PreferenceManagers.getInst().setKey(PrefKeys.USER_BAOCHE_INFO, kept);
        // days travels as a String, not an int; the date is now, and people 1 and seat 0 are the
        // same for every test here.
        Intent intent = new Intent(app(), EditRouteActivity.class)
                .putExtra("city", new Gson().fromJson(TOKYO, CityList.class))
                .putExtra("days", String.valueOf(days))
                .putExtra("date", new Date())
                .putExtra("people", 1)
                .putExtra("seat", 0);
        return start(EditRouteActivity.class, intent);
    }
}
