/*
 * Follows the complaints hub into the complaint list, one complaint's detail and the yellow-card
 * list. It checks request fields and the text rendered from the stub replies. list unwraps the
 * pull-to-refresh view that both list screens use, so rows can be clicked or drawn directly.
 */
package com.lorrato.guide;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorrato.guide.module.activity.ActivityMyComplaintList;
import com.lorrato.guide.module.activity.ActivityRecomplaintDetail;
import com.lorrato.guide.module.activity.ActivityYellowCardList;
import com.lorrato.guide.module.activity.EditInfoActivity;

import org.junit.Test;

/** Complaints and penalties: tourist complaints, a complaint's detail, yellow cards. */
public class MeComplaintTest extends AppTest {

    static ListView list(android.app.Activity screen) {
        return ((PullToRefreshListView) screen.findViewById(R.id.listview)).getRefreshableView();
    }

    @Test
    public void complaintsAndYellowCards() {
        logIn();
        EditInfoActivity hub = start(EditInfoActivity.class);
        click(hub, R.id.layout_2);
        Intent open = nextStarted();
        assertEquals(ActivityMyComplaintList.class.getName(), open.getComponent().getClassName());
        ActivityMyComplaintList complaints = start(ActivityMyComplaintList.class, open);
        // The first load asks for pageNo 1.
        assertEquals("1", waitForRequest("api/complain/complainlist").form.get("pageNo"));
        // The row at position 1 opens complaint T9 from the stub's list.
        list(complaints).performItemClick(null, 1, 1);
        Intent detailIntent = nextStarted();
        assertEquals(ActivityRecomplaintDetail.class.getName(), detailIntent.getComponent().getClassName());
        ActivityRecomplaintDetail detail = start(ActivityRecomplaintDetail.class, detailIntent);
        assertEquals("T9", waitForRequest("api/complain/complaindetail").form.get("complaintid"));
        assertEquals("迟到", text(detail, R.id.tv_content));
        assertEquals("一般", text(detail, R.id.tv_violation_level));
        // The deduction records are shown one per line.
        assertEquals("扣款50\n扣款20", text(detail, R.id.tv_deduct_record));

        // The hub activity is still running, so the yellow-card entry is clicked on it directly.
        click(hub, R.id.layout_3);
        Intent cards = nextStarted();
        assertEquals(ActivityYellowCardList.class.getName(), cards.getComponent().getClassName());
        ActivityYellowCardList yellow = start(ActivityYellowCardList.class, cards);
        waitForRequest("api/user/yellowcard");
        ListView rows = list(yellow);
        // Drawing the row at the header count gives the first data row, however many headers the
        // list carries.
        View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        assertEquals("处罚原因：爽约", ((android.widget.TextView) row.findViewById(R.id.tv_reason)).getText().toString());
        // Card images are shown or hidden per row; for this row the second is visible and the
        // third is gone.
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_card2).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.img_card3).getVisibility());
    }
}
