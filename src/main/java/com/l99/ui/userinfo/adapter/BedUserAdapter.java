/*
 * ListView adapter that shows only the avatar and pendant of each BedUser. It inflates one layout
 * per row and reuses recycled rows. setUsers swaps the whole list and triggers a redraw. The
 * count, item and view methods all treat a null list as empty.
 */
package com.l99.ui.userinfo.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.l99.api.nyx.data.BedUser;
import com.l99.bedchat.R;
import com.l99.widget.AvatarDressView;

import java.util.List;

/**
 * 对应布局:[/res/layout/layout_setting_present_avatar.xml]
 */
public class BedUserAdapter extends BaseAdapter {
    /**
     * 所在Act
     */
    private Activity activity;
    /**
     * data
     */
    private List<BedUser> users;

    public BedUserAdapter(List<BedUser> users, Activity activity) {
        this.users = users;
        this.activity = activity;
    }


    public void setUsers(List<BedUser> users) {
        this.users = users;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return null != users ? users.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null != users ? users.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id points to a different user after setUsers replaces
        // the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Stays null and is returned as is when the list is null or empty; getCount reports zero
        // rows in both cases.
        View viewToReturn = null;
        if (null == users) {
            // data错误
            return viewToReturn;
        }
        if (users.size() < 1) {
            // 空数据
            return viewToReturn;
        }
        BedUser user = users.get(position);
        // Inflates only when there is no recycled row; otherwise the old row is rebound in place.
        if (null == convertView) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.layout_setting_present_avatar,
                    parent, false);
        }
        viewToReturn = convertView;
        AvatarDressView avatarDressView = (AvatarDressView) viewToReturn.findViewById(R.id.avatarView);
        // With a null photo_path nothing is loaded, and the avatar view keeps whatever it showed
        // before.
        if (null != user.photo_path) {
            avatarDressView.loadAvatar(user.photo_path).loadPendantPic(user.getPendantPath());
        }
        return viewToReturn;
    }

}
