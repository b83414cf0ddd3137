/*
 * Submits feedback from AdviceBackActivity: empty text is refused locally, then the text and a
 * picked photo are sent together in one feedback request, after which the text field is cleared.
 */
package com.lorrato.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.lorrato.guide.module.activity.AdviceBackActivity;

import org.junit.Test;

import stubserver.BackendStub;

/** Feedback with text and an optional photo. */
public class MeFeedbackTest extends AppTest {

    @Test
    public void feedbackSendsTextAndPhoto() {
        logIn();
        AdviceBackActivity advice = start(AdviceBackActivity.class);
        // With no text entered, nothing is sent, as the null check confirms.
        click(advice, R.id.commit);
        assertEquals("请输入内容", lastToast());
        assertNull(server.last("api/user/feedback"));

        click(advice, R.id.add_image);
        Intent choose = nextStarted();
        assertEquals("com.lorrato.guide.module.activity.ActivityChoosePic", choose.getComponent().getClassName());
        shadowOf(advice).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("url", "http://127.0.0.1/shot.jpg"));
        // Picking a photo makes its remove button visible.
        assertEquals(View.VISIBLE, advice.findViewById(R.id.remove_image).getVisibility());
        ((EditText) advice.findViewById(R.id.advice_back)).setText("接单页面卡顿");
        click(advice, R.id.commit);
        BackendStub.Request sent = waitForRequest("api/user/feedback");
        assertEquals("接单页面卡顿", sent.form.get("content"));
        // The photo URL is sent as the images field, next to content.
        assertEquals("http://127.0.0.1/shot.jpg", sent.form.get("images"));
        assertEquals("提交成功", lastToast());
        // After a successful submit the input is empty again.
        assertEquals("", text(advice, R.id.advice_back));
    }
}
