/*
 * Covers the guide's schedule screens: the month list of days with its month strip and year arrow,
 * one day's orders, and the rest-day calendar that saves only the days changed. Each screen loads
 * through `api/order/stock` or `api/order/alllist`, and the tests read the month, date and change
 * lists back from `server`. The rest-day test keys its answer and grid positions to next month, so
 * it holds whenever it runs.
 */
package com.lorrato.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrato.guide.model.Account;
import com.lorrato.guide.module.activity.ActivityDayStock;
import com.lorrato.guide.module.activity.ActivityStocks;
import com.lorrato.guide.module.activity.RestDayActivity;
import com.lorrato.guide.module.activity.orderdetail.ActivityMyPickUpOrder;
import com.lorrato.guide.user.UserStore;
import com.lorrato.guide.widget.HorizontalListView;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import stubserver.BackendStub;

/** The schedule month view, one day's orders, rest days. */
public class ServiceScheduleTest extends AppTest {

    /**
     * The self-run flag is saved on the account before a screen starts, so the screen sees it on
     * its first load.
     */
    static void logInSelfRun(String selfRun) {
        Account account = logIn();
        account.is_selfrun = selfRun;
        UserStore.saveUserInfo(account);
    }

    /**
     * `HorizontalListView` is driven here by a raw down-and-up touch at one point, 20 ms apart,
     * instead of `performItemClick`.
     */
    static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /**
     * Rows are laid out first, because `getChildAt` returns nothing until then.
     */
    static String dayRow(ListView list, int row, int id) {
        shadowOf(list).populateItems();
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void monthViewOpensDaysAndChangesMonth() throws Exception {
        logInSelfRun("0");
        ActivityStocks stocks = start(ActivityStocks.class);
        waitForRequest("api/order/stock");
        // The first load sends no month.
        assertNull(server.last("api/order/stock").form.get("month"));
        assertEquals("七月旺季", text(stocks, R.id.tv_tips));
        ListView days = stocks.findViewById(R.id.list_data);
        assertEquals("接送机接单量：2", dayRow(days, 0, R.id.tv_traffic_num));
        // The "over" mark shows on the first day row.
        assertEquals(View.VISIBLE, days.getChildAt(0).findViewById(R.id.tv_is_over).getVisibility());
        assertEquals("本日休息", dayRow(days, 1, R.id.tv_traffic_num));

        // a working day opens that day's orders; a rest day opens nothing
        days.performItemClick(days.getChildAt(1), 1, 1);
        // A rest day starts nothing.
        assertNull(nextStarted());
        days.performItemClick(days.getChildAt(0), 0, 0);
        Intent day = waitForStart(ActivityDayStock.class);
        assertEquals("2024", day.getStringExtra("year"));
        // The day's extras are strings, and the month is not zero-padded.
        assertEquals("7", day.getStringExtra("month"));
        assertEquals("5", day.getStringExtra("day"));

        // tapping August in the month strip loads it
        HorizontalListView months = stocks.findViewById(R.id.list);
        assertEquals("7月", ((TextView) months.getChildAt(0).findViewById(R.id.item_month)).getText().toString());
        View august = months.getChildAt(1);
        // The tap lands at August's centre: its left edge plus half its width, half way down the
        // strip.
        tap(months, august.getLeft() + august.getWidth() / 2f, august.getHeight() / 2f);
        assertEquals("2024-08", waitForRequest("api/order/stock").form.get("month"));
        // The chosen month's label turns white.
        assertEquals(stocks.getResources().getColor(R.color.white),
                ((TextView) months.getChildAt(1).findViewById(R.id.item_month)).getCurrentTextColor());

        // next year starts at January
        click(stocks, R.id.img_right_arrow);
        // The right arrow moves to January of the next year.
        waitFor(() -> "2025-01".equals(server.last("api/order/stock").form.get("month")));
        settle();

        // the rest-day setting
        assertEquals("设置休息日", text(stocks, R.id.ab_customer));
        click(stocks, R.id.ab_customer);
        waitForStart(RestDayActivity.class);
    }

    @Test
    public void emptyMonthOffersTakingOrders() throws Exception {
        logInSelfRun("1");
        // An empty day list for this one test.
        server.answer("api/order/stock", "{\"err_code\":\"0\",\"err_msg\":\"\",\"data\":{\"year\":\"2024\",\"month\":\"07\",\"list\":[]}}");
        ActivityStocks stocks = start(ActivityStocks.class);
        waitForRequest("api/order/stock");
        // self-run guides set no rest days
        assertEquals(View.INVISIBLE, stocks.findViewById(R.id.ab_customer).getVisibility());
        assertEquals(View.VISIBLE, stocks.findViewById(R.id.layout_empty).getVisibility());
        click(stocks, R.id.tv_get_order);
        // "Take orders" closes the schedule with result code 16, which the service tab turns into
        // a switch to the take-order tab.
        assertEquals(16, shadowOf(stocks).getResultCode());
        assertTrue(stocks.isFinishing());
    }

    @Test
    public void oneDaysOrders() throws Exception {
        logIn();
        Intent intent = new Intent(app(), ActivityDayStock.class).putExtra("year", "2024").putExtra("month", "7")
                .putExtra("day", "5");
        ActivityDayStock day = start(ActivityDayStock.class, intent);
        // The date is rebuilt zero-padded from the string extras "7" and "5".
        assertEquals("2024-07-05", waitForRequest("api/order/alllist").form.get("date"));
        assertEquals("2024年7月5日订单", text(day, R.id.ab_title));
        ListView list = day.findViewById(R.id.list);
        assertEquals("送 机", dayRow(list, 0, R.id.item_type_tv));
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent opened = waitForStart(ActivityMyPickUpOrder.class);
        assertEquals("41", opened.getStringExtra("id"));
        // Orders opened from a single day use jump type -1, while fleet orders use 0.
        assertEquals(-1, opened.getIntExtra("jumpType", 0));
    }

    @Test
    public void restDaysSetAndSaved() throws Exception {
        logIn();
        Calendar next = Calendar.getInstance();
        next.add(Calendar.MONTH, 1);
        next.set(Calendar.DAY_OF_MONTH, 1);
        // The answer, and later the request check, use next month as yyyy-MM, so they match the
        // month the arrow moves to.
        String month = new SimpleDateFormat("yyyy-MM").format(next.getTime());
        // the 10th is a working day set by the server, the 12th already a rest day
        server.answer("api/order/stock", "{\"err_code\":\"0\",\"err_msg\":\"\",\"data\":{\"list\":["
                + "{\"date\":\"" + month + "-10\",\"is_restDay\":\"0\"},{\"date\":\"" + month + "-12\",\"is_restDay\":\"1\"}]}}");
        RestDayActivity rest = start(RestDayActivity.class);
        waitForRequest("api/order/stock");

        GridView grid = rest.findViewById(R.id.recyclerViewItem);
        Calendar today = Calendar.getInstance();
        // Only when today is past the 1st: the grid starts its weeks on Sunday, so the 1st sits at
        // index DAY_OF_WEEK - 1 (a Sunday 1st at 0), and a past day gets no click listener.
        if (today.get(Calendar.DAY_OF_MONTH) > 1) {
            // a past day can't be chosen
            Calendar first = (Calendar) today.clone();
            first.set(Calendar.DAY_OF_MONTH, 1);
            assertFalse(grid.getChildAt(first.get(Calendar.DAY_OF_WEEK) - 1).hasOnClickListeners());
        }
        // nothing changed: saving sends nothing
        click(rest, R.id.ab_customer);
        // With nothing toggled, saving sends no request at all.
        assertNull(server.last("api/restdate/save"));

        click(rest, R.id.img_right_arrow);
        waitFor(() -> month.equals(server.last("api/order/stock").form.get("month")));
        settle();
        // Day N of the month sits at offset + N - 1: if the 1st is a Wednesday (DAY_OF_WEEK 4),
        // the offset is 3 and the 10th is at index 12.
        int offset = next.get(Calendar.DAY_OF_WEEK) - 1;
        View workDay = grid.getChildAt(offset + 9);
        assertEquals("工作日", ((TextView) workDay.findViewById(R.id.tv_small)).getText().toString());
        // A working day set by the server cannot be toggled.
        assertFalse(workDay.hasOnClickListeners());
        View restDay = grid.getChildAt(offset + 11);
        assertEquals("休息", ((TextView) restDay.findViewById(R.id.tv_small)).getText().toString());
        // Tapping an existing rest day clears its label and marks it for deletion.
        restDay.performClick();
        assertEquals("", ((TextView) restDay.findViewById(R.id.tv_small)).getText().toString());
        View free = grid.getChildAt(offset + 14);
        // Tapping a free day marks it as rest and adds it.
        free.performClick();
        assertEquals("休息", ((TextView) free.findViewById(R.id.tv_small)).getText().toString());

        click(rest, R.id.ab_customer);
        BackendStub.Request saved = waitForRequest("api/restdate/save");
        // Only the changes are sent: the new 15th in "add_dates" and the removed 12th in
        // "del_dates".
        assertEquals(month + "-15", saved.form.get("add_dates"));
        assertEquals(month + "-12", saved.form.get("del_dates"));
        assertEquals("保存成功!", lastToast());
        assertTrue(rest.isFinishing());
    }
}
