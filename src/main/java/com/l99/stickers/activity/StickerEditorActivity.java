/*
 * Lets the user edit a list of images passed in by path. The current image is decoded into a GPU
 * filter view inside a container that holds stickers, and the user can rotate it, apply a filter,
 * add stickers from the store, or switch images from the thumbnail strip. Sticker layouts per
 * image (illustrationsByPath) and edit levels per image (editStates) are both keyed by original
 * path. Switching images, or confirming, first renders the current image to a file. On confirm the
 * result lists each path, or its renamed file, under result code 996 for request 997; back clears
 * the cache files and returns RESULT_CANCELED.
 */
package com.l99.stickers.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.l99.stickers.R;
import com.l99.stickers.adapter.FilterAdapter;
import com.l99.stickers.adapter.ThumbnailAdapter;
import com.l99.stickers.api.L99StickerApi;
import com.l99.stickers.api.StickerApiImpl;
import com.l99.stickers.effects.BitmapEffects;
import com.l99.stickers.effects.FilterFactory;
import com.l99.stickers.effects.StickerCache;
import com.l99.stickers.effects.StickerContext;
import com.l99.stickers.effects.ToastUtils;
import com.l99.stickers.expression.CodeResponse;
import com.l99.stickers.expression.ExpressionResponse;
import com.l99.stickers.expression.StickerPositionInfo;
import com.l99.stickers.widget.IllustrationView;
import com.l99.stickers.widget.PostCardLayout;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * 图片编辑器<br/>
 * 滤镜，旋转，添加贴纸
 */
public class StickerEditorActivity extends Activity {
    /**
     * Bitmap currently on screen. It is replaced by loadImage and rotateImage, and its pixel size
     * drives the GPU view's layout in updateImageLayout.
     */
    Bitmap bitmap;
    private TextView titleText;
    private PostCardLayout editorContainer;
    private View illustrationButton;//贴纸按钮
    private View filterButton; //滤镜按钮
    private ImageView filterCancel;
    private ImageView filterOk;
    private View topContainer;
    private View bottomContainer;
    private GridView filterGrid;
    /**
     * Every path passed in, in order. The thumbnails index into it, the title counts against it,
     * and finishWithResult builds the result list in this same order.
     */
    ArrayList<String> imageUrls;
    private String currentImagePath; //目标图片的路径
    /**
     * Values are changed only through StickerCache.updateCounter with a LEVEL constant, and
     * finishWithResult hands the whole map to moveRendersToComplete.
     */
    private HashMap<String, Integer> editStates = new HashMap<>();//所有图片的编辑状态

