/*
 * Tests the Mine tab's task list, the video tab's reward claims and the server's checks on the
 * sppid header and the sign data, all against the stub server through ServerMTTestBase. assertRow
 * joins a row's title, button text, profit and the progress bar's count and maximum into one
 * string. A fixed WebResourceRequest proxy is fed to the video page's WebViewClient, so request
 * counting can be driven without loading pages.
 */
package com.garrimex.meitian;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.garrimex.meitian.activity.AchievementSHMTActivity;
import com.garrimex.meitian.activity.MainMTActivity;
import com.garrimex.meitian.fragment.FragmentMTNews;
import com.garrimex.meitian.fragment.FragmentMTVideo;
import com.garrimex.meitian.net.MTAppURL;
import com.garrimex.meitian.net.request.SignMTRequest;
import com.garrimex.meitian.net.request.TaskInfoMTRequest;
import com.garrimex.meitian.utils.MTSppidUtils;

import java.lang.reflect.Proxy;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Mine tab, the video tab's profit claims, and the sign and sppid rules. */
@RunWith(RobolectricTestRunner.class)
public class MineMTTest extends ServerMTTestBase {

    @Test
    public void mineTabLoadsSignsSwitchesTabsAndOpensScreens() throws Exception {
        Host.newDeviceOnServer();
        MainMTActivity activity = Robolectric.buildActivity(MainMTActivity.class).setup().get();
        View mine = openMine(activity);
        RecyclerView tasks = mine.findViewById(R.id.recyclerView);
        assertEquals("0", text(mine, R.id.mine_score));
        // A new device starts at 0 with nothing done. Signing allows 1 per day, and the video and
        // news tasks allow 10 each.
        assertRow(tasks, 0, "每日签到", "签到", "10", 0, 1);
        assertRow(tasks, 1, "看小视频", "去观看", "50", 0, 10);
        assertRow(tasks, 2, "看资讯", "去阅读", "50", 0, 10);

        tasks.getChildAt(0).findViewById(R.id.btn_gain).performClick();
        // Signing from the button raises the score to 10 and turns the row to "已签到" with 1 of 1
        // done.
        Host.until(() -> text(mine, R.id.mine_score).equals("10"));
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        assertRow(tasks, 0, "每日签到", "已签到", "10", 1, 1);
        // Once signed, clicking the row itself only shows the "今天已签到" toast.
        tasks.getChildAt(0).performClick();
        assertEquals("今天已签到", ShadowToast.getTextOfLatestToast());

        // Another device, shown by pull-to-refresh, signs from the row.
        Host.newDeviceOnServer();
        // The refresh reloads with the new equipment id, so the score drops back to 0. The row
        // click then signs, because this device has not signed yet.
        pullToRefresh(mine.findViewById(R.id.swipeRefreshLayout));
        Host.until(() -> text(mine, R.id.mine_score).equals("0"));
        tasks.getChildAt(0).performClick();
        Host.until(() -> text(mine, R.id.mine_score).equals("10"));
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());

        // The video button claims nothing; it switches to the video tab.
        tasks.getChildAt(1).findViewById(R.id.btn_gain).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(fragment(activity, FragmentMTVideo.class).isVisible());
        // The claim is made outside the app, so Mine must reload when it is shown again. 10 + 5
        // gives 15, and the news row shows 1 of 10.
        post("/article/profit", claim("article"), null);
        Host.click(activity, R.id.rl_tab2);
        Host.until(() -> text(mine, R.id.mine_score).equals("15"));
        assertRow(tasks, 2, "看资讯", "去阅读", "50", 1, 10);
        // Clicking the news row switches to the news tab.
        tasks.getChildAt(2).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(fragment(activity, FragmentMTNews.class).isVisible());

