/*
 * A table-driven check of where an opened push leads. Each push type is sent as an opened
 * notification with id 77, and the single screen it starts is compared with the expected class;
 * 900 and x, which have no entry of their own, land on the welcome screen. The later asserts check
 * extras for types whose intent carries more than a target: an id, a model object, an itype, or a
 * num for the main screen.
 */
package com.lorrato.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.lorrato.guide.model.Activities;
import com.lorrato.guide.model.News;
import com.lorrato.guide.module.activity.ActivityItemActivies;
import com.lorrato.guide.module.activity.ActivityItemNews;
import com.lorrato.guide.module.activity.ActivityMyComplaintList;
import com.lorrato.guide.module.activity.ActivityMyLevel;
import com.lorrato.guide.module.activity.ActivityPercentageList;
import com.lorrato.guide.module.activity.ActivitySettlement;
import com.lorrato.guide.module.activity.ActivityWelcome;
import com.lorrato.guide.module.activity.ActivityYellowCardList;
import com.lorrato.guide.module.activity.CashActivity;
import com.lorrato.guide.module.activity.orderdetail.ActivityCarPoolOrder;
import com.lorrato.guide.module.activity.orderdetail.ActivityCharteredOrder;
import com.lorrato.guide.module.activity.orderdetail.ActivityMixOrder;
import com.lorrato.guide.module.activity.orderdetail.ActivityMyCarPoolOrder;
import com.lorrato.guide.module.activity.orderdetail.ActivityMyCharteredOrder;
import com.lorrato.guide.module.activity.orderdetail.ActivityMyMixOrder;
import com.lorrato.guide.module.activity.orderdetail.ActivityMyPickUpOrder;
import com.lorrato.guide.module.activity.orderdetail.ActivityPickUpOrder;

import org.junit.Test;

/** Rule: the push type → screen table of the app's push receiver. */
public class PushRoutingTest extends AppTest {

    @Test
    public void pushTypesOpenTheirScreens() throws Exception {
        logIn();
        // Each pair is a push type and the screen class it must start.
        Object[][] table = {
                {"1", ActivityMyCharteredOrder.class}, {"2300", ActivityMyCharteredOrder.class},
                {"200", ActivityMyPickUpOrder.class}, {"3", ActivityMyCarPoolOrder.class}, {"400", ActivityMyMixOrder.class},
                {"5", ActivityCharteredOrder.class}, {"600", ActivityPickUpOrder.class}, {"7", ActivityCarPoolOrder.class},
                {"800", ActivityMixOrder.class}, {"1200", ActivitySettlement.class}, {"1300", ActivityMyComplaintList.class},
                {"1400", ActivityYellowCardList.class}, {"1500", ActivityMyLevel.class}, {"1800", CashActivity.class},
                {"2200", CashActivity.class}, {"900", ActivityWelcome.class}, {"x", ActivityWelcome.class}};
        for (Object[] row : table) {
            Intent intent = open((String) row[0], "77");
            // The message "type N" names the failing row when one entry does not match.
            assertEquals("type " + row[0], ((Class<?>) row[1]).getName(), intent.getComponent().getClassName());
        }
        // Type 100 is not in the table; only its id extra is checked.
        assertEquals("77", open("100", "77").getStringExtra("id"));
        // A type 9 push starts an intent that carries no extras at all.
        assertNull(open("9", "77").getExtras());

        // 1020 and 10 both lead to the activity screen, 11 and 1010 to the news screen; the id
        // arrives wrapped in the model object.
        assertEquals("77", ((Activities) open("1020", "77").getSerializableExtra("activies")).id);
        assertEquals(ActivityItemActivies.class.getName(), open("10", "77").getComponent().getClassName());
        assertEquals("77", ((News) open("11", "77").getSerializableExtra("news")).id);
        assertEquals(ActivityItemNews.class.getName(), open("1010", "77").getComponent().getClassName());
        assertEquals("1100", open("1100", "77").getStringExtra("itype"));
        Intent rewards = open("1150", "77");
        assertEquals(MainActivity.class.getName(), rewards.getComponent().getClassName());
        // A 1150 push opens the main screen with num 1140, not its own type, while 1130 passes
        // 1130.
        assertEquals(1140, rewards.getIntExtra("num", 0));
        assertEquals(1130, open("1130", "77").getIntExtra("num", 0));
        Intent commission = open("1210", "77");
        assertEquals(ActivityPercentageList.class.getName(), commission.getComponent().getClassName());
    }

    private Intent open(String type, String id) throws Exception {
        PushTest.push(PushTest.OPENED, PushTest.ext(type, id, ""));
        Intent intent = nextStarted();
        // A second nextStarted returning null shows that the push started exactly one screen.
        assertNull("one screen per push", nextStarted());
        return intent;
    }
}
