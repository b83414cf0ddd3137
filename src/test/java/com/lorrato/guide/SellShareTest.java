/*
 * Opens the new-order detail for an order number and checks the preview request, the trip popup
 * and the share intent. A second test checks that a failed preview shows the backend's message as
 * a toast.
 */
package com.lorrato.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrato.guide.module.activity.ShareActivity;
import com.lorrato.guide.module.activity.newAcitivity.NewOrderDetail;

import org.junit.Test;

/** A new order's details, and sharing it with the customer. */
public class SellShareTest extends AppTest {

    @Test
    public void aNewOrderIsSharedWithItsLink() {
        logIn();
        NewOrderDetail detail = start(NewOrderDetail.class,
                new Intent(app(), NewOrderDetail.class).putExtra("orderNo", "T1001"));
        // The preview request must be made before the trip details and share data are checked.
        waitForRequest("donet1/Order/DmfOrderPreview");

        click(detail, R.id.look_detail);
        PopupWindow trip = shadowOf(app()).getLatestPopupWindow();
        assertTrue(trip.isShowing());
        assertEquals("接送机类型：接机", ((TextView) trip.getContentView().findViewById(R.id.trip_type)).getText().toString());
        trip.getContentView().findViewById(R.id.close).performClick();

        click(detail, R.id.share_layout);
        Intent share = waitForStart(ShareActivity.class);
        // The share link ends with the order number that was passed in.
        assertEquals("http://127.0.0.1/share/T1001", share.getStringExtra("URL"));
        assertEquals("订单详情", share.getStringExtra("desc"));
    }

    @Test
    public void anOrderThatCannotBeShownSaysWhy() throws Exception {
        logIn();
        // This answer replaces the preview reply with isSucceed false, so the screen should show
        // only msg as a toast.
        server.answer("donet1/Order/DmfOrderPreview", "{\"body\":{\"isSucceed\":false,\"msg\":\"订单不存在\"}}");
        start(NewOrderDetail.class, new Intent(app(), NewOrderDetail.class).putExtra("orderNo", "X1"));
        waitForRequest("donet1/Order/DmfOrderPreview");
        assertEquals("订单不存在", lastToast());
    }
}
