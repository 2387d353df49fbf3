/*
 * Binds each ExtendIncome to an item_extend_income row, writing its title into tvTitle and its
 * money into tvPrice through BaseViewHolder.setText, with no empty checks.
 */
package com.dorralor.pinkelephant.my.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.my.model.ExtendIncome;

import java.util.List;

public class ExtendIncomeAdapter extends BaseQuickAdapter<ExtendIncome, BaseViewHolder> {

    public ExtendIncomeAdapter(List<ExtendIncome> data) {
        super(R.layout.item_extend_income, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ExtendIncome item) {

        helper.setText(R.id.tvTitle, item.getTitle());
        helper.setText(R.id.tvPrice, item.getMoney());
    }
}
