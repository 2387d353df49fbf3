/*
 * Binds each team-member record to an item_extend_common row. Avatar, nickname, account,
 * registration time, contribution value and invite count are each written only when EmptyUtils
 * reports them non-empty. The account, registration time and invite count also get label text.
 * Finally the numeric role picks one fixed role label for tvRole.
 */
package com.dorralor.pinkelephant.my.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.my.model.UserTeamListModel;
import com.dorralor.pinkelephant.utils.EmptyUtils;

import java.util.List;

public class ExtendTeamAdapter extends BaseQuickAdapter<UserTeamListModel.ResultBean.RecordsBean, BaseViewHolder> {

    public ExtendTeamAdapter(List<UserTeamListModel.ResultBean.RecordsBean> data) {
        super(R.layout.item_extend_common, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, UserTeamListModel.ResultBean.RecordsBean item) {

        ImageView  ivUserHead = helper.getView(R.id.ivUserHead);
        TextView   tvUserName = helper.getView(R.id.tvUserName);
        TextView   tvRole     = helper.getView(R.id.tv_role);
        TextView   tvPhone    = helper.getView(R.id.tvPhone);
        TextView   tvTime     = helper.getView(R.id.tvRegistTime);
        TextView   tvProfit   = helper.getView(R.id.tvProfit);
        TextView   tvInvite   = helper.getView(R.id.tvInviteNum);

        // Glide loads the avatar with the adapter's mContext, and CircleCrop crops it to a circle
        // before it is set into ivUserHead.
        if (EmptyUtils.isNotEmpty(item.getAvatar())) {
            Glide.with(mContext).load(item.getAvatar()).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(ivUserHead);
        }
        if (EmptyUtils.isNotEmpty(item.getNickName())) {
            tvUserName.setText(item.getNickName());

        }
        if (EmptyUtils.isNotEmpty(item.getAccount())) {
            tvPhone.setText("手机号：" + item.getAccount());

        }
        if (EmptyUtils.isNotEmpty(item.getCreateTime())) {
            tvTime.setText("注册时间：" + item.getCreateTime());
        }
        if (EmptyUtils.isNotEmpty(item.getContributionValue())) {
            // Appending an empty string turns the contribution value into text for setText.
            tvProfit.setText(item.getContributionValue() + "");
        }
        // The count sits between a label and a unit suffix, so an invite count of 5 shows the
        // label, then 5, then the suffix.
        if (EmptyUtils.isNotEmpty(item.getInviteNum())) {
            tvInvite.setText("邀请人数：" + item.getInviteNum() + "人");
        }
        //角色
        int role = item.getRole();
        // Roles 0 to 4 each map to one label, and case order has no effect in a switch. Any other
        // value matches no case, so tvRole's text is left as it was.
        switch (role) {
            case 0://普通用户
                tvRole.setText("普通用户");
                break;
            case 1:
                tvRole.setText("终身会员");

                break;
            case 2:
                tvRole.setText("播主");
                break;
            case 4://渠道
                tvRole.setText("超级渠道");
                break;
            case 3://超级播主
                tvRole.setText("超级播主");
                break;
        }
    }
}