    /**
     * Key为图片路径，Value是对应的贴纸信息
     */
    private HashMap<String, ArrayList<StickerPositionInfo>> illustrationsByPath = new HashMap<>();
    /**
     * Stays null until showFilterPanel first runs; after that it is read back from the grid's
     * adapter.
     */
    private FilterAdapter filterAdapter;
    private Context appContext;
    /**
     * Only the value "camera" matters: back() then asks the caller to delete the current image.
     */
    private String comeFrom;
    private RecyclerView thumbnailsView;
    private View thumbnailsContainer;
    private View rotateTrigger;
    /**
     * Shows the bitmap with the chosen filter; its captured frame is the base that
     * saveCurrentState writes to disk.
     */
    GPUImageView gpuImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        // the sticker parts (filters, store) read the app context and the backend from here
        StickerContext.setAppContext(appContext);
        StickerApiImpl.getInstance().setApi(new L99StickerApi());
        setContentView(R.layout.activity_sticker_editor);
        // The intent must be read before the image and title load, because they use
        // currentImagePath and imageUrls, and views must be bound before listeners are set.
        readIntent();
        initViews();
        setListeners();
        loadImage(currentImagePath);
        updateTitle();
        // Runs last so the strip can select the entry for currentImagePath read above.
        setupThumbnails();
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.txt_title);
        editorContainer = (PostCardLayout) findViewById(R.id.img_editor_container);
        // Dark grey behind the image, visible wherever the image does not fill the container.
        editorContainer.setBackgroundColor(Color.parseColor("#444444"));
        illustrationButton = findViewById(R.id.txt_illustration);
        filterButton = findViewById(R.id.txt_gpu_filter);
        gpuImageView = (GPUImageView) findViewById(R.id.img_source_gpufilter);
        topContainer = findViewById(R.id.rl_top_contaniner);
        filterCancel = (ImageView) findViewById(R.id.img_filter_cancel);
        filterOk = (ImageView) findViewById(R.id.img_filter_ok);
        bottomContainer = findViewById(R.id.rl_bottom_container);
        filterGrid = (GridView) findViewById(R.id.grid_filter);
        thumbnailsContainer = findViewById(R.id.rl_bottom_thumbnails);
        thumbnailsView = (RecyclerView) findViewById(R.id.recyclerview_thumbnails);
        rotateTrigger = findViewById(R.id.rotate_trigger);

    }

    /**
     * Wires every button. The filter panel, rotation, thumbnails and the next/back actions all act
     * on the image at currentImagePath.
     */
    private void setListeners() {
        setupFilterGrid();


        illustrationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With 10 stickers on the image the store is not opened.
                if (editorContainer.getIllustrationViews().size() >= 10) {
                    ToastUtils.showToast(appContext, "贴纸数量不能超过10张");
                    return;
                }
                // onActivityResult handles request code 16 by reading a sticker from the returned
                // intent.
                StickerStoreActivity.start(StickerEditorActivity.this);
            }
        });
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StickerApiImpl.getInstance().trackEvent("editPhotoP_filterButton_click");
                // Rotation and thumbnails are hidden while the filter panel is open; cancel and ok
                // bring them back through showBottomThumbnails.
                hideRotateAndThumbnails();
                showFilterPanel();
            }
        });
        filterCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops the previewed filter and resets the selection to the first entry, so the
                // image shows as it was before the panel opened.
                hideFilterPanel();
                // Resetting to position 0 also means the next showFilterPanel applies the first
                // entry again.
                filterAdapter.setSelected(0);
                gpuImageView.setFilter(new GPUImageFilter());
                showBottomThumbnails();
            }
        });

        filterOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the filtered frame asynchronously; the save callback reloads it as the
                // new base image.
                saveEditedImage();
                hideFilterPanel();
                showBottomThumbnails();
            }
        });

        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    StickerApiImpl.getInstance().trackEvent("editPhotoP_determine_click");
                // Renders the current image and records its edit level before finishWithResult
                // reads editStates and illustrationsByPath.
                saveAndCheck();

                finishWithResult();
            }
        });
        rotateTrigger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    StickerApiImpl.getInstance().trackEvent("editPhotoP_rotating_click");
                // Each tap turns the image a further 90 degrees.
                rotateImage();
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    StickerApiImpl.getInstance().trackEvent("editPhotoP_cancel_click");
                // Same path as the system back key.
                back();
            }
        });
    }

    /**
     * With zero or one image the title is blank; otherwise it shows position/total. For example,
     * if indexOfEntry returns 2 for three images, the title reads "2/3".
     */
    private void updateTitle() {
        if (imageUrls == null || imageUrls.size() <= 1) {
            titleText.setText("");
            return;
        }
        titleText.setText(String.format("%s/%s",StickerCache.indexOfEntry(currentImagePath, imageUrls), imageUrls.size()));
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Discards every cached file, so edits made in this session are dropped along with the result.
     */
    private void back() {
        StickerCache.clearAllFiles();

        Intent intent = new Intent();
        intent.putExtra("giveup", true);
        // For a photo from the camera, the caller also gets the current path and a delete flag.
        if ("camera".equals(comeFrom)) {
            intent.putExtra("needDeleteImage", true);
            intent.putExtra("comeFrom", comeFrom);
            intent.putExtra("todelete", currentImagePath);
        }
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the image stays as it was.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
            case 16:
                ExpressionResponse.Expression sticker = StickerStoreActivity.getStickerFromIntent(data);
                if (sticker == null) {
                    ToastUtils.showToast(this, "选取贴纸失败");
                    return;
                }
                // The sticker is placed in the container by its id and local file; the 10-sticker
                // limit is checked before the store opens, not here.
                editorContainer.addIllustration(sticker.getExpressionId(), sticker.getFilePath());
                break;
            default:
                break;
        }
    }

    /**
     * Replaces the bitmap with a copy turned 90 degrees. Four taps bring it back to the start.
     */
    private void rotateImage() {
        if (bitmap == null) {
            return;
        }
        bitmap = BitmapEffects.rotateBitmap(bitmap, 90);
        editorContainer.setSourceBitmap(bitmap);
        // The old GPUImage image is deleted before the rotated one is set.
        gpuImageView.getGPUImage().deleteImage();
        gpuImageView.setImage(bitmap);
        // Width and height swap, so the view is resized; a 400x300 image becomes 300x400.
        updateImageLayout();

        // The rotated bitmap is cached under the original path and the image is marked with
        // LEVEL_FOUR.
        StickerCache.saveBitmapCache(currentImagePath, bitmap);
        StickerCache.updateCounter(currentImagePath, StickerCache.LEVEL_FOUR, editStates);
    }

    /**
     * A tap selects the cell, redraws the grid so the selection shows, and previews the filter
     * whose id FilterAdapter maps to that position.
     */
    private void setupFilterGrid() {
        filterGrid.setOnItemClickListener(new GridView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                filterAdapter.setSelected(position);
                filterAdapter.notifyDataSetChanged();
                applyFilter(FilterAdapter.getFilterId(position));
            }
        });

    }

    /**
     * On first open, creates the adapter and fixes the grid width so that every filter sits in one
     * scrolling row.
     */
    private void showFilterPanel() {

        filterAdapter = (FilterAdapter) filterGrid.getAdapter();
        if (filterAdapter == null) {
            filterAdapter = new FilterAdapter(this);
            filterGrid.setAdapter(filterAdapter);
            filterAdapter.setSelected(0);

            ViewGroup.LayoutParams params = filterGrid.getLayoutParams();
            /** dpi **/
            DisplayMetrics dm = getResources().getDisplayMetrics();

            // 80dp per filter item plus 5dp spacing between items
            int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    filterAdapter.getCount() * 80 + (filterAdapter.getCount() - 1) * 5, dm);
            params.width = width;
            filterGrid.setLayoutParams(params);
        }

        filterAdapter.notifyDataSetChanged();
        // One column per filter keeps the grid to a single row.
        filterGrid.setNumColumns(filterAdapter.getCount());


        bottomContainer.setVisibility(View.VISIBLE);
        animateView(bottomContainer, R.anim.slide_in_from_bottom, View.VISIBLE);

        topContainer.setVisibility(View.VISIBLE);
        animateView(topContainer, R.anim.slide_in_from_top, View.VISIBLE);

        gpuImageView.setVisibility(View.VISIBLE);
        gpuImageView.setDrawingCacheEnabled(false);
        gpuImageView.requestLayout();
        // Re-applies the selected filter so the preview matches the grid.
        applyCurrentFilter();

        // Stickers are hidden while a filter is previewed and shown again by hideFilterPanel.
        setIllustrationsVisibility(View.GONE);
    }

    /**
     * Previews the filter at the adapter's selected position; after cancel or ok that is position
     * 0.
     */
    private void applyCurrentFilter() {
        final int selectedPosition = filterAdapter.getSelected();
        applyFilter(FilterAdapter.getFilterId(selectedPosition));
    }

    /**
     * Both panels become GONE only when their slide-out ends, through animateView's listener.
     */
    private void hideFilterPanel() {
        animateView(topContainer, R.anim.slide_out_to_top, View.GONE);
        animateView(bottomContainer, R.anim.slide_out_to_bottom, View.GONE);
        setIllustrationsVisibility(View.VISIBLE);
    }

    /**
     * Only direct children of the GPU view that are IllustrationView change; other children keep
     * their visibility.
     */
    private void setIllustrationsVisibility(int visibility) {
        final int totalCount = gpuImageView.getChildCount();
        for (int i = 0; i < totalCount; i++) {
            View child = gpuImageView.getChildAt(i);
            if (child instanceof IllustrationView) {
                child.setVisibility(visibility);
            }
        }
    }

    /**
     * When decoding fails, the previous bitmap and views are kept unchanged.
     */
    private void loadImage(String filePath) {
        Bitmap newBitmap = decodeBitmap(filePath);
        if (newBitmap == null) {
            return;
        }
        bitmap = newBitmap;
        Log.d(TAG, String.format("newBitmap size{ Width:%s, Height:%s", bitmap.getWidth(), bitmap.getHeight()));
        editorContainer.setSourceBitmap(bitmap);
        gpuImageView.getGPUImage().deleteImage();
        gpuImageView.setImage(bitmap);
        updateImageLayout();
    }

    /**
     * Sizes the GPU view to the bitmap's pixel size. The cast requires the view's parent to be a
     * RelativeLayout.
     */
    private void updateImageLayout() {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) gpuImageView.getLayoutParams();
        lp.width = width;
        lp.height = height;
        gpuImageView.setLayoutParams(lp);
        gpuImageView.setDrawingCacheEnabled(false);
        gpuImageView.requestLayout();
    }

    /**
     * Order matters: the old image's stickers and render are saved while currentImagePath still
     * names it, and only then is the path switched.
     */
    private void switchImage(String filePath) {
        saveCurrentState();
        editorContainer.removeAllIllustrations();
        currentImagePath = filePath;
        // If a filtered ".rename" file exists for the new image, that file loads in place of the
        // original.
        filePath = StickerCache.hasEditorRenameFile(currentImagePath) ? StickerCache.editorRenamePath(StickerCache.keyOf(currentImagePath)) : currentImagePath;
        loadImage(filePath);
        // Stickers are looked up by original path, the key saveCurrentState used.
        ArrayList<StickerPositionInfo> illustrationViews = illustrationsByPath.get(currentImagePath);
        if (illustrationViews != null && illustrationViews.size() > 0) {
            setIllustrations(illustrationViews);
        }
        updateTitle();
    }

    /**
     * Builds the filter for the id and renders it. An OutOfMemoryError shows a toast and leaves
     * the previous filter.
     */
    private void applyFilter(int filterId) {
        try {
            GPUImageFilter filter = FilterFactory.createFilter(StickerEditorActivity.this, filterId);
            gpuImageView.setFilter(filter);
            long now = System.currentTimeMillis();
            gpuImageView.requestRender();
            Log.d(TAG, String.format("timeCost:%s", System.currentTimeMillis() - now));
        } catch (OutOfMemoryError error) {
            ToastUtils.showToast(getApplicationContext(), "render error");
        }
    }

    private void saveEditedImage() {
        // Saved in the editor directory as the path's key plus ".rename", the same file
        // editorRenamePath resolves to later.
        gpuImageView.saveToPictures(StickerCache.editorDirectory(), StickerCache.keyOf(currentImagePath) + ".rename", new GPUImageView.OnPictureSavedListener() {
            @Override
            public void onPictureSaved(Uri uri) {
                try {
                    String path = StickerCache.editorRenamePath(StickerCache.keyOf(currentImagePath));
                    // The saved pixels already carry the filter, so the view is reset to the plain
                    // filter; this keeps it from being applied twice to the reloaded image.
                    filterAdapter.setSelected(0);
                    gpuImageView.setFilter(new GPUImageFilter());
                    loadImage(path);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Recorded right away, without waiting for the save callback.
        StickerCache.updateCounter(currentImagePath, StickerCache.LEVEL_ONE, editStates);
    }


    private Bitmap decodeBitmap(String filePath) {
        // The rename path comes from currentImagePath, not from filePath, so callers must set
        // currentImagePath before loading.
        String renamePath = StickerCache.editorRenamePath(StickerCache.keyOf(currentImagePath));
        return StickerCache.decodeScaled(this, filePath, renamePath, StickerCache.hasEditorRename(currentImagePath));
    }

    /**
     * Rebuilds sticker views in the container from saved position info.
     */
    private void setIllustrations(ArrayList<StickerPositionInfo> infoList) {
        editorContainer.restoreIllustrations(infoList);
    }

    /**
     * Stores the current stickers and level (LEVEL_FIVE with no stickers, LEVEL_TWO otherwise),
     * then writes the GPU frame with the container's bitmap drawn over it as a JPEG.
     */
    private void saveCurrentState() {
        ArrayList<StickerPositionInfo> illustrationViews = editorContainer.getIllustrationViews();
        illustrationsByPath.put(currentImagePath, illustrationViews);
        StickerCache.updateCounter(currentImagePath, illustrationViews == null || illustrationViews.size() == 0
                ? StickerCache.LEVEL_FIVE : StickerCache.LEVEL_TWO, editStates);
        // Clears the focused sticker before the container bitmap is drawn into the output.
        editorContainer.setLastViewFocus(null);

        FileOutputStream out = null;
        try {
            StickerCache.renderRenamePath(StickerCache.keyOf(currentImagePath));
            final File file = StickerCache.getOrCreateRenderFile(currentImagePath);
            Bitmap renderImage = gpuImageView.capture();
            final Canvas canvas = new Canvas(renderImage);
            Paint paint = new Paint();
            // Drawn at 0,0, which lines the container's bitmap up with the captured frame's
            // top-left corner.
            canvas.drawBitmap(editorContainer.getBitmap(), 0, 0, paint);
            out = new FileOutputStream(file);
            // Quality 100. Any failure is only logged, so the render file may be missing or
            // partial; the stream is still closed in finally.
            renderImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Does nothing for no paths. The first path opens as the current image, and request code 997
     * is the one isRequestResult checks.
     */
    public static void start(Activity activity, @NonNull String ... renameFilePaths) {
        if (renameFilePaths.length == 0) {
            return;
        }

        Intent intent = new Intent(activity, StickerEditorActivity.class);
        intent.putExtra("imagePath", renameFilePaths[0]);
        ArrayList<String> paths = new ArrayList<>();
        Collections.addAll(paths, renameFilePaths);
        intent.putStringArrayListExtra("imageUrls", paths);
        activity.startActivityForResult(intent, 997);
    }

    /**
     * Reads the list that setResultImages puts into the result intent.
     */
    public static ArrayList<String> getImageUrls(Intent intent) {
        return intent.getStringArrayListExtra("imageUrls");
    }


    private void readIntent() {
        Intent intent = getIntent();
        currentImagePath = intent.getStringExtra("imagePath");
        imageUrls = intent.getStringArrayListExtra("imageUrls");
        comeFrom = intent.getStringExtra("comeFrom");

        // Leaves with a toast when there is no current path or no list.
        if (checkEmpty()) {
            ToastUtils.showToast(getApplicationContext(), "未找到图片");
            finish();
            return;
        }
    }

    /**
     * True when the current path is empty or the list is null or empty.
     */
    private boolean checkEmpty() {
        return TextUtils.isEmpty(currentImagePath) || imageUrls == null || imageUrls.size() == 0;
    }


    /**
     * Builds the horizontal strip once; the click listener is set on every call and switches
     * images.
     */
    private void setupThumbnails() {
        if (imageUrls == null || imageUrls.isEmpty()) {
            return;
        }

        ThumbnailAdapter adapter = (ThumbnailAdapter) thumbnailsView.getAdapter();
        if (adapter == null) {
            adapter = new ThumbnailAdapter(this, imageUrls);
            final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            thumbnailsView.setLayoutManager(layoutManager);
            thumbnailsView.setBackgroundColor(Color.TRANSPARENT);
        }
        adapter.setOnThumbnailClickListener(new ThumbnailAdapter.OnThumbnailClickListener() {
            @Override
            public void onClick2(ThumbnailAdapter adapter, int position) {
                switchImage(imageUrls.get(position));
                adapter.select(position);
            }
        });

        thumbnailsView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // indexOfEntry's value is lowered by one to give the adapter position.
        adapter.select(StickerCache.indexOfEntry(currentImagePath, imageUrls) - 1);
        showBottomThumbnails();
    }

    /**
     * Shows the rotate button and slides the thumbnail strip in.
     */
    private void showBottomThumbnails() {
        rotateTrigger.setVisibility(View.VISIBLE);
        thumbnailsContainer.setVisibility(View.VISIBLE);
        animateView(thumbnailsContainer, R.anim.slide_in_from_bottom_with_alpha, View.VISIBLE);
    }

    /**
     * Skips the fade when the strip is already GONE.
     */
    private void hideRotateAndThumbnails() {
        rotateTrigger.setVisibility(View.GONE);

        if (thumbnailsContainer.getVisibility() == View.GONE) {
            return;
        }
        animateView(thumbnailsContainer, R.anim.fade_out, View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The target visibility is applied only when the animation ends; clearAnimation first stops
     * any animation still running on the view.
     */
    private void animateView(final View view, int resId, final int visibility) {
        if (view == null) {
            return;
        }
        view.clearAnimation();
        Animation animation = AnimationUtils.loadAnimation(this, resId);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(visibility);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.setAnimation(animation);
        animation.startNow();
    }

    /**
     * Only saves the current image's state.
     */
    private void saveAndCheck() {
        saveCurrentState();
    }

    /**
     * If no renamed files came back, the original list is returned unchanged; sticker stats are
     * reported only when at least one render was moved.
     */
    private void finishWithResult() {
        HashMap<String, String> stickerIds = StickerCache.joinIdsByKey(illustrationsByPath);
        HashMap<String, String> renameFiles = StickerCache.moveRendersToComplete(editStates);
        if (renameFiles == null || renameFiles.isEmpty()) {
            setResultImages(imageUrls);
            finish();
            return;
        }
        ArrayList<String> resultUrls = new ArrayList<>(imageUrls.size());
        // Result paths follow imageUrls: an edited image is replaced by its render, the others
        // stay. Sticker ids are re-keyed from each original path to its renamed path.
        for (String originUrl : imageUrls) {
            String renameUrl = renameFiles.containsKey(originUrl) ? renameFiles.get(originUrl) : originUrl;
            resultUrls.add(renameUrl);
            if (stickerIds != null && stickerIds.containsKey(originUrl)) {
                stickerIds.put(renameUrl, stickerIds.get(originUrl));
                stickerIds.remove(originUrl);
            }
        }
        setResultImages(resultUrls);
        reportFilterStats();
        finish();
    }

    /**
     * Flattens the stickers of every image on the io scheduler and counts each sticker id in
     * first-seen order. The counts become "id:count" pairs joined by ';'; for example, stickers 5,
     * 5 and 7 give "5:2;7:1".
     */
    private void reportFilterStats() {
        Observable.fromIterable(
                illustrationsByPath.entrySet()).
                subscribeOn(Schedulers.io()).
                flatMap(new Function<Map.Entry<String,ArrayList<StickerPositionInfo>>, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(Map.Entry<String, ArrayList<StickerPositionInfo>> entry) throws Exception {
                        return Observable.fromIterable(entry.getValue());
                    }
                }).collect(new Callable<LinkedHashMap<Integer, Integer>>() {
                    @Override
                    public LinkedHashMap<Integer, Integer> call() throws Exception {
                        return new LinkedHashMap<>();
                    }
                }, new BiConsumer<LinkedHashMap<Integer, Integer>, Object>() {
                    @Override
                    public void accept(LinkedHashMap<Integer, Integer> hashMap, Object o) throws Exception {
                        if (o instanceof StickerPositionInfo) {
                            StickerPositionInfo info=(StickerPositionInfo) o;
                            Integer count = hashMap.get(info.id);
                            // The first time an id is seen it counts as 1; later sightings add
                            // one.
                            hashMap.put(info.id, (count != null ? ++count : 1));
                        }
                    }
                }).subscribe(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                LinkedHashMap<Integer, Integer> map = (LinkedHashMap<Integer, Integer>) o;
                StringBuilder builder = new StringBuilder();
                for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
                    if (builder.length() <= 0) {
                        builder.append(entry.getKey());
                    } else {
                        builder.append(';').append(entry.getKey());
                    }
                    builder.append(':').append(entry.getValue());
                }
                reportEvent(builder.toString());
            }
        });
    }



    /**
     * Sends the stats string through fetchStickerGroup on the io scheduler. retry(3) resubscribes
     * up to three times on error; a response whose code is not 1000 is filtered out, not retried.
     */
    private void reportEvent(String properties) {
            StickerApiImpl.getInstance().fetchStickerGroup(properties).
                    subscribeOn(Schedulers.io()).
                    filter(new Predicate() {
                        @Override
                        public boolean test(Object o) throws Exception {
                            CodeResponse response = (CodeResponse) o;
                            return response.getCode() == 1000;
                        }
                    }).retry(3).subscribe(new Consumer() {
                @Override
                public void accept(Object o) throws Exception {
                    CodeResponse response = (CodeResponse) o;

                }
            });

    }


    /**
     * Result code 996 is the value isRequestResult expects.
     */
    private void setResultImages(ArrayList<String> imageUrls) {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("imageUrls", imageUrls);
        setResult(996, intent);
    }


    /**
     * True only for this activity's request code 997 answered with 996 from setResultImages; a
     * cancel returns RESULT_CANCELED instead.
     */
    public static boolean isRequestResult(int requestCode, int resultCode) {
        return requestCode == 997
                && resultCode == 996;
    }

    /**
     * Log tag used for the decode size and render time messages.
     */
    private static final String TAG = "StickerEditorActivity";


}
