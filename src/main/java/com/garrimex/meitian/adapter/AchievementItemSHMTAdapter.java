/*
 * Binds one medal to a grid cell. When flagstatus is 2 the cell shows the activated image and an
 * "已获得" label; otherwise it shows the deactivated image and the exchange cost in 积分. Tapping the
 * content area opens a detail dialog for that item, provided the hosting activity is not
 * finishing.
 */
package com.garrimex.meitian.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.garrimex.meitian.R;
import com.garrimex.meitian.dialog.AchievementDetailSHMTDialog;
import com.garrimex.meitian.net.response.AchievementSHMTResponse;

import java.util.List;

import org.xutils.x;

/**
 * 成就item
 */
public class AchievementItemSHMTAdapter extends BaseQuickAdapter<AchievementSHMTResponse.MedalSHListBean.MListBean, BaseViewHolder> {
    /**
     * Serves both as the dialog's context and as the finishing-state check before showing it.
     */
    private final Activity activity;

    public AchievementItemSHMTAdapter(int resId, List<AchievementSHMTResponse.MedalSHListBean.MListBean> data, Activity activity) {
        super(resId, data);
        this.activity = activity;
    }
    

    /**
     * Inflates the fixed item layout itself rather than the constructor's resId. With a null root,
     * the layout_* attributes on the root of the XML are not applied.
     */
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shenhe_achievement_mt, null, false);
        return new BaseViewHolder(inflate);
    }

        @Override
        protected void convert(BaseViewHolder helper, AchievementSHMTResponse.MedalSHListBean.MListBean item) {
            ImageView imgCoin = helper.getView(R.id.img_coin);
            TextView tvAlreadyGet = helper.getView(R.id.tv_alreadyGet);
            TextView tvExchangeCoin = helper.getView(R.id.tv_exchangeCoin);
            LinearLayout llGetAch = helper.getView(R.id.ll_getAchievement);
            LinearLayout llContent = helper.getView(R.id.ll_content);
            // The coin image is hidden on every bind.
            imgCoin.setVisibility(View.GONE);
            llContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //显示此成就的详情
                    showAchievementDialog(item);
                }
            });
            String img_url = "";
            // Only 2 takes the earned branch; 0, 1 or any other value shows the cost. Each branch
            // sets both visibilities because recycled holders keep the previous row's state.
            if (item.getFlagstatus() == 2) {
                img_url = item.getActivate_img_url();
                tvAlreadyGet.setVisibility(View.VISIBLE);
                llGetAch.setVisibility(View.GONE);
                tvAlreadyGet.setText("已获得");
            } else {
                img_url = item.getDeactivate_img_url();
                tvAlreadyGet.setVisibility(View.GONE);
                llGetAch.setVisibility(View.VISIBLE);
                tvExchangeCoin.setText(item.getExchange_coin() + "积分");
            }
            // Loaded through xUtils from the branch's URL; for an earned item this is the
            // activated image.
            x.image().bind((ImageView) helper.getView(R.id.iv_achievementIcon), img_url);
            helper.setText(R.id.tv_achievementName, item.getMedalname());

        }

    /*
     * 展示成就详情弹窗
     * */
    private void showAchievementDialog(AchievementSHMTResponse.MedalSHListBean.MListBean item) {
        // The activity is passed twice: once as the context and once as a third argument. The
        // isFinishing check avoids showing a window on an activity that is closing.
        AchievementDetailSHMTDialog achievement1Dialog = new AchievementDetailSHMTDialog(activity,item,activity);
        if (!activity.isFinishing()) {
            achievement1Dialog.show();
        }

    }
}
