/*
 * Tests the money records screen, whose three pages are fragments of one activity, and the detail
 * screen each record opens. openRecords picks the first page through the index extra, listOf finds
 * a page's list by fragment class, and firstRow waits for the page's data before building its
 * first record row. tapFirstRow clicks that row and returns the intent it started. Each test then
 * starts the detail screen with that intent and checks the fields it shows.
 */
package com.lorrato.guide;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorrato.guide.module.activity.FrozenDetailActivity;
import com.lorrato.guide.module.activity.NoWithDrawActivity;
import com.lorrato.guide.module.activity.WithDrawActivity;
import com.lorrato.guide.module.activity.WithDrawDetailActivity;
import com.lorrato.guide.module.fragment.NoWithDrawFragment;
import com.lorrato.guide.module.fragment.WithDrawFragment;
import com.lorrato.guide.module.fragment.main.FrozenFragment;

import org.junit.Before;
import org.junit.Test;

/** The three pages of money records and each record's detail. */
public class MoneyRecordsTest extends AppTest {

    @Before
    public void account() {
        logIn();
    }

    private static WithDrawActivity openRecords(int index) {
        // index 0 opens the withdrawable page and 1 the not-withdrawable page; the frozen page is
        // reached through its tab.
        return start(WithDrawActivity.class, new Intent(app(), WithDrawActivity.class).putExtra("index", index));
    }

    /** The list of the page that the given fragment class shows. */
    private static ListView listOf(FragmentActivity screen, Class<? extends Fragment> page) {
        // Looks through the fragments held by the activity's support manager and takes the first
        // one of the wanted class.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return ((PullToRefreshListView) f.getView().findViewById(R.id.list_withdraw)).getRefreshableView();
            }
        }
        // The failure names the page class, so a missing page fails with a clear message instead
        // of a null.
        throw new AssertionError("no page " + page.getSimpleName());
    }

    /** The first record row (position 1: the pull header is row 0). */
    private static View firstRow(ListView list) {
        // Waits on the wrapped adapter, because the header view makes the outer count non-zero
        // before any data arrives.
        waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() > 0);
        return list.getAdapter().getView(1, null, list);
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static Intent tapFirstRow(ListView list) {
        // Clicks position 1 with id 0 through the list, so the screen's item click listener runs
        // and starts the detail screen.
        list.performItemClick(firstRow(list), 1, 0);
        return nextStarted();
    }

    @Test
    public void withdrawableRecordOpensItsDetail() {
        WithDrawActivity records = openRecords(0);
        // The first load asks for page 1.
        assertEquals("1", waitForRequest("api/account/record").form.get("pageNo"));
        ListView list = listOf(records, WithDrawFragment.class);
        View row = firstRow(list);
        assertEquals("提现", rowText(row, R.id.income));
        assertEquals("-100.00", rowText(row, R.id.income_value));
        // The row joins the order kind and number, e.g. 接机 and A100 become "接机 A100"; the detail
        // shows the same pair as "(接机)A100".
        assertEquals("接机 A100", rowText(row, R.id.chuxing_time));
        assertEquals("流水号 SN1", rowText(row, R.id.type));

        Intent detail = tapFirstRow(list);
        assertEquals(WithDrawDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent is started for real so its screen can be checked.
        WithDrawDetailActivity screen = start(WithDrawDetailActivity.class, detail);
        assertEquals("-100.00", text(screen, R.id.money));
        assertEquals("SN1", text(screen, R.id.sn_value));
        assertEquals("(接机)A100", text(screen, R.id.order_id_value));
        assertEquals("到账", text(screen, R.id.remark_value));
    }

    @Test
    public void notWithdrawableRecordOpensItsDetail() {
        WithDrawActivity records = openRecords(1);
        waitForRequest("api/account/noWithdrawCashRecord");
        ListView list = listOf(records, NoWithDrawFragment.class);
        View row = firstRow(list);
        assertEquals("包车 B200", rowText(row, R.id.income));
        // layout_1 is hidden on rows of this page.
        assertEquals(View.GONE, row.findViewById(R.id.layout_1).getVisibility());

        NoWithDrawActivity screen = start(NoWithDrawActivity.class, tapFirstRow(list));
        assertEquals("50.00", text(screen, R.id.money));
        assertEquals("(包车)B200", text(screen, R.id.order_id_value));
        assertEquals("2024-06-01", text(screen, R.id.date_value));
    }

    /** The third tab; a record without an order hides the order rows. */
    @Test
    public void frozenRecordOpensItsDetail() {
        WithDrawActivity records = openRecords(0);
        // Starts on page 0 and switches to the frozen page through its tab, which loads
        // frozenRecord.
        click(records, R.id.rb_frozen);
        waitForRequest("api/account/frozenRecord");
        ListView list = listOf(records, FrozenFragment.class);
        assertEquals("投诉", rowText(firstRow(list), R.id.income));

        FrozenDetailActivity screen = start(FrozenDetailActivity.class, tapFirstRow(list));
        assertEquals("投诉冻结", text(screen, R.id.sn_type_value));
        assertEquals("投诉处理中", text(screen, R.id.remark_value));
        // This record has no order, so the detail hides the order number row.
        assertEquals(View.GONE, screen.findViewById(R.id.layout_order_id).getVisibility());
    }
}
