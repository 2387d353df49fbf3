/*
 * Binds live room records to rows of the item_dynamic_live layout through BaseQuickAdapter's
 * convert callback, loading each room's cover with Glide and filling its title and watch count, in
 * the same way as DynamicJiangAdapter but without a price.
 */
package com.dorralor.pinkelephant.dynamic.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.dynamic.model.LiveRoomModel;
import com.dorralor.pinkelephant.utils.EmptyUtils;

import java.util.List;

public class DynamicLiveAdapter extends BaseQuickAdapter<LiveRoomModel.ResultBean.RecordsBean, BaseViewHolder> {

    public DynamicLiveAdapter(List<LiveRoomModel.ResultBean.RecordsBean> data) {
        super(R.layout.item_dynamic_live, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, LiveRoomModel.ResultBean.RecordsBean item) {

        ImageView ivCover = helper.getView(R.id.ivCover);
        TextView tvContent = helper.getView(R.id.tvContent);
        TextView tvWatchNum = helper.getView(R.id.tvWatchNum);

        // An empty cover or title clears its view, so a recycled row keeps nothing of the
        // previous room.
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
            // The count is followed by the fixed suffix, so 30 shows as 30 plus the suffix; when
            // the count is empty the text is not reset and the row keeps whatever it showed
            // before.
            tvWatchNum.setText(item.getWatchNum() + "次观看");
        }
    }
}
