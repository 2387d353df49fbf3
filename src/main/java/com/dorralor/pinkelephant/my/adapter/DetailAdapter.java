/*
 * Binds each balance-detail record to an item_detail row, showing its amount, detail type,
 * creation time and a masked source. Each field is written only when EmptyUtils reports it
 * non-empty.
 */
package com.dorralor.pinkelephant.my.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.my.model.DetailModel;
import com.dorralor.pinkelephant.utils.EmptyUtils;

import java.util.List;

public class DetailAdapter extends BaseQuickAdapter<DetailModel.ResultBean, BaseViewHolder> {


    public DetailAdapter(List<DetailModel.ResultBean> data) {
        super(R.layout.item_detail, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DetailModel.ResultBean item) {


        TextView tvDetail   = helper.getView(R.id.tvDetail);
        TextView blanceText = helper.getView(R.id.balanceAmount);
        TextView tvTime     = helper.getView(R.id.tvBlanceTime);
        TextView tvSource   = helper.getView(R.id.tvSource);
        // String.valueOf turns whatever type each getter returns into display text.
        if (EmptyUtils.isNotEmpty(item.getMoney())) {
            blanceText.setText(String.valueOf(item.getMoney()));
        }
        if (EmptyUtils.isNotEmpty(item.getDetailType())) {
            tvDetail.setText(String.valueOf(item.getDetailType()));
        }
        if (EmptyUtils.isNotEmpty(item.getCreateTime())) {
            tvTime.setText(String.valueOf(item.getCreateTime()));
        }
        if (EmptyUtils.isNotEmpty(item.getSource())) {
            String source = item.getSource();
            //替代特定字符中间的数字
            String sub1 = source.substring(0, 3);
            String sub2 = source.substring(7, 11);
            String str = sub1 + "****" + sub2;

            tvSource.setText("来源：" + str);
        }


    }
}
