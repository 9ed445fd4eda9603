/*
 * Shows UserFull entries whose avatars can be marked as selected, with the selection flag stored
 * on each UserFull. Tapping the select icon flips that flag and rebinds the row. getSelectedIds
 * then joins the account_ids of all selected users with commas. Avatar taps go to an optional
 * OnItemClickListener with the bound position.
 */
package com.l99.ui.index.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.interfaces.OnItemClickListener;
import com.l99.smallfeature.ImageLoader;
import com.l99.widget.CSTagView;

import java.util.List;

public class SelectableUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<UserFull> users;
    private  OnItemClickListener listener;

    public SelectableUserAdapter(Context context, List<UserFull> list){
        this.context = context;
        this.users = list;
    }

    public UserViewHolder newViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_newer_act, parent, false);
        return new UserViewHolder(view);
    }

    /**
     * A null list binds nothing, and a null entry returns before any view is touched.
     */
    public void bindItem(final UserViewHolder userViewHolder, final int position) {
        if (users != null) {
            if (users.get(position) == null) {
                return;
            }
            final UserFull userFull = users.get(position);
            ImageLoader.displayServerImageB(userViewHolder.avatar, userFull.photo_path);
            CommonUtils.setCertifIcon(userFull.getCertif(),userViewHolder.certifIcon);
            CommonUtils.setVipTextColor(userFull.vip_flag, userViewHolder.nameView);
            userViewHolder.nameView.setText(userFull.name);
            userViewHolder.ageTag.setGenderAndAge(userFull.gender, userFull.age);
            userViewHolder.locationView.setText(userFull.local_name);
            // The listener is read at click time, while the position is captured at bind.
            userViewHolder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null ) {
                        listener.onItemClick(userViewHolder.avatar, position);
                    }
                }
            });

            // The icon is reset from the model on every bind, so recycled holders show the right
            // state.
            if (userFull.isUserSelected()) {
                userViewHolder.selectedTag.setImageResource(R.drawable.icon_avatar_selected);

            }else{
                userViewHolder.selectedTag.setImageResource(R.drawable.icon_avatar_unselected);
            }


            userViewHolder.selectedTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the flag on the model itself and rebinds only the row at the bound
                    // position, which redraws its icon.
                    userFull.setUserSelected(!userFull.isUserSelected());
                    notifyItemChanged(position);
                }
            });
        }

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
        bindItem((UserViewHolder) holder, position);
    }

    class UserViewHolder extends RecyclerView.ViewHolder {

        private final SimpleDraweeView avatar;
        private final ImageView selectedTag;
        private final ImageView certifIcon;
        private final TextView nameView;
        private final CSTagView ageTag;
        private final TextView locationView;

        public UserViewHolder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
            selectedTag = (ImageView) itemView.findViewById(R.id.selectedTag);
            certifIcon = (ImageView) itemView.findViewById(R.id.certif);
            nameView = (TextView) itemView.findViewById(R.id.name);
            ageTag = (CSTagView) itemView.findViewById(R.id.ageTag);
            locationView = (TextView) itemView.findViewById(R.id.location);
        }
    }

    /**
     * Builds a comma-separated list of selected account ids. For example, ids 3, 5 and 9 with 3
     * and 5 selected build "3,5," because 5 is not last, and the trailing comma is then trimmed to
     * "3,5". The last element never gets a comma. No selection, or an empty or null list, gives
     * "". Every entry must be non-null here.
     */
    public  String getSelectedIds(){
        String out = "";
        if (users != null && users.size() > 0) {
            for(int i = 0; i<users.size(); i++){
                if (i == users.size() - 1) {
                    if (users.get(i).isUserSelected()) {
                        out = out + users.get(i).account_id;
                    }
                }else{
                    if (users.get(i).isUserSelected()) {
                        out = out + users.get(i).account_id + ",";
                    }
                }

            }
            if (out.endsWith(",")) {
                out = out.substring(0, out.length() - 1);
            }
        }
        return out;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
