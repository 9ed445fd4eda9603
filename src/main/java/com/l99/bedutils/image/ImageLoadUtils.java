/*
 * Loads images into Fresco drawee views, and reads or saves images already held in Fresco's disk
 * caches. The loaders build a controller, pass the view's current controller in as the old one,
 * and set the result on the view. The variants add a blur postprocessor, report the decoded size
 * to a PhotoDraweeView, or widen the view for wide images. Cache access goes through
 * findCachedFile. saveImage and getCachedBitmap call it first with the URL as given, then again
 * with the photo host swapped for the dev host. fetchBitmap hands a decoded bitmap to a callback
 * instead of a view.
 */
package com.l99.bedutils.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.l99.DoveboxApp;
import com.l99.bedchat.R;
import com.l99.bedutils.PermissionHelper;
import com.l99.bedutils.config.AppConfigManager;
import com.l99.dovebox.common.httpclient.ImageUrls;
import com.l99.image2.CommonUtils;
import com.l99.image2.ImageNameGenerator;
import com.l99.ui.userdomain.adapter.ImageBlurLoader;
import com.l99.widget.ToastUtil;
import com.l99.widget.draweephotoview.PhotoDraweeView;

import java.io.File;
import java.io.IOException;

public class ImageLoadUtils {
    /**
     * The image is blurred after decode. The postprocessor runs ImageBlurLoader in MODE_BLUR on
     * the decoded bitmap and copies the result into a bitmap allocated by the pipeline, which is
     * what the view shows. No null or empty check is made here, so the caller must pass a real
     * view and URL.
     */
    public static void loadProcessedImage(final SimpleDraweeView simpleDraweeView, final String url) {
        com.facebook.imagepipeline.request.BasePostprocessor postprocessor = new com.facebook.imagepipeline.request.BasePostprocessor() {
            @Override
            public com.facebook.common.references.CloseableReference<Bitmap> process(Bitmap bitmap, PlatformBitmapFactory bitmapFactory) {
                Bitmap processed = ImageBlurLoader.getInstance().applyEffect(url, simpleDraweeView, bitmap, ImageBlurLoader.MODE_BLUR);
                // The target bitmap takes the size and config of the effect output, so the
                // two-argument process copy between them matches pixel for pixel.
                com.facebook.common.references.CloseableReference<Bitmap> bitmapRef = bitmapFactory.createBitmap(processed.getWidth(), processed.getHeight(), processed.getConfig());
                try {
                    process(bitmapRef.get(), processed);
                    // After the copy only the pipeline bitmap is returned, so the effect output is
                    // recycled here.
                    processed.recycle();
                    // cloneOrNull gives the caller its own reference and the finally block closes
                    // the local one, which leaves the returned reference as the single owner of
                    // the bitmap.
                    return com.facebook.common.references.CloseableReference.cloneOrNull(bitmapRef);
                } finally {
                    com.facebook.common.references.CloseableReference.closeSafely(bitmapRef);
                }
            }
        };
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).setPostprocessor(postprocessor).build();
        // Passing the old controller lets Fresco reuse it for this view rather than build a fresh
        // one.
        com.facebook.drawee.backends.pipeline.PipelineDraweeController controller = (com.facebook.drawee.backends.pipeline.PipelineDraweeController) Fresco.newDraweeControllerBuilder().setImageRequest(request).setOldController(simpleDraweeView.getController()).build();
        simpleDraweeView.setController(controller);
    }

    /**
     * Does nothing for a null view or an empty URL. Once the final image is set, its decoded width
     * and height go to PhotoDraweeView.update; any other SimpleDraweeView only gets the image
     * loaded.
     */
    public static void loadPhotoWithSize(final SimpleDraweeView draweePhotoView, String url) {
        if (draweePhotoView == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();
        controller.setUri(Uri.parse(url));
        // Animated images such as GIFs start playing as soon as they are set.
        controller.setAutoPlayAnimations(true);
        controller.setOldController(draweePhotoView.getController());
        controller.setControllerListener(new com.facebook.drawee.controller.BaseControllerListener<com.facebook.imagepipeline.image.ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, com.facebook.imagepipeline.image.ImageInfo imageInfo, Animatable anim) {
                super.onFinalImageSet(id, imageInfo, anim);
                if (imageInfo == null) {
                    return;
                }
                if (draweePhotoView instanceof PhotoDraweeView) ((PhotoDraweeView) draweePhotoView).update(imageInfo.getWidth(), imageInfo.getHeight());
            }
        });

        draweePhotoView.setController(controller.build());
    }

    public static void loadImageFitWidth(final SimpleDraweeView draweeView, String url) {
        if (draweeView == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();
        // The URL is passed through ImageUrls.getResizedUrl with width and height 0 before it is
        // loaded.
        controller.setUri(Uri.parse(ImageUrls.getResizedUrl(url, 0, 0)));
        controller.setOldController(draweeView.getController());
        controller.setControllerListener(new com.facebook.drawee.controller.BaseControllerListener<com.facebook.imagepipeline.image.ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, com.facebook.imagepipeline.image.ImageInfo imageInfo, Animatable anim) {
                super.onFinalImageSet(id, imageInfo, anim);
                if (imageInfo == null) {
                    return;
                }
                //根据宽高比获取比较
                int imageWidth = imageInfo.getWidth();
                int imageHeight = imageInfo.getHeight();
                // A height of zero is read as 1 to avoid dividing by zero, so a 300 x 0 image
                // gives a ratio of 300 and is widened.
                imageHeight = (imageHeight == 0 ? 1 : imageHeight);
                float ratio = (float) imageWidth / imageHeight;
                //宽高比大于2时宽度铺满
                if (ratio > 2) {
                    ViewGroup.LayoutParams layoutParams = draweeView.getLayoutParams();
                    if (layoutParams != null) {
                        // -1 is ViewGroup.LayoutParams.MATCH_PARENT. setLayoutParams is called
                        // again so the new width takes effect.
                        layoutParams.width = -1;
                        draweeView.setLayoutParams(layoutParams);
                    }
                }
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                super.onFailure(id, throwable);
            }
        });
        draweeView.setController(controller.build());
    }

    /**
     * 下载并且保存到本地
     *
     * @param activity
     * @param url
     */
    public static void saveImage(final Activity activity, final String url) {
        // The lookup and save run inside a Runnable handed to
        // PermissionHelper.runWithStoragePermission, not directly in this call.
        PermissionHelper.runWithStoragePermission(activity, new Runnable() {
            @Override
            public void run() {
                String correctUrl = url;
                File imageFile = findCachedFile(correctUrl);
                if (imageFile == null) {
                    String cdnUrl = AppConfigManager.getPhotoUrl();
                    // Only a URL that starts with the photo URL from AppConfigManager has that
                    // prefix replaced by the photo dev URL before the second lookup. Whichever URL
                    // found the file is the one saveToGallery names the copy from.
                    if (!TextUtils.isEmpty(correctUrl) && correctUrl.startsWith(cdnUrl)) {
                        correctUrl = correctUrl.replaceFirst(cdnUrl, AppConfigManager.getPhotoDevUrl());
                    }
                    imageFile = findCachedFile(correctUrl);
                }
                if (imageFile == null) {
                    // Neither URL is in a disk cache, so the user is told the image is not
                    // downloaded and nothing is written.
                    ToastUtil.showRes(R.string.image_dont_download);
                    return;
                }
                saveToGallery(correctUrl, imageFile);
            }
        });
    }

    /**
     * Uses the same two-step lookup as saveImage, except the swap applies when the photo URL
     * occurs anywhere in the URL, not only at its start. Returns null when neither lookup finds a
     * file or when BitmapFactory cannot decode it. The file is decoded at full size.
     */
    public static Bitmap getCachedBitmap(String url) {
        String correctUrl = url;
        File file = findCachedFile(url);
        if (file == null) {
            String cdnUrl = AppConfigManager.getPhotoUrl();
            if (!TextUtils.isEmpty(correctUrl) && correctUrl.contains(cdnUrl)) {
                correctUrl = correctUrl.replaceFirst(cdnUrl, AppConfigManager.getPhotoDevUrl());
            }
            file = findCachedFile(correctUrl);
        }
        Bitmap src = null;
        if (file != null) {
            src = BitmapFactory.decodeFile(file.getPath());
        }
        return src;
    }

    @Nullable
    protected static File findCachedFile(String url) {
        String uriStr = url;
        if (TextUtils.isEmpty(uriStr)) {
            return null;
        }
        // The key is built from a request for this exact URI, so it only matches a file the
        // pipeline cached under the same URL string.
        com.facebook.cache.common.CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(Uri.parse(uriStr)), null);
        final com.facebook.binaryresource.FileBinaryResource cachedResource;
        com.facebook.imagepipeline.core.ImagePipelineFactory imageCache = com.facebook.imagepipeline.core.ImagePipelineFactory.getInstance();
        // The main disk cache is checked before the small-image cache; a key found in neither
        // gives null.
        if (imageCache.getMainFileCache().hasKey(cacheKey)) {
            com.facebook.binaryresource.BinaryResource resource = imageCache.getMainFileCache().getResource(cacheKey);
            if (resource == null) {
                return null;
            }
            // The cast relies on the disk caches storing entries as files, which getFile then
            // returns.
            cachedResource = (com.facebook.binaryresource.FileBinaryResource) resource;
        } else if (imageCache.getSmallImageFileCache().hasKey(cacheKey)) {
            com.facebook.binaryresource.BinaryResource resource = imageCache.getSmallImageFileCache().getResource(cacheKey);
            if (resource == null) {
                return null;
            }
            cachedResource = (com.facebook.binaryresource.FileBinaryResource) resource;
        } else {
            return null;
        }
        return cachedResource.getFile();
    }

    protected static void saveToGallery(final String saveUrl, File imageFile) {
        // The copy's name joins the save directory, the current time in milliseconds and the
        // suffix that ImageNameGenerator.generate derives from the URL.
        final String targetPath = DoveboxApp.getInstance().getImageSaveDir() + System.currentTimeMillis();
        try {
            String suffix = ImageNameGenerator.generate(saveUrl);
            String filePath = targetPath + suffix;
            CommonUtils.copyFile(imageFile.getAbsolutePath(), filePath);
            File file = new File(filePath);
            Uri uri = Uri.fromFile(file);
            // The media-scanner broadcast makes the copied file visible to gallery apps.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            DoveboxApp.getInstance().sendBroadcast(intent);
            // Success is judged only by whether the target file exists after the copy.
            if (file.exists()) {
                ToastUtil.showRes(R.string.save_team_info_success);
            } else {
                ToastUtil.showText(DoveboxApp.getInstance().getString(R.string.save_team_info_fail));
            }
        } catch (final IOException e) {
            e.printStackTrace();
            ToastUtil.showText(DoveboxApp.getInstance().getString(R.string.save_team_info_fail));
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }


    /**
     * A plain load with animations on and no null or empty check, so callers must pass a non-null
     * view and URL.
     */
    public static void loadImage(SimpleDraweeView simpleDraweeView, String url) {
        com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();
        controller.setUri(Uri.parse(url));
        controller.setAutoPlayAnimations(true);
        controller.setOldController(simpleDraweeView.getController());
        simpleDraweeView.setController(controller.build());
    }

    public interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);
    }

    /**
     * An empty URL returns at once and the callback is never called. CallerThreadExecutor runs the
     * subscriber on whichever thread delivers the result, so the callback may run off the main
     * thread. Null bitmaps and failures produce no callback.
     */
    public static void fetchBitmap(String url, BitmapCallback callback) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final BitmapCallback cb = callback;
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).build();
        Fresco.getImagePipeline().fetchDecodedImage(request, DoveboxApp.getInstance()).subscribe(new com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                if (bitmap != null) {
                    cb.onBitmapReady(bitmap);
                }
            }

            @Override
            protected void onFailureImpl(com.facebook.datasource.DataSource<com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage>> dataSource) {
            }
        }, com.facebook.common.executors.CallerThreadExecutor.getInstance());
    }
}
