/*
 * Drives the cash screen against the stub backend. Each test starts from a logged-in wallet whose
 * balances have loaded. chooseBankAccount runs the account list screen and feeds its result back,
 * so a withdrawal has a target. The tests cover a successful withdrawal and the reload after it,
 * the client-side checks that keep any request from being sent, a refusal reported by the server,
 * clearing the choice when its account is deleted, and the records page opened from each balance
 * row.
 */
package com.lorrato.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.lorrato.guide.module.activity.CashActivity;
import com.lorrato.guide.module.activity.TixianAccountActivity;
import com.lorrato.guide.module.activity.WithDrawActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import stubserver.BackendStub;

/** The wallet, and the withdrawal checks it rests on. */
public class MoneyWalletTest extends AppTest {

    private CashActivity cash;

    @Before
    public void openWallet() {
        logIn();
        cash = start(CashActivity.class);
        // Waiting on the index request makes sure the balance fields are filled before any test
        // reads them, and it also pins the username sent after logIn.
        assertEquals("guide1", waitForRequest("api/account/index").form.get("username"));
    }

    /** Picks the bank account in the account list, as the person does, and hands its result back. */
    private void chooseBankAccount() {
        click(cash, R.id.layout_tixian_account);
        // The click must start the list for a result; 1121 is the request code the result is
        // matched against when it comes back.
        ShadowActivity.IntentForResult request = shadowOf(cash).getNextStartedActivityForResult();
        assertEquals(1121, request.requestCode);
        assertEquals(request.intent, nextStarted());
        TixianAccountActivity accounts = start(TixianAccountActivity.class, request.intent);
        waitForRequest("api/account/accountNumber");
        ListView list = (ListView) accounts.findViewById(R.id.list_account);
        list.getChildAt(0).findViewById(R.id.layout_account).performClick();
        // The result code and intent set by the list's row tap are passed back under the same
        // request intent, so the cash screen handles exactly what the list returned.
        shadowOf(cash).receiveResult(request.intent, shadowOf(accounts).getResultCode(),
                shadowOf(accounts).getResultIntent());
    }

    /**
     * Counts every index request so far. Opening the wallet makes one, so a count of two marks a
     * reload.
     */
    private long indexLoads() {
        return count("api/account/index");
    }

    private void fill(String amount, String password) {
        ((EditText) cash.findViewById(R.id.tixian_value)).setText(amount);
        ((EditText) cash.findViewById(R.id.pwd)).setText(password);
    }

    @Test
    public void withdrawToChosenAccountThenRecordsOpen() {
        // The fixture balances agree: 120.50 withdrawable plus 379.50 not withdrawable equals the
        // 500.00 balance, and the hint caps a withdrawal at that 120.50.
        assertEquals("500.00", text(cash, R.id.zhanghu_yue));
        assertEquals("1200.00", text(cash, R.id.leiji));
        assertEquals("120.50", text(cash, R.id.ketixian));
        assertEquals("379.50", text(cash, R.id.buketixian));
        assertEquals("本次最多提现120.50元", ((EditText) cash.findViewById(R.id.tixian_value)).getHint().toString());

        chooseBankAccount();
        assertEquals("招商银行(尾号1234)", text(cash, R.id.account_value));
        fill("100", "secret1");
        click(cash, R.id.confirm);

        BackendStub.Request sent = waitForRequest("api/account/withdrawCash");
        // The amount typed into the form goes out as the fee field, and bank_id 7 belongs to the
        // first account in the list.
        assertEquals("100", sent.form.get("fee"));
        assertEquals("7", sent.form.get("bank_id"));
        assertEquals("secret1", sent.form.get("passwd"));
        waitForStart(WithDrawActivity.class);
        // the balances are loaded again and the form starts empty
        waitFor(() -> indexLoads() == 2);
        settle();
        assertEquals("选择提现方式及账号", text(cash, R.id.account_value));
        assertEquals("", text(cash, R.id.tixian_value));
    }

    @Test
    public void amountAccountAndPasswordAreChecked() {
        // The checks run in a fixed order and each one stops the submit. They are an empty amount,
        // zero, more than 120.50 (120.51 fails, 120.5 passes), no account, and then the password,
        // where a single space still counts as none.
        click(cash, R.id.confirm);
        assertEquals("提现金额不能为空", lastToast());
        fill("0", "");
        click(cash, R.id.confirm);
        assertEquals("提现金额不能为零", lastToast());
        fill("120.51", "");
        click(cash, R.id.confirm);
        assertEquals("可提现余额不足", lastToast());
        fill("120.5", "");
        click(cash, R.id.confirm);
        assertEquals("账号不能为空", lastToast());
        chooseBankAccount();
        fill("120.5", " ");
        click(cash, R.id.confirm);
        assertEquals("密码不能为空", lastToast());
        // None of the refused submits reached the server.
        assertNull(server.last("api/account/withdrawCash"));
    }

    @Test
    public void refusedWithdrawalShowsServerMessage() throws Exception {
        // A non-zero err_code answer makes the screen toast err_msg and start no records page.
        server.answer("api/account/withdrawCash", "{\"err_code\":\"3\",\"err_msg\":\"密码错误\",\"data\":\"\"}");
        chooseBankAccount();
        fill("20", "wrong");
        click(cash, R.id.confirm);
        waitForRequest("api/account/withdrawCash");
        assertEquals("密码错误", lastToast());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /** Deleting the chosen account in the list (result code 9) clears the choice. */
    @Test
    public void deletedAccountIsUnchosen() {
        chooseBankAccount();
        // The id 7 matches the bank_id chosen above, and that match is what lets result code 9
        // clear the choice.
        Intent deleted = new Intent().putExtra("id", "7");
        shadowOf(cash).receiveResult(new Intent(cash, TixianAccountActivity.class), 9, deleted);
        assertEquals("选择提现方式及账号", text(cash, R.id.account_value));
    }

    /** The two balance rows open the records on their own page. */
    @Test
    public void balanceRowsOpenTheirRecords() {
        click(cash, R.id.layout_buketixian);
        // getIntExtra falls back to 0 here, so the second row's 0 only means something together
        // with the class check below.
        assertEquals(1, nextStarted().getIntExtra("index", 0));
        click(cash, R.id.layout_ketixian);
        Intent records = nextStarted();
        assertEquals(WithDrawActivity.class.getName(), records.getComponent().getClassName());
        assertEquals(0, records.getIntExtra("index", 0));
    }
}
