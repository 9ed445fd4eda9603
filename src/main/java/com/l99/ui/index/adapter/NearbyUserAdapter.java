/*
 * Shows nearby users as cells with an avatar, certification icon, VIP name colour, age badge and a
 * location line. bindUser sizes each avatar as a square a third of the screen width less 24dp,
 * computed once and cached in cellSize. The location line shows distance or city depending on
 * displayType, which is set through setDisplayType. Avatar taps go to the listener set through
 * setItemClickListener.
 */
package com.l99.ui.index.adapter;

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
import com.l99.interfaces.OnItemClickListener;
import com.l99.smallfeature.ImageLoader;
import com.l99.widget.CSTagView;

import java.util.List;

public class NearbyUserAdapter extends RecyclerView.Adapter<NearbyUserAdapter.NearbyUserHolder>{
    /**
     * Kept as passed in; bindUser reads it by position.
     */
    private List<BedUser> users;
    private int cellSize;
    private int displayType;//0 展示距离；1：展示城市
    private OnItemClickListener itemClickListener;

    @Override
    public void onBindViewHolder(NearbyUserHolder holder, int position) {
        bindUser(holder, position);
    }

    @Override
    public NearbyUserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public void setItemClickListener(OnItemClickListener clickListener) {
        this.itemClickListener = clickListener;
    }
    public NearbyUserAdapter(List<BedUser> users) {
        this.users = users;
    }

    public NearbyUserHolder createItemHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(DoveboxApp.getInstance()).inflate(R.layout.item_nearbysub_lastest, null, false);
        return new NearbyUserHolder(itemView);
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    /**
     * Returns early for a null user. Positions 0 and 2 show the extra empty-space view and every
     * other position hides it, so recycled holders don't carry it over. For example, a 1080px
     * screen at density 3 gives cells of (1080 - 72) / 3 = 336px.
     */
    public void bindUser(final NearbyUserHolder holder, final int position) {
        final BedUser user = users.get(position);
        final NYXUser currentUser = DoveboxApp.getInstance().getCurrentUser();
        if (user == null) {
            return;
        }
        if(position == 0 || position == 2){
            holder.emptySpace.setVisibility(View.VISIBLE);
        }else {
            holder.emptySpace.setVisibility(View.GONE);
        }
        if(cellSize <= 0 ){
            cellSize = ((DoveboxApp.screenWidthPx - com.l99.image2.CommonUtils.dp2px(DoveboxApp.getInstance(), 24.0F))/3);
        }
        ImageLoader.displayResizedServerImage(holder.avatar, user.photo_path, cellSize, cellSize);
        CommonUtils.setBigCertifIcon(user.certif, holder.certif);
        CommonUtils.setVipTextColor(user.vip_flag, holder.name);
        // The online tag needs both an online status of 1 and a signed-in VIP viewer.
        if (user.online_status == 1 && currentUser != null && currentUser.isVip()) {
            holder.onlineTag.setVisibility(View.VISIBLE);
        } else {
            holder.onlineTag.setVisibility(View.GONE);
        }

        CommonUtils.setTextOrDefault(holder.name, user.name, user.getRemark_name());
        holder.ageTag.setGenderAge(user.gender, user.age);
       // Display type 0 shows the distance, and a null or empty distance clears the label; any
       // other type shows local_name.
       if(displayType == 0){
           if (user.dis != null && !TextUtils.isEmpty(user.dis)) {
                holder.location.setText(user.dis);
            } else {
               holder.location.setText("");
            }
       } else {
           holder.location.setText(user.local_name);
       }
       // A listener is attached only if one was set before this bind, and it reports the position
       // captured when the holder was bound.
       if(itemClickListener != null){
           holder.avatar.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   itemClickListener.onItemClick(holder.avatar, position);
               }
           });
       }
    }

    @Override
    public int getItemCount() {
        return users == null ? 0 : users.size();
    }

    class NearbyUserHolder extends RecyclerView.ViewHolder{
        private final SimpleDraweeView avatar;
        private final ImageView certif;
        private final View emptySpace;
        private final TextView name;
        private final View onlineTag;
        private final TextView location;
        private final CSTagView ageTag;

        NearbyUserHolder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
            certif = (ImageView) itemView.findViewById(R.id.certif);
            emptySpace =itemView.findViewById( R.id.emptySpace);
            name = (TextView) itemView.findViewById(R.id.name);
            onlineTag = itemView.findViewById(R.id.onlineTag);
            location = (TextView) itemView.findViewById(R.id.location);
            ageTag = (CSTagView) itemView.findViewById(R.id.ageTag);
            }
    }
}
