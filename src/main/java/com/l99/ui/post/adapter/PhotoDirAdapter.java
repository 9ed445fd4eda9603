/*
 * Renders one row per local photo folder, showing the folder name, its image count in parentheses
 * and a cover image loaded from the row's local path. Row creation and binding are split between
 * the createView and bindView overrides of ListDataAdapter.
 */
package com.l99.ui.post.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.bedchat.R;
import com.l99.dovebox.common.data.dao.LocalPhoto;
import com.l99.smallfeature.ImageLoader;
import com.l99.ui.image.adapter.ListDataAdapter;

public class PhotoDirAdapter extends ListDataAdapter<LocalPhoto> {

    public PhotoDirAdapter(Context context) {
        super(context);
    }

    @Override
    public View createView(Context context, LocalPhoto data, ViewGroup parent, int type) {
        // Inflates with the adapter's own context field rather than the context parameter.
        return LayoutInflater.from(this.context).inflate(R.layout.item_local_photo, null);
    }

    @Override
    public void bindView(View view, int padding, LocalPhoto data) {
        DirHolder dirHolder = (DirHolder) view.getTag();
        if (dirHolder == null) {
            dirHolder = new DirHolder();
            dirHolder.image = (SimpleDraweeView) view.findViewById(R.id.local_photo_first_img);
            dirHolder.name = (TextView) view.findViewById(R.id.local_photo_dir_name);
            dirHolder.count = (TextView) view.findViewById(R.id.local_photo_dir_num);
        }
        dirHolder.name.setText(data.dir);
        // A folder holding 12 images shows "(12)".
        dirHolder.count.setText("(" + data.dirImageNum + ")");
        // The stored path is local, so it is prefixed with the file scheme before loading.
        ImageLoader.displayImageOrGif(dirHolder.image, "file:///" + data.path);
    }

    class DirHolder {
        SimpleDraweeView image;
        TextView name;
        TextView count;
    }
}
