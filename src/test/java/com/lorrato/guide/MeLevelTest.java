/*
 * Checks the level screen's text built from the mylevel reply and its links to the rules page and
 * the experience ledger. It also checks the ledger's stepping by year and month. rows counts only
 * data rows. The second test changes the stub reply between requests, to see the empty page appear
 * and then go away.
 */
package com.lorrato.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorrato.guide.module.activity.ActivityMyExpDetail;
import com.lorrato.guide.module.activity.ActivityMyLevel;
import com.lorrato.guide.module.activity.web.ActivityWebOthers;

import org.junit.Test;

import stubserver.BackendStub;

/** My level and the experience ledger by year and month. */
public class MeLevelTest extends AppTest {

    static int rows(ActivityMyExpDetail ledger) {
        ListView list = ((PullToRefreshListView) ledger.findViewById(R.id.list_data)).getRefreshableView();
        // Adapter count minus header and footer views; for example, 3 with one header and one
        // footer gives 1 data row.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void levelShowsExperienceAndOpensLedger() {
        logIn();
        ActivityMyLevel level = start(ActivityMyLevel.class);
        waitForRequest("api/user/mylevel");
        // The title and texts come from the stub's mylevel reply: 150 experience and 50 more
        // needed for the next rank.
        assertEquals("银牌司导", text(level, R.id.ab_title));
        assertEquals("我的经验:150", text(level, R.id.tv_my_exp));
        assertEquals("距离金牌司导还有50分,要加油哦~", text(level, R.id.tv_next_level_exp));
        click(level, R.id.ab_customer);
        Intent rules = nextStarted();
        assertEquals(ActivityWebOthers.class.getName(), rules.getComponent().getClassName());
        // The rules open in the generic web screen, with the URL passed as an extra.
        assertEquals("http://127.0.0.1/web/level.html", rules.getStringExtra("url"));

        click(level, R.id.relativeLayout);
        Intent open = nextStarted();
        assertEquals(ActivityMyExpDetail.class.getName(), open.getComponent().getClassName());
        ActivityMyExpDetail ledger = start(ActivityMyExpDetail.class, open);
        BackendStub.Request first = waitForRequest("api/user/explist");
        // The first ledger request sends no year and starts at pageNo 1.
        assertNull(first.form.get("year"));
        assertEquals("1", first.form.get("pageNo"));
        assertEquals(1, rows(ledger));

        // the previous year, same month
        click(ledger, R.id.img_left_arrow);
        // The left arrow goes back one year and keeps the month, so the request carries year 2023
        // and month 5.
        BackendStub.Request before = waitForAnother("api/user/explist", 1);
        assertEquals("2023", before.form.get("year"));
        assertEquals("5", before.form.get("month"));
    }

    /** A month without entries shows the empty page; moving on from it loads the next one. */
    @Test
    public void emptyMonthShowsEmptyPageThenAnotherYearLoads() throws Exception {
        logIn();
        // The reply spans star_year 2023 to year 2024 but has no bill entries, so the empty layout
        // shows.
        server.answer("api/user/explist", "{\"err_code\":\"0\",\"err_msg\":\"\",\"data\":{\"years\":2,\"star_year\":\"2023\",\"year\":\"2024\",\"month\":\"5\"}}");
        ActivityMyExpDetail ledger = start(ActivityMyExpDetail.class);
        waitForRequest("api/user/explist");
        assertEquals(View.VISIBLE, ledger.findViewById(R.id.layout_empty).getVisibility());

        server.answer("api/user/explist", "{\"err_code\":\"0\",\"err_msg\":\"\",\"data\":{\"bill\":[{\"date\":\"2023-05-02\",\"type\":\"好评\",\"exp\":5,\"isplus\":\"1\"}]}}");
        // The arrow still works from the empty page; the next reply has one bill entry, which
        // hides the empty layout.
        click(ledger, R.id.img_left_arrow);
        waitForAnother("api/user/explist", 1);
        assertEquals(View.GONE, ledger.findViewById(R.id.layout_empty).getVisibility());
        assertEquals(1, rows(ledger));
        // Switching months does not close the screen.
        assertFalse(ledger.isFinishing());
    }
}
