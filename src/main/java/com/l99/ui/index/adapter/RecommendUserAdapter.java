/*
 * Shows recommended BedUser cards with a large photo, name, gender and age, VIP/charm/wealth tags,
 * location, certification icon and shared-tag summary. removeItem deletes an entry from the shared
 * list and animates its removal, and bindItem fills a card from its user. A card tap opens that
 * user's space, except on one's own card while the profile is incomplete. A greeting tap opens the
 * gift accost screen. ownAccountId is public and must be set by the caller for the own-card check
 * to work.
 */
package com.l99.ui.index.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.DoveboxApp;
import com.l99.api.nyx.data.BedUser;
import com.l99.api.nyx.data.NYXUser;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.Navigator;
import com.l99.smallfeature.ImageLoader;
import com.l99.widget.CSTagView;

import java.util.List;

public class RecommendUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private List<BedUser>   users;
    /**
     * This is compared with the tapped user's account_id, and it stays 0 until the caller assigns
     * it.
     */
    public int             ownAccountId;
    private int             imageWidth;
    private int             imageHeight;

    public RecommendUserAdapter(Context context, List<BedUser> users) {
        this.context = context;
        this.users = users;
    }

    /**
     * Positions at or beyond the size are ignored. Removal edits the list passed to the
     * constructor, so the caller's list shrinks too.
     */
    public void removeItem(int position) {
        if (users != null && position < users.size()) {
            users.remove(position);
            notifyItemRemoved(position);
        }
    }

    public RecommendViewHolder newViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.friend_recommend_item, parent, false);
        return new RecommendViewHolder(view);
    }

    public void bindItem(RecommendViewHolder holder, int position) {
        BedUser user = users.get(position);
        if( user == null ) {
            return;
        }
        // Sizes are computed once, on the first bind, as screen width minus 24dp by 280dp, and are
        // reused for every card.
        if (imageWidth == 0) {
            imageWidth = DoveboxApp.screenWidth - com.l99.image2.CommonUtils.dp2px(DoveboxApp.getInstance(), 24.0F);
        }
        if (imageHeight == 0) {
            imageHeight = com.l99.image2.CommonUtils.dp2px(DoveboxApp.getInstance(), 280.0F);
        }
        ImageLoader.displayResizedServerImage(holder.avatar, user.photo_path, imageWidth, imageHeight);
        CommonUtils.setTextOrDefault(holder.nameView, user.name, user.getRemark_name());
        CommonUtils.setVipTextColor(user.vip_flag, holder.nameView);
        holder.genderTag.setGenderAndAge(user.gender, user.age);
        // vip_level is a string parsed twice here. When non-empty it must be numeric, or parseInt
        // throws. An empty value or "0" hides the tag.
        if (!TextUtils.isEmpty(user.vip_level) && Integer.parseInt(user.vip_level) > 0) {
            //Set user vip level
            holder.vipTag.setVipLevel(Integer.parseInt(user.vip_level), user.vip_flag, user.vip_type);
            holder.vipTag.setVisibility(View.VISIBLE);
        }else{
            holder.vipTag.setVisibility(View.GONE);
        }
        // Charm and wealth tags are shown only for a level above 0. Each branch sets visibility
        // both ways, so a recycled holder never keeps the previous user's tag.
        if (Integer.valueOf(user.charm_level) > 0) {
            //Set user charm level
            holder.charmTag.setWealthLevel(user.charm_level);
            holder.charmTag.setVisibility(View.VISIBLE);
        }else{
            holder.charmTag.setVisibility(View.GONE);
        }
        if (Integer.valueOf(user.wealth_level) > 0) {
            //Set user rich level
            holder.richTag.setWealthLevel(user.wealth_level);
            holder.richTag.setVisibility(View.VISIBLE);
        }else{
            holder.richTag.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(user.local_name)) {
            holder.locationView.setVisibility(View.GONE);
        }else{
            holder.locationView.setText(user.local_name);
            holder.locationView.setVisibility(View.VISIBLE);
        }

        CommonUtils.setCertifIcon(user.certif, holder.certifIcon);
        holder.greetingButton.setOnClickListener(createGreetingListener(user));
        // The user is stored as the view's tag, and the click listener reads it back at click time
        // instead of capturing it.
        holder.itemView.setTag(user);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BedUser user = (BedUser) v.getTag();
                // Tapping one's own card does nothing while the profile is incomplete.
                if (ownAccountId == user.account_id && !CommonUtils.isProfileComplete()) {
                    return;
                }
                CommonUtils.trackEvent("recommendP_avatar_click");
                Navigator.openUserSpace((Activity) context, Long.valueOf(user.account_id));

            }
        });

        // Shared tags: count and list
        int tagCount = user.common_temperament;
        // INVISIBLE, unlike GONE, keeps the container's space. When the count is positive,
        // common_temperament_list must be non-null. Tags are joined with two spaces each:
        // ["a","b"] becomes "a  b  ", keeping the trailing spaces.
        int visible = tagCount > 0 ? View.VISIBLE : View.INVISIBLE;
        holder.tagContainer.setVisibility(visible);
        if (visible == View.VISIBLE) {
            StringBuilder builder = new StringBuilder();
            for (String tag : user.common_temperament_list) {
                builder.append(tag).append("  ");
            }

            holder.tagsCountView.setText(String.valueOf(tagCount));
            holder.tagsView.setText(builder.toString());
        }

    }


    /**
     * A new listener is built on each bind around this user. It passes the user's id, long_no,
     * photo, name and VIP fields, with false as the last argument, to the gift accost screen.
     */
    private View.OnClickListener createGreetingListener(final BedUser bedUser) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.trackEvent("recommendP_greeting_click");
                NYXUser nyxUser=new NYXUser();
                nyxUser.name=bedUser.name;
                nyxUser.photo_path=bedUser.photo_path;
                nyxUser.account_id=bedUser.account_id;
                nyxUser.long_no=bedUser.long_no;
                nyxUser.vip_flag=bedUser.vip_flag;
                nyxUser.vip_type=bedUser.vip_type;

                Navigator.openGiftAccost((Activity) context,bedUser.account_id,bedUser.long_no,bedUser.photo_path,bedUser.name
                        ,bedUser.vip_flag,bedUser.vip_type,false);
            }
        };
    }

    @Override
    public int getItemCount() {
        return users == null ? 0 : users.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((RecommendViewHolder) holder, position);
    }

    public static class RecommendViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView   avatar;
        TextView    nameView;
        CSTagView   genderTag;
        TextView    locationView;
        CSTagView   vipTag;
        CSTagView   charmTag;
        CSTagView   richTag;
        View        tagContainer;
        TextView    tagsView;
        TextView    tagsCountView;
        TextView    greetingButton;
        private final ImageView certifIcon;

        public RecommendViewHolder(View view) {
            super(view);
            avatar = (SimpleDraweeView) view.findViewById(R.id.imageview);
            nameView = (TextView) view.findViewById(R.id.name);
            genderTag = (CSTagView) view.findViewById(R.id.gender);
            locationView = (TextView) view.findViewById(R.id.location);
            vipTag = (CSTagView) view.findViewById(R.id.vip_level);
            charmTag = (CSTagView) view.findViewById(R.id.charm_level);
            richTag = (CSTagView) view.findViewById(R.id.rich_level);
            tagContainer = view.findViewById(R.id.container_tag);
            tagsView = (TextView) view.findViewById(R.id.tv_tags);
            tagsCountView = (TextView) view.findViewById(R.id.tv_tags_num);
            greetingButton = (TextView) view.findViewById(R.id.hello);
            certifIcon = (ImageView) view.findViewById(R.id.certif);
        }
    }

}
