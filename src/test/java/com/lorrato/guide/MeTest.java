/*
 * Drives the Me tab of the main screen against a stubbed summary reply and checks both what the
 * tab shows and which screen each row starts. openMe logs in, queues SUMMARY, opens the tab, waits
 * for the summary request and then drains every intent started so far. After that, each
 * nextStarted() call returns the intent caused by the click just before it. The second test also
 * swaps reg_step in the reply to send the user back to an unfinished sign-up step.
 */
package com.lorrato.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.lorrato.guide.module.activity.ActivityComment;
import com.lorrato.guide.module.activity.ActivityMyLevel;
import com.lorrato.guide.module.activity.AdviceBackActivity;
import com.lorrato.guide.module.activity.EditInfoActivity;
import com.lorrato.guide.module.activity.MyPageActivity;
import com.lorrato.guide.module.activity.ShareActivity;
import com.lorrato.guide.module.activity.WanzhuanActivity;
import com.lorrato.guide.module.login.AppointActivity;
import com.lorrato.guide.module.login.TestSuccessActivity;
import com.lorrato.guide.module.login.VerifySuccessActivity;

import org.junit.Test;

/** The Me tab and the screens its rows open. */
public class MeTest extends AppTest {

    /**
     * The reply the tab renders: exp 120 becomes the experience line, good_comment_percent 98
     * shows as 98%, recode R42 goes into the invite link, js_2 30 is handed to the settlement
     * screen and service_star 3 sets the star images. reg_step 100 causes no redirect; the second
     * test replaces it.
     */
    static final String SUMMARY = "{\"err_code\":\"0\",\"err_msg\":\"\",\"data\":{\"reg_step\":\"100\",\"role\":\"1\","
            + "\"name\":\"王师傅\",\"mylevel\":\"金牌司导\",\"service_star\":3,\"exp\":\"120\",\"good_comment_percent\":\"98\","
            + "\"recode\":\"R42\",\"js_0\":\"1\",\"js_1\":\"2\",\"js_2\":\"30\",\"avatar\":\"\","
            + "\"vip_info\":{\"bid_num\":1,\"total_bid_num\":3}}}";

    /** Opens the main screen on the Me tab once the summary has landed. */
    MainActivity openMe() throws Exception {
        logIn();
        server.answer("api/user/summary", SUMMARY);
        MainActivity main = start(MainActivity.class);
        click(main, R.id.activity_main_tab_me);
        waitForRequest("api/user/summary");
        // Empties the queue of started intents; without this the first row assertion could read an
        // intent started while the tab opened instead of the one from its click.
        while (nextStarted() != null) { }
        return main;
    }

    @Test
    public void meTabShowsSummaryAndOpensItsRows() throws Exception {
        MainActivity main = openMe();
        // The summary is requested with the session token in its form, tok42 here.
        assertEquals("tok42", server.last("api/user/summary").form.get("token"));
        assertEquals("王师傅", text(main, R.id.tv_name));
        assertEquals("金牌司导", text(main, R.id.tv_my_level));
        assertEquals("经验值：120", text(main, R.id.tv_my_exp));
        assertEquals("推荐码：R42", text(main, R.id.tv_gcode));
        assertEquals("好评率：98%", text(main, R.id.tv_comment_percent));

        click(main, R.id.layout_my_level);
        assertEquals(ActivityMyLevel.class.getName(), nextStarted().getComponent().getClassName());
        click(main, R.id.layout_service_comment);
        assertEquals(ActivityComment.class.getName(), nextStarted().getComponent().getClassName());
        click(main, R.id.layout_tousu);
        assertEquals(EditInfoActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(main, R.id.layout_advice_back);
        assertEquals(AdviceBackActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(main, R.id.layout_sidao_guider);
        assertEquals(WanzhuanActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(main, R.id.layout_service_rule);
        // The service rule row is checked only by its type extra, not by its screen class.
        assertEquals("1", nextStarted().getStringExtra("type"));
        click(main, R.id.layout_my_page);
        Intent page = nextStarted();
        assertEquals(MyPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("王师傅", page.getStringExtra("name"));
        click(main, R.id.layout_invite_friend);
        Intent share = nextStarted();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The invite link ends with the recode value from the summary.
        assertTrue(share.getStringExtra("URL").endsWith("user/register.html?code=R42"));

        // rows into the other areas' screens
        String screens = "com.lorrato.guide.module.activity.";
        click(main, R.id.layout_my_order);
        assertEquals(screens + "ActivityMyOrderList", nextStarted().getComponent().getClassName());
        click(main, R.id.layout_selttement);
        Intent settled = nextStarted();
        assertEquals(screens + "ActivitySettlement2", settled.getComponent().getClassName());
        // js_2 from the summary reaches the settlement screen as the js2 extra.
        assertEquals("30", settled.getStringExtra("js2"));
        click(main, R.id.layout_erzhuan);
        assertEquals(screens + "ActivityErzhuanChoose", nextStarted().getComponent().getClassName());
        click(main, R.id.layout_huiyuan);
        assertEquals(screens + "HuiyuanActivity", nextStarted().getComponent().getClassName());
        click(main, R.id.tv_settings);
        assertEquals(screens + "SettingsActivity", nextStarted().getComponent().getClassName());
    }

    /**
     * Returns the resource id the ImageView's drawable was created from, which tells the lit star
     * image from the unlit one.
     */
    static int star(MainActivity main, int id) {
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The rating lights as many stars as service_star; an unfinished sign-up goes back to its step. */
    @Test
    public void starsFollowRatingAndRegStepSendsUserBack() throws Exception {
        MainActivity main = openMe();
        // With service_star 3, star 3 shows star_b and star 4 shows star_d, so stars up to the
        // rating use one image and the rest another.
        assertEquals(R.drawable.star_b, star(main, R.id.img_star3));
        assertEquals(R.drawable.star_d, star(main, R.id.img_star4));

        Class<?>[] steps = {VerifySuccessActivity.class, TestSuccessActivity.class, AppointActivity.class};
        for (int step = 1; step <= 3; step++) {
            // Only reg_step changes; e.g. step 2 rewrites it to "2" and expects steps[1],
            // TestSuccessActivity.
            server.answer("api/user/summary", SUMMARY.replace("\"reg_step\":\"100\"", "\"reg_step\":\"" + step + "\""));
            MainActivity again = start(MainActivity.class);
            click(again, R.id.activity_main_tab_me);
            // waitForStart is used because the redirect follows the summary reply rather than the
            // click itself.
            assertEquals(steps[step - 1].getName(), waitForStart(steps[step - 1]).getComponent().getClassName());
            // The name stays empty, so a redirecting summary is not drawn on the tab.
            assertEquals("", text(again, R.id.tv_name));
        }
    }
}
