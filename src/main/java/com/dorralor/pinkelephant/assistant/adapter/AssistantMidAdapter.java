/*
 * Binds text-goods items to item_assistant_mid rows, filling a cover, a name and a views line from
 * each item on every bind. Covers load through Glide with the adapter's context.
 */
package com.dorralor.pinkelephant.assistant.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.assistant.model.ShowPageModel;
import com.dorralor.pinkelephant.utils.EmptyUtils;

import java.util.List;

public class AssistantMidAdapter extends BaseQuickAdapter<ShowPageModel.ResultBean.TextGoodsBean, BaseViewHolder> {

    public AssistantMidAdapter(List<ShowPageModel.ResultBean.TextGoodsBean> data) {
        super(R.layout.item_assistant_mid,data);
    }


    @Override
    protected void convert(BaseViewHolder helper, ShowPageModel.ResultBean.TextGoodsBean item) {
        ImageView ivCover = helper.getView(R.id.ivCover);
        TextView tvName = helper.getView(R.id.tvName);
        // The views count goes into the layout's tvWatchNum view.
        TextView tvViews = helper.getView(R.id.tvWatchNum);

        // Each field is set from this item. An empty cover or name clears its view.
        if (EmptyUtils.isNotEmpty(item.getCover())) {
            Glide.with(mContext)
                    .load(item.getCover())
                    .into(ivCover);
        } else {
            // Clearing cancels any pending load for the reused view and empties it.
            Glide.with(mContext).clear(ivCover);
        }

        if (EmptyUtils.isNotEmpty(item.getName())) {
            tvName.setText(item.getName());
        } else {
            tvName.setText("");
        }

        // With 30 views the line reads "观看次数：30"; with none the view keeps its earlier text.
        if (EmptyUtils.isNotEmpty(item.getViews())) {
            tvViews.setText("观看次数："+item.getViews());
        }
        
    }
}
