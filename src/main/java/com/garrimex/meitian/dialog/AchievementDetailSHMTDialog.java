/*
 * Shows one medal from a bean and lets the user exchange it for points if it is not yet owned. The
 * image, name and cost are set in onCreate. The exchange button runs exchange(), which builds a
 * JSON request carrying the medal name and an sppid header and posts it to HOST +
 * "/medal/exchange" through MTNetRequestUtil. The request is tied to the given Activity. A
 * ret_code of 1 posts a sticky refresh event and closes the dialog, and onFinished turns the
 * button back on.
 */
package com.garrimex.meitian.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.utils.GsonUtils;
import com.garrimex.meitian.R;
import com.garrimex.meitian.event.RefreshAchievementListMTEvent;
import com.garrimex.meitian.net.MTAppURL;
import com.garrimex.meitian.net.MTNetRequestUtil;
import com.garrimex.meitian.net.request.AchievementSHMTRequest;
import com.garrimex.meitian.net.response.AchievementSHMTResponse;
import com.garrimex.meitian.utils.MTSppidUtils;
import com.garrimex.meitian.utils.MTUIHelper;

import org.greenrobot.eventbus.EventBus;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 成就详情: the medal's image, name and cost; a medal not owned can be exchanged for points.
 */
public class AchievementDetailSHMTDialog extends Dialog {
    /**
     * The bean supplies both what is displayed and the medal name sent in the exchange request.
     */
    private final AchievementSHMTResponse.MedalSHListBean.MListBean bean;
    /**
     * Passed to post(), so callbacks are dropped once this Activity is finishing.
     */
    private final Activity activity;
    /**
     * Kept as a field so exchange() can disable it and onFinished can enable it again.
     */
    private Button btnExchange;

    public AchievementDetailSHMTDialog(Activity context, AchievementSHMTResponse.MedalSHListBean.MListBean bean, Activity activity) {
        super(context);
        this.bean = bean;
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds content, so
        // this order must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_achievement_detail_sh_mt);
        // flagstatus 2 means owned, as in AchievementItemSHMTAdapter.
        boolean owned = bean.getFlagstatus() == 2;
        // For example, a flagstatus of 2 binds the activated image and shows "已获得". Any other
        // value binds the deactivated image and shows the cost, such as "100积分" for an
        // exchange_coin of 100.
        x.image().bind((ImageView) findViewById(R.id.iv_medal), owned ? bean.getActivate_img_url() : bean.getDeactivate_img_url());
        ((TextView) findViewById(R.id.tv_medalName)).setText(bean.getMedalname());
        ((TextView) findViewById(R.id.tv_medalCost)).setText(owned ? "已获得" : bean.getExchange_coin() + "积分");
        btnExchange = findViewById(R.id.btn_exchange_medal);
        // Hiding the button for owned medals means exchange() can only start for a medal not yet
        // owned.
        btnExchange.setVisibility(owned ? View.GONE : View.VISIBLE);
        btnExchange.setOnClickListener(v -> exchange());
    }

    /**
     * Posts the exchange; on ret_code 1 the medal list reloads through a sticky
     * RefreshAchievementListMTEvent and the dialog closes. The button is off while it runs.
     */
    private void exchange() {
        // Disabling first stops repeated taps from sending duplicate exchange requests while one
        // is running.
        btnExchange.setEnabled(false);
        AchievementSHMTRequest request = new AchievementSHMTRequest();
        // Only medalname is set here; the device fields come from the EquipmentMTRequest field
        // initializers.
        request.setMedalname(bean.getMedalname());
        RequestParams requestParams = new RequestParams(MTAppURL.getHOST() + "/medal/exchange");
        // The header is derived from the same request object after medalname has been set.
        requestParams.addHeader("sppid", MTSppidUtils.getHeaderSppid(request, null));
        requestParams.setBodyContentType("application/json");
        requestParams.setBodyContent(GsonUtils.get().toJson(request));
        // Results are delivered only while the Activity is not finishing, as checked in
        // MTNetRequestUtil.
        MTNetRequestUtil.getInstance().post(activity, requestParams, new MTNetRequestUtil.NetResponseListener() {
            @Override
            public void onSuccess(String result) {
                AchievementSHMTResponse response = GsonUtils.get().fromJson(result, AchievementSHMTResponse.class);
                // The server message is shown whatever ret_code comes back.
                MTUIHelper.getInstance().showShortToast(response.getMsg());
                // Only ret_code 1 counts as success. Any other value leaves the dialog open, and
                // onFinished enables the button for another try.
                if (response.getRet_code() == 1) {
                    // Sticky, so a subscriber that registers after this post still receives the
                    // refresh.
                    EventBus.getDefault().postSticky(new RefreshAchievementListMTEvent());
                    dismiss();
                }
            }

            @Override
            public void onFailed(Throwable e, boolean isCancelled) {
                // A network error and a cancellation both land here and show the same fixed
                // message.
                MTUIHelper.getInstance().showShortToast("兑换失败");
            }

            @Override
            public void onFinished() {
                // Runs after both success and failure, so the button is re-enabled in either case,
                // including after dismiss().
                btnExchange.setEnabled(true);
            }
        });
    }
}
