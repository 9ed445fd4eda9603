/*
 * RecyclerView adapter for user search results with two row kinds. getItemViewType returns 1 for
 * users flagged isOtherViewType and 0 otherwise, inflateViewHolder builds the matching holder, and
 * bindUserHolder routes each holder to its binder by holder class. Default rows show the name,
 * number, gender-age tag, avatar and a follow button; other rows only wire a switch button. Row
 * clicks go to itemClickListener, while the follow and switch buttons both go to
 * followClickListener with the clicked view. Listeners can be set at any time, since each click
 * reads the field when it happens.
 */
package com.l99.ui.userinfo.adapter;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.DoveboxApp;
import com.l99.api.nyx.data.NYXUser;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.interfaces.AdminClickListener;
import com.l99.interfaces.OnItemClickListener;
import com.l99.smallfeature.ImageLoader;
import com.l99.widget.CSTagView;

import java.util.List;

public class SearchUserAdapter extends RecyclerView.Adapter<SearchUserAdapter.BaseUserViewHolder> {
    private Activity             activity;
    private List<NYXUser>        users;
    private OnItemClickListener  itemClickListener;
    private AdminClickListener   followClickListener;

    /**
     * Avatar size in pixels, computed on the first default bind and then reused; 0 means it has
     * not been computed yet.
     */
    private int                  avatarSize;

    public SearchUserAdapter(Activity activity, List<NYXUser> users) {
        this.activity = activity;
        this.users = users;
    }

    @Override
    public SearchUserAdapter.BaseUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Any view type other than 0 or 1 falls back to the default layout and holder.
     */
    public BaseUserViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                View otherView = LayoutInflater.from(activity).inflate(R.layout.item_search_user_other, parent, false);
                return new OtherUserViewHolder(otherView);
            case 0:
                View defaultView = LayoutInflater.from(activity).inflate(R.layout.item_search_user_default, parent, false);
                return new DefaultUserViewHolder(defaultView);
            default:
                View tempView = LayoutInflater.from(activity).inflate(R.layout.item_search_user_default, parent, false);
                return new DefaultUserViewHolder(tempView);
        }
    }

    @Override
    public void onBindViewHolder(BaseUserViewHolder holder, int position) {
        bindUserHolder(holder, position);
    }

    /**
     * position is final because the click listeners bound below capture it. A null user returns
     * early and leaves the holder showing its previous content.
     */
    public void bindUserHolder(BaseUserViewHolder holder, final int position) {
        NYXUser user = users.get(position);
        if (user == null) {
            return;
        }

        // Dispatches by holder class, not by view type, so the holder built in inflateViewHolder
        // decides which binder runs.
        if (holder instanceof OtherUserViewHolder) {
            bindOtherViewHolder((OtherUserViewHolder) holder, position);
        } else {
            bindDefaultViewHolder(user, (DefaultUserViewHolder) holder, position);
        }
    }

    public void bindDefaultViewHolder(NYXUser user, DefaultUserViewHolder holder, final int position) {
        holder.nameText.setText(user.name);
        // The string resource is used as a format pattern with long_no as its only argument.
        holder.bedNumText.setText(String.format(activity.getResources().getString(R.string.search_long_no), user.long_no));
        holder.ageTag.setGenderAge(user.gender, user.age);

        // The colour is set on both branches, so a recycled row does not keep the VIP colour of an
        // earlier user.
        if (user.isVip()) {
            holder.nameText.setTextColor(ActivityCompat.getColor(activity, R.color.vip_name_color));
        } else {
            holder.nameText.setTextColor(ActivityCompat.getColor(activity, R.color.text_color_deep));
        }

        if (avatarSize == 0) {
            avatarSize = com.l99.bedutils.text.CommonUtils.dpToPx(44.0F);
        }

        SimpleDraweeView sdvImage = holder.avatarImage;
        // A null or empty path is passed to the loader as an empty string. Width and height are
        // both avatarSize, which gives a 44dp square.
        String photoPath = TextUtils.isEmpty(user.photo_path) ? "" : user.photo_path;
        ImageLoader.displayResizedServerImage(sdvImage, photoPath, avatarSize, avatarSize);

        bindFollowButton(holder.followButton, user, position);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(view, position);
                }
            }
        });
    }

    /**
     * Only the click handler is bound; these rows take no user data.
     */
    private void bindOtherViewHolder(OtherUserViewHolder holder, final int position) {
        holder.switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (followClickListener != null) {
                    followClickListener.onItemChildClick(view, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return users == null ? 0 : users.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 1 only when the list exists, the entry is non-null and isOtherViewType is true.
        // A null entry maps to 0 and is then skipped by bindUserHolder.
        if (users != null && users.get(position) != null && users.get(position).isOtherViewType()) {
            return 1;
        }
        return 0;
    }

    /**
     * 设置关注或取消关注等按钮的状态
     */
    private void bindFollowButton(TextView followButton, NYXUser user, final int position) {
        // Compares the signed-in user's long_no with the row's, so users see no follow button on
        // their own row.
        long currentLongNo = DoveboxApp.getInstance().getCurrentUser().long_no;
        if (user.long_no == currentLongNo) {
            followButton.setVisibility(View.GONE);
            return;
        }
        followButton.setVisibility(View.VISIBLE);

        // relationship 0 shows an enabled not-following label, and 1 or 2 show a disabled
        // following label. Any other value leaves the text and enabled state from the row's
        // previous bind.
        if (user.relationship == 0) {
            followButton.setText(R.string.label_not_following);
            followButton.setEnabled(true);
        } else if (user.relationship == 2) {
            followButton.setText(R.string.label_following);
            followButton.setEnabled(false);
        } else if (user.relationship == 1) {
            followButton.setText(R.string.label_following);
            followButton.setEnabled(false);
        }

        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tracking event is sent on every click, even when no listener is set.
                CommonUtils.trackEvent("findUserP_focus_click");
                if (followClickListener != null) {
                    followClickListener.onItemChildClick(view, position);
                }
            }
        });
    }

    /**
     * Common base type, so one adapter can hold both row kinds.
     */
    class BaseUserViewHolder extends RecyclerView.ViewHolder {
        BaseUserViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class DefaultUserViewHolder extends BaseUserViewHolder {
        private final SimpleDraweeView avatarImage;
        private final TextView nameText;
        private final TextView bedNumText;
        private final CSTagView ageTag;
        public final TextView followButton;

        public DefaultUserViewHolder(View itemView) {
            super(itemView);
            avatarImage = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
            nameText = (TextView) itemView.findViewById(R.id.name);
            ageTag = (CSTagView) itemView.findViewById(R.id.age);
            bedNumText = (TextView) itemView.findViewById(R.id.bedNum);
            followButton = (TextView) itemView.findViewById(R.id.followBtn);
        }
    }

    public class OtherUserViewHolder extends BaseUserViewHolder {
        private final View switchButton;

        public OtherUserViewHolder(View itemView) {
            super(itemView);
            switchButton = itemView.findViewById(R.id.switchOtherBtn);
        }
    }


    /**
     * Replaces the list and redraws all rows; null shows an empty list because getItemCount
     * returns 0.
     */
    public void setUsers(List<NYXUser> users) {
        this.users = users;
        notifyDataSetChanged();
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setFollowClickListener(AdminClickListener followClickListener) {
        this.followClickListener = followClickListener;
    }
}
