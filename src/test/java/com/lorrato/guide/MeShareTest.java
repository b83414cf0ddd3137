/*
 * Covers two screens reached from the Me tab: the share sheet, whose buttons fall back to a toast
 * when the target app is absent, and the in-app web page. The page's JavaScript bridge is fetched
 * from the WebView's shadow under the name JsToNative and called directly. Each bridge call is
 * then checked by the intent it starts, the title it sets or the screen finishing.
 */
package com.lorrato.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.lorrato.guide.module.activity.ErzhuanWebActivity;
import com.lorrato.guide.module.activity.ShareActivity;
import com.lorrato.guide.module.activity.web.ActivityWebOthers;

import org.junit.Test;

/** The share sheet and the in-app web page with its JavaScript bridge. */
public class MeShareTest extends AppTest {

    /**
     * Each share case starts a fresh sheet with this intent, because a sheet finishes after one
     * button.
     */
    static Intent share() {
        return new Intent(app(), ShareActivity.class).putExtra("URL", "http://127.0.0.1/web/user/register.html?code=R42");
    }

    /** No WeChat or QQ on this device: the share says so and the sheet closes. */
    @Test
    public void shareWithoutTheAppsSaysSo() {
        logIn();
        ShareActivity sheet = start(ShareActivity.class, share());
        click(sheet, R.id.share_wechat);
        assertEquals("您还未安装微信客户端", lastToast());
        assertTrue(sheet.isFinishing());

        // The timeline button gets its own sheet because the first one has already finished.
        ShareActivity timeline = start(ShareActivity.class, share());
        click(timeline, R.id.share_wechat2);
        assertEquals("您还未安装微信客户端", lastToast());

        ShareActivity qq = start(ShareActivity.class, share());
        click(qq, R.id.share_qq);
        assertEquals("您还未安装QQ客户端", lastToast());
        assertTrue(qq.isFinishing());
    }

    @Test
    public void webPageBridgeJumpsOpensSetsTitleAndGoesBack() {
        logIn();
        Intent intent = new Intent(app(), ErzhuanWebActivity.class).putExtra("url", "http://127.0.0.1/web/DGuide/OrderDetail?id=5");
        ErzhuanWebActivity web = start(ErzhuanWebActivity.class, intent);
        WebView view = (WebView) web.findViewById(R.id.webview);
        assertEquals("http://127.0.0.1/web/DGuide/OrderDetail?id=5", shadowOf(view).getLastLoadedUrl());
        assertEquals(android.view.View.VISIBLE, web.findViewById(R.id.layout_share).getVisibility());
        // The bridge methods are called directly, as page script would call them, so no JavaScript
        // runs in the test.
        ErzhuanWebActivity.JavaScriptInterface bridge =
                (ErzhuanWebActivity.JavaScriptInterface) shadowOf(view).getJavascriptInterface("JsToNative");

        bridge.jump("http://127.0.0.1/web/rule.html", "");
        Intent jump = nextStarted();
        assertEquals(ActivityWebOthers.class.getName(), jump.getComponent().getClassName());
        assertEquals("http://127.0.0.1/web/rule.html", jump.getStringExtra("url"));

        bridge.openNativePage("{\"url\":\"http://127.0.0.1/web/pay\",\"title\":\"支付\"}");
        Intent page = nextStarted();
        assertEquals(ErzhuanWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("支付", page.getStringExtra("name"));
        // The page URL comes back with the app's query parameters appended; the same suffix ends
        // the face-to-face page URL in MoneyRewardTest.
        assertEquals("http://127.0.0.1/web/pay?RuntimeEnvironment=ANDROID&hide=1&miuapp=g&guideId=42", page.getStringExtra("url"));

        bridge.setTittle("订单详情");
        settle();
        assertEquals("订单详情", text(web, R.id.ab_title));

        // nativeBack closes the web screen itself rather than going back inside the page.
        bridge.nativeBack();
        assertTrue(web.isFinishing());
    }
}
