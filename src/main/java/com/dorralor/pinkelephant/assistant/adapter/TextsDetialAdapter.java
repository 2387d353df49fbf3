/*
 * Binds text entries to item_home rows and registers five child views for clicks, which the
 * hosting screen tells apart by view id. Each bind fills the title, content and creation time,
 * plus a length line built from word count and seconds.
 */
package com.dorralor.pinkelephant.assistant.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.assistant.model.SelectedTextsDetialModel;
import com.dorralor.pinkelephant.utils.EmptyUtils;

import java.util.List;

public class TextsDetialAdapter extends BaseQuickAdapter<SelectedTextsDetialModel.ResultBean.TextsBean, BaseViewHolder> {

    /**
     * Last seconds value seen in any bound item; it is kept across binds, not reset per row.
     */
    private int second;
    /**
     * Last word count seen in any bound item, kept across binds the same way as second.
     */
    private int wordNum;

    public TextsDetialAdapter(List<SelectedTextsDetialModel.ResultBean.TextsBean> data) {
        super(R.layout.item_home,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SelectedTextsDetialModel.ResultBean.TextsBean item) {
        // Registering on every bind routes these child clicks to the adapter's item child click
        // listener.
        helper.addOnClickListener(R.id.tvPromptShot);
        helper.addOnClickListener(R.id.tvPromptBroad);
        helper.addOnClickListener(R.id.ivMore);
        helper.addOnClickListener(R.id.llPopuText);
        helper.addOnClickListener(R.id.tvContent);

        // An empty title, content or time clears its view, so a recycled row keeps nothing of the
        // previous item.
        if (EmptyUtils.isNotEmpty(item.getTitle())) {
            helper.setText(R.id.tvTitle,item.getTitle());
        }else {
            helper.setText(R.id.tvTitle,"");
        }

        // The content view prefers contentStr and falls back to content.
        if (EmptyUtils.isNotEmpty(item.getContentStr())) {
            helper.setText(R.id.tvContent,item.getContentStr());
        }else if (EmptyUtils.isNotEmpty(item.getContent())) {
            helper.setText(R.id.tvContent,item.getContent());
        }else {
            helper.setText(R.id.tvContent,"");
        }

        if (EmptyUtils.isNotEmpty(item.getCreateTime())) {
            helper.setText(R.id.tvTime,item.getCreateTime());
        }else {
            helper.setText(R.id.tvTime,"");
        }

        // An item without a word count or seconds shows the value kept from an earlier bound row.
        if (EmptyUtils.isNotEmpty(item.getWordNum())) {
            wordNum = item.getWordNum();
        }

        if (EmptyUtils.isNotEmpty(item.getSeconds())) {
            second = item.getSeconds();
        }

        // For 120 words and 30 seconds the line reads "120字约30秒".
        helper.setText(R.id.tvLenth,wordNum+"字约"+second+"秒");
    }
}
