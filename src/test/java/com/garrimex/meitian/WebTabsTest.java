/*
 * Checks the news tab's channel pages and the video tab: which channel URL each WebView loads and
 * where a tapped link goes. Every test first builds the main screen through openTab, which stores
 * it in the activity field that newsPage and tap read. Link handling goes through the page's
 * WebViewClient. A started web screen is recognised by its component and by the loadUrl inside its
 * webViewBundle extra.
 */
package com.garrimex.meitian;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.garrimex.meitian.activity.MainMTActivity;
import com.garrimex.meitian.activity.WebViewMTActivity;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioManager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The news and video tabs' web pages and where their links go. */
@RunWith(RobolectricTestRunner.class)
public class WebTabsTest {

    /**
     * Set by openTab and read by every helper after it.
     */
    private MainMTActivity activity;

    private void openTab(int tab) throws Exception {
        Host.newDeviceOnServer();
        activity = Robolectric.buildActivity(MainMTActivity.class).setup().get();
        // Any tab number other than 0 taps the second tab.
        Host.click(activity, tab == 0 ? R.id.rl_tab0 : R.id.rl_tab1);
    }

    private WebView newsPage(int i) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        pager.setCurrentItem(i);
        // Idling the main looper lets the pager finish switching and build the page before its
        // fragment's view is read.
        shadowOf(getMainLooper()).idle();
        return ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(i).getView().findViewById(R.id.webView);
    }

    /** Follows a tapped link and returns the screen it started, or null. */
    private Intent tap(WebView web, String url) {
        // The page's client must consume every link. What differs is only whether a screen was
        // started, so a null return means the page kept the link itself.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertOpensWebScreen(Intent intent, String url) {
        assertEquals(WebViewMTActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getBundleExtra("webViewBundle").getString("loadUrl"));
    }

    @Test
    public void newsTabShowsFourChannelsAndOpensArticles() throws Exception {
        openTab(0);
        SmartTabLayout tabs = activity.findViewById(R.id.viewpagertab);
        int[] titles = {R.string.tab_0, R.string.tab_1, R.string.tab_2, R.string.tab_3};
        for (int i = 0; i < 4; i++) {
            assertEquals(activity.getString(titles[i]), ((TextView) tabs.getTabAt(i)).getText().toString());
        }
        WebView web = newsPage(0);
        assertEquals("https://cpu.baidu.com/1013/YOUR_APP_ID?scid=90048", shadowOf(web).getLastLoadedUrl());
        assertOpensWebScreen(tap(web, "https://cpu.baidu.com/a/1"), "https://cpu.baidu.com/a/1");
    }

    @Test
    public void eachChannelPageLoadsItsChannelId() throws Exception {
        openTab(0);
        String[] ids = {"1013", "1059", "1007", "1067"};
        // The loop starts at 1 because page 0's channel, the first id, is checked in the test
        // above.
        for (int i = 1; i < 4; i++) {
            assertEquals("https://cpu.baidu.com/" + ids[i] + "/YOUR_APP_ID?scid=90048", shadowOf(newsPage(i)).getLastLoadedUrl());
        }
    }

    @Test
    public void onlyLinksEndingInChk1StayInTheNewsPage() throws Exception {
        openTab(0);
        WebView web = newsPage(1);
        // A link ending in chk=1 loads inside the same page and starts nothing. chk=10 does not
        // end that way, and neither does chk=1 followed by another parameter, so both of those
        // open the web screen.
        assertNull(tap(web, "https://cpu.baidu.com/list?p=2&chk=1"));
        assertEquals("https://cpu.baidu.com/list?p=2&chk=1", shadowOf(web).getLastLoadedUrl());
        assertOpensWebScreen(tap(web, "https://cpu.baidu.com/a?chk=10"), "https://cpu.baidu.com/a?chk=10");
        assertOpensWebScreen(tap(web, "https://cpu.baidu.com/a?chk=1&p=2"), "https://cpu.baidu.com/a?chk=1&p=2");
    }

    @Test
    public void videoTabLoadsShortVideosAndOpensLinks() throws Exception {
        openTab(1);
        WebView web = activity.findViewById(R.id.webView);
        assertEquals("https://cpu.baidu.com/1088/YOUR_APP_ID?scid=YOUR_SCID", shadowOf(web).getLastLoadedUrl());
        assertOpensWebScreen(tap(web, "https://cpu.baidu.com/v/9"), "https://cpu.baidu.com/v/9");

        // Leaving the tab asks for audio focus again and first gives up the earlier request, whose
        // listener would otherwise lose focus and ask once more, without end.
        ShadowAudioManager audio = shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE));
        // This is the listener of the request made while the video tab showed. After switching to
        // another tab, that same listener must have been abandoned and the latest request must
        // carry a different one.
        AudioManager.OnAudioFocusChangeListener first = audio.getLastAudioFocusRequest().listener;
        Host.click(activity, R.id.rl_tab3);
        assertSame(first, audio.getLastAbandonedAudioFocusListener());
        assertNotSame(first, audio.getLastAudioFocusRequest().listener);
    }
}
