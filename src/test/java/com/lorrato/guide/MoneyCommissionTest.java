/*
 * Checks the commission screen: the totals at the top, a rebated commission row, and that
 * switching pages asks for other settlement states. Each page's request is told apart by its
 * jstatus form field, which asked() looks for among every request the stub has recorded.
 */
package com.lorrato.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorrato.guide.module.activity.ActivityPercentageList;

import org.junit.Test;

/** Commission settlement, three pages by settlement state, totals at the top. */
public class MoneyCommissionTest extends AppTest {

    /**
     * True if any recorded commission request carried the given jstatus; the order and number of
     * requests don't matter.
     */
    private boolean asked(String jstatus) {
        return server.requests().stream().anyMatch(
                r -> r.path.equals("api/order/commission") && jstatus.equals(r.form.get("jstatus")));
    }

    @Test
    public void pagesShowTotalsAndCommissionRows() {
        logIn();
        ActivityPercentageList screen = start(ActivityPercentageList.class);
        waitFor(() -> asked("1"));
        settle();
        assertEquals("10.00", text(screen, R.id.will_settlement_tv));
        assertEquals("20.00", text(screen, R.id.all_income_tv));
        assertEquals("30.00", text(screen, R.id.settlemented_tv));

        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.list_percentage)).getRefreshableView();
        // Position 0 is the pull-to-refresh header, so the single data row is at position 1.
        waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 1);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("C300", ((TextView) row.findViewById(R.id.order_id_tv)).getText().toString());
        // a rebate: the commission is the new one, the original and the rebate are shown
        assertEquals("现提成:", ((TextView) row.findViewById(R.id.order_jiesuan_price_tag)).getText().toString());
        // The new commission is the original less the rebate: ￥20 - ￥5 = ￥15.
        assertEquals("￥15", ((TextView) row.findViewById(R.id.order_jiesuan_price)).getText().toString());
        assertEquals("￥20", ((TextView) row.findViewById(R.id.order_my_price)).getText().toString());
        assertEquals("￥5", ((TextView) row.findViewById(R.id.back_money)).getText().toString());

        click(screen, R.id.price_layout);
        waitFor(() -> asked("3"));
        // Once state 3 has been asked for, state 2 must have been asked for as well.
        assertTrue(asked("2"));
    }
}
