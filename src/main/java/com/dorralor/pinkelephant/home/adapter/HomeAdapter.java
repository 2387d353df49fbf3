/*
 * Fills each home list row from a ResultBean with its title, body text, creation time and a length
 * label. Text fields whose value is empty are set to "" so that a recycled row keeps none of its
 * earlier text. Taps on the two prompt buttons, the more icon, the text popup area and the body
 * are routed to the adapter's child-click listener rather than the whole-row click.
 */
package com.dorralor.pinkelephant.home.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.home.model.MyTextModel;
import com.dorralor.pinkelephant.utils.EmptyUtils;

import java.util.List;

public class HomeAdapter extends BaseQuickAdapter<MyTextModel.ResultBean, BaseViewHolder> {

    public HomeAdapter(List<MyTextModel.ResultBean> data) {
        super(R.layout.item_home, data);
    }

    /**
     * Starts at 0 and is overwritten only when a bound item's word count passes
     * EmptyUtils.isNotEmpty; second follows the same rule for seconds.
     */
    private int wordNum;
    private int second;

    @Override
    protected void convert(BaseViewHolder helper, MyTextModel.ResultBean item) {
        helper.addOnClickListener(R.id.tvPromptShot);
        helper.addOnClickListener(R.id.tvPromptBroad);
        helper.addOnClickListener(R.id.ivMore);
        helper.addOnClickListener(R.id.llPopuText);
        helper.addOnClickListener(R.id.tvContent);

        if (EmptyUtils.isNotEmpty(item.getTitle())) {
            helper.setText(R.id.tvTitle, item.getTitle());
        } else {
            helper.setText(R.id.tvTitle, "");
        }

        // contentStr takes priority, and content is shown only when contentStr is empty.
        if (EmptyUtils.isNotEmpty(item.getContentStr())) {
            helper.setText(R.id.tvContent, item.getContentStr());
        } else if (EmptyUtils.isNotEmpty(item.getContent())) {
            helper.setText(R.id.tvContent, item.getContent());
        } else {
            helper.setText(R.id.tvContent, "");
        }

        if (EmptyUtils.isNotEmpty(item.getCreateTime())) {
            helper.setText(R.id.tvTime, item.getCreateTime());
        } else {
            helper.setText(R.id.tvTime, "");
        }

        if (EmptyUtils.isNotEmpty(item.getWordNum())) {
            wordNum = item.getWordNum();
        }

        if (EmptyUtils.isNotEmpty(item.getSeconds())) {
            second = item.getSeconds();
        }

        // For 120 words and 30 seconds, the label reads "120字约30秒".
        helper.setText(R.id.tvLenth, wordNum + "字约" + second + "秒");

    }
}
