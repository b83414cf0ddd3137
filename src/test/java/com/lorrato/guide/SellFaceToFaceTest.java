/*
 * Follows the face-to-face entry. Opening it sends a signed reward-detail form for the logged-in
 * guide. Then each button is pressed and the intent it starts is checked, from the rules web page
 * through the self and system order pages to the single car screen. The expected URLs are built
 * from Config's QR host and guide id 42.
 */
package com.lorrato.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.lorrato.guide.module.activity.ErzhuanWebActivity;
import com.lorrato.guide.module.activity.newAcitivity.ActivityPayPerson;
import com.lorrato.guide.module.activity.newAcitivity.ActivitySingleCar;
import com.lorrato.guide.module.activity.newAcitivity.ActivitySystemOrder;
import com.lorrato.guide.module.activity.web.ActivityWebOthers;

import org.junit.Test;

import stubserver.BackendStub;

/** The face-to-face entry and the system orders. */
public class SellFaceToFaceTest extends AppTest {

    @Test
    public void faceToFaceShowsTheRulesAndOpensEachPage() {
        logIn();
        ActivityPayPerson screen = start(ActivityPayPerson.class);

        // The form carries the username and a signature but no nonce field.
        BackendStub.Request sent = waitForRequest("api/reward/detail");
        assertEquals("guide1", sent.form.get("username"));
        assertNotNull(sent.form.get("signature"));
        assertFalse(sent.form.containsKey("nonce"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ab_customer).getVisibility());
        assertEquals("当面付", text(screen, R.id.ab_title));

        click(screen, R.id.ab_customer);
        Intent rules = waitForStart(ActivityWebOthers.class);
        // The rules page opens as web type 6 with the rules URL.
        assertEquals(6, rules.getIntExtra("type", 0));
        assertEquals("http://127.0.0.1/rules", rules.getStringExtra("url"));

        click(screen, R.id.self_layout);
        Intent self = waitForStart(ErzhuanWebActivity.class);
        // The self-order URL is compared in full, including the fixed query parameters after the
        // guide id.
        assertEquals(Config.getHTTP_ERWEIMA() + "uu/dguide/faceordergetmyself?guideId=42&miuapp=g&RuntimeEnvironment=ANDROID",
                self.getStringExtra("url"));

        click(screen, R.id.system_layout);
        ActivitySystemOrder system = start(ActivitySystemOrder.class, waitForStart(ActivitySystemOrder.class));
        assertEquals("系统派单", text(system, R.id.ab_title));

        click(system, R.id.jiesong_layout);
        Intent transfer = waitForStart(ErzhuanWebActivity.class);
        assertEquals("接送机", transfer.getStringExtra("name"));
        // For the system orders only the prefix up to the guide id is fixed; the rest of the query
        // is not checked.
        assertTrue(transfer.getStringExtra("url").startsWith(Config.getHTTP_ERWEIMA() + "uu/distancetrafficv2?guideId=42&"));

        click(system, R.id.baoche_layout);
        Intent charter = waitForStart(ErzhuanWebActivity.class);
        assertTrue(charter.getStringExtra("url").startsWith(Config.getHTTP_ERWEIMA() + "uu/distancecar?guideId=42&"));

        click(system, R.id.single_car_layout);
        assertNotNull(waitForStart(ActivitySingleCar.class));
    }
}
