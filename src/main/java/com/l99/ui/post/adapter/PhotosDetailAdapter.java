/*
 * Shows local photos as square thumbnails in a three-column grid, each with a checked or unchecked
 * marker taken from the photo's selected flag. The cell size is worked out once from the screen
 * width in the constructor and applied to each newly inflated cell; recycled cells keep it. Images
 * load from each photo's local path with the file scheme added.
 */
package com.l99.ui.post.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.bedchat.R;
import com.l99.dovebox.common.data.dao.LocalPhoto;
import com.l99.smallfeature.ImageLoader;

import java.util.List;

public class PhotosDetailAdapter extends BaseAdapter {

    /**
     * May be null, in which case the grid reports zero items.
     */
    private List<LocalPhoto> photos;
    private LayoutInflater inflater;

    public PhotosDetailAdapter(Context context, List<LocalPhoto> photos) {
        this.photos = photos;
        inflater = LayoutInflater.from(context);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Screen width minus 20 dp, split into three. For example, 1080 px at density 3 gives
        // (1080 - 60) / 3 = 340 px per side.
        columnWidth = (int) ((displayMetrics.widthPixels - 20 * displayMetrics.density) / 3);
    }

    @Override
    public int getCount() {
        return photos != null ? photos.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The "= 0" initializer runs before the constructor body, so the width computed there is not
     * overwritten even though this declaration comes later.
     */
    private int columnWidth = 0;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DetailHolder holder;
        LocalPhoto photo = photos.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_photos_detail, parent, false);
            holder = new DetailHolder();
            holder.image = (SimpleDraweeView) convertView.findViewById(R.id.photo_detail_img);
            holder.selectIcon = (ImageView) convertView.findViewById(R.id.photo_detail_select_icon);
            // Setting width and height to the same column width makes each thumbnail square. Only
            // fresh cells need this, since recycled ones already carry these params.
            ViewGroup.LayoutParams layoutParams = holder.image.getLayoutParams();
            layoutParams.width = columnWidth;
            layoutParams.height = columnWidth;
            convertView.setTag(holder);
        }
        holder = (DetailHolder) convertView.getTag();
        // Tags the image view with the local path of the photo it now shows.
        holder.image.setTag(photo.path);
        // status
        if (photo.isSelected) {
            holder.selectIcon.setBackgroundResource(R.drawable.delete_checked);
        } else {
            holder.selectIcon.setBackgroundResource(R.drawable.delete_no_checked);
        }
        // load image
        String path = "file:///" + photo.path;
        ImageLoader.displayUri(holder.image, path);
        return convertView;
    }

    class DetailHolder {
        SimpleDraweeView image;
        ImageView selectIcon;
    }
}
