/*
 * Tests the withdrawal account list and the add-account form against the stub server. The list
 * tests read rows straight from the ListView's children, uncover a row's delete button with a
 * synthesized left swipe, and check what the screen returns to its caller and what it sends. The
 * form test fills fields one at a time, checking that missing fields are reported in a fixed
 * order, then picks a bank and a place from wheel selectors. The Payoneer test reads the binding
 * status before and after the stub answers with a payee id.
 */
package com.lorrato.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrato.guide.module.activity.AddAccountActivity;
import com.lorrato.guide.module.activity.TixianAccountActivity;
import com.lorrato.guide.module.activity.web.ActivityWebOthers;
import com.lorrato.guide.widget.wheelview.WheelView;

import org.junit.Before;
import org.junit.Test;

import stubserver.BackendStub;

/** The withdrawal accounts, adding a bank account, the Payoneer binding. */
public class MoneyAccountsTest extends AppTest {

    /**
     * Every test here needs a logged-in account, so logIn() runs before each one.
     */
    @Before
    public void account() {
        logIn();
    }

    /**
     * Reads text from a laid-out child, so row is an index among the visible children, not an
     * adapter position.
     */
    private static String rowText(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** A finger moved from the row's middle to the left. */
    private static void swipeLeft(ListView list, View row) {
        // Starts at the row's horizontal centre and its vertical middle in list coordinates.
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Five moves 10 ms apart, each 40 px further left: with a 320 px row they go from x 160 to
        // 120, 80, 40, 0 and -40, so the gesture travels 200 px in all.
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 40, y, 0));
        }
        // The finger lifts 200 px left of where it went down, at 60 ms, just after the last move.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x - 200, y, 0));
        settle();
    }

    @Test
    public void listShowsAccountsAndChoosingOneReturnsIt() {
        TixianAccountActivity accounts = start(TixianAccountActivity.class);
        waitForRequest("api/account/accountNumber");
        ListView list = (ListView) accounts.findViewById(R.id.list_account);
        assertEquals("招商银行", rowText(list, 0, R.id.account_name));
        assertEquals("储蓄卡  尾号1234", rowText(list, 0, R.id.account_subtitle));
        assertEquals("Payoneer", rowText(list, 1, R.id.account_name));
        // No answer is queued in this test, so both rows come from the stub's own accountNumber
        // reply: a bank card and an unactivated Payoneer account.
        assertEquals("未激活", rowText(list, 1, R.id.status));

        // Tapping the unactivated Payoneer row only shows a toast and keeps the screen open; only
        // the bank row is returned.
        list.getChildAt(1).findViewById(R.id.layout_account).performClick();
        assertEquals("账号激活", lastToast());
        assertFalse(accounts.isFinishing());

        list.getChildAt(0).findViewById(R.id.layout_account).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(accounts).getResultCode());
        Intent chosen = shadowOf(accounts).getResultIntent();
        // The result carries the row's id, the bank name and the tail-number text, without the
        // card type shown in the subtitle.
        assertEquals("7", chosen.getStringExtra("id"));
        assertEquals("招商银行", chosen.getStringExtra("name"));
        assertEquals("尾号1234", chosen.getStringExtra("no"));
        assertTrue(accounts.isFinishing());
    }

    @Test
    public void deletingAnAccountReloadsTheList() throws Exception {
        TixianAccountActivity accounts = start(TixianAccountActivity.class);
        waitForRequest("api/account/accountNumber");
        // Queued after the first load, so only the reload that follows the delete gets this
        // one-row list.
        server.answer("api/account/accountNumber", "{\"err_code\":\"0\",\"err_msg\":\"\",\"data\":"
                + "[{\"id\":\"8\",\"type\":\"6\",\"payoneer_status\":\"已激活\",\"payoneer_payee_id\":\"P123\"}]}");
        ListView list = (ListView) accounts.findViewById(R.id.list_account);
        swipeLeft(list, list.getChildAt(0));
        View front = list.getChildAt(0).findViewById(R.id.layout_account);
        View delete = list.getChildAt(0).findViewById(R.id.txtv_delete);
        assertTrue(delete.getWidth() > 0);
        // The front layer is shifted left by exactly the delete button's width, within half a
        // pixel, so the button is fully uncovered.
        assertEquals(-delete.getWidth(), front.getTranslationX(), 0.5f);
        delete.performClick();

        // The delete request carries the id of the swiped row from the first load, 7, not the id
        // of the reloaded row.
        assertEquals("7", waitForRequest("api/account/delAccountNumber").form.get("id"));
        assertEquals("删除成功！", lastToast());
        // The screen reports the deletion to its caller with result code 9 and the deleted id, yet
        // stays open.
        assertEquals(9, shadowOf(accounts).getResultCode());
        assertEquals("7", shadowOf(accounts).getResultIntent().getStringExtra("id"));
        // The list reloads to the single Payoneer account queued above.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertFalse(accounts.isFinishing());

        click(accounts, R.id.layout_add_acount);
        assertEquals(AddAccountActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** A row slid open and scrolled out of sight does not show another account slid open. */
    @Test
    public void rowScrolledAwayComesBackClosed() throws Exception {
        StringBuilder rows = new StringBuilder();
        // Builds 40 bank rows with ids 0 to 39, with a comma before every row but the first, so
        // the list is far taller than the screen.
        for (int i = 0; i < 40; i++) {
            rows.append(i == 0 ? "" : ",").append("{\"id\":\"").append(i).append("\",\"type\":\"1\",\"bank_name\":\"银行\",\"bank_no\":\"6222021234\"}");
        }
        server.answer("api/account/accountNumber", "{\"err_code\":\"0\",\"err_msg\":\"\",\"data\":[" + rows + "]}");
        TixianAccountActivity accounts = start(TixianAccountActivity.class);
        waitForRequest("api/account/accountNumber");
        ListView list = (ListView) accounts.findViewById(R.id.list_account);
        swipeLeft(list, list.getChildAt(0));
        assertTrue(list.getChildAt(0).findViewById(R.id.layout_account).getTranslationX() < 0);
        for (int i = 0; i < 10; i++) {
            // Ten scrolls of half the list height each move the swiped row out of view and make
            // the list reuse row views.
            list.scrollListBy(list.getHeight() / 2);
            settle();
        }
        // Confirms scrolling really moved past the first rows before translations are checked.
        assertTrue(list.getFirstVisiblePosition() > 5);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every visible row, including any view reused from the swiped one, must have its
            // front layer back at 0.
            assertEquals(0, list.getChildAt(i).findViewById(R.id.layout_account).getTranslationX(), 0);
        }
    }

    @Test
    public void bankAccountFormChecksEachFieldThenAdds() {
        AddAccountActivity add = start(AddAccountActivity.class);
        // Each tap of add with a field missing shows the message for the first missing field, in
        // the order name, account number, bank, branch, place.
        click(add, R.id.add);
        assertEquals("请输入户名", lastToast());
        ((EditText) add.findViewById(R.id.account_name)).setText("张三");
        click(add, R.id.add);
        assertEquals("请输入账号", lastToast());
        ((EditText) add.findViewById(R.id.account)).setText("6222000011112222");
        click(add, R.id.add);
        assertEquals("请选择开户行", lastToast());

        click(add, R.id.layout_bank);
        waitForRequest("api/config/bank");
        assertEquals(View.VISIBLE, add.findViewById(R.id.detail_bottom).getVisibility());
        ((WheelView) add.findViewById(R.id.wv_selector)).setCurrentItem(1);
        click(add, R.id.tv_selector_complete);
        assertEquals("工商银行", text(add, R.id.bank_name));
        click(add, R.id.add);
        assertEquals("请输入支行", lastToast());
        ((EditText) add.findViewById(R.id.bank_name_full)).setText("深圳分行");
        click(add, R.id.add);
        assertEquals("请选择开户地", lastToast());

        click(add, R.id.layout_kaihudi);
        waitForRequest("api/config/provinceDistrict");
        ((WheelView) add.findViewById(R.id.wv_selector_area)).setCurrentItem(1);
        click(add, R.id.tv_selector_complete_2);
        assertEquals("广东/深圳", text(add, R.id.bank_place));

        click(add, R.id.add);
        BackendStub.Request sent = waitForRequest("api/account/addBank");
        assertEquals("张三", sent.form.get("user_name"));
        assertEquals("6222000011112222", sent.form.get("no"));
        assertEquals("工商银行", sent.form.get("name"));
        assertEquals("深圳分行", sent.form.get("address"));
        // The place shown as 广东/深圳 is sent as separate province and district fields.
        assertEquals("广东", sent.form.get("province"));
        assertEquals("深圳", sent.form.get("district"));
        assertTrue(add.isFinishing());
    }

    @Test
    public void payoneerPageShowsTheBindingStatus() throws Exception {
        AddAccountActivity add = start(AddAccountActivity.class);
        // The Payoneer status is requested when the screen opens, before its tab is chosen.
        waitForRequest("api/account/payoneer");
        click(add, R.id.rb_payoneer);
        assertEquals("您的账号尚未完成绑定", text(add, R.id.status));
        click(add, R.id.layout_bind);
        Intent web = nextStarted();
        assertEquals(ActivityWebOthers.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/p/login", web.getStringExtra("url"));

        // Queued so the second screen sees a payee id together with an unactivated status.
        server.answer("api/account/payoneer", "{\"err_code\":\"0\",\"err_msg\":\"\",\"data\":"
                + "{\"status\":\"未激活\",\"payeeId\":\"P123\"}}");
        AddAccountActivity bound = start(AddAccountActivity.class);
        // Waits on the payee id text because the reply fills the views after the screen has
        // started.
        waitFor(() -> text(bound, R.id.account_id_value).equals("P123"));
        assertEquals("您绑定的payoneer账户暂未激活", text(bound, R.id.status));
        assertEquals("暂未激活(请稍后关注激活状态)", text(bound, R.id.account_status_value));
    }
}
