/*
 * Keeps the LoadTask for each ImageView in the view's tag, so a later call for that view can find,
 * reuse or cancel the load already running. A cache hit is shown at once. Otherwise a placeholder
 * is set, and the task makes the thumbnail on the thread pool, caches it, and sets it only if the
 * view's tag still points to that task. All tasks read the pause and exit flags that setPauseWork
 * and setExitTasksEarly change.
 */
package com.l99.im_mqtt.utils.video;

import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Loads video thumbnails into ImageViews off the main thread, scaled to the grid cell and kept in
 * an ImageCache. Loading can be paused while the grid flings.
 */
public class ImageResizer {
    private final Context mContext;
    /**
     * Side in pixels of the square thumbnail; zero or less keeps the frame at its MINI_KIND size.
     */
    private int mImageSize;
    private int mLoadingImage;
    private ImageCache mImageCache;
    private boolean mExitTasksEarly = false;
    private boolean mPauseWork = false;
    private final Object mPauseWorkLock = new Object();

    public ImageResizer(Context context, int imageSize) {
        mContext = context;
        mImageSize = imageSize;
    }

    public void setImageSize(int size) {
        mImageSize = size;
    }

    public void setLoadingImage(int resId) {
        mLoadingImage = resId;
    }

    /**
     * Replaces any earlier cache with an empty one; until this is called nothing is cached and
     * every load decodes again.
     */
    public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
        mImageCache = new ImageCache(cacheParams);
    }

    public void loadImage(String path, ImageView imageView) {
        if (path == null) {
            return;
        }
        Bitmap cached = mImageCache == null ? null : mImageCache.getBitmapFromMemCache(path);
        if (cached != null) {
            // A pending task for this view is cancelled and its tag cleared, so it cannot later
            // replace the cached image.
            if (imageView.getTag() instanceof LoadTask) {
                ((LoadTask) imageView.getTag()).cancel(true);
                imageView.setTag(null);
            }
            imageView.setImageBitmap(cached);
            return;
        }
        Object tag = imageView.getTag();
        if (tag instanceof LoadTask) {
            LoadTask old = (LoadTask) tag;
            // The view is already loading this path, as when a grid cell is bound again, so no
            // second task starts.
            if (path.equals(old.mPath)) {
                return;
            }
            old.cancel(true);
        }
        if (mLoadingImage != 0) {
            imageView.setImageResource(mLoadingImage);
        }
        // The tag is set before execution so onPostExecute can tell whether the view still wants
        // this task's result.
        LoadTask task = new LoadTask(path, imageView);
        imageView.setTag(task);
        // Runs tasks in parallel on the shared pool instead of AsyncTask's serial default.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void setPauseWork(boolean pauseWork) {
        synchronized (mPauseWorkLock) {
            mPauseWork = pauseWork;
            if (!mPauseWork) {
                mPauseWorkLock.notifyAll();
            }
        }
    }

    public void setExitTasksEarly(boolean exitTasksEarly) {
        mExitTasksEarly = exitTasksEarly;
        // Unpausing lets waiting tasks wake and return early instead of staying blocked.
        setPauseWork(false);
    }

    public void closeCache() {
        setExitTasksEarly(true);
    }

    public void clearCache() {
        if (mImageCache != null) {
            mImageCache.clearCache();
        }
    }

    private Bitmap makeThumbnail(String path) {
        Bitmap frame = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        if (frame == null || mImageSize <= 0) {
            return frame;
        }
        // Scales and center-crops to a square of mImageSize; for example a 512x384 frame with size
        // 200 gives 200x200.
        return ThumbnailUtils.extractThumbnail(frame, mImageSize, mImageSize);
    }

    private class LoadTask extends AsyncTask<Void, Void, Bitmap> {
        private final String mPath;
        private final WeakReference<ImageView> mImageViewRef;

        LoadTask(String path, ImageView imageView) {
            mPath = path;
            mImageViewRef = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // cancel(true) interrupts the thread, so a task waiting here leaves through the
            // InterruptedException branch.
            synchronized (mPauseWorkLock) {
                while (mPauseWork && !isCancelled()) {
                    try {
                        mPauseWorkLock.wait();
                    } catch (InterruptedException e) {
                        return null;
                    }
                }
            }
            if (isCancelled() || mExitTasksEarly) {
                return null;
            }
            Bitmap bitmap = makeThumbnail(mPath);
            if (mImageCache != null) {
                mImageCache.addBitmapToCache(mPath, bitmap);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            ImageView imageView = mImageViewRef.get();
            // Skips the result when the view was collected, or was given another path or a cached
            // image after this task started.
            if (imageView == null || imageView.getTag() != this) {
                return;
            }
            imageView.setTag(null);
            if (bitmap != null && !mExitTasksEarly) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
