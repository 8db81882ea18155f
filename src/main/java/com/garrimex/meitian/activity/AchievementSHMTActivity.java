/*
 * Shows the medal-exchange screen, a list of medals under a header with summary figures, loaded by
 * one JSON POST to the medal list endpoint. initView builds the swipe-refresh list and the header,
 * and it must run before initData because the network callbacks write into those views. initData
 * is the only loader. It runs on create, on each pull-to-refresh and on each refresh event from
 * the event bus. A failed or non-success reply only stops the refresh spinner and leaves what was
 * shown before.
 */
package com.garrimex.meitian.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.common.utils.GsonUtils;
import com.google.gson.Gson;
import com.garrimex.meitian.R;
import com.garrimex.meitian.adapter.AchievementSHMTAdapter;
import com.garrimex.meitian.base.BaseMTActivity;
import com.garrimex.meitian.event.RefreshAchievementListMTEvent;
import com.garrimex.meitian.net.MTAppURL;
import com.garrimex.meitian.net.MTNetRequestUtil;
import com.garrimex.meitian.net.request.AchievementSHMTRequest;
import com.garrimex.meitian.net.response.AchievementSHMTResponse;
import com.garrimex.meitian.utils.MTSppidUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_achievement_sh_mt)
public class AchievementSHMTActivity extends BaseMTActivity {
    @ViewInject(R.id.tv_tool_bar_title)
    private TextView textTitle;
    /**
     * Holds the medal rows and the header. It starts with no data and is refilled by setNewData
     * after each successful load.
     */
    private AchievementSHMTAdapter mRecyclerAdapter;
    private View headerView;
    private TextView tv_moreThan;
    private TextView tv_achievementCountCanGet;
    private TextView tv_achievementCountGot;
    private ImageView iv_achievement_fz;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    @Override
    public boolean isRegEventBus() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
        textTitle.setText("勋章兑换");
    }

    /**
     * Because the subscription is sticky, an event posted before this screen registered is still
     * delivered once it does. Removing the event afterwards keeps it from reaching the next
     * instance that registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onRefreshAchievementListEvent(RefreshAchievementListMTEvent refreshAchievementListMTEvent) {
        initData();
        EventBus.getDefault().removeStickyEvent(refreshAchievementListMTEvent);
    }

    @Event(R.id.iv_back)
    private void onBack(View view) {
        finish();
    }

    private void initData() {
        // A new request object is serialised as the body, and the sppid header is derived from
        // that same object, so header and body describe one request.
        AchievementSHMTRequest baseNetRequest = new AchievementSHMTRequest();
        String data = GsonUtils.get().toJson(baseNetRequest);
        RequestParams requestParams = new RequestParams(MTAppURL.getHOST() +"/medal/aMedalList");
        requestParams.addHeader("sppid", MTSppidUtils.getHeaderSppid(baseNetRequest, null));
        requestParams.setBodyContentType("application/json");
        requestParams.setBodyContent(data);

        MTNetRequestUtil.getInstance().post(this, requestParams, new MTNetRequestUtil.NetResponseListener() {
            @Override
            public void onSuccess(String result) {
                // This clears the spinner started by a pull-to-refresh. The check is needed
                // because loads from onCreate or from the event run without one.
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                AchievementSHMTResponse baseNetResponseBean = new Gson().fromJson(result, AchievementSHMTResponse.class);
                // Only ret_code 1 counts as success. Any other code leaves the header figures and
                // the list unchanged.
                if (baseNetResponseBean.getRet_code() == 1) {
                    tv_moreThan.setText(baseNetResponseBean.getBetterThanPercent());
                    tv_achievementCountGot.setText(baseNetResponseBean.getMedalGotCount());
                    tv_achievementCountCanGet.setText(baseNetResponseBean.getNeedToReceive());
                    x.image().bind(iv_achievement_fz, baseNetResponseBean.getToppic());
                    // This replaces the whole list rather than appending, so repeated refreshes do
                    // not duplicate rows.
                    mRecyclerAdapter.setNewData(baseNetResponseBean.getMedalList());
                }
            }

            @Override
            public void onFailed(Throwable t, boolean isOnCallback) {
                // A failure only stops the spinner, so the previously loaded figures and rows stay
                // on screen.
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void initView() {
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }
        });
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with null data, and rows arrive only through setNewData after a load.
        mRecyclerAdapter = new AchievementSHMTAdapter(R.layout.item_shenhe_achievement_type_mt, null, this);
        recyclerView.setAdapter(mRecyclerAdapter);
        // The header is inflated without a parent so it can be handed to the adapter. Its text
        // views are kept in fields for the success callback to fill.
        headerView = LayoutInflater.from(this).inflate(R.layout.item_shenhe_achievement_header_mt, null, false);
        tv_moreThan = headerView.findViewById(R.id.tv_moreThan);
        TextView tv_achievementDes1 = headerView.findViewById(R.id.tv_achievementDes1);
        tv_achievementDes1.setText("积分兑换");
        tv_achievementCountCanGet = headerView.findViewById(R.id.tv_achievementCountCanGet);
        tv_achievementCountGot = headerView.findViewById(R.id.tv_achievementCountGot);
        iv_achievement_fz = headerView.findViewById(R.id.iv_achievement_fz);
        mRecyclerAdapter.addHeaderView(headerView);

    }
}
