/*
 * Tests the membership screens on an account whose vip info is set by the test: bids left over
 * total bids, picking a priority date, and the confirm button once the dates are used up. The
 * @Before method keeps the Account that logIn() returns and changes it before each screen starts,
 * so the screens read those values. The date test then reads the saved dates back from the same
 * object.
 */
package com.lorrato.guide;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lorrato.guide.model.Account;
import com.lorrato.guide.model.VipInfo;
import com.lorrato.guide.module.activity.HuiyuanActivity;
import com.lorrato.guide.module.activity.HuiyuanChooseDateActivity;
import com.lorrato.guide.widget.calendar.MNConst;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

/** Membership benefits and the priority dates chosen on the calendar. */
public class MoneyMembershipTest extends AppTest {

    private Account account;

    @Before
    public void member() {
        account = logIn();
        // A fresh VipInfo with 2 of 3 bids left; dates stay unset except where a test sets them.
        account.vip_info = new VipInfo();
        account.vip_info.bid_num = 2;
        account.vip_info.total_bid_num = 3;
    }

    @Test
    public void benefitsShowBidsLeftAndOpenTheDates() {
        HuiyuanActivity benefits = start(HuiyuanActivity.class);
        // bid_num over total_bid_num, here 2 and 3.
        assertEquals("2/3", text(benefits, R.id.tv_times));
        click(benefits, R.id.layout_1);
        assertEquals(HuiyuanChooseDateActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void chosenDateIsSaved() {
        HuiyuanChooseDateActivity choose = start(HuiyuanChooseDateActivity.class);
        click(choose, R.id.confirm);
        assertEquals("请选择日期。", lastToast());

        String today = MNConst.sdf_yyy_MM_dd.format(new Date());
        // Day cells are found by a tag written in MNConst's date format, so today's cell is looked
        // up with that same formatter.
        choose.findViewById(R.id.datepick).findViewWithTag(today).performClick();
        click(choose, R.id.confirm);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(today, waitForRequest("api/user/vipdates").form.get("dates"));
        // The screen writes the saved date back into the account's vip info as a one-element
        // array.
        assertArrayEquals(new String[]{today}, account.vip_info.dates);
    }

    /** Three dates this month use up the right: the button is off. */
    @Test
    public void usedUpRightDisablesConfirm() {
        account.vip_info.dates = new String[]{"2024-06-01", "2024-06-02", "2024-06-03"};
        HuiyuanChooseDateActivity choose = start(HuiyuanChooseDateActivity.class);
        assertEquals("当月优先挑担权已用完", text(choose, R.id.confirm));
        assertFalse(choose.findViewById(R.id.confirm).isEnabled());
    }
}
