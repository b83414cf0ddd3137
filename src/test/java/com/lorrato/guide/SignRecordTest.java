/*
 * Checks the record screen for order "7": served records are listed by day, and an empty data
 * array swaps the list for the empty layout. Each test logs in first.
 */
package com.lorrato.guide;

import static com.lorrato.guide.SignInTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;

import com.lorrato.guide.module.activity.ActivitySignRecord;

import org.junit.Before;
import org.junit.Test;

/** An order's sign-in records, or the empty view. */
public class SignRecordTest extends AppTest {

    @Before
    public void account() {
        logIn();
    }

    /**
     * The "id" extra is what the list request must carry.
     */
    Intent records() {
        return new Intent(app(), ActivitySignRecord.class).putExtra("id", "7");
    }

    @Test
    public void showsTheRecordsByDay() {
        ActivitySignRecord screen = start(ActivitySignRecord.class, records());
        assertEquals("7", waitForRequest("api/order/signinlist").form.get("id"));
        View list = screen.findViewById(R.id.list_sign_record);
        assertNotNull(find(list, "2024-05-01"));
        assertNotNull(find(list, "到达机场"));
        assertNotNull(find(list, "机场"));
        // With records present, the empty layout stays gone.
        assertEquals(View.GONE, screen.findViewById(R.id.layout_no_record).getVisibility());
    }

    @Test
    public void noRecordsShowTheEmptyView() throws Exception {
        // An empty inner data array is the empty case; both layouts' visibility is checked once
        // the reply is handled.
        server.answer("api/order/signinlist", "{\"err_code\":\"0\",\"err_msg\":\"\",\"data\":{\"help\":\"\",\"data\":[]}}");
        ActivitySignRecord screen = start(ActivitySignRecord.class, records());
        waitForRequest("api/order/signinlist");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_no_record).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.layout_record).getVisibility());
    }
}
