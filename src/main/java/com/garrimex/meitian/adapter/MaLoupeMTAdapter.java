/*
 * Binds each loupe model to a card, setting its title and description text. The card background is
 * chosen from the model's type string. Each of the four known types maps to a fixed drawable; for
 * example, "picture" gives loupe4 and "flashlight" gives loupe5.
 */
package com.garrimex.meitian.adapter;

import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.garrimex.meitian.R;
import com.garrimex.meitian.magnifierlib.model.MaMTLoupeModel;

import java.util.List;

public class MaLoupeMTAdapter extends BaseQuickAdapter<MaMTLoupeModel, BaseViewHolder> {

    public MaLoupeMTAdapter(int resId, List<MaMTLoupeModel> data) {
        super(resId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MaMTLoupeModel item) {
        RelativeLayout mItemBg = helper.getView(R.id.loupe_item_bg);
        TextView mItemTitle = helper.getView(R.id.loupe_item_title);
        TextView mItemDes = helper.getView(R.id.loupe_item_des);

        String type = item.getType();
        String title = item.getTitle();
        String des = item.getContent();

        mItemTitle.setText(title);
        mItemDes.setText(des);
        // An unknown type leaves the background as it was, which on a recycled view is the
        // previous row's. A null type throws a NullPointerException, since a switch on String
        // dereferences it.
        switch (type) {
            case "real":
                mItemBg.setBackgroundResource(R.drawable.loupe1);
                break;
            case "screen":
                mItemBg.setBackgroundResource(R.drawable.loupe2);
                break;
            case "picture":
                mItemBg.setBackgroundResource(R.drawable.loupe4);
                break;
            case "flashlight":
                mItemBg.setBackgroundResource(R.drawable.loupe5);
                break;
            default:
                break;
        }
    }
}
