/*
 * Binds video records to item_assistant_bottom rows, each showing a cover image, a watch count and
 * a title read from the record on every bind, since rows get reused. Covers load through Glide
 * with the adapter's context.
 */
package com.dorralor.pinkelephant.assistant.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.assistant.model.SelectedVedioModel;
import com.dorralor.pinkelephant.utils.EmptyUtils;

import java.util.List;

public class AssistantBottomAdapter extends BaseQuickAdapter<SelectedVedioModel.ResultBean.RecordsBean, BaseViewHolder> {

    public AssistantBottomAdapter(List<SelectedVedioModel.ResultBean.RecordsBean> data) {
        // The record list passed in backs the rows directly.
        super(R.layout.item_assistant_bottom,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SelectedVedioModel.ResultBean.RecordsBean item) {
        ImageView ivVedioCover = helper.getView(R.id.ivVedioCover);
        TextView tvWatchNum = helper.getView(R.id.tvWatchNum);
        TextView tvTitle = helper.getView(R.id.tvTitle);

        // The cover, the count and the title are each set from this record. An empty cover or
        // title clears its view.
        if (EmptyUtils.isNotEmpty(item.getCover())) {
            Glide.with(mContext)
                    .load(item.getCover())
                    .into(ivVedioCover);
        } else {
            // Clearing cancels any pending load for the reused view and empties it.
            Glide.with(mContext).clear(ivVedioCover);
        }

        // With a count of 12 the label reads "观看人数 12人"; there is no else branch, so an empty
        // count leaves the view as it was.
        if (EmptyUtils.isNotEmpty(item.getWatchNum())) {
            tvWatchNum.setText("观看人数 " + item.getWatchNum() + "人");
        }
        
        if (EmptyUtils.isNotEmpty(item.getTitle())) {
            tvTitle.setText(item.getTitle());
        } else {
            tvTitle.setText("");
        }

    }
}
