/*
 * Binds each hex colour string to a row whose text view background is filled with that colour.
 */
package com.dorralor.pinkelephant.home.adapter;

import android.graphics.Color;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorralor.pinkelephant.R;

import java.util.List;

public class ColorsAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public ColorsAdapter(List<String> data) {
        super(R.layout.item_color, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        TextView mTvColor = helper.getView(R.id.tvColor);
        // Items are stored without the '#'; a six- or eight-digit hex value parses, and anything
        // else throws IllegalArgumentException.
        mTvColor.setBackgroundColor(Color.parseColor("#" + item));

    }
}
