/*
 * Shows a list of live-room administrators in a RecyclerView, one row per NYXUser in the list the
 * adapter is given. Each row gets an avatar that opens the user's space, a name, a gender/age tag,
 * a number line and an admin toggle button. Clicks are handed to two optional listeners that the
 * host sets after construction. setCanManage must be called before rows are bound, because
 * onBindViewHolder reads the flag every time a row binds.
 */
package com.l99.live;

import android.app.Activity;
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
import com.l99.bedutils.SchemeRouter;
import com.l99.bedutils.display.DensityUtils;
import com.l99.interfaces.AdminClickListener;
import com.l99.interfaces.OnItemClickListener;
import com.l99.smallfeature.ImageLoader;
import com.l99.widget.CSTagView;

import java.util.List;

public class AdminListAdapter extends RecyclerView.Adapter {

    class AdminViewHolder extends RecyclerView.ViewHolder {

        private final SimpleDraweeView avatar;
        private final TextView nameView;
        private final CSTagView ageTag;
        private final TextView bedNum;
        private final TextView adminButton;

        public AdminViewHolder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
            nameView = (TextView)itemView.findViewById(R.id.name);
            ageTag = (CSTagView) itemView.findViewById(R.id.age);
            bedNum = (TextView) itemView.findViewById(R.id.bedNum);
            adminButton = (TextView)itemView.findViewById(R.id.setAdminBtn);
        }
    }

    private Activity activity;
    /**
     * Held by reference: getItemCount and bindAdmin read it directly, so changes to the list only
     * show after the host notifies the adapter.
     */
    private List<NYXUser> admins;
    /**
     * When true, every row's button shows the cancel label and is unselected, whatever the user's
     * own flag is.
     */
    private boolean canManage;
    private OnItemClickListener itemClickListener;
    private AdminClickListener adminClickListener;
    /**
     * Avatar edge in pixels; 0 means it has not been computed yet, and bindAdmin fills it on the
     * first bind.
     */
    private int avatarSize;

    public AdminListAdapter(Activity activity, List<NYXUser> admins) {
        this.activity = activity;
        this.admins = admins;
    }

    @Override
    public AdminViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Every row uses the same layout, so the view type is ignored. Passing the parent with
     * attachToRoot false lets the RecyclerView attach the row and apply its layout params.
     */
    public AdminViewHolder inflateViewHolder(ViewGroup group, int i) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.item_live_adminstrator, group, false);
        return new AdminViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindAdmin((AdminViewHolder) holder, position);
    }

    /**
     * Binds one admin row. A null entry is skipped with no binding, and that row keeps whatever
     * its views already showed.
     */
    public void bindAdmin(final AdminViewHolder holder, final int position) {
        final NYXUser user = admins.get(position);
        if(user == null){
            return;
        }
        // Converts 44dp to pixels once and reuses it, so both avatar paths request the same square
        // size.
        if(avatarSize == 0){
            avatarSize = DensityUtils.dpToPx(44.0F);
        }
        // With no photo path, the avatar shows a fixed local resource URI instead of a server
        // image.
        if (TextUtils.isEmpty(user.photo_path)) {
            ImageLoader.displayResizedServerImage(holder.avatar, "res:///2131230926", avatarSize, avatarSize);
        } else {
            ImageLoader.displayResizedServerImage(holder.avatar, user.photo_path, avatarSize, avatarSize);
        }
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SchemeRouter.openUserSpace(activity, user.account_id, false);
            }
        });
        // Passes both the user's name and the remark name to the helper, which chooses what the
        // name view shows.
        CommonUtils.setTextOrDefault(holder.nameView, user.name, user.getRemarkName());
        CommonUtils.setVipTextColor(user.vip_flag, holder.nameView);

        holder.ageTag.setGenderAndAge(user.gender, user.age);

        // Outside manage mode the label follows the user's admin flag. The button is selected only
        // for users who are not admins yet, so selected means "set" and unselected means "cancel".
        if (canManage) {
            holder.adminButton.setText("取消场控");
            holder.adminButton.setSelected(false);
        } else {
            holder.adminButton.setText(user.isLiveSuperFlag() ? "取消场控" : "设置场控");
            holder.adminButton.setSelected(!user.isLiveSuperFlag());
        }

        // Hides the button on the signed-in user's own row, so nobody can toggle their own admin
        // state. With nobody signed in, every row shows it.
        if (DoveboxApp.getInstance().getCurrentUser() != null && user.account_id == DoveboxApp.getInstance().getCurrentUser().account_id) {
            holder.adminButton.setVisibility(View.GONE);
        } else {
            holder.adminButton.setVisibility(View.VISIBLE);
        }

        // Fills the format string from R.string.search_long_no with the user's long_no.
        holder.bedNum.setText(String.format(activity.getResources().getString(R.string.search_long_no), user.long_no));
        // Both click listeners capture the position as it was at bind time and report that index
        // to the host.
        holder.adminButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adminClickListener != null) {
                    adminClickListener.onItemChildClick(v, position);
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty list rather than throwing.
        return admins == null ? 0 : admins.size();
    }

    public void setCanManage(boolean canManage) {
        this.canManage = canManage;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setAdminClickListener(AdminClickListener adminClickListener) {
        this.adminClickListener = adminClickListener;
    }
}
