/*
 * Binds each payment method to an item_paymethod row, showing its name, its logo and a selected or
 * unselected mark.
 */
package com.dorralor.pinkelephant.my.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.my.model.PeyMethodModel;

import java.util.List;

/**
 * 会员中心支付方式列表
 */
public class VipPayMentAdapter extends BaseQuickAdapter<PeyMethodModel, BaseViewHolder> {
    public VipPayMentAdapter(List<PeyMethodModel> data) {
        super(R.layout.item_paymethod, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PeyMethodModel item) {
        helper.setText(R.id.tvPayMethod, item.getPayname());
        ImageView ivSelect = helper.getView(R.id.ivSelect);
        ImageView ivLogo = helper.getView(R.id.ivLogo);

        // The model's select flag chooses between the two icons. A change of selection shows only
        // once the model is updated and the row is bound again.
        if (item.getSelect()) {
            ivSelect.setImageResource(R.mipmap.icon_selected);

        } else {
            ivSelect.setImageResource(R.mipmap.icon_unselected);

        }

        // getPaylogo goes straight to setImageResource, so it must hold a drawable or mipmap
        // resource id.
        ivLogo.setImageResource(item.getPaylogo());

    }
}
