/*
 * Binds each hex colour string in the list to a circular swatch view in the item_popu_color row
 * layout.
 */
package com.dorralor.pinkelephant.home.adapter;

import android.graphics.Color;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.widget.CircleView;

import java.util.List;

public class CircleColorsAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public CircleColorsAdapter(List<String> data) {
        super(R.layout.item_popu_color, data);
    }


    @Override
    protected void convert(BaseViewHolder helper, String item) {
        CircleView ibCircleVew = helper.getView(R.id.ivCircle);
        // The string is stored without the hash, so "FF0000" becomes "#FF0000"; text that is not
        // valid hex makes parseColor throw IllegalArgumentException while the row binds.
        ibCircleVew.init(Color.parseColor("#" + item));
    }
}
