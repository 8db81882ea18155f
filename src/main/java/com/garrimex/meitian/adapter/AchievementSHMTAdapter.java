/*
 * Binds one row per medal category: its type name, and a nested three-column grid. Each grid gets
 * a fresh AchievementItemSHMTAdapter over that category's list, which handles the individual
 * medals.
 */
package com.garrimex.meitian.adapter;

import android.app.Activity;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.garrimex.meitian.R;
import com.garrimex.meitian.net.response.AchievementSHMTResponse;

import java.util.List;

/**
 * 成就分类item
 */
public class AchievementSHMTAdapter extends BaseQuickAdapter<AchievementSHMTResponse.MedalSHListBean, BaseViewHolder> {
    /**
     * Reassigned on every bind, so it only ever refers to the adapter of the most recently bound
     * row.
     */
    private AchievementItemSHMTAdapter mRecyclerAdapter;
    private final Activity activity;

    public AchievementSHMTAdapter(int resId, List<AchievementSHMTResponse.MedalSHListBean> data, Activity activity) {
        super(resId, data);
        this.activity = activity;
    }

    @Override
    protected void convert(BaseViewHolder helper, AchievementSHMTResponse.MedalSHListBean item) {
        helper.setText(R.id.tv_typeName, item.getMedaltype());

        //成就
            RecyclerView tvRv = (RecyclerView) helper.getView(R.id.rv_shenhe_achievement);
            // A new manager and adapter are made on each bind. A recycled row therefore never
            // keeps the previous category's grid.
            GridLayoutManager managers = new GridLayoutManager(activity, 3);
            // Lets the grid measure its full content height inside the outer list.
            managers.setAutoMeasureEnabled(true);
            tvRv.setLayoutManager(managers);
            mRecyclerAdapter = new AchievementItemSHMTAdapter(R.layout.item_shenhe_achievement_mt, item.getList(), activity);
            tvRv.setAdapter(mRecyclerAdapter);
            // Turned off so vertical drags scroll the outer list instead of the inner grid.
            tvRv.setNestedScrollingEnabled(false);

    }

}
