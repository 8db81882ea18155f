/*
 * Drives MainMTActivity under Robolectric to check tab switching, restoring after recreation and
 * the two-step Back exit. assertShown is the shared check: only the chosen tab's label has the
 * selected colour, and of the four tab fragment classes only that tab's fragment is visible. This
 * class does not extend ServerMTTestBase, so the EventBus is not reset between its tests.
 */
package com.garrimex.meitian;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garrimex.meitian.activity.MainMTActivity;
import com.garrimex.meitian.fragment.FragmentMTEnlarge;
import com.garrimex.meitian.fragment.FragmentMTMine;
import com.garrimex.meitian.fragment.FragmentMTNews;
import com.garrimex.meitian.fragment.FragmentMTVideo;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The start, the four tabs and the double Back. */
@RunWith(RobolectricTestRunner.class)
public class MainMTActivityTest {

    /**
     * The three arrays share one index: entry i is the tab's clickable layout, its label and the
     * fragment class it shows. Index 3 is the tab the activity opens on.
     */
    private static final int[] TABS = {R.id.rl_tab0, R.id.rl_tab1, R.id.rl_tab2, R.id.rl_tab3};
    private static final int[] LABELS = {R.id.tv_tab0, R.id.tv_tab1, R.id.tv_tab2, R.id.tv_tab3};
    private static final Class<?>[] FRAGMENTS = {FragmentMTNews.class, FragmentMTVideo.class,
            FragmentMTMine.class, FragmentMTEnlarge.class};

    @Test
    public void opensOnTheMagnifierTabAndEachTabShowsItsFragment() throws Exception {
        Host.newDeviceOnServer();
        MainMTActivity activity = Robolectric.buildActivity(MainMTActivity.class).setup().get();
        assertShown(activity, 3);
        RecyclerView tools = activity.findViewById(R.id.recyclerView);
        // The starting tab's tool list has four entries, and the first row's title is the loupe1
        // string.
        assertEquals(4, tools.getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.loupe1), ((TextView) tools.getChildAt(0).findViewById(R.id.loupe_item_title)).getText());

        // The walk visits every tab and then returns to tab 1, so a fragment shown before must
        // show again rather than stay hidden.
        for (int tab : new int[]{0, 1, 2, 3, 1}) {
            Host.click(activity, TABS[tab]);
            assertShown(activity, tab);
        }
    }

    @Test
    public void aRecreatedActivityTakesBackItsTabsAndLetsTheOldOnesGo() throws Exception {
        Host.newDeviceOnServer();
        // With no per-test reset, sticky events posted by earlier tests could otherwise reach the
        // recreated activity.
        EventBus.getDefault().removeAllStickyEvents();
        ActivityController<MainMTActivity> controller = Robolectric.buildActivity(MainMTActivity.class).setup();
        MainMTActivity old = controller.get();
        // Opening tabs 0 and 2 creates their fragments, so together with the start tab three
        // exist. After recreation exactly three must be found again, which means the restored
        // fragments are reused and not added a second time.
        Host.click(old, TABS[0]);
        Host.click(old, TABS[2]);
        // Tab fragments are tagged with their tab index as a string.
        Fragment oldMine = old.getSupportFragmentManager().findFragmentByTag("2");
        controller.recreate();
        MainMTActivity activity = controller.get();
        // The destroyed activity and its Mine fragment must both have left the EventBus, or they
        // would keep receiving events.
        assertFalse(EventBus.getDefault().isRegistered(old) || EventBus.getDefault().isRegistered(oldMine));
        // The recreated activity shows tab 3 again, not tab 2, which was selected before.
        assertShown(activity, 3);
        assertEquals(3, activity.getSupportFragmentManager().getFragments().stream().filter(f -> Arrays.asList(FRAGMENTS).contains(f.getClass())).count());
        Host.click(activity, TABS[0]);
        assertShown(activity, 0);
    }

    @Test
    public void backTwiceWithinTwoSecondsFinishes() {
        MainMTActivity activity = Robolectric.buildActivity(MainMTActivity.class).setup().get();
        activity.onBackPressed();
        // The first Back only shows the toast. The second comes at once, well inside two seconds,
        // and finishes the activity.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private static void assertShown(MainMTActivity activity, int tab) {
        int selected = activity.getResources().getColor(R.color.tabSelectTrue);
        for (int i = 0; i < 4; i++) {
            assertEquals("tab " + tab + " label " + i, i == tab, ((TextView) activity.findViewById(LABELS[i])).getCurrentTextColor() == selected);
        }
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (Arrays.asList(FRAGMENTS).contains(fragment.getClass())) {
                // Fragments of any other class are ignored, so helper fragments added by libraries
                // do not affect the check.
                assertEquals(fragment.getClass().getSimpleName(), fragment.getClass() == FRAGMENTS[tab], fragment.isVisible());
            }
        }
    }
}
