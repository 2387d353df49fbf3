/*
 * Binds video records to rows of the item_dynamic_jiang layout through BaseQuickAdapter, which
 * calls convert for a row with the record at that position. Each call loads the cover image with
 * Glide and fills the title, watch count and price text.
 */
package com.dorralor.pinkelephant.dynamic.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.dynamic.model.VideoLakeListModel;
import com.dorralor.pinkelephant.utils.EmptyUtils;

import java.util.List;

public class DynamicJiangAdapter extends BaseQuickAdapter<VideoLakeListModel.ResultBean.RecordsBean, BaseViewHolder> {

    public DynamicJiangAdapter(List<VideoLakeListModel.ResultBean.RecordsBean> data) {
        super(R.layout.item_dynamic_jiang, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, VideoLakeListModel.ResultBean.RecordsBean item) {

        ImageView ivCover = helper.getView(R.id.ivCover);
        TextView tvContent = helper.getView(R.id.tvContent);
        TextView tvWatchNum = helper.getView(R.id.tvWatchNum);
        TextView tvPrice = helper.getView(R.id.tvPrice);

        // An empty cover, title or price clears its view, so a recycled row keeps nothing of the
        // previous record.
        if (EmptyUtils.isNotEmpty(item.getCover())) {
            Glide.with(mContext).load(item.getCover()).into(ivCover);
        } else {
            Glide.with(mContext).clear(ivCover);
        }

        if (EmptyUtils.isNotEmpty(item.getTitle())) {
            tvContent.setText(item.getTitle());
        } else {
            tvContent.setText("");
        }

        if (EmptyUtils.isNotEmpty(item.getWatchNum())) {
            // A watch count of 12, for example, is shown as the number followed by the fixed
            // suffix; an empty count leaves the view's current text as it is.
            tvWatchNum.setText(item.getWatchNum() + "次观看");
        }

        if (EmptyUtils.isNotEmpty(item.getPrice())) {
            // The price is prefixed with the yuan sign, so a price of 9.9 shows as ￥9.9.
            tvPrice.setText("￥" + item.getPrice());
        } else {
            tvPrice.setText("");
        }

    }
}
