/*
 * Hosts four tabs in one content frame, each backed by a fragment kept for the activity's life.
 * Tabs switch by hiding and showing fragments rather than replacing them, so each keeps its state.
 * Fragments live in a map keyed by position 0 to 3 and carry that position as a string tag, which
 * lets a recreated activity reclaim the manager's copies. Tab clicks and sticky EventBus events
 * both go through chooseTab, which redraws the tab bar and calls showFragment, and the screen
 * opens on tab 3. Back must be pressed twice within two seconds to finish.
 */
package com.garrimex.meitian.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.common.utils.LogUtils;
import com.garrimex.meitian.R;
import com.garrimex.meitian.base.BaseMTActivity;
import com.garrimex.meitian.event.ActMTEvent;
import com.garrimex.meitian.fragment.FragmentMTEnlarge;
import com.garrimex.meitian.fragment.FragmentMTMine;
import com.garrimex.meitian.fragment.FragmentMTNews;
import com.garrimex.meitian.fragment.FragmentMTVideo;
import com.garrimex.meitian.utils.MTUIHelper;

import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_main_mt)
public class MainMTActivity extends BaseMTActivity {

    @ViewInject(R.id.iv_tab0)
    private ImageView iv_tab0;
    @ViewInject(R.id.iv_tab1)
    private ImageView iv_tab1;
    @ViewInject(R.id.iv_tab2)
    private ImageView iv_tab2;
    @ViewInject(R.id.iv_tab3)
    private ImageView iv_tab3;

    @ViewInject(R.id.tv_tab0)
    private TextView tv_tab0;
    @ViewInject(R.id.tv_tab1)
    private TextView tv_tab1;
    @ViewInject(R.id.tv_tab2)
    private TextView tv_tab2;
    @ViewInject(R.id.tv_tab3)
    private TextView tv_tab3;

    private FragmentManager fragmentManager;
    /**
     * Position of the fragment on screen, or -1 before the first one, which tells showFragment
     * there is nothing to hide.
     */
    private int currentPosition = -1;

    /**
     * Entries are replaced only in onCreate and are read by position afterwards.
     */
    private ConcurrentHashMap<Integer, Fragment> fragmentConcurrentHashMap = new ConcurrentHashMap<>();

    /**
     * Time of the last back press that showed the exit hint; it starts at 0, so the first press
     * always shows it.
     */
    private long firstTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getSupportFragmentManager();

        FragmentMTNews fragmentArtical = new FragmentMTNews();
        fragmentConcurrentHashMap.put(0, fragmentArtical);

        FragmentMTVideo fragmentVideo = new FragmentMTVideo();
        fragmentConcurrentHashMap.put(1, fragmentVideo);

        FragmentMTMine meFragment = new FragmentMTMine();
        fragmentConcurrentHashMap.put(2, meFragment);

        FragmentMTEnlarge zhuKongFragment = new FragmentMTEnlarge();
        fragmentConcurrentHashMap.put(3, zhuKongFragment);

        // A recreated activity gets its tabs back from the manager, tagged by position. They take
        // the new ones' places and stay hidden until chosen.
        FragmentTransaction restored = fragmentManager.beginTransaction();
        // These positions match the tags showFragment gives when it adds a fragment, so lookups
        // find exactly those.
        for (int i = 0; i < 4; i++) {
            Fragment fragment = fragmentManager.findFragmentByTag(String.valueOf(i));
            if (fragment != null) {
                fragmentConcurrentHashMap.put(i, fragment);
                restored.hide(fragment);
            }
        }
        // Committed before chooseTab, so the restored fragments are hidden first and only the
        // chosen tab ends up visible.
        restored.commit();

