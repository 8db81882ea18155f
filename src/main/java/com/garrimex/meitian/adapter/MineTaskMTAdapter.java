/*
 * Binds daily-task rows. Each row gets an icon by task type, a button whose label comes from the
 * item, a progress bar and the reward amount. A button press either toasts that the task is done,
 * when btnStatus is 0, or posts a sticky EventBus event for whatever screen handles signing in or
 * starting the activity.
 */
package com.garrimex.meitian.adapter;

import android.view.View;
import android.widget.Button;

import com.android.common.widgets.numberprogressbar.NumberProgressBar;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.garrimex.meitian.R;
import com.garrimex.meitian.event.ActMTEvent;
import com.garrimex.meitian.event.SignMTEvent;
import com.garrimex.meitian.net.response.TaskInfoMTResponse;
import com.garrimex.meitian.utils.MTUIHelper;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MineTaskMTAdapter extends BaseQuickAdapter<TaskInfoMTResponse.Tasks, BaseViewHolder> {
    public MineTaskMTAdapter(int layoutResId, List<TaskInfoMTResponse.Tasks> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(final BaseViewHolder helper, final TaskInfoMTResponse.Tasks item) {
        String taskType = item.getTaskType();

        // An unknown type leaves the icon unchanged from the recycled row. A null type throws a
        // NullPointerException.
        switch (taskType){
            case "sign":
                helper.setImageResource(R.id.image_left_icon, R.mipmap.ic_sign_mt);
                break;
            case "video":
                helper.setImageResource(R.id.image_left_icon, R.mipmap.ic_video_mt);
                break;
            case "lookart":
                helper.setImageResource(R.id.image_left_icon, R.mipmap.ic_head_mt);
                break;
        }

        Button pButton=helper.getView(R.id.btn_gain);
        pButton.setText(item.getBtnText());
        pButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type is read again when the button is clicked, not at bind time.
                switch (item.getTaskType()){
                    case "sign":
                        // Only 0 means already done; any other status value posts the event.
                        if (item.getBtnStatus()==0){
                            MTUIHelper.getInstance().showShortToast("今天已签到");
                        }else{
                            // Sticky posting keeps the last event of this class, so a subscriber
                            // that registers afterwards still receives it.
                            EventBus.getDefault().postSticky(new SignMTEvent());
                        }

                        break;
                    case "video":
                        if (item.getBtnStatus()==0){
                            MTUIHelper.getInstance().showShortToast("今天任务已完成");
                        }else{
                            // Subscribers tell the two activity tasks apart by this action string:
                            // "lookVideo" here and "lookArt" for lookart.
                            ActMTEvent actMTEvent=new ActMTEvent();
                            actMTEvent.setAction("lookVideo");
                            EventBus.getDefault().postSticky(actMTEvent);
                        }
                        break;
                    case "lookart":
                        if (item.getBtnStatus()==0){
                            MTUIHelper.getInstance().showShortToast("今天任务已完成");
                        }else{
                            ActMTEvent actMTEvent=new ActMTEvent();
                            actMTEvent.setAction("lookArt");
                            EventBus.getDefault().postSticky(actMTEvent);
                        }
                        break;
                }

            }
        });

        NumberProgressBar bar=helper.getView(R.id.one_number_progress_bar);

        // The bar shows getCount out of totalCount; for example, 2 of 5 draws the bar 40% full.
        // The max goes first: the bar refuses a progress above its current max.
        bar.setMax(item.getTotalCount());
        bar.setProgress(item.getGetCount());
        helper.setText(R.id.text_day_duty,item.getTaskTitle());
        // The total reward is converted with String.valueOf so the text overload is used, not the
        // resource-id one.
        helper.setText(R.id.text_coin_number,String.valueOf(item.getTotalProfit()));
    }
}
