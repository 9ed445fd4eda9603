/*
 * Hosts a background image with movable sticker views stacked on a frame layer, and can turn that
 * layer into one bitmap. Stickers are added from a caller-chosen id and an image path, using a
 * per-id bitmap cache or a background load. Each sticker gets its own number from a counter shared
 * by all instances and is tracked in a map under that number. At most one sticker holds focus at a
 * time, recorded in focusedView. Sticker positions can be exported as StickerPositionInfo records
 * and restored from them later.
 */
package com.l99.stickers.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.l99.stickers.IllustrationActionListener;
import com.l99.stickers.R;
import com.l99.stickers.effects.BitmapLoader;
import com.l99.stickers.effects.ToastUtils;
import com.l99.stickers.expression.StickerPositionInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class PostCardLayout extends RelativeLayout {

    /**
     * Created with the view but not read by any method here.
     */
    private Random random = new Random();

    private HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();

    /**
     * Keyed by the generated illustrationId, not the caller's id, so the same sticker image can be
     * placed several times.
     */
    private HashMap<Integer, IllustrationView> illustrations = new HashMap<>();
    ImageView imageSource;
    private DrawImageView drawImageView;
    private Context context;
    private int maxCount;
    private FrameLayout sourceLayer;
    private FrameLayout floatLayer;
    private int snapshotQuality;
    private int selectedBgFrame;
    private DisplayMetrics displayMetrics;
    private IllustrationListener listener;
    private int viewWidth;
    private int viewHeight;

    /**
     * Static, so ids stay unique across every instance of this layout in the process.
     */
    private static int idCounter = 0;

    public PostCardLayout(Context context) {
        super(context);
        init(context);
    }

    public PostCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PostCardLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Sets the defaults: a sticker cap of 10 and a snapshot quality of 100.
     */
    private void init(Context context) {
        this.context = context;
        maxCount = 10;
        snapshotQuality = 100;
        displayMetrics = getResources().getDisplayMetrics();
        drawImageView = new DrawImageView(context);
        // This lookup can return null if the child views are not attached yet. Later methods look
        // the layer up again whenever it is still null.
        sourceLayer = (FrameLayout) findViewById(R.id.img_source_gpufilter);
        floatLayer = (FrameLayout) findViewById(R.id.fl_frame_floatlayer);
        /**
         * 设置全局layout监听器,获取界面的宽和高
         */
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes the size capture run only once, on the first
                // global layout pass.
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                viewWidth = getWidth();
                viewHeight = getHeight();
            }
        });

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(drawImageView, params);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only a press that lands on the layout itself clears sticker focus. Returning
                // false lets normal touch handling continue.
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        && v instanceof com.l99.stickers.widget.PostCardLayout) {
                    clearIllustrationFocus();
                }
                return false;
            }
        });
        // Being clickable lets the layout receive the rest of a gesture that starts on its empty
        // area.
        setClickable(true);
    }

    public void setSourceBitmap(Bitmap bitmap) {
        imageSource = (ImageView) findViewById(R.id.img_source);
        imageSource.setImageBitmap(bitmap);
        // Turning off the layer's drawing cache discards the old snapshot, so the next getBitmap
        // builds a fresh one that shows the new source image.
        resetDrawingCache(bitmap);
    }

    public ImageView getImageSource() {
        if (imageSource == null) {
            imageSource = (ImageView) findViewById(R.id.img_source);
        }
        return imageSource;
    }

    private void resetDrawingCache(Bitmap bitmap) {
        if (sourceLayer == null) {
            sourceLayer = (FrameLayout) findViewById(R.id.img_source_gpufilter);
        }
        sourceLayer.setDrawingCacheEnabled(false);
        invalidate();
    }


    public void addIllustration(final int id, final String resPath) {
        // This counts the tracked stickers inside sourceLayer. A call is dropped once that count
        // reaches maxCount.
        if (illustrations.size() >= maxCount) {
            return;
        }
        if (TextUtils.isEmpty(resPath)) {
            return;
        }
        // The cache key is the caller's id as a string, so a sticker id that was loaded once is
        // reused without loading it again.
        final Bitmap bitmap = bitmapCache.get(String.valueOf(id));
        if (bitmap == null) {
            // Loading runs on the io scheduler, and the result is delivered on the main thread,
            // because creating and adding the view must happen on the UI thread.
            BitmapLoader.loadObservable(R.mipmap.tie_05, resPath)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
                @Override
                public void accept(Object o) throws Exception {
                    handleBitmap((Bitmap) o);
                }

                public void handleBitmap(Bitmap bitmap) throws Exception {
                        if (bitmap == null) {
                            ToastUtils.showToast(context, "图片下载错误");
                            return;
                        }
                    createIllustration(id, resPath, bitmap);
                }
            });
        } else {
            createIllustration(id, resPath, bitmap);
        }
    }

    /**
     * Post-increment means the first id handed out is 0, then 1, and so on.
     */
    private static int nextId() {
        return idCounter++;
    }

    /**
     * Returns the caller's id as a string, or null when there is no bitmap and nothing is added.
     */
    private String createIllustration(final int id, final String path, final Bitmap bitmap) {
        if (bitmap == null)
            return null;
        if (sourceLayer == null) {
            sourceLayer = (FrameLayout) findViewById(R.id.img_source_gpufilter);
        }
        final IllustrationView view = new IllustrationView(context);
        final int illustrationId = nextId();
        view.setIllustrationId(illustrationId);
        // flags keeps the caller's sticker id, which is separate from the generated illustrationId
        // set just above.
        view.flags = id;
        view.setPath(path);
        view.setIllustrationListener(illustrationCallback);
        Point point = new Point();
        // Places new stickers at the layer's centre with no rotation and scale 1.0. For a 720x960
        // layer this gives (360, 480). A layer that has not been laid out yet has size 0, so the
        // sticker goes to (0, 0).
        point.x = sourceLayer.getWidth() / 2;
        point.y = sourceLayer.getHeight() / 2;
        view.setBitmapAndTransform(bitmap, point, 0, 1.0f);
        sourceLayer.addView(view);
        // A newly added sticker always takes focus from any previously focused one.
        setLastViewFocus(view);
        bitmapCache.put(String.valueOf(id), bitmap);
        illustrations.put(illustrationId, view);
        return String.valueOf(id);
    }

    /**
     * Shared by every sticker view. A sticker's focus and delete actions reach this layout through
     * it.
     */
    private IllustrationActionListener illustrationCallback = new IllustrationActionListener() {
        @Override
        public void onFocused(View view) {
            setLastViewFocus(view);
        }

        @Override
        public void onDeleted(View view) {
            if (view == null)
                return;
            removeIllustration(view);
            IllustrationView iv = (IllustrationView) view;
            // The map entry is removed here, not in removeIllustration, so that
            // removeAllIllustrations can walk the map while removing views.
            illustrations.remove(iv.illustrationId);
            invalidate();
        }
    };

    /**
     * Takes the view out of the layer and tells the listener, but leaves the tracking map to the
     * caller. Views that are not IllustrationView instances fail the cast.
     */
    public void removeIllustration(View removedView) {
        if (removedView != null) {
            IllustrationView iv = (IllustrationView) removedView;
            // removeViewInLayout does not request a layout by itself. The requestLayout call below
            // makes up for that.
            sourceLayer.removeViewInLayout(removedView);
            if (listener != null) {
                listener.onIllustrationRemoved(iv.getIllustrationId());
            }
            focusedView = null;
            // After a removal, the topmost remaining child gets the focus frame and becomes
            // focusedView.
            View view = sourceLayer
                    .getChildAt(sourceLayer.getChildCount() - 1);
            if (view instanceof IllustrationView) {
                IllustrationView lastIll = (IllustrationView) view;
                lastIll.setFocus(true);
                focusedView = lastIll;
            }
            sourceLayer.requestLayout();
            // Dropping the drawing cache keeps the next snapshot from still showing the removed
            // sticker.
            sourceLayer.setDrawingCacheEnabled(false);
        }
    }


    public Bitmap getBitmap() {
        if (sourceLayer == null) {
            sourceLayer = (FrameLayout) findViewById(R.id.img_source_gpufilter);
        }
        // The cache is enabled on demand. Removal and source changes switch it off again, which
        // throws away the bitmap handed out earlier.
        if (!sourceLayer.isDrawingCacheEnabled()) {
            sourceLayer.setDrawingCacheEnabled(true);
            sourceLayer
                    .setDrawingCacheQuality(DRAWING_CACHE_QUALITY_HIGH);
        }
        // Measuring with UNSPECIFIED specs lets the layer report its natural size before the cache
        // is built from it.
        sourceLayer.measure(
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        sourceLayer.buildDrawingCache();
        return sourceLayer.getDrawingCache();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setSnapshotQuality(int snapshotQuality) {
        this.snapshotQuality = snapshotQuality;
    }

    public void setIllustrationSelectedBgFrame(int selectedBgFrame) {
        this.selectedBgFrame = selectedBgFrame;
    }

    /**
     * Stores the given value plus 2, and the getter subtracts 2. Setting 5 therefore stores 7, and
     * addIllustration then accepts up to 7 tracked stickers.
     */
    public void setNewMaxIllustrationCount(int maxCount) {
        this.maxCount = maxCount + 2;
    }

    public int getMaxIllustrationCount() {
        return this.maxCount - 2;
    }


    public IllustrationView focusedView = null;

    /**
     * Clears the previous focus first, so only one sticker shows its focus state. Passing null
     * only clears focus. Any other view must be an IllustrationView.
     */
    public void setLastViewFocus(View view) {
        clearIllustrationFocus();
        if (view != null) {
            focusedView = (IllustrationView) view;
            focusedView.setFocus(true);
        }
    }

    private void clearIllustrationFocus() {
        if (focusedView != null) {
            focusedView.setFocus(false);
            focusedView = null;
        }
    }

    /**
     * removeIllustration does not change the map, so iterating its values while removing is fine.
     * The map is cleared once at the end.
     */
    public void removeAllIllustrations() {
        if (illustrations.size() > 0) {
            Iterator<IllustrationView> keys = illustrations.values().iterator();
            while (keys.hasNext()) {
                IllustrationView view = keys.next();
                removeIllustration(view);
            }
            illustrations.clear();
            invalidate();
        }
    }

    public interface IllustrationListener {
        public void onIllustrationRemoved(int id);
    }

    public void setIllustrationListener(IllustrationListener listener) {
        this.listener = listener;
    }

    /**
     * The list order follows the HashMap's iteration order, not the stacking order of the sticker
     * views.
     */
    public ArrayList<StickerPositionInfo> getIllustrationViews() {
        ArrayList<StickerPositionInfo> list = new ArrayList<StickerPositionInfo>();
        Iterator<IllustrationView> i = illustrations.values().iterator();
        while (i.hasNext()) {
            IllustrationView view = i.next();
            StickerPositionInfo info = new StickerPositionInfo();
            info.illustrationId = view.illustrationId;
            // Each record carries the scale, rotation and centre point, plus the caller's id in id
            // and the generated number in illustrationId.
            info.scale = view.getSfxs();
            info.ratate = view.getIllustrationRotation();
            Point point = view.getCpoint();
            info.x = point.x;
            info.y = point.y;
            info.id = view.flags;
            info.path = view.path;
            list.add(info);
        }
        return list;
    }


    /**
     * Saved illustrationIds are reused and the id counter is moved past them. A missing cached bitmap
     * is decoded from the saved path, and the last sticker in the list ends up focused.
     */
    public void restoreIllustrations(List<StickerPositionInfo> list) {
        if (list == null)
            return;
        if (list.isEmpty())
            return;
        Iterator<StickerPositionInfo> iterator = list.iterator();
        // Restored stickers are stacked on top of any that already exist. The maxCount cap is not
        // checked on this path.
        while (iterator.hasNext()) {
            StickerPositionInfo info = iterator.next();
            int id = info.id;
            IllustrationView view = new IllustrationView(context);
            view.setIllustrationId(info.illustrationId);
            if (info.illustrationId >= idCounter) {
                idCounter = info.illustrationId + 1;
            }
            view.flags = id;
            view.setPath(info.path);
            Bitmap bitmap = bitmapCache.get(String.valueOf(id));
            if (bitmap == null) {
                // decodeFile returns null when the path cannot be decoded. That null is passed to
                // the view and cached under the id as it is.
                bitmap = BitmapFactory.decodeFile(info.path);
            }
            view
                    .setBitmapAndTransform(bitmap, new Point(info.x, info.y),
                            info.ratate, info.scale);
            view.setIllustrationListener(illustrationCallback);
            if (sourceLayer == null) {
                sourceLayer = (FrameLayout) findViewById(R.id.img_source_gpufilter);
            }
            sourceLayer.addView(view);
            setLastViewFocus(view);
            bitmapCache.put(String.valueOf(id), bitmap);
            // A saved illustrationId that matches an existing entry replaces that entry in the
            // map.
            illustrations.put(info.illustrationId, view);
        }
    }
}
