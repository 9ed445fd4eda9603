/*
 * Supplies NineGridlayout with up to nine prebuilt item views, each holding an image and a badge.
 * The views are created once in the constructor and handed back by position on every getView call.
 * Each call resizes the image: singleSize when the list has exactly one entry, multiSize
 * otherwise. It then picks a loading path from the item's type and URL prefix. The list must hold
 * ImageInfo objects.
 */
package com.l99.ninegridview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.bedchat.R;
import com.l99.dovebox.common.httpclient.ImageUrls;
import com.l99.smallfeature.ImageLoader;

import java.util.List;

public class NineGridAdapter extends NineGridBaseAdapter {

    private final int maxCount = 9;
    private int singleSize;
    private int multiSize;
    private NineGridItemView[] itemViews = new NineGridItemView[maxCount];
    private boolean itemsInitialized = false;

    public NineGridAdapter(Context context, List list, int defaultWidth, int singleWidth) {
        super(context, list);
        // The layout passes its default width and its multi-item width, which are stored as
        // singleSize and multiSize respectively.
        this.singleSize = defaultWidth;
        this.multiSize = singleWidth;
        if (!itemsInitialized) {
            initItemViews();
        }
    }

    private void initItemViews(){
        for (int i = 0; i < maxCount; i++){
            itemViews[i] = new NineGridItemView(context);
            GenericDraweeHierarchy hierarchy = itemViews[i].getImageView().getHierarchy();
            if (hierarchy != null) {
                // The dashed placeholder shows until an image has loaded into each reused view.
                hierarchy.setPlaceholderImage(R.drawable.image_placeholder_dash);
            }
        }
        this.itemsInitialized = true;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }


    public String getUrl(int position){
        return getItem(position) == null ? null : ((ImageInfo)getItem(position)).getUrl();
    }

    public Object getItem(int position) {
        return list == null ? null : list.get(position);
    }

    //随着数据量的变化而调用
    @Override
    public View getView(int i, View view) {
        // The view parameter is ignored; position i returns the same cached view every time, so i
        // must be 0..8.
        NineGridItemView itemView = itemViews[i];
        String url = getUrl(i);
        boolean isAnimated = isAnimated(i);
        int size;
        if (list.size() == 1){
            ViewGroup.LayoutParams layoutParams = itemView.getImageView().getLayoutParams();
            if (null != layoutParams){
                layoutParams.width = singleSize;
                layoutParams.height = singleSize;
            }
            size = singleSize;

        }else {
            ViewGroup.LayoutParams layoutParams = itemView.getImageView().getLayoutParams();
            if (null != layoutParams){
                layoutParams.width = multiSize;
                layoutParams.height = multiSize;
            }
            size = multiSize;
        }
        loadImage(itemView , url ,  size , isAnimated);
        return itemView;
    }

    private void loadImage(NineGridItemView itemView ,String url , int size,boolean isAnimated){
        SimpleDraweeView imageView = itemView.getImageView();
        // The badge is hidden first because views are reused; only the imagechat branch shows it
        // again.
        itemView.getBadgeView().setVisibility(View.GONE);
        // Branch order matters: type 110 wins regardless of URL. Otherwise url must be non-null,
        // since it is tested with startsWith.
        if (isAnimated) {
            ImageLoader.displayResizedServerImage(imageView, url, size, size);
        } else if (url.startsWith("https://imagechat") || url.startsWith("http://imagechat")) {
            itemView.getBadgeView().setVisibility(View.VISIBLE);
            ImageLoader.displayImageOrGif(imageView,url);
        }else if (url.startsWith("http://") && url.contains("pstatp.com")){
            ImageLoader.displayImageOrGif(imageView,url);
        }
        else if (url.startsWith("http")) {
            // Other http URLs are turned into a relative path through ImageUrls before sized
            // loading.
            url = ImageUrls.getRelativePath(url);
            ImageLoader.displaySizedImage(imageView, url, size, size);
        } else {
            ImageLoader.displaySizedImage(imageView, url, size, size);
        }
    }

    private boolean isAnimated(int position) {
        ImageInfo info = (ImageInfo) getItem(position);
        return info.getType() == 110;
    }

    class NineGridItemView extends FrameLayout{

        private SimpleDraweeView imageView;
        private ImageView badgeView;

        public NineGridItemView(@NonNull Context context) {
            this(context,null);
        }

        public NineGridItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
            initViews();
        }

        private void initViews(){
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Inflating without attaching, then calling addView, keeps the inflated root's own
            // layout params.
            View contentView = inflater.inflate(R.layout.nine_grid_photolayout, this,false);
            imageView = (SimpleDraweeView) contentView.findViewById(R.id.imageview);
            badgeView = (ImageView) contentView.findViewById(com.l99.R.id.icon);
            this.addView(contentView);
        }

        public SimpleDraweeView getImageView() {
            return imageView;
        }

        public ImageView getBadgeView() {
            return badgeView;
        }
    }
}
