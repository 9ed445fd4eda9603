/*
 * Binds a list of image entries to a NineGridlayout and sets what a tap on a cell opens.
 * bindNineGrid shows at most nine entries and picks a tap handler. A single entry with a non-empty
 * tag opens as a video, a list whose first entry has type 110 opens the gallery viewer, and any
 * other list opens the photo previewer. bindThreeGrid shows at most three entries and sets no tap
 * handler. Both rely on applySizes, which can fall back to cell sizes computed once from the
 * screen width and cached in static fields.
 */
package com.l99.bedutils.image2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.l99.DoveboxApp;
import com.l99.api.nyx.data.GalleryEntity;
import com.l99.base.BaseApplication;
import com.l99.bedutils.SchemeRouter;
import com.l99.bedutils.text.CommonUtils;
import com.l99.dovebox.common.httpclient.ImageUrls;
import com.l99.ninegridview.ImageInfo;
import com.l99.ninegridview.NineGridlayout;
import com.l99.prefs.ActivityNav;
import com.l99.ui.image.activity.PhotoesViewer;
import com.l99.ui.userdomain.activity.GalleryPhotoViewer;

import java.util.ArrayList;
import java.util.List;

public class NineGridHelper {


    /**
     * Returns early, with no sizes, data or listener set, when the list is empty. The click
     * handlers get the full list rather than the nine shown, so a tapped position indexes into the
     * full list.
     */
    public static void bindNineGrid(final Context context, NineGridlayout nineGridlayout,
                                    final List<ImageInfo> images, int defaultItemSize, int multiItemWidth) {
        List<ImageInfo> list;
        if (images.size() > 9) {
            // subList is a view over images, not a copy, so later changes to images show through
            // in the grid data.
            list = images.subList(0, 9);
        } else {
            list = images;
        }

        if (list.size() == 0) {
            return;
        }
        applySizes(nineGridlayout, defaultItemSize, multiItemWidth);
        nineGridlayout.setDataList(list);
        final ImageInfo first = images.get(0);
        // This checks images, not list, though both have size 1 in this branch. The tag is handed
        // to the router as the video to open.
        if (images.size() == 1 && !TextUtils.isEmpty(first.tag)) {
            nineGridlayout.setOnItemClickListerner(new NineGridlayout.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    SchemeRouter.openInnerVideo((Activity) context, first.tag);
                }
            });
        } else {
            // type 110 opens the images in the gallery viewer
            if (first.getType() == 110) {
                setGalleryClickListener(context, nineGridlayout, images);
            } else {
                setPreviewClickListener(context, nineGridlayout, images);
            }
        }
    }

    /**
     * Shows up to three cells and installs no item click listener. An empty list returns before
     * any size or data is set.
     */
    public static void bindThreeGrid(final Context context, NineGridlayout threeGridlayout,
                                     final List<ImageInfo> images, int defaultItemSize, int multiItemWidth) {
        List<ImageInfo> list;
        if (images.size() > 3) {
            list = images.subList(0, 3);
        } else {
            list = images;
        }

        if (list.size() == 0) {
            return;
        }
        applySizes(threeGridlayout, defaultItemSize, multiItemWidth);
        threeGridlayout.setDataList(list);
    }

    /**
     * Lazy cache shared by every grid bound with a non-positive default size. Zero means the value
     * has not been computed yet.
     */
    private static int multiItemWidth;
    private static int defaultItemSize;

    /**
     * A positive defaultSize wins and is used together with multiSize as given. Otherwise
     * multiSize is ignored and the cached sizes are used. On the first such call,
     * calcItemWidth(24) fills multiItemWidth and defaultItemSize copies it, so default cells are
     * squares as wide as a multi-item cell.
     */
    private static void applySizes(NineGridlayout gridLayout, int defaultSize, int multiSize) {
        if (defaultSize <= 0) {
            if (multiItemWidth == 0) {
                multiItemWidth = NineGridHelper.calcItemWidth(24);
            }
            if (defaultItemSize == 0) {
                defaultItemSize = multiItemWidth;
            }
            gridLayout.setDefaultWidth(defaultItemSize);
            gridLayout.setDefaultHeight(defaultItemSize);
            gridLayout.setMutiItemWith(multiItemWidth);
        } else {
            gridLayout.setDefaultWidth(defaultSize);
            gridLayout.setDefaultHeight(defaultSize);
            gridLayout.setMutiItemWith(multiSize);
        }
    }

    private static void setGalleryClickListener(final Context context, NineGridlayout nineGridlayout, final List<ImageInfo> list) {
        nineGridlayout.setOnItemClickListerner(new NineGridlayout.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {

                ArrayList<GalleryEntity> photos = new ArrayList<>();
                int photoPosition = 0;
                int index = 0;
                for (ImageInfo t : list) {
                    // index counts every entry, including skipped ones, while photos gets only
                    // entries with a URL. This maps the tapped position to its place in photos.
                    // Example: with entries [a, empty, c] and a tap on 2, a is added (size 1), the
                    // empty one is skipped, and at index 2 photoPosition becomes 1, pointing at c.
                    if (index++ == position) {
                        photoPosition = photos.size();
                    }
                    GalleryEntity p = new GalleryEntity();
                    String url = t.getUrl();
                    if (TextUtils.isEmpty(url)) {
                        continue;
                    }
                    p.path = extractImagePath(url);
                    // The gallery reuses ImageInfo fields: duration carries the owner account id
                    // and size carries the photo id.
                    p.accountId = t.getDuration();
                    p.photoId = t.getSize();
                    photos.add(p);
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("photos", photos);
                // isMyselfSpace is set only when a user is logged in. It compares that user's id
                // with the owner id carried by the first entry.
                if (DoveboxApp.getInstance().getCurrentUser() != null) {
                    long account_id = DoveboxApp.getInstance().getCurrentUser().account_id;
                    long owner_id = list.get(0).getDuration();
                    bundle.putBoolean("isMyselfSpace", account_id == owner_id);
                }
                bundle.putInt("position", photoPosition);
                bundle.putLong("account", list.get(0).getDuration());
                //跳转至图片
                ActivityNav.startActivity((Activity) context, GalleryPhotoViewer.class, bundle);
            }
        });
    }

    public static String extractImagePath(String url) {
        String imagePath = url;
        if (!TextUtils.isEmpty(imagePath)) {
            if (imagePath.contains("/200x222/")) {
                String[] temp = imagePath.split("/200x222/");
                return temp[1];
            } else if (imagePath.contains("/700/")) {
                String[] temp = imagePath.split("/700/");
                return temp[1];
            } else if (imagePath.contains("/220x220/")) {
                String[] temp = imagePath.split("/220x220/");
                return temp[1];
            }
        }
        return imagePath;
    }

    private static void setPreviewClickListener(final Context context, NineGridlayout nineGridlayout, final List<ImageInfo> list) {
        nineGridlayout.setOnItemClickListerner(new NineGridlayout.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {

                ArrayList<String> urls = new ArrayList<>();
                int urlPosition = 0;
                int index = 0;
                for (ImageInfo t : list) {
                    if (index++ == position) {
                        urlPosition = urls.size();
                    }
                    String url = t.getUrl();
                    if (TextUtils.isEmpty(url)) {
                        continue;
                    }
                    // Plain http URLs from one external image host are kept unchanged. Other URLs
                    // are replaced with a larger version through ImageUrls.getBiggerUrl, unless
                    // they contain "://avatar", in which case they also stay as they are.
                    if (t.getUrl().startsWith("http://") && t.getUrl().contains("pstatp.com")) {
                        urls.add(url);
                    } else if (!url.contains("://avatar")) {
                        urls.add(ImageUrls.getBiggerUrl(url));
                    } else {
                        urls.add(url);
                    }
                }
                // urlPosition is mapped the same way as in the gallery listener, so skipped empty
                // URLs do not shift the image opened for later cells.
                PhotoesViewer.launch((Activity) context, urlPosition, 1, urls, true);
            }
        });
    }

    /**
     * Splits the screen width, minus the given padding in dp and two 5 dp gaps, into three equal
     * cells using integer division. Example: if the screen is 1080 px and dpToPx gives 72 for 24
     * and 15 for 5, the width is (1080 - 72 - 30) / 3 = 326.
     */
    public static int calcItemWidth(int pandding) {

        return (BaseApplication.screenWidth - CommonUtils.dpToPx((float) pandding) - CommonUtils.dpToPx(5.0f) * 2) / 3;
    }
}
