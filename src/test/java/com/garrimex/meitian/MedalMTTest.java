/*
 * Tests the medal screen against the stub server, using ServerMTTestBase for posting, claims and
 * the request watch. The class runs at a height of 1000dp so the list lays out every row down to
 * the last medal, which open waits for. The first test earns points, reaches the screen from Mine
 * and exchanges the cheapest medal. The second checks that refused exchanges leave the shown list
 * unchanged until a pull refreshes it.
 */
package com.garrimex.meitian;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.garrimex.meitian.activity.AchievementSHMTActivity;
import com.garrimex.meitian.activity.MainMTActivity;
import com.garrimex.meitian.net.MTAppURL;
import com.garrimex.meitian.net.request.AchievementSHMTRequest;
import com.garrimex.meitian.net.request.TaskInfoMTRequest;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The medal screen and its exchange, and the exchanges the server refuses. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class MedalMTTest extends ServerMTTestBase {

    @Test
    public void medalScreenFromMineShowsTheListAndExchangesAMedal() throws Exception {
        Host.newDeviceOnServer();
        // Two article claims at 5 points each, plus the sign clicked below at 10, make the 20 that
        // the score wait expects. 20 is also the cheapest medal's cost.
        post("/article/profit", claim("article"), null);
        post("/article/profit", claim("article"), null);
        MainMTActivity main = Robolectric.buildActivity(MainMTActivity.class).setup().get();
        View mine = openMine(main);
        ((RecyclerView) mine.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.btn_gain).performClick();
        Host.until(() -> text(mine, R.id.mine_score).equals("20"));
        Host.click(main, R.id.btn_exchange);
        // Robolectric only records the started intent, so the test builds the medal screen from it
        // by hand.
        Intent intent = shadowOf(main).getNextStartedActivity();
        AchievementSHMTActivity screen = open(intent);
        // With no medal owned the header reads 0% better-than, 0 got and 6 still to get.
        assertEquals("0% 0 6", header(screen));
        assertEquals("20积分", text(medal(screen, "初来乍到"), R.id.tv_exchangeCoin));
        assertEquals("1000积分", text(medal(screen, "登峰造极"), R.id.tv_exchangeCoin));

        medal(screen, "初来乍到").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View content = dialog.getWindow().getDecorView();
        assertEquals("初来乍到 20积分", text(content, R.id.tv_medalName) + " " + text(content, R.id.tv_medalCost));
        dialog.findViewById(R.id.btn_exchange_medal).performClick();
        // After the exchange the screen reloads. One medal of six is 16.7%, shown as 16%, with 1
        // got and 5 left.
        Host.until(() -> header(screen).equals("16% 1 5"));
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        View owned = medal(screen, "初来乍到");
        assertEquals("已获得", text(owned, R.id.tv_alreadyGet));
        assertEquals(View.GONE, owned.findViewById(R.id.ll_getAchievement).getVisibility());
        // The exchange spent all 20 points, so the server's task info now reports a point total of
        // 0.
        assertTrue(post(MTAppURL.TASK_INFO, new TaskInfoMTRequest(), null).contains("\"point\":0,"));
    }

    @Test
    public void exchangesRefusedForShortPointsOrAnOwnedMedalLeaveTheListTillRefreshed() throws Exception {
        Host.newDeviceOnServer();
        // An empty intent is enough here, because the screen is built directly for a new device
        // with 0 points.
        AchievementSHMTActivity screen = open(new Intent());
        medal(screen, "初来乍到").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_exchange_medal).performClick();
        // out returns to 0 only after the exchange request and the app's callbacks have finished,
        // so the toast can be read.
        Host.until(() -> out == 0);
        assertEquals("积分不足", ShadowToast.getTextOfLatestToast());

        // Four claims give 20 points, so the direct exchange below succeeds. The medal is then
        // owned on the server while the screen still offers it.
        post("/article/profit", claim("article"), null);
        post("/article/profit", claim("article"), null);
        post("/article/profit", claim("article"), null);
        post("/article/profit", claim("article"), null);
        AchievementSHMTRequest exchange = new AchievementSHMTRequest();
        exchange.setMedalname("初来乍到");
        assertTrue(post("/medal/exchange", exchange, null).contains("兑换成功"));
        // The dialog that is still open retries the exchange. The server now refuses because the
        // medal is owned, and the dialog stays open.
        dialog.findViewById(R.id.btn_exchange_medal).performClick();
        Host.until(() -> out == 0);
        assertEquals("已拥有该勋章", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // Only the first list load was sent. A refused exchange does not reload the list, so the
        // header and the cost stay as first shown.
        assertEquals(1, Collections.frequency(sent, "/medal/aMedalList"));
        assertEquals("0% 0 6", header(screen));
        assertEquals("20积分", text(medal(screen, "初来乍到"), R.id.tv_exchangeCoin));

        // Calls the refresh listener directly, with no gesture, which makes the screen fetch the
        // list again.
        pullToRefresh(screen.findViewById(R.id.swipeRefreshLayout));
        Host.until(() -> header(screen).equals("16% 1 5"));
        medal(screen, "初来乍到").performClick();
        View owned = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // For an owned medal the dialog shows "已获得" in place of the cost and hides the exchange
        // button.
        assertEquals("已获得", text(owned, R.id.tv_medalCost));
        assertEquals(View.GONE, owned.findViewById(R.id.btn_exchange_medal).getVisibility());
    }

    static AchievementSHMTActivity open(Intent intent) throws Exception {
        AchievementSHMTActivity screen = Robolectric.buildActivity(AchievementSHMTActivity.class, intent).setup().get();
        // Waiting for the last medal's row to appear proves that the list arrived and was laid
        // out.
        Host.until(() -> medal(screen, "登峰造极") != null);
        return screen;
    }

    /**
     * Joins the three header texts with spaces, for example "0% 0 6".
     */
    static String header(Activity screen) {
        View root = screen.getWindow().getDecorView();
        return text(root, R.id.tv_moreThan) + " " + text(root, R.id.tv_achievementCountGot) + " " + text(root, R.id.tv_achievementCountCanGet);
    }

    /** The shown medal (its ll_content) of that name, or null. */
    static View medal(Activity screen, String name) {
        return find(screen.getWindow().getDecorView(), name);
    }

    /**
     * Searches depth first and returns the first ll_content whose tv_achievementName equals name.
     * Any ll_content without a tv_achievementName makes text throw.
     */
    private static View find(View view, String name) {
        if (view.getId() == R.id.ll_content && text(view, R.id.tv_achievementName).equals(name)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