        // The default tab is chosen while currentPosition is still -1. Registration follows, and
        // because the subscriber is sticky, an ActMTEvent posted earlier is delivered then and may
        // switch straight to tab 0 or 1.
        chooseTab( 3);
        //注册
        EventBus.getDefault().register(this);
    }


    /**
     * 切换tab按钮
     *
     * @param position
     */
    private void chooseTab(int position) {

        // Repeated taps on the selected tab do nothing, so no redundant transaction is made.
        if(position==currentPosition){
            return;
        }
        // Every tab is first drawn unselected, then the switch highlights one; a position outside
        // 0 to 3 leaves all unselected and changes no fragment.
        tv_tab0.setTextColor(getResources().getColor(R.color.tabSelectFalse));
        iv_tab0.setImageResource(R.mipmap.tab_news_default_mt);
        tv_tab1.setTextColor(getResources().getColor(R.color.tabSelectFalse));
        iv_tab1.setImageResource(R.mipmap.tab_video_default_mt);
        tv_tab2.setTextColor(getResources().getColor(R.color.tabSelectFalse));
        iv_tab2.setImageResource(R.mipmap.tab_mine_default_mt);

        tv_tab3.setTextColor(getResources().getColor(R.color.tabSelectFalse));
        iv_tab3.setImageResource(R.mipmap.tab_enlarge_default_mt);

        switch (position){
            case 0:
                tv_tab0.setTextColor(getResources().getColor(R.color.tabSelectTrue));
                iv_tab0.setImageResource(R.mipmap.tab_news_focus_mt);
                showFragment( 0);
                break;
            case 1:
                tv_tab1.setTextColor(getResources().getColor(R.color.tabSelectTrue));
                iv_tab1.setImageResource(R.mipmap.tab_video_focus_mt);
                showFragment( 1);
                break;
            case 2:
                tv_tab2.setTextColor(getResources().getColor(R.color.tabSelectTrue));
                iv_tab2.setImageResource(R.mipmap.tab_mine_focus_mt);
                showFragment( 2);
                break;
            case 3:
                tv_tab3.setTextColor(getResources().getColor(R.color.tabSelectTrue));
                iv_tab3.setImageResource(R.mipmap.tab_enlarge_focus_mt);
                showFragment( 3);
                break;
        }
    }

    /**
     * 显示fragment
     *
     * @param currentPosition
     */
    private void showFragment(int currentPosition) {
        if (this.currentPosition != currentPosition) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            if (this.currentPosition != -1) {
                // Hides the old fragment instead of removing it, so its views and state survive
                // the switch.
                fragmentTransaction.hide(fragmentConcurrentHashMap.get(this.currentPosition));
            }

            // A first visit adds the fragment tagged with its position; later visits only show it.
            // The parameter shadows the field, so "this." marks the field.
            if (!fragmentConcurrentHashMap.get(currentPosition).isAdded()) {
                fragmentTransaction.add(R.id.fl_content, fragmentConcurrentHashMap.get(currentPosition), String.valueOf(currentPosition)).show(fragmentConcurrentHashMap.get(currentPosition)).commit();
            } else {
                fragmentTransaction.show(fragmentConcurrentHashMap.get(currentPosition)).commit();
            }
            // Updated only after the commit, so the hide above used the previous position.
            this.currentPosition = currentPosition;
        }
    }

    @Event(type = View.OnClickListener.class, value = {R.id.rl_tab0, R.id.rl_tab1, R.id.rl_tab2, R.id.rl_tab3})
    private void tabClick(View view) {
        switch (view.getId()) {
            case R.id.rl_tab0:
                chooseTab( 0);
                break;
            case R.id.rl_tab1:
                chooseTab( 1);
                break;
            case R.id.rl_tab2:
                chooseTab( 2);
                break;
            case R.id.rl_tab3:
                chooseTab( 3);
                break;
        }
    }

    /**
     * Sticky delivery on the main thread lets an event posted before registration still switch
     * tabs, with the fragment transaction run on the UI thread; actions other than lookArt and
     * lookVideo are only logged.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ActMTEvent event) {
        LogUtils.e(event.getAction());
        switch (event.getAction()) {
            case "lookArt":
                chooseTab(0);
                break;
            case "lookVideo":
                chooseTab(1);
                break;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so the bus drops its reference to this
        // activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        long secondTime = System.currentTimeMillis();
        // Example: with the previous hint at 9000 ms, a press at 10000 ms is 1000 ms later and
        // finishes; at 12500 ms it is over 2000 ms, so the hint shows again and the timer
        // restarts.
        if (secondTime - firstTime > 2000) {
            MTUIHelper.getInstance().showShortToast("再按一次退出程序");
            firstTime = secondTime;
        } else {
            finish();
        }
    }

    @Event(value = {R.id.ll_enlarge_line})
    private void changeFontSize(View view) {

    }
}
