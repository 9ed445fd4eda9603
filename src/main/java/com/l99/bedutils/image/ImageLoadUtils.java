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
import com.facebook.imagepipeline.a.f;
import com.facebook.imagepipeline.b.j;
import com.facebook.imagepipeline.request.b_2;
import com.facebook.imagepipeline.request.c_2;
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
    public static void loadBlurImage(final SimpleDraweeView simpleDraweeView, final String url) {
        com.facebook.imagepipeline.request.a_2 postprocessor = new com.facebook.imagepipeline.request.a_2() {
            @Override
            public com.facebook.common.g.a_2<Bitmap> a(Bitmap bitmap, f bitmapFactory) {
                Bitmap processed = ImageBlurLoader.getInstance().processBitmap(url, simpleDraweeView, bitmap, ImageBlurLoader.MODE_BLUR);
                com.facebook.common.g.a_2<Bitmap> bitmapRef = bitmapFactory.b(processed.getWidth(), processed.getHeight(), processed.getConfig());
                try {
                    a(bitmapRef.a(), processed);
                    processed.recycle();
                    return com.facebook.common.g.a_2.b(bitmapRef);
                } finally {
                    com.facebook.common.g.a_2.c(bitmapRef);
                }
            }
        };
        b_2 request = c_2.a(Uri.parse(url)).a(postprocessor).o();
        com.facebook.drawee.backends.pipeline.b_2 controller = (com.facebook.drawee.backends.pipeline.b_2) ((com.facebook.drawee.backends.pipeline.c_2) ((com.facebook.drawee.backends.pipeline.c_2) Fresco.a().b(request)).a(simpleDraweeView.getController())).k();
        simpleDraweeView.setController(controller);
    }

    public static void loadPhotoImage(final PhotoDraweeView draweePhotoView, String url) {
        if (draweePhotoView == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        com.facebook.drawee.backends.pipeline.c_2 controller = Fresco.a();
        controller.a(Uri.parse(url));
        controller.a(true);
        controller.a(draweePhotoView.getController());
        controller.a(new com.facebook.drawee.b.c_2<com.facebook.imagepipeline.g.f>() {
            @Override
            public void a(String id, com.facebook.imagepipeline.g.f imageInfo, Animatable anim) {
                super.a(id, imageInfo, anim);
                if (imageInfo == null) {
                    return;
                }
                draweePhotoView.update(imageInfo.a(), imageInfo.b());
            }
        });

        draweePhotoView.setController(controller.k());
    }

    public static void loadWideImage(final SimpleDraweeView draweeView, String url) {
        if (draweeView == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        com.facebook.drawee.backends.pipeline.c_2 controller = Fresco.a();
        controller.a(Uri.parse(ImageUrls.buildUrl(url, 0, 0)));
        controller.a(draweeView.getController());
        controller.a(new com.facebook.drawee.b.c_2<com.facebook.imagepipeline.g.f>() {
            @Override
            public void a(String id, com.facebook.imagepipeline.g.f imageInfo, Animatable anim) {
                super.a(id, imageInfo, anim);
                if (imageInfo == null) {
                    return;
                }
                //根据宽高比获取比较
                int imageWidth = imageInfo.a();
                int imageHeight = imageInfo.b();
                imageHeight = (imageHeight == 0 ? 1 : imageHeight);
                int ratio = imageWidth / imageHeight;
                //宽高比大于2时宽度铺满
                if (ratio > 2) {
                    ViewGroup.LayoutParams layoutParams = draweeView.getLayoutParams();
                    if (layoutParams != null) {
                        layoutParams.width = -1;
                        draweeView.setLayoutParams(layoutParams);
                    }
                }
            }

            @Override
            public void b(String id, Throwable throwable) {
                super.b(id, throwable);
            }
        });
        draweeView.setController(controller.k());
    }

    /**
     * 下载并且保存到本地
     *
     * @param activity
     * @param url
     */
    public static void saveImageToLocal(final Activity activity, final String url) {
        PermissionHelper.runWithStoragePermission(activity, new Runnable() {
            @Override
            public void run() {
                String correctUrl = url;
                File imageFile = findCachedFile(correctUrl);
                if (imageFile == null) {
                    String cdnUrl = AppConfigManager.getPhotoUrl();
                    if (!TextUtils.isEmpty(correctUrl) && correctUrl.startsWith(cdnUrl)) {
                        correctUrl = correctUrl.replaceFirst(cdnUrl, AppConfigManager.getPhotoUrl());
                    }
                    imageFile = findCachedFile(correctUrl);
                }
                if (imageFile == null) {
                    ToastUtil.showRes(R.string.image_dont_download);
                    return;
                }
                saveToGallery(correctUrl, imageFile);
            }
        });
    }

    public static Bitmap getCachedBitmap(String url) {
        String correctUrl = url;
        File file = findCachedFile(url);
        if (file == null) {
            String cdnUrl = AppConfigManager.getPhotoUrl();
            if (!TextUtils.isEmpty(correctUrl) && correctUrl.contains(cdnUrl)) {
                correctUrl = correctUrl.replaceFirst(cdnUrl, AppConfigManager.getPhotoUrl());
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
        com.facebook.cache.a.d_2 cacheKey = j.a().c(b_2.a(Uri.parse(uriStr)), null);
        final com.facebook.a.b_2 cachedResource;
        com.facebook.imagepipeline.c.j imageCache = com.facebook.imagepipeline.c.j.a();
        if (imageCache.g().d(cacheKey)) {
            com.facebook.a.a_2 resource = imageCache.g().a(cacheKey);
            if (resource == null) {
                return null;
            }
            cachedResource = (com.facebook.a.b_2) resource;
        } else if (imageCache.k().d(cacheKey)) {
            com.facebook.a.a_2 resource = imageCache.k().a(cacheKey);
            if (resource == null) {
                return null;
            }
            cachedResource = (com.facebook.a.b_2) resource;
        } else {
            return null;
        }
        return cachedResource.c();
    }

    protected static void saveToGallery(final String saveUrl, File imageFile) {
        final String targetPath = DoveboxApp.getInstance().getImageSaveDir() + System.currentTimeMillis();
        try {
            String suffix = ImageNameGenerator.generate(saveUrl);
            String filePath = targetPath + suffix;
            CommonUtils.copyFile(imageFile.getAbsolutePath(), filePath);
            File file = new File(filePath);
            Uri uri = Uri.fromFile(file);
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            DoveboxApp.getInstance().sendBroadcast(intent);
            if (file.exists()) {
                ToastUtil.showRes(R.string.save_team_info_success);
            } else {
                ToastUtil.showText(DoveboxApp.getInstance().getString(R.string.save_team_info_fail));
            }
        } catch (final IOException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }


    public static void loadLargeImage(SimpleDraweeView simpleDraweeView, String url) {
        com.facebook.drawee.backends.pipeline.c_2 controller = Fresco.a();
        controller.a(Uri.parse(url));
        controller.a(true);
        controller.a(simpleDraweeView.getController());
        simpleDraweeView.setController(controller.k());
    }

    public interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);
    }

    public static void loadBitmap(String url, BitmapCallback callback) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final BitmapCallback cb = callback;
        b_2 request = c_2.a(Uri.parse(url)).o();
        Fresco.c().a(request, DoveboxApp.getInstance()).a(new com.facebook.imagepipeline.d.b_2() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                if (bitmap != null) {
                    cb.onBitmapReady(bitmap);
                }
            }

            @Override
            protected void onFailureImpl(com.facebook.b.c_2<com.facebook.common.g.a_2<com.facebook.imagepipeline.g.c_2>> dataSource) {
            }
        }, com.facebook.common.b.a_2.a());
    }
}
