/*
 * Lists skin models in a RecyclerView. Each holder shows a "using" marker when the model is in use
 * and looks up its image by resource name at bind time. A click on the card passes the row
 * position to an optional callback set through setItemCallback.
 */
package com.garrimex.meitian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrimex.meitian.R;
import com.garrimex.meitian.magnifierlib.callback.MaMTItemCallback;
import com.garrimex.meitian.magnifierlib.model.MaMTSkinModel;

import java.util.List;

public class MaMarketMTAdapter extends RecyclerView.Adapter<MaMarketMTAdapter.MaMarketViewHolder> {
    private Context mContext;
    private List<MaMTSkinModel> mList;
    private LayoutInflater mInflater;
    /**
     * Passed into each holder at bind time. Setting it later affects only rows bound after the
     * change.
     */
    private MaMTItemCallback mItemCallback = null;

    public void setItemCallback(MaMTItemCallback mItemCallback) {
        this.mItemCallback = mItemCallback;
    }

    public MaMarketMTAdapter(Context context, List<MaMTSkinModel> list) {
        this.mContext = context;
        this.mList = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public MaMarketViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the item's layout parameters are kept.
        return new MaMarketViewHolder(mInflater.inflate(R.layout.ma_skin_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(MaMarketViewHolder holder, int position) {
        holder.bindData(mContext, mList.get(position), position, mItemCallback);
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty instead of failing.
        return mList == null ? 0 : mList.size();
    }

    public static class MaMarketViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout mSkinLayout;
        private ImageView mSkinBgImgView;
        private TextView mSkinUsingView;

        public MaMarketViewHolder(View itemView) {
            super(itemView);
            mSkinLayout = itemView.findViewById(R.id.market_skin_layout);
            mSkinBgImgView = itemView.findViewById(R.id.market_item_iv);
            mSkinUsingView = itemView.findViewById(R.id.market_using);
        }

        public void bindData(Context context, MaMTSkinModel model, int position, MaMTItemCallback callback) {
            // INVISIBLE keeps the marker's space, so cards line up whether or not they are in use.
            mSkinUsingView.setVisibility(model.isHasUse() ? View.VISIBLE : View.INVISIBLE);

            // getIdentifier returns 0 when no drawable has that name in this package.
            int skinBgImgRes = context.getResources().getIdentifier(model.getSkResName(), "drawable", context.getPackageName());
            mSkinBgImgView.setImageResource(skinBgImgRes);

            // The position is captured at bind time, and each rebind replaces the listener with
            // the new position and callback.
            mSkinLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onItemClick(v, position);
                    }
                }
            });
        }
    }
}
