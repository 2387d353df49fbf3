/*
 * Shows MenauModel entries as rows of item_podcast_detail, each with a title text and an image.
 */
package com.dorralor.pinkelephant.dynamic.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.dynamic.model.MenauModel;

import java.util.List;

public class PodCastDetailAdapter extends BaseQuickAdapter<MenauModel, BaseViewHolder> {

    public PodCastDetailAdapter(List<MenauModel> data) {
        super(R.layout.item_podcast_detail, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MenauModel item) {
        helper.setText(R.id.tvTitle, item.getTitle());
        ImageView img = helper.getView(R.id.ivImg);
        // getImg is used as a drawable resource id, not a URL, so the image is set directly
        // without Glide.
        img.setImageResource(item.getImg());
    }
}
