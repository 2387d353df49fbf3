/*
 * Binds each MyMidModel to an item_my_profit row, copying its title and two value/caption pairs
 * into five TextViews. money1value and money1text fill the first pair, and money2value and
 * money2text fill the second.
 */
package com.dorralor.pinkelephant.my.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.my.model.MyMidModel;

import java.util.List;

public class MyMidAdapter extends BaseQuickAdapter<MyMidModel, BaseViewHolder> {
    public MyMidAdapter(List<MyMidModel> data) {
        super(R.layout.item_my_profit, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MyMidModel item) {
        helper.setText(R.id.tvTitle, item.getTitle());
        helper.setText(R.id.tvMoney1value, item.getMoney1value());
        helper.setText(R.id.tvMoney2value, item.getMoney2value());
        helper.setText(R.id.tvMoney1Text, item.getMoney1text());
        helper.setText(R.id.tvMoney2Text, item.getMoney2text());
    }
}
