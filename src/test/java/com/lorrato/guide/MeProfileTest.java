/*
 * Exercises the profile page and the my-info screen. It covers the values shown from the index
 * reply, changing the background photo, editing the introduction on its own screen and uploading a
 * new avatar. openPage logs in, opens the page with an empty avatar and a name, waits for the
 * index request and drains queued intents. After that, each nextStarted belongs to the click just
 * made. Chooser results are delivered by hand with receiveResult and picked.
 */
package com.lorrato.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.lorrato.guide.module.activity.ActivityMyInfo;
import com.lorrato.guide.module.activity.EditIntroduceActivity;
import com.lorrato.guide.module.activity.MyPageActivity;

import org.junit.Test;

/** My profile page: background photo, introduction, avatar. */
public class MeProfileTest extends AppTest {

    /**
     * Matched by class name as a string.
     */
    static final String CHOOSE_PIC = "com.lorrato.guide.module.activity.ActivityChoosePic";

    static Intent picked(String url) {
        return new Intent().putExtra("url", url);
    }

    MyPageActivity openPage() {
        logIn();
        Intent intent = new Intent(app(), MyPageActivity.class).putExtra("avatar", "").putExtra("name", "王师傅");
        MyPageActivity page = start(MyPageActivity.class, intent);
        waitForRequest("api/user/index");
        // Drains the intents left by loading the page.
        while (nextStarted() != null) { }
        return page;
    }

    @Test
    public void pageShowsProfileAndChangesBackgroundAndIntroduction() {
        MyPageActivity page = openPage();
        assertEquals("东京", text(page, R.id.city));
        assertEquals("12单", text(page, R.id.order_num));
        assertEquals("推荐码：R42", text(page, R.id.g_code));
        assertEquals("目的地生活年限：5年", text(page, R.id.year));

        // background photo: picked, then saved as bgimage
        click(page, R.id.top);
        // Tapping the top area opens the chooser; the picked URL is saved straight away as the
        // bgimage field.
        Intent choose = nextStarted();
        assertEquals(CHOOSE_PIC, choose.getComponent().getClassName());
        shadowOf(page).receiveResult(choose, Activity.RESULT_OK, picked("http://127.0.0.1/bg.jpg"));
        assertEquals("http://127.0.0.1/bg.jpg", waitForRequest("api/user/updateExpandInfo").form.get("bgimage"));
        // Clears any intents the save left queued.
        while (nextStarted() != null) { }

        // introduction: edited on its own screen, handed back to the page
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_introduce_empty).getVisibility());
        // With no introduction in the index reply, the empty placeholder is shown and is the tap
        // target.
        click(page, R.id.layout_introduce_empty);
        Intent edit = nextStarted();
        assertEquals(EditIntroduceActivity.class.getName(), edit.getComponent().getClassName());
        EditIntroduceActivity intro = start(EditIntroduceActivity.class, edit);
        ((EditText) intro.findViewById(R.id.edit)).setText("十年东京向导");
        click(intro, R.id.ab_customer);
        // A count of 1 skips the earlier bgimage request and returns the introduction save.
        assertEquals("十年东京向导", waitForAnother("api/user/updateExpandInfo", 1).form.get("self_introduction"));
        assertEquals("编辑成功", lastToast());
        assertTrue(intro.isFinishing());
        // The introduction screen's result intent carries the text back, and the page then shows
        // it.
        shadowOf(page).receiveResult(edit, Activity.RESULT_OK, shadowOf(intro).getResultIntent());
        assertEquals("十年东京向导", text(page, R.id.introduce));
    }

    @Test
    public void myInfoUploadsTheNewAvatar() {
        MyPageActivity page = openPage();
        click(page, R.id.edit_info);
        Intent open = nextStarted();
        assertEquals(ActivityMyInfo.class.getName(), open.getComponent().getClassName());
        ActivityMyInfo info = start(ActivityMyInfo.class, open);
        click(info, R.id.layout_my_avatar);
        Intent choose = nextStarted();
        assertEquals(CHOOSE_PIC, choose.getComponent().getClassName());
        shadowOf(info).receiveResult(choose, Activity.RESULT_OK, picked("http://127.0.0.1/me.jpg"));
        // The avatar is saved through api/user/info, not updateExpandInfo.
        assertEquals("http://127.0.0.1/me.jpg", waitForRequest("api/user/info").form.get("avatar"));
        assertEquals("上传成功!", lastToast());
        // My-info finishes with RESULT_OK and the new URL, for the screen that opened it.
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        assertEquals("http://127.0.0.1/me.jpg", shadowOf(info).getResultIntent().getStringExtra("url"));

        // its other rows are the web pages of the profile
        click(info, R.id.layout_my_car);
        // The car row opens a web page with type 1.
        assertEquals(1, nextStarted().getIntExtra("type", 0));
    }
}
