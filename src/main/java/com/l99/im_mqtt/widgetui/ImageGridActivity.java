/*
 * Lets the user pick a local video from the media store, or record a new one, and returns its file
 * path and its duration in milliseconds as the "path" and "dur" extras. getContainerView loads
 * every video row synchronously, then builds a grid whose first cell opens RecorderVideoActivity
 * and whose other cells are the loaded videos, shifted by one. Thumbnails are decoded through an
 * ImageResizer with a memory cache. The grid's scroll state pauses that work, and the first real
 * layout sets the column width and thumbnail size. A picked file must be at most 15 MiB and, when
 * limit_time is set, between 3 and 15 whole seconds long.
 */
package com.l99.im_mqtt.widgetui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.l99.base.BaseAct;
import com.l99.bedchat.R;
import com.l99.im_mqtt.bean.VideoEntity;
import com.l99.im_mqtt.utils.DateUtil;
import com.l99.im_mqtt.utils.video.ImageCache;
import com.l99.im_mqtt.utils.video.ImageResizer;
import com.l99.im_mqtt.utils.video.Utils;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ImageGridActivity extends BaseAct implements AdapterView.OnItemClickListener {
    /**
     * Boolean extra that turns on the 3 to 15 second duration check in onItemClick; it defaults to
     * false.
     */
    public static final String KEY_LIMIT_TIME = "limit_time";
    private static final String TAG = "ImageGridActivity";

    private ImageAdapter mAdapter;
    private GridView mGridView;
    private int mImageThumbSize;
    private int mImageThumbSpacing;
    private ImageResizer mImageResizer;
    /**
     * Filled once by getVideoFile, with no entry for the record cell, so a list index equals the
     * grid position minus 1.
     */
    List<VideoEntity> mList;
    private boolean mLimitTime; /* 是否限制长度 */

    @Override
    protected View getContainerView() {
        mLimitTime = getIntent().getBooleanExtra(KEY_LIMIT_TIME, false);
        mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        mImageThumbSpacing = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);
        mList = new ArrayList<VideoEntity>();
        // Runs on the UI thread before the grid is attached, so the adapter's first count already
        // includes every video.
        getVideoFile();
        mAdapter = new ImageAdapter(this);
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams();
        cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory
        mImageResizer = new ImageResizer(this, mImageThumbSize);
        mImageResizer.setLoadingImage(R.drawable.empty_photo);
        mImageResizer.addImageCache(getFragmentManager(), cacheParams);
        View v = getLayoutInflater().inflate(R.layout.image_grid_fragment, null, false);
        mGridView = (GridView) v.findViewById(R.id.gridView);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Pause fetcher to ensure smoother scrolling when
                // flinging
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    // Before Honeycomb pause image loading on scroll to help
                    // with performance
                    if (!Utils.hasHoneycomb()) {
                        mImageResizer.setPauseWork(true);
                    }
                } else {
                    mImageResizer.setPauseWork(false);
                }
            }

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
                                 final int totalItemCount) {
            }
        });
        // This listener is used to get the final width of the GridView and then
        // calculate the number of columns and the width of each column.
        // The column width is used to set the height of each item.
        mGridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                // Both operands are ints, so the division already truncates and Math.floor changes
                // nothing. For example, a width of 1080 px with a 200 px thumb and 10 px spacing
                // gives 1080 / 210 = 5 columns, each 1080 / 5 - 10 = 206 px, which becomes the
                // item height.
                final int numColumns = (int) Math.floor(mGridView.getWidth()
                        / (mImageThumbSize + mImageThumbSpacing));
                // While the grid has no width yet the count is 0, so the listener stays registered
                // and tries again on the next layout pass.
                if (numColumns > 0) {
                    final int columnWidth = (mGridView.getWidth() / numColumns) - mImageThumbSpacing;
                    mAdapter.setItemHeight(columnWidth);
                    // removeOnGlobalLayoutListener exists only from API 16 onward, so older
                    // systems use the deprecated name.
                    if (Utils.hasJellyBean()) {
                        mGridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        mGridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            }
        });
        return v;
    }

    @Override
    protected void setTitleTop(HeaderBackTopView mHeaderBackTopView) {
        mHeaderBackTopView.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the resizer's exit-early flag back to false before every visible cell is rebound.
        mImageResizer.setExitTasksEarly(false);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mImageResizer.closeCache();
        mImageResizer.clearCache();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Every click pauses image work. A rejected pick, a resume or a scroll-state change to
        // something other than fling resumes it.
        mImageResizer.setPauseWork(true);
        // Position 0 is the record cell; its result comes back through onActivityResult with
        // request code 100.
        if (position == 0) {
            Intent i = new Intent();
            i.setClass(this, RecorderVideoActivity.class);
            startActivityForResult(i, 100);
            return;
        }
        VideoEntity entity = mList.get(position - 1);
        String toast = null;
        // 15 * 1024 * 1024 = 15,728,640 bytes; any larger file is refused.
        if (entity.size > 15 * 1024 * 1024) {
            // 暂不支持大小超过15M的视频
            toast = "暂不支持大于15M的视频！";
        } else if (mLimitTime && (entity.duration / 1000 < 3 || entity.duration / 1000 > 15)) {
            // 仅支持时长3-15s的视频
            toast = "仅支持时长3-15秒的视频！";

        } else {
            // The extras are added to the intent that started this activity, and that same intent
            // is returned. Image work stays paused because the activity is finishing.
            setResult(RESULT_OK, getIntent().putExtra("path", entity.filePath).putExtra("dur", entity.duration));
            finish();
            return;
        }

        ToastUtil.show(toast);
        mImageResizer.setPauseWork(false);
    }

    private void getVideoFile(){
        // Reads every column of every external video, ordered by display name, on the calling
        // thread.
        Cursor mCursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null,
                MediaStore.Video.Media.DISPLAY_NAME);
        // An empty result leaves mList empty, so the grid shows only the record cell.
        if (mCursor.moveToFirst()) {
            do {
                int id = mCursor.getInt(mCursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                String title = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));

                String filePath = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                int duration = mCursor.getInt(mCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                // The size column is read as a long and capped at Integer.MAX_VALUE before the
                // cast to int, so files of 2 GiB or more do not wrap around.
                int size = (int) Math.min(mCursor.getLong(mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE)),
                        Integer.MAX_VALUE);
                VideoEntity entity = new VideoEntity();
                entity.ID = id;
                entity.title = title;
                entity.filePath = filePath;
                entity.duration = duration;
                entity.size = size;
                mList.add(entity);
            } while (mCursor.moveToNext());
        }
        mCursor.close();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK from the recorder leaves this screen open for another
        // choice.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                // The new video's content URI is read from the "uri" extra and queried for its
                // file path and duration.
                Uri uri = (Uri) data.getParcelableExtra("uri");
                String[] proj = {MediaStore.Images.Media.DATA, MediaStore.Video.Media.DURATION};
                Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
                // A null cursor returns without setting a result, so the grid stays open.
                if (cursor == null) {
                    return;
                }
                String path = null;
                int duration = 0;
                // An empty cursor still finishes with RESULT_OK, sending a null path and a
                // duration of 0.
                if (cursor.moveToFirst()) {
                    path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                }
                cursor.close();

                setResult(RESULT_OK, getIntent().putExtra("path", path).putExtra("dur", duration));
                finish();
            }
        }
    }

    /**
     * The adapter that backs the GridView. Position 0 is the entry for
     * recording a new video, the following items are the local videos.
     */
    private class ImageAdapter extends BaseAdapter {

        private final Context mContext;
        /**
         * Stays 0 until the first layout pass calls setItemHeight with the column width.
         */
        private int mItemHeight = 0;
        /**
         * One params object is shared by every cell's image. setItemHeight replaces it rather than
         * changing it, and that lets getView spot cells with stale params.
         */
        private RelativeLayout.LayoutParams mImageViewLayoutParams;

        public ImageAdapter(Context context) {
            super();
            mContext = context;
            mImageViewLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        }

        @Override
        public int getCount() {
            // The extra slot is the record cell at position 0.
            return mList.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // The record cell has no data item, so it maps to null.
            return position == 0 ? null : mList.get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder
        {
            RecyclingImageView imageView;
            ImageView icon;
            TextView tvDur, tvSize;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            ViewHolder holder;
            // Child views are looked up once for each inflated cell and kept in its tag, so later
            // reuse skips findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.choose_griditem, container, false);
                holder.imageView = (RecyclingImageView) convertView.findViewById(R.id.imageView);
                holder.icon = (ImageView) convertView.findViewById(R.id.video_icon);
                holder.tvDur = (TextView) convertView.findViewById(R.id.chatting_length_iv);
                holder.tvSize = (TextView) convertView.findViewById(R.id.chatting_size_iv);
                holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.imageView.setLayoutParams(mImageViewLayoutParams);
                convertView.setTag(holder);
            }
            else{
                holder = (ViewHolder) convertView.getTag();
            }

            // Check the height matches our calculated column width
            if (holder.imageView.getLayoutParams().height != mItemHeight) {
                holder.imageView.setLayoutParams(mImageViewLayoutParams);
            }
            if (position == 0) {
                // A recycled cell may have shown either kind of position, so each branch sets the
                // visibility of the icon and duration explicitly.
                holder.icon.setVisibility(View.GONE);
                holder.tvDur.setVisibility(View.GONE);
                holder.tvSize.setText("拍摄录像");
                holder.imageView.setImageResource(R.drawable.actionbar_camera_icon);
                return convertView;
            }
            holder.icon.setVisibility(View.VISIBLE);
            VideoEntity it = mList.get(position-1);
            holder.tvDur.setVisibility(View.VISIBLE);
            holder.tvDur.setText(DateUtil.toTime(it.duration));
            holder.tvSize.setText(DateUtil.getDataSize(it.size));
            // The placeholder is set first so a recycled cell does not keep showing the previous
            // video's frame while the new one loads.
            holder.imageView.setImageResource(R.drawable.empty_photo);
            // 加载图片
            mImageResizer.loadImage(it.filePath, holder.imageView);
            return convertView;
        }

        /**
         * Sets the item height. Useful for when we know the column width so the
         * height can be set to match.
         */
        public void setItemHeight(int height) {
            // An equal height returns early and skips redrawing the whole grid.
            if (height == mItemHeight) {
                return;
            }
            mItemHeight = height;
            mImageViewLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT, mItemHeight);
            // The resizer then decodes at the new size, and notifyDataSetChanged rebinds the
            // visible cells so getView applies the new params.
            mImageResizer.setImageSize(height);
            notifyDataSetChanged();
        }
    }
}
