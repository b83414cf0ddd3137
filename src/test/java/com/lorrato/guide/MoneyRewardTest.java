/*
 * Tests the reward screens: the choice screen, the reward summary, the reward ledger and the
 * face-to-face web page. Each screen is started on its own after logIn() and fed by stubbed reward
 * replies, and what a button opens is read from the next started intent. assertRulesPage is shared
 * by the choice screen and the face-to-face page, which both open the same rules web page from
 * their action bar button.
 */
package com.lorrato.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorrato.guide.module.activity.ActivityErzhuanChoose;
import com.lorrato.guide.module.activity.ActivityErzhuanRewardBill;
import com.lorrato.guide.module.activity.ActivityMyErzhuan;
import com.lorrato.guide.module.activity.ActivityPercentageList;
import com.lorrato.guide.module.activity.web.ActivityErzhuan;
import com.lorrato.guide.module.activity.web.ActivityWebOthers;

import org.junit.Before;
import org.junit.Test;

/** The second-transfer reward: choice, summary, ledger, face-to-face page. */
public class MoneyRewardTest extends AppTest {

    @Before
    public void account() {
        logIn();
    }

    /**
     * The rules page is a web screen with type 6 and the rules URL; the choice screen and the
     * face-to-face page must both open it this way.
     */
    private static void assertRulesPage(Intent web) {
        assertEquals(ActivityWebOthers.class.getName(), web.getComponent().getClassName());
        assertEquals(6, web.getIntExtra("type", 0));
        assertEquals("http://127.0.0.1/rules", web.getStringExtra("url"));
    }

    /**
     * Class name of the next started intent, for checks that only care which screen opened.
     */
    private static String next() {
        return nextStarted().getComponent().getClassName();
    }

    @Test
    public void choiceScreenOpensRulesSummaryAndCommission() {
        ActivityErzhuanChoose choose = start(ActivityErzhuanChoose.class);
        waitForRequest("api/reward/detail");
        // The action bar button is checked only after the reward detail has arrived.
        assertEquals(View.VISIBLE, choose.findViewById(R.id.ab_customer).getVisibility());
        click(choose, R.id.ab_customer);
        assertRulesPage(nextStarted());
        click(choose, R.id.layout_erzhuan_self);
        assertEquals(ActivityMyErzhuan.class.getName(), next());
        // The system entry opens the commission list screen covered by MoneyCommissionTest.
        click(choose, R.id.layout_erzhuan_system);
        assertEquals(ActivityPercentageList.class.getName(), next());
    }

    @Test
    public void summaryShowsRewardsAndRuleDetails() throws Exception {
        ActivityMyErzhuan mine = start(ActivityMyErzhuan.class);
        waitForRequest("api/reward/detail");
        assertEquals("60", text(mine, R.id.tv_surplus_reward));
        assertEquals("80", text(mine, R.id.tv_total_reward));
        assertEquals("4", text(mine, R.id.tv_done_erzhuan));
        // 1/10 and the date range come from the stubbed detail reply.
        assertEquals("1/10", text(mine, R.id.tv_erzhuan_scale));
        assertEquals("活动时间：2024-01-01 至 2024-12-31", text(mine, R.id.tv_erzhuan_scale_date_range));
        // With this reply the country upper-limit notice shows and the team or self notice stays
        // hidden.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.tv_reached_upper_limit_country).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.tv_reached_upper_limit_team_or_self).getVisibility());
        assertEquals("个人上限", text(mine, R.id.tv_self_tag));
        click(mine, R.id.layout_my_erzhuan_top);
        assertEquals(ActivityErzhuanRewardBill.class.getName(), next());
        click(mine, R.id.layout_to_pay_facetoface);
        assertEquals(ActivityErzhuan.class.getName(), next());

        // A reply with isopen "0" and no other fields; the next screen must show the not-open tag
        // and hide the block shown when open.
        server.answer("api/reward/detail", "{\"err_code\":\"0\",\"err_msg\":\"\",\"data\":{\"isopen\":\"0\"}}");
        ActivityMyErzhuan closed = start(ActivityMyErzhuan.class);
        // Waited on because the reply arrives after the screen has started.
        waitFor(() -> closed.findViewById(R.id.tv_not_open_tag).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, closed.findViewById(R.id.layout_disappear_if_not_open).getVisibility());
    }

    @Test
    public void ledgerPagesListRewardsByType() {
        ActivityErzhuanRewardBill bill = start(ActivityErzhuanRewardBill.class);
        waitForRequest("api/reward/rlist");
        ListView list = ((PullToRefreshListView) bill.findViewById(R.id.list)).getRefreshableView();
        // Two ledger entries, at positions 1 and 2 after the pull header.
        waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 2);
        View gain = list.getAdapter().getView(1, null, list);
        View loss = list.getAdapter().getView(2, null, list);
        TextView gainReward = (TextView) gain.findViewById(R.id.tv_reward);
        assertEquals("12.5", gainReward.getText().toString());
        // A gain is coloured main_color and a loss main_color_blue; only the loss shows a reason.
        assertEquals(ContextCompat.getColor(app(), R.color.main_color), gainReward.getCurrentTextColor());
        assertEquals(ContextCompat.getColor(app(), R.color.main_color_blue),
                ((TextView) loss.findViewById(R.id.tv_reward)).getCurrentTextColor());
        assertEquals(View.GONE, gain.findViewById(R.id.tv_reason).getVisibility());
        assertEquals("取消订单", ((TextView) loss.findViewById(R.id.tv_reason)).getText().toString());

        // Switching tab asks for the lower type; the all type was already asked for when the
        // screen opened.
        click(bill, R.id.bill_erzhuan);
        waitFor(() -> server.requests().stream().anyMatch(
                r -> r.path.equals("api/reward/rlist") && "lower".equals(r.form.get("type"))));
        assertTrue(server.requests().stream().anyMatch(
                r -> r.path.equals("api/reward/rlist") && "all".equals(r.form.get("type"))));
    }

    @Test
    public void faceToFacePageLoadsTheGuidesOrderForm() {
        ActivityErzhuan page = start(ActivityErzhuan.class);
        WebView web = (WebView) page.findViewById(R.id.webview);
        // The face-to-face form URL is the Config base plus the form path and the same query
        // parameters the web bridge adds in MeShareTest.
        assertEquals(Config.getHTTP_ERWEIMA() + "uu/DGuide/FaceOrderGet?RuntimeEnvironment=ANDROID&hide=1&miuapp=g&guideId=42",
                shadowOf(web).getLastLoadedUrl());
        // The rules button is tapped only after the reward detail has been fetched.
        waitForRequest("api/reward/detail");
        click(page, R.id.ab_customer);
        assertRulesPage(nextStarted());
    }
}
