/*
 * Pages through a list of photo paths or URLs, inflating one zoomable image view per page and
 * loading the image into it. Tapping a photo finishes the hosting activity. Paths that do not
 * start with "http" are turned into file URIs, both for display and for saving.
 */
package com.l99.ui.image.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.l99.bedchat.R;
import com.l99.bedutils.image.ImageLoadUtils;
import com.l99.widget.draweephotoview.OnPhotoTapListener;
import com.l99.widget.draweephotoview.PhotoDraweeView;

import java.util.ArrayList;
import java.util.List;

public class PhotoAdapter extends PagerAdapter {

    private List<String> paths;
    private Activity activity;

    public PhotoAdapter(Activity activity, ArrayList<String> paths) {
        this.paths = paths;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return paths != null ? paths.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = activity.getLayoutInflater().inflate(R.layout.image_detail_fragment, container, false);
        assert view != null;
        PhotoDraweeView photoView = (PhotoDraweeView) view.findViewById(R.id.image);
        photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                activity.finish();
            }
        });
        String url = paths.get(position);
        if (!TextUtils.isEmpty(url)) {
            if (!url.startsWith("http"))
                url = "file:///" + url;
        }
        ImageLoadUtils.loadPhotoWithSize(photoView, url);
        // The page view is added and also returned as its own key, which isViewFromObject matches
        // by identity.
        container.addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Saves, rather than displays, the image named by url, using the same http-or-file rule as the
     * pages.
     */
    public void loadImage(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (!url.startsWith("http"))
                url = "file:///" + url;
        }
        ImageLoadUtils.saveImage(activity, url);
    }

    @Override
    public int getItemPosition(Object object) {
        // Reports every page as gone on notifyDataSetChanged, so the pager destroys and rebuilds
        // all pages instead of keeping old ones.
        return POSITION_NONE;
    }

}
