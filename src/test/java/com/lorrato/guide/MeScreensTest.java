/*
 * Starts two screens directly with an intent, as their host would, and checks what they hand back:
 * the car colour list returns the tapped colour as its result, and the contact sheet returns its
 * own result code. A third screen is only built and drawn into a bitmap.
 */
package com.lorrato.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorrato.guide.module.activity.ActivityCarColors;
import com.lorrato.guide.module.activity.ActivityToastConnect;
import com.lorrato.guide.module.activity.TestActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The screens nothing starts, as the host starts them. */
public class MeScreensTest extends AppTest {

    @Test
    public void carColorsListsConfigColoursAndReturnsTheChosenOne() {
        logIn();
        // The intent carries a preset colour in key_color; the result checked below is the first
        // row's colour, which differs from that preset.
        ActivityCarColors colors = start(ActivityCarColors.class, new Intent(app(), ActivityCarColors.class).putExtra("key_color", "黑色"));
        waitForRequest("api/config/carcolors");
        ListView list = ((PullToRefreshListView) colors.findViewById(R.id.order_listview)).getRefreshableView();
        int first = list.getHeaderViewsCount();
        // Data rows are the adapter count less the header and footer views, e.g. 3 entries with
        // one header and no footer leave 2 colours.
        assertEquals(2, list.getAdapter().getCount() - first - list.getFooterViewsCount());
        list.getAdapter().getView(first, null, list).performClick();
        // -1 is Activity.RESULT_OK, so the tapped colour comes back as a normal result.
        assertEquals(-1, shadowOf(colors).getResultCode());
        assertEquals("白色", shadowOf(colors).getResultIntent().getStringExtra("key_color"));
        assertTrue(colors.isFinishing());
    }

    @Test
    public void contactSheetAnswersWeChatAndTestScreenDraws() {
        ActivityToastConnect sheet = start(ActivityToastConnect.class);
        click(sheet, R.id.btn_wechat);
        assertEquals(101, shadowOf(sheet).getResultCode());
        assertTrue(sheet.isFinishing());

        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        android.view.View drawn = test.getWindow().getDecorView();
        // Drawing the whole decor view into a 320 by 200 ARGB bitmap makes the screen's layout and
        // drawing code run; the test passes as long as nothing throws and the view is shown.
        drawn.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(320, 200, android.graphics.Bitmap.Config.ARGB_8888)));
        assertTrue(drawn.isShown());
    }
}
