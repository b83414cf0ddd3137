/*
 * Drives the guide tab's tile grid and WanzhuanActivity against the stub backend. Opening either
 * one fetches standard/index with type 5, and the last two tiles take their page names from that
 * reply. With rules present, each tile starts a rules, training or web screen, and the test checks
 * the Intent extras and that screen's own request. With an empty reply, the main tab's last tile
 * switches to the get-order tab, while in WanzhuanActivity those tiles start nothing.
 */
package com.lorrato.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorrato.guide.module.activity.ActivityServiceRule;
import com.lorrato.guide.module.activity.WanzhuanActivity;
import com.lorrato.guide.module.activity.web.ActivityWebOthers;

import org.junit.Test;

/** The guide tab (and its twin WanzhuanActivity): rules, training, the two web tiles. */
public class GuideTest extends AppTest {

    static void tap(GridView grid, int position) {
        // Passing a null view fires the grid's item-click listener without laid-out children;
        // settle then lets the started work finish.
        grid.performItemClick(null, position, 0);
        settle();
    }

    @Test
    public void guideTabTilesOpenRulesTrainingAndWebPages() {
        logIn();
        MainActivity main = start(MainActivity.class);
        click(main, R.id.activity_main_tab_guide);
        // Opening the tab requests the rules with type 5.
        assertEquals("5", waitForRequest("api/standard/index").form.get("type"));
        // Drains the Intents queued so far, so each later nextStarted call returns the start
        // caused by the tile just tapped.
        while (nextStarted() != null) { }
        GridView grid = (GridView) main.findViewById(R.id.gridview);

        // 服务标准: the rules of type 1, each row a web page
        tap(grid, 0);
        Intent rules = nextStarted();
        assertEquals(ActivityServiceRule.class.getName(), rules.getComponent().getClassName());
        assertEquals("1", rules.getStringExtra("type"));
        ActivityServiceRule rule = start(ActivityServiceRule.class, rules);
        // The rules screen sends its own standard/index request, this time with the type from its
        // Intent.
        assertEquals("1", waitForAnother("api/standard/index", 1).form.get("type"));
        assertEquals("服务标准", text(rule, R.id.ab_title));
        ListView list = (ListView) rule.findViewById(R.id.list);
        // Builds row 1 straight from the adapter because the list is never laid out.
        assertEquals("二转司导", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.item_name)).getText().toString());
        list.performItemClick(null, 1, 0);
        Intent page = nextStarted();
        assertEquals(ActivityWebOthers.class.getName(), page.getComponent().getClassName());
        // Rule rows open the web screen with type 6 and the row's page URL.
        assertEquals(6, page.getIntExtra("type", 0));
        assertEquals("http://127.0.0.1/web/erzhuan.html", page.getStringExtra("url"));

        // 司导培训: the training list
        tap(grid, 3);
        Intent training = nextStarted();
        // The training tile reuses ActivityServiceRule, with type peixun, which makes it load
        // standard/training instead.
        assertEquals("peixun", training.getStringExtra("type"));
        ActivityServiceRule train = start(ActivityServiceRule.class, training);
        waitForRequest("api/standard/training");
        assertEquals("培训中心", text(train, R.id.ab_title));
        ListView trainList = (ListView) train.findViewById(R.id.list);
        trainList.getAdapter().getView(0, null, trainList);
        trainList.performItemClick(null, 0, 0);
        Intent lesson = nextStarted();
        assertEquals("新手培训", lesson.getStringExtra("name"));
        assertEquals("http://127.0.0.1/web/train1.html", lesson.getStringExtra("url"));

        // the last two tiles: the pages standard/index type 5 names
        tap(grid, 4);
        assertEquals("二转司导", nextStarted().getStringExtra("name"));
        tap(grid, 5);
        Intent yellow = nextStarted();
        assertEquals("转黄牌司导", yellow.getStringExtra("name"));
        assertEquals("http://127.0.0.1/web/yellow.html", yellow.getStringExtra("url"));
    }

    /**
     * With no rules the guide tab's web tiles go back to the get-order tab; WanzhuanActivity (from the Me
     * tab's 司导指南) leaves them inert.
     */
    @Test
    public void withoutRulesWebTilesGoToGetOrderOrDoNothing() throws Exception {
        logIn().is_practical = "1"; // as the log-in reply sets it; the get-order tab reads it
        // An empty data list leaves no named pages behind the web tiles.
        server.answer("api/standard/index", "{\"err_code\":\"0\",\"err_msg\":\"\",\"data\":[]}");
        MainActivity main = start(MainActivity.class);
        click(main, R.id.activity_main_tab_guide);
        waitForRequest("api/standard/index");
        tap((GridView) main.findViewById(R.id.gridview), 5);
        // With no page for tile 5, the main screen switches its tab group to the get-order tab.
        assertEquals(R.id.activity_main_tab_getorder, ((RadioGroup) main.findViewById(R.id.activity_main_tab_rg)).getCheckedRadioButtonId());
        while (nextStarted() != null) { }

        WanzhuanActivity hub = start(WanzhuanActivity.class);
        // WanzhuanActivity loads the same rules list.
        waitForAnother("api/standard/index", 1);
        GridView grid = (GridView) hub.findViewById(R.id.gridview);
        tap(grid, 4);
        tap(grid, 5);
        // Neither web tile starts a screen when there are no rules.
        assertNull(nextStarted());
        tap(grid, 2);
        // Tile 2 still works without rules and passes type 4.
        assertEquals("4", nextStarted().getStringExtra("type"));
    }
}
