/*
 * Checks the in-app web page: which URL order screens hand to `WebViewActivity` under
 * "key_web_url", which URL it actually loads into its `WebView` (read through the shadow's last
 * loaded URL), and how its search bar opens a results page.
 */
package com.lorrato.guide;

import static com.lorrato.guide.SellFlows.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.lorrato.guide.model.Configs;
import com.lorrato.guide.module.activity.newAcitivity.TransferOrder;
import com.lorrato.guide.module.activity.newAcitivity.WebViewActivity;

import org.junit.Test;

/** The in-app web page. */
public class SellWebPageTest extends AppTest {

    @Test
    public void theAgreementOpensInTheInAppPage() {
        logIn();
        TransferOrder order = start(TransferOrder.class,
                new Intent(app(), TransferOrder.class).putExtra("jjParmart", SellFlows.pickUp()));
        click(order, R.id.agreeInfoTextView);
        Intent page = waitForStart(WebViewActivity.class);
        // The agreement link is the HTML base URL, the agreement path and a
        // "RuntimeEnvironment=ANDROID" query.
        String agreement = Configs.getHTML_BASE_URL() + "DefaultPages/Sagreement?RuntimeEnvironment=ANDROID";
        assertEquals(agreement, page.getStringExtra("key_web_url"));

        WebViewActivity web = start(WebViewActivity.class, page);
        assertEquals(agreement, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        click(web, R.id.img_back);
        // The back image finishes the page.
        assertTrue(web.isFinishing());
    }

    @Test
    public void aPageGetsTheLogInAndTheSearchBarOpensTheResults() {
        logIn();
        String page = Configs.getHTML_BASE_URL() + "page/3";
        WebViewActivity web = start(WebViewActivity.class,
                new Intent(app(), WebViewActivity.class).putExtra("key_web_url", page));
        // For a logged-in user the page appends RuntimeEnvironment, hide=1, and the account's uid
        // and token, in this order.
        assertEquals(page + "?RuntimeEnvironment=ANDROID&hide=1&uid=42&token=tok42",
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

        WebViewActivity searchPage = start(WebViewActivity.class, new Intent(app(), WebViewActivity.class)
                .putExtra("key_web_url", Configs.getHTML_BASE_URL() + "page/1").putExtra("key_web_type", 1));
        search(searchPage, R.id.et_search, "温泉");
        // The search starts a new page at the results path with the text as "Key", not
        // URL-encoded.
        assertEquals(Configs.getHTML_BASE_URL() + "Search/Result?Key=温泉",
                waitForStart(WebViewActivity.class).getStringExtra("key_web_url"));
    }
}
