package com.l99.ui.newmessage.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.api.nyx.data.NYXUser;
import com.l99.bedchat.R;
import com.l99.bedutils.Navigator;
import com.l99.smallfeature.ImageLoader;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

/**
 * Rows of a fans list (NewFansActivity, FriendFansFragment) on item_contact_friend_list: avatar,
 * name, gender and the "new fan" mark. A row opens the user's profile. Under the tag "tag_fans"
 * the mark shows on users flagged is_new_add_fans while the unread count is above zero.
 */
public class FriendContactAdapter extends CommonAdapter<NYXUser> {

    private String tag;
    private int unreadCount;

    public FriendContactAdapter(Context context, int layoutId, List<NYXUser> datas) {
        super(context, layoutId, datas);
    }

    public void setTagCount(String tag, int count) {
        this.tag = tag;
        this.unreadCount = count;
        notifyDataSetChanged();
    }

    public void setUnreadCount(int count) {
        this.unreadCount = count;
        notifyDataSetChanged();
    }

    boolean showsNewMark(NYXUser user) {
        return "tag_fans".equals(tag) && user.is_new_add_fans && unreadCount > 0;
    }

    @Override
    protected void convert(ViewHolder holder, final NYXUser user, int position) {
        ((TextView) holder.getView(R.id.name)).setText(user.name);
        ImageLoader.displayServerImage((SimpleDraweeView) holder.getView(R.id.avatar), user.photo_path);
        ImageView genderIcon = holder.getView(R.id.gender);
        if (user.gender == 1) {
            genderIcon.setImageResource(R.drawable.universal_male);
            genderIcon.setBackgroundResource(R.drawable.universal_male_background);
        } else {
            genderIcon.setImageResource(R.drawable.universal_femal);
            genderIcon.setBackgroundResource(R.drawable.universal_female_background);
        }
        holder.getView(R.id.iv_new_fans).setVisibility(showsNewMark(user) ? View.VISIBLE : View.GONE);
        holder.getView(R.id.follow).setVisibility(View.GONE);
        holder.getView(R.id.location).setVisibility(View.GONE);
        holder.getView(com.l99.R.id.time).setVisibility(View.GONE);
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mContext instanceof Activity) {
                    Navigator.openUserSpace((Activity) mContext, user.account_id);
                }
            }
        });
    }
}
