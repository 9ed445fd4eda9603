/*
 * Backs a four-column photo grid: getView inflates or reuses a cell, sizes its photo to a square
 * and picks how to show each entry from its path and position. Two marker paths load bundled
 * images. Entries from index 3 on show a lock flag, and their image source depends on whether the
 * user is VIP. All other entries load the server image directly. The VIP state is read once when
 * the adapter is built, so a later change in the user's status doesn't reach an existing adapter.
 */
package com.l99.ui.userdomain.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.DoveboxApp;
import com.l99.api.nyx.data.GalleryEntity;
import com.l99.bedchat.R;
import com.l99.bedutils.image.ImageLoadUtils;
import com.l99.dovebox.common.httpclient.AvatarUrlBuilder;
import com.l99.image2.CommonUtils;
import com.l99.smallfeature.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GalleryGridAdapter extends BaseAdapter {
    private List<GalleryEntity> galleries = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;
    private int itemSize;
    private boolean selectable;
    /**
     * Read from the app's current user at construction; getView consults it for every entry from
     * index 3 on.
     */
    private boolean vipUser = DoveboxApp.getInstance().getCurrentUser().isVip();

    public GalleryGridAdapter(Context context, List<GalleryEntity> galleries, boolean selectable) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.galleries = galleries;
        this.selectable = selectable;

        // Four equal cells per row after 35 dp of spacing, with integer division: on a 1080-pixel
        // screen at 3x density, 35 dp is 105 px, so each cell is (1080 - 105) / 4 = 243 pixels
        // square.
        itemSize = (DoveboxApp.screenWidth - CommonUtils.dp2px(context, 35f)) / 4;

    }

    @Override
    public int getCount() {
        return galleries.size();
    }

    @Override
    public Object getItem(int position) {
        return (galleries != null && galleries.size() > 0) ? galleries.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled cell carries its ViewHolder in its tag, so the two findViewById lookups run
        // only when a cell is first inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.photo_edit_view_item, null);
            holder = new ViewHolder();
            holder.photoView = (SimpleDraweeView) convertView.findViewById(R.id.user_photo_avatar);
            holder.lockedFlag = (ImageView) convertView.findViewById(R.id.iv_locked_flag);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String s = galleries.get(position).path;

        // An empty path skips all binding, so a recycled cell keeps whatever photo and flag it
        // showed before.
        if (!TextUtils.isEmpty(s)) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.photoView.getLayoutParams();
            lp.width = itemSize;
            lp.height = itemSize;

            holder.photoView.setLayoutParams(lp);
            // Reset first, because a recycled cell may still show the flag from a locked position.
            holder.lockedFlag.setVisibility(View.GONE);
            if (TextUtils.equals(s, "default_pic")) {
                ImageLoader.displayImageOrGif(holder.photoView, "res:///2131233286");
            } else if (TextUtils.equals(s, "upload_pic")) {
                ImageLoader.displayImageOrGif(holder.photoView, "res:///2131233571");
            } else if (position > 2) {
                holder.lockedFlag.setVisibility(View.VISIBLE);
                // Non-VIP users get the medium-size URL through the sized loader; VIP users get
                // the unlocked flag background and the full server image.
                if (!vipUser) {

                    ImageLoadUtils.loadPhotoWithSize(holder.photoView, AvatarUrlBuilder.getMediumUrl(s));

                } else {
                    holder.lockedFlag.setBackgroundResource(R.drawable.unlocked_pic_new);

                    ImageLoader.displayServerImageB(holder.photoView, s);
                }
            } else {
                holder.lockedFlag.setVisibility(View.GONE);
                ImageLoader.displayServerImageB(holder.photoView, s);
            }
        }
        return convertView;
    }

    public class ViewHolder {
        SimpleDraweeView photoView;
        ImageView lockedFlag;

    }
}
