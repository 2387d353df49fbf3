/*
 * Supplies item_vip_center rows for a list of strings. convert binds nothing, so each row shows
 * the layout just as it was inflated.
 */
package com.dorralor.pinkelephant.my.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorralor.pinkelephant.R;

import java.util.List;

/**
 * 会员套餐列表
 */
public class VipSetMealAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public VipSetMealAdapter(List<String> data) {
        super(R.layout.item_vip_center, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
    }
}
