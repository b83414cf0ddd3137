/*
 * Tests for the detail screens that notices open and for three list fragments. Each detail screen
 * receives a model object as a serializable extra. The message screen shows that object directly,
 * while the activity and news screens send only its id and fill their views from the server's
 * answer. The fragments are placed in a bare host activity, and row skips the pull-to-refresh
 * header, so its n is a data index.
 */
package com.lorrato.guide;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorrato.guide.model.Activities;
import com.lorrato.guide.model.Messages;
import com.lorrato.guide.model.News;
import com.lorrato.guide.module.activity.ActivityItemActivies;
import com.lorrato.guide.module.activity.ActivityItemMessage;
import com.lorrato.guide.module.activity.ActivityItemNews;
import com.lorrato.guide.module.fragment.FragmentActivitise;
import com.lorrato.guide.module.fragment.FragmentMessage;
import com.lorrato.guide.module.fragment.FragmentSettleActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Message, activity and news details; the message, activity and settlement-activity lists. */
public class NoticeDetailTest extends AppTest {

    @Before
    public void setUp() {
        logIn();
    }

    @Test
    public void messageDetailShowsTypeAndContent() {
        // The message screen makes no request here; both texts come from the object passed in.
        Messages message = new Messages();
        message.type = "系统消息";
        message.content = "今晚维护";
        ActivityItemMessage screen = start(ActivityItemMessage.class, new Intent().putExtra("message", message));
        assertEquals("系统消息", text(screen, R.id.item_messages_title));
        assertEquals("今晚维护", text(screen, R.id.item_messages_content));
    }

    /** Only the id is passed; the screen shows what activity/detail answers. */
    @Test
    public void activityDetailLoadsById() {
        Activities activity = new Activities();
        activity.id = "7";
        ActivityItemActivies screen = start(ActivityItemActivies.class, new Intent().putExtra("activies", activity));
        // form reads a form-encoded field, unlike the JSON bodies of the notice calls.
        assertEquals("7", waitForRequest("api/activity/detail").form.get("id"));
        assertEquals("春季活动", text(screen, R.id.activity_title));
        assertEquals("导游介绍奖励", text(screen, R.id.activity_type));
        // The label text is the screen's own; the numbers 5, 2 and 100 come from the detail
        // answer.
        assertEquals("活动时间内推荐注册导游数:5", text(screen, R.id.activity_nums));
        assertEquals("完成接单目标导游个数:2", text(screen, R.id.activity_nums2));
        assertEquals("结算金额：100", text(screen, R.id.activity_jprice));
        assertEquals("奖励规则:推荐导游", text(screen, R.id.activity_desc));
    }

    @Test
    public void newsDetailLoadsItsPage() {
        News news = new News();
        news.id = "31";
        ActivityItemNews screen = start(ActivityItemNews.class, new Intent().putExtra("news", news));
        assertEquals("31", waitForRequest("api/news/detail").form.get("id"));
        assertEquals("新闻详情", text(screen, R.id.ab_title));
        WebView web = (WebView) screen.findViewById(R.id.webview);
        // The page address is built from the id: id 31 loads .../web/news/31.html.
        assertEquals("http://127.0.0.1/web/news/31.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void messageListShowsMessages() {
        FragmentMessage fragment = host(new FragmentMessage());
        // The message list asks for page 1 on its first load.
        assertEquals("1", waitForRequest("api/user/messagelist").form.get("pageNo"));
        View row = row(fragment, R.id.list_message, 0);
        assertEquals("系统维护", ((TextView) row.findViewById(R.id.item_messages_title)).getText().toString());
        assertEquals("今晚维护一小时", ((TextView) row.findViewById(R.id.item_messages_content)).getText().toString());
    }

    @Test
    public void activityListOpensActivityDetail() {
        FragmentActivitise fragment = host(new FragmentActivitise());
        // This list call sends a token field, where the message list sent pageNo.
        assertEquals("tok42", waitForRequest("api/activity/alist").form.get("token"));
        View row = row(fragment, R.id.list_activies, 0);
        assertEquals("春季活动", ((TextView) row.findViewById(R.id.item_messages_title)).getText().toString());
        // Item position 1 is data row 0, because the header sits at position 0.
        list(fragment, R.id.list_activies).performItemClick(row, 1, 0);
        Intent detail = nextStarted();
        assertEquals(ActivityItemActivies.class.getName(), detail.getComponent().getClassName());
        assertEquals("7", ((Activities) detail.getSerializableExtra("activies")).id);
    }

    @Test
    public void settlementActivityListShowsSettlements() {
        FragmentSettleActivity fragment = host(new FragmentSettleActivity());
        waitForRequest("api/activity/jlist");
        View row = row(fragment, R.id.list_message, 0);
        assertEquals("春季活动结算100元", ((TextView) row.findViewById(R.id.settlement_content)).getText().toString());
    }

    /** These lists have no screen of their own in the app: the host gives them one. */
    private static <F extends Fragment> F host(F fragment) {
        // setup takes the activity through create, start and resume, so the fragment is attached
        // to a running host.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment synchronously, so getView is already non-null when host
        // returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private static ListView list(Fragment fragment, int id) {
        return ((PullToRefreshListView) fragment.getView().findViewById(id)).getRefreshableView();
    }

    /** Row n of the data (position n + 1: the pull-to-refresh header comes first). */
    private static View row(Fragment fragment, int id, int n) {
        ListView list = list(fragment, id);
        // Adds 1 for the pull-to-refresh header: data row 0 is adapter position 1.
        return list.getAdapter().getView(n + 1, null, list);
    }
}
