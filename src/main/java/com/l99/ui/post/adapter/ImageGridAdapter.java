/*
 * Backs a grid of media picked for a post. Each entry of the shared path list becomes a thumbnail
 * with a delete button, and the grid ends with an add cell that can be hidden. When the list holds
 * exactly one .mp4 path, the grid shows only that video, using a first-frame image that is
 * extracted once and cached by path. Deleting a cell removes the entry from the caller's list,
 * runs the data-changed callback, and refreshes. Refreshes go through the overridden
 * notifyDataSetChanged, which posts to the main thread and re-applies the add-button state before
 * the base notification.
 */
package com.l99.ui.post.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.bedchat.R;
import com.l99.bedutils.executor.MainThreadHandler;
import com.l99.im_mqtt.actions.VideoAction;
import com.l99.smallfeature.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class ImageGridAdapter extends BaseAdapter {

    /**
     * Optional callback, run after a deletion and whenever the add-button state is applied to an
     * empty list.
     */
    private Runnable onDataChanged;
    private Context context;
    /**
     * This is the caller's own list, so deletions here remove entries from it directly.
     */
    private List<String> paths;
    private boolean showAddButton = true;

    public ImageGridAdapter(Context context, List<String> data) {
        this.context = context;
        this.paths = data;
    }

    @Override
    public int getCount() {
        // Two image paths give three cells, the last being the add cell. A lone .mp4 gives one
        // cell, and an empty list gives one add cell.
        return isVideoOnly() ? 1 : paths.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Only positions below paths.size() have an item; the trailing add cell does not.
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final GridHolder gridHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_publish_photo, null);
            gridHolder = new GridHolder();
            gridHolder.image = (SimpleDraweeView) convertView.findViewById(R.id.thumbnail_photo);
            gridHolder.delete = (ImageView) convertView.findViewById(R.id.delete);
            gridHolder.icon = (ImageView) convertView.findViewById(com.l99.R.id.icon);
            convertView.setTag(gridHolder);
        } else {
            gridHolder = (GridHolder) convertView.getTag();
        }
        boolean videoOnly = isVideoOnly();
        // Each field is reset first so a recycled cell carries nothing over from its previous
        // position.
        gridHolder.icon.setVisibility(View.GONE);
        gridHolder.image.setVisibility(View.VISIBLE);
        gridHolder.image.setBackgroundResource(R.drawable.btn_photo_selector);
        gridHolder.image.setImageURI("");
        // The index just past the last path is the add cell, which never shows a delete button.
        if (position == paths.size() && !videoOnly) {
            if (showAddButton) {
                gridHolder.image.setBackgroundResource(R.drawable.btn_photo_selector);
            } else {
                gridHolder.image.setVisibility(View.GONE);
            }
            gridHolder.delete.setVisibility(View.GONE);
        } else {
            String path = paths.get(position);
            if (videoOnly) {
                // Frame extraction happens once per video path; later binds read the cached file
                // path instead.
                if (firstPhotoCache.containsKey(path)) {
                    path = firstPhotoCache.get(path);
                } else {
                    String firstPhoto = VideoAction.getVideoFirstPhoto(path).getAbsolutePath();
                    firstPhotoCache.put(path, firstPhoto);
                    path = firstPhoto;
                }
                gridHolder.icon.setVisibility(View.VISIBLE);
            }
            gridHolder.delete.setVisibility(View.VISIBLE);
            // Remote URLs load as they are; any other non-empty path is treated as a local file
            // and given the file scheme.
            if (!TextUtils.isEmpty(path) && path.startsWith("http")) {
                ImageLoader.displayImage(gridHolder.image, path);
            } else if (!TextUtils.isEmpty(path)) {
                ImageLoader.displayImageOrGif(gridHolder.image, "file:///" + path);
            }
        }
        // The listener captures this bind's position, so it is replaced on every bind to stay in
        // step with the cell.
        gridHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bounds check ignores a tap on the add cell, whose position equals the list
                // size, but the refresh still runs.
                if (paths != null && paths.size() > position) {
                    paths.remove(position);
                    if (onDataChanged != null)
                        onDataChanged.run();
                }
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    private HashMap<String,String> firstPhotoCache=new HashMap<>() ;

    /**
     * True only when the list holds exactly one path and it ends in .mp4; an empty list is never
     * video-only.
     */
    public boolean isVideoOnly() {
        if (paths.size() == 0) return false;
        String s = paths.get(0);
        return (paths.size() == 1 && s.endsWith(".mp4"));
    }

    class GridHolder {
        SimpleDraweeView image;
        ImageView delete;
        public ImageView icon;
    }

    public void setOnDataChangedListener(Runnable run) {
        this.onDataChanged = run;
    }

    /**
     * Applies the flag and refreshes at once through the base class, running the callback first
     * when there are no paths.
     */
    public void setShowAddButton(boolean showAddButton) {
        this.showAddButton = showAddButton;
        if (paths.isEmpty() && onDataChanged != null)
            onDataChanged.run();
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // Posting defers the refresh to the main thread. Routing it through setShowAddButton
        // re-applies the current flag before the base notification fires.
        MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                ImageGridAdapter.this.setShowAddButton(showAddButton); // keeps the add button as it is
            }
        });
    }
}
