/*
 * Lists image thumbnails from a list of file paths in a RecyclerView and marks one selected
 * position. When the sticker cache holds a rendered file for a path, that file is shown in its
 * place. Each path is turned into a file URI and loaded through Fresco, resized to the thumbnail's
 * layout size. Taps report the adapter and position to the listener, which can call select to move
 * the highlight.
 */
package com.l99.stickers.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.l99.stickers.R;
import com.l99.stickers.effects.StickerCache;

import java.util.HashMap;
import java.util.List;

public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbnailViewHolder> {
    private OnThumbnailClickListener listener;

    private LayoutInflater inflater;
    private Context context;

    private List<String> paths;
    /**
     * Selection flags keyed by path; select sets the new path to true and the previous one to
     * false.
     */
    private HashMap<String, Boolean> checkedMap = new HashMap<>();

    /**
     * -1 means nothing is selected, so no row gets the highlight.
     */
    private int selectedIndex = -1;

    public ThumbnailAdapter(Context context, List<String> path) {
        this.context = context;
        paths = path;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 8;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inJustDecodeBounds = false;
        inflater = LayoutInflater.from(context);
    }

    /**
     * The old flag is cleared only while its index is still inside the list. The new id must be a
     * valid index, or paths.get throws. The whole list is redrawn so both the old and new rows
     * change background.
     */
    public void select(int id) {
        if (selectedIndex != -1 && selectedIndex < paths.size()) {
            checkedMap.put(getPath(selectedIndex), false);
        }
        checkedMap.put(getPath(id), true);
        selectedIndex = id;
        notifyDataSetChanged();
    }

    private String getPath(int index) {
        return paths.get(index);
    }

    @Override
    public ThumbnailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_image_editor_thumbnail, parent, false);
        return new ThumbnailViewHolder(view);
    }

    private final String FILE_PREFIX = "file://";

    @Override
    public void onBindViewHolder(final ThumbnailViewHolder holder, final int position) {
        String path = getPath(position);
        // The rendered file, looked up through the cache key, replaces the original path for
        // display only; the list itself is unchanged.
        if(StickerCache.hasRenderFile(path)){
            String key = StickerCache.keyOf(path);
            path = StickerCache.renderRenamePath(key);
        }
        if (selectedIndex == position) {
            holder.image.setBackgroundColor(context.getResources().getColor(R.color.bg_title));
        } else {
            holder.image.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        }
        String imgurl = FILE_PREFIX + path;
        Uri imgUri = Uri.parse(imgurl);
        loadImage(holder.image, imgUri);
        // The listener reports the position captured when this row was bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick2(ThumbnailAdapter.this, position);
                }
            }
        });
    }

    private void loadImage(final SimpleDraweeView draweeView, Uri imageUri) {
        final ViewGroup.LayoutParams lp = draweeView.getLayoutParams();
        ImageRequestBuilder builder = ImageRequestBuilder
                .newBuilderWithSource(imageUri);
        // onBindViewHolder always adds the file prefix, so in this adapter the resize branch is
        // always taken.
        if (imageUri.toString().startsWith(FILE_PREFIX)) {
            // local files are resized to the thumbnail's layout size
            builder.setLocalThumbnailPreviewsEnabled(true).setResizeOptions(new ResizeOptions(lp.width, lp.height));
        }
        // FULL_FETCH lets Fresco load from any source, memory, disk or the file, rather than
        // stopping at a cache.
        ImageRequest request = builder
                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                .build();

        // Passing the old controller lets a recycled view reuse it instead of building a new one.
        draweeView.setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(draweeView.getController())
                .build());
    }

    public class ThumbnailViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView image;

        public ThumbnailViewHolder(View itemView) {
            super(itemView);
            image = (SimpleDraweeView) itemView.findViewById(R.id.img_thumbnail);
        }

    }

    public void setOnThumbnailClickListener(OnThumbnailClickListener listener) {
        this.listener = listener;
    }

    /**
     * The adapter is passed in so the handler can call select on it.
     */
    public interface OnThumbnailClickListener{
        void onClick2(ThumbnailAdapter adapter, int position);
    }


    @Override
    public int getItemCount() {
        return paths.size();
    }
}
