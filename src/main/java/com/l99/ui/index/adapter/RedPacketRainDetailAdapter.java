/*
 * Lists the users of a red packet rain detail, each with an avatar, a name, a comment and a money
 * description. The numeric part of the money description is tinted with the currency colour from
 * CSRedPacketRainDetailAct. Tapping an avatar opens that user's space through SchemeRouter. A null
 * list counts as empty and binds nothing.
 */
package com.l99.ui.index.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.api.nyx.data.RedPacketRainDetailRespone;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.SchemeRouter;
import com.l99.bedutils.text.SpanHelper;
import com.l99.smallfeature.ImageLoader;
import com.l99.ui.index.CSRedPacketRainDetailAct;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RedPacketRainDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private Activity activity;
    private List<RedPacketRainDetailRespone.DataBean.UserBean> users;

    public RedPacketRainDetailAdapter(Activity activity,List<RedPacketRainDetailRespone.DataBean.UserBean> users){
        this.activity = activity;
        this.users = users;
    }


    public RedPacketUserViewHolder newViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_redpacket_rain_detail, parent, false);
        return new RedPacketUserViewHolder(view);
    }

    /**
     * A null list or a null entry returns before anything is bound, leaving the holder as it was.
     */
    public void bindItem(RedPacketUserViewHolder holder, int position) {
        if(users==null){
            return;
        }
        final RedPacketRainDetailRespone.DataBean.UserBean user = users.get(position);
        if(user==null){
            return;
        }
        ImageLoader.displayServerImage(holder.avatar, user.getAvatar());
        CommonUtils.setTextOrDefault(holder.nameView, user.getName(), user.getRemark_name());
        holder.descView.setText(user.getComment());
        setMoneyDesc(holder,user.getMoney_desc());
        CommonUtils.setVipTextColor(user.getVip_flag(), holder.nameView);

        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SchemeRouter.openUserSpace(activity,user.getAccoutId(),false);
            }
        });
    }

    /**
     * Colours the text from the first digit to the end. For example, "won 25 coins" has its first
     * digit '2' at index 4, so the span covers 4 to 12. indexOf finds the same index as the match,
     * because no earlier digit exists. With no digit, index stays 0 and the whole text is
     * coloured.
     */
    private void  setMoneyDesc(RedPacketUserViewHolder holder,String money) {
        if (!TextUtils.isEmpty(money)){
            final Matcher matcher = Pattern.compile("\\d").matcher(money);
            int index = 0;
            if (matcher.find()){
                final String group = matcher.group();
                index = money.indexOf(group);
            }
            int color = CSRedPacketRainDetailAct.getCurrencyColor(activity,money);
            SpannableString moneyContent;
            // A colour of 0 falls back to the darkgray resource.
            if (color == 0){
                moneyContent= SpanHelper.createColoredText(activity, index, money.length(), R.color.darkgray, money);
            }else {
                moneyContent= SpanHelper.createColoredText(activity, index, money.length(), color, money);
            }
            holder.moneyDesc.setText(moneyContent);
        }else {
            // Empty or null money clears the text, so a recycled row never shows the previous
            // amount.
            holder.moneyDesc.setText("");
        }
    }


    @Override
    public int getItemCount() {
        if(users == null){
            return 0;
        }else {
            return users.size();
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((RedPacketUserViewHolder) holder, position);
    }

    public class RedPacketUserViewHolder extends RecyclerView.ViewHolder {

        private final SimpleDraweeView avatar;
        private final TextView nameView;
        private final TextView moneyDesc;
        private final TextView descView;
        public RedPacketUserViewHolder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
            nameView = (TextView) itemView.findViewById(R.id.name);
            moneyDesc = (TextView) itemView.findViewById(R.id.money_des);
            descView = (TextView) itemView.findViewById(R.id.des);
        }

    }
}
