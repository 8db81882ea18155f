/*
 * Drives the in-app web screen and the detail web screen under Robolectric and checks what each
 * loads, which title it shows and how its back button behaves. The web screen is started from the
 * intent that MTUIHelper itself builds on the main screen, so the bundle layout under test is the
 * helper's own. The detail screen takes its URL as a plain extra. Each check reads the shadow
 * WebView's last loaded URL, its extra headers and history, and the cookie store.
 */
package com.garrimex.meitian;

import android.content.Intent;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.garrimex.meitian.activity.MaLoupeWebMTActivity;
import com.garrimex.meitian.activity.MainMTActivity;
import com.garrimex.meitian.activity.WebViewMTActivity;
import com.garrimex.meitian.manager.MTMemCache;
import com.garrimex.meitian.manager.SharePMTManager;
import com.garrimex.meitian.utils.MTUIHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web-view screen and the web detail screen. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    /** The web-view screen as MTUIHelper starts it for url (null: an intent without the bundle). */
    private static ActivityController<WebViewMTActivity> webScreen(String url) {
        // With a null url this bare intent is used as it is, so the screen starts with no bundle
        // at all.
        Intent intent = new Intent();
        if (url != null) {
            // The helper needs a started activity to launch from, and the intent it starts is
            // captured from that activity's shadow rather than built by hand.
            MainMTActivity main = Robolectric.buildActivity(MainMTActivity.class).setup().get();
            MTUIHelper.getInstance().toBaiduWebViewActivity(main, url, "article");
            intent = shadowOf(main).getNextStartedActivity();
        }
        // setup() runs create through resume, so by the time the controller returns the page has
        // been requested and the screen counts as shown.
        return Robolectric.buildActivity(WebViewMTActivity.class, intent).setup();
    }

    @Test
    public void webScreenLoadsAUrlShowsItsTitleAndStepsBackBeforeClosing() {
        Host.newDeviceOnServer();
        // isOnShow is static and outlives each screen, so it is cleared first; the assertion after
        // setup then proves that showing the screen sets it.
        WebViewMTActivity.isOnShow = false;
        ActivityController<WebViewMTActivity> controller = webScreen("https://cpu.baidu.com/a/1");
        WebViewMTActivity screen = controller.get();
        WebView web = screen.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("https://cpu.baidu.com/a/1", shadow.getLastLoadedUrl());
        // A full URL is loaded as given, with no sppid header and no cookie, unlike the path case
        // in the next test.
        assertFalse(shadow.getLastAdditionalHttpHeaders().containsKey("sppid"));
        assertNull(CookieManager.getInstance().getCookie("https://cpu.baidu.com/a/1"));
        assertTrue(WebViewMTActivity.isOnShow);

        shadow.getWebChromeClient().onReceivedTitle(web, "Article");
        assertEquals("Article", ((TextView) screen.findViewById(R.id.tv_tool_bar_title)).getText().toString());

        // Two history entries let the WebView go back once. The first tap must step back instead
        // of closing; the second, with no history left, finishes the screen.
        shadow.pushEntryToHistory("https://cpu.baidu.com/a/1");
        shadow.pushEntryToHistory("https://cpu.baidu.com/a/2");
        screen.findViewById(R.id.ll_backLayout).performClick();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.ll_backLayout).performClick();
        assertTrue(screen.isFinishing());
        // Pausing the screen clears the static flag again.
        controller.pause();
        assertFalse(WebViewMTActivity.isOnShow);
    }

    @Test
    public void aPathLoadsUnderTheDomainWithTheDeviceQuerySppidHeaderAndCookie() {
        String device = Host.newDeviceOnServer();
        WebView web = webScreen("/h5/task").get().findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        // A path starting with a slash is joined to the stored domain and given a query in this
        // order: sysname, token, version code and name, OS name and release, channel, device brand
        // and model, the cached optime, then the value returned by Host.newDeviceOnServer as
        // equipmentid.
        assertEquals(SharePMTManager.getInstance().getDomain() + "/h5/task?sysname=&token=&vc=" + BuildConfig.VERSION_CODE
                + "&vn=" + BuildConfig.VERSION_NAME + "&os=Android&osversion=" + Build.VERSION.RELEASE
                + "&channel=" + BuildConfig.ACS_CHN + "&mobilebrand=" + Build.BRAND + "&mobilemodel=" + Build.MODEL
                + "&optime=" + MTMemCache.optime + "&equipmentid=" + device, url);
        String sppid = shadowOf(web).getLastAdditionalHttpHeaders().get("sppid");
        // The header's value is only checked to be longer than 100 characters, and that same value
        // must be set as the sppid cookie for the loaded URL.
        assertTrue(sppid.length() > 100);
        assertEquals("sppid=" + sppid, CookieManager.getInstance().getCookie(url));
    }

    @Test
    public void withoutTheBundleNothingLoadsAndBackCloses() {
        WebViewMTActivity screen = webScreen(null).get();
        assertNull(shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl());
        screen.findViewById(R.id.ll_backLayout).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void detailScreenLoadsItsUrlShowsTheTitleAndBackCloses() {
        // The detail screen reads loadUrl straight from the intent's extras, not from the bundle
        // the web screen uses.
        Intent intent = new Intent().putExtra("loadUrl", "https://cpu.baidu.com/d/3");
        MaLoupeWebMTActivity screen = Robolectric.buildActivity(MaLoupeWebMTActivity.class, intent).setup().get();
        WebView web = screen.findViewById(R.id.webView);
        assertEquals("https://cpu.baidu.com/d/3", shadowOf(web).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Detail");
        assertEquals("Detail", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        screen.findViewById(R.id.ll_backLayout).performClick();
        assertTrue(screen.isFinishing());
    }
}