        Host.click(activity, R.id.rl_tab2);
        // The settings button opens the system's details page for this package.
        Host.click(activity, R.id.image_setting);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.garrimex.meitian", settings.getDataString());
        Host.click(activity, R.id.btn_exchange);
        assertEquals(AchievementSHMTActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void videoTabClaimsOnEveryEighthRequestTwoSecondsAfterItsPageStarts() throws Exception {
        Host.newDeviceOnServer();
        MainMTActivity activity = Robolectric.buildActivity(MainMTActivity.class).setup().get();
        Host.click(activity, R.id.rl_tab1);
        WebView web = fragment(activity, FragmentMTVideo.class).getView().findViewById(R.id.webView);
        for (int i = 0; i < 8; i++) {
            shadowOf(web).getWebViewClient().shouldInterceptRequest(web, REQUEST);
        }
        // idleFor advances Robolectric's clock, not real time, and runs the tasks that were
        // delayed until then.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        for (int i = 0; i < 15; i++) {
            shadowOf(web).getWebViewClient().shouldInterceptRequest(web, REQUEST);
        }
        Host.until(() -> out == 0);
        // sent holds every post the app made since setUp, so a size of one means one claim and no
        // other request.
        assertEquals(1, sent.size());
        shadowOf(web).getWebViewClient().shouldInterceptRequest(web, REQUEST);
        Host.until(() -> out == 0);
        View mine = openMine(activity);
        assertEquals("10", text(mine, R.id.mine_score));
        assertRow(mine.findViewById(R.id.recyclerView), 1, "看小视频", "去观看", "50", 2, 10);
    }

    @Test
    public void serverRefusesBadSppidBadSignDataAndASecondSignWhichTheAppDoesNotToast() throws Exception {
        Host.newDeviceOnServer();
        TaskInfoMTRequest info = new TaskInfoMTRequest();
        // An sppid built with an equipment id other than the body's gets 403.
        assertTrue(post(MTAppURL.TASK_INFO, info, MTSppidUtils.rsa("other#" + info.getOptime())).startsWith("403"));
        SignMTRequest sign = new SignMTRequest();
        // Sign data ending in "#sign#1" gets 403, while the same text ending in "#sign#0" is
        // accepted below.
        sign.setData(MTSppidUtils.rsa(sign.getOptime() + "#sign#1"));
        assertTrue(post(MTAppURL.TASK_REWARD, sign, null).startsWith("403"));

        MainMTActivity activity = Robolectric.buildActivity(MainMTActivity.class).setup().get();
        View mine = openMine(activity);
        // The direct sign is made after Mine has loaded, so the list still shows the row unsigned
        // while the server already has the sign. A repeat is answered 409.
        sign.setData(MTSppidUtils.rsa(sign.getOptime() + "#sign#0"));
        assertTrue(post(MTAppURL.TASK_REWARD, sign, null).startsWith("200"));
        assertTrue(post(MTAppURL.TASK_REWARD, sign, null).startsWith("409"));
        // Clears earlier toasts so the count below covers only the click.
        ShadowToast.reset();
        ((RecyclerView) mine.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.btn_gain).performClick();
        // The app's sign request is sent and answered with the refusal, yet no toast appears and
        // the score stays 0.
        Host.until(() -> out == 0);
        assertTrue(sent.contains(MTAppURL.TASK_REWARD));
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals("0", text(mine, R.id.mine_score));
    }

    /**
     * Every call on the proxy returns this Uri, which fits getUrl. A method with another return
     * type would throw when its result is cast.
     */
    static final WebResourceRequest REQUEST = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
            new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse("https://video.example/part"));

    static void assertRow(RecyclerView list, int i, String title, String button, String profit, int count, int total) {
        // getChildAt counts laid-out children, so i matches the list position only while every row
        // is on screen.
        View row = list.getChildAt(i);
        NumberProgressBar bar = row.findViewById(R.id.one_number_progress_bar);
        assertEquals(title + " " + button + " " + profit + " " + count + "/" + total, text(row, R.id.text_day_duty) + " "
                + text(row, R.id.btn_gain) + " " + text(row, R.id.text_coin_number) + " " + bar.getProgress() + "/" + bar.getMax());
    }
}
