/*
 * Shows one sticker thumbnail and, on long press, a larger preview in a popup that closes when the
 * touch ends, is cancelled or lands outside. Data comes either from a sticker bean or from
 * separate png and gif names, and the way field records which one so the preview reads the right
 * source. Both routes keep the label used to build the local and network image paths.
 * bindURiAsNormalImageView shows a plain image and turns the preview off. The popup view and its
 * helper are created on the first preview and reused after that.
 */
package com.l99.emoticonskeyboard.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.DoveboxApp;
import com.l99.api.javabean.BeanImStickerList;
import com.l99.bedchat.R;
import com.l99.bedutils.EventTracker;
import com.l99.image2.CommonUtils;
import com.l99.im_mqtt.sticker.ImStickerPathHelper;
import com.l99.smallfeature.ImageLoader;

/**
 * 一个长按预览显示的组合view
 * 长按时,弹出大图
 */
public class LongClickPreviewView extends FrameLayout {

    private SimpleDraweeView mImg;
    private PopupWindowHelper popupWindowHelper;
    /**
     * 120 dp in pixels, passed as both offset arguments when the popup is shown.
     */
    private int popupOffset;
    private View popview;
    private ImageView bigimgView;
    /**
     * Set by both bindData methods and cleared by bindURiAsNormalImageView; the long-click handler
     * checks it before showing a preview.
     */
    private boolean mNeedToShow = true;
    /**
     * Filled on the first call to isTouchPointInView that sees a zero width, then reused by later
     * calls.
     */
    private int measuredWidth;
    private int measuredHeight;
    private String mPng;
    private String mGif;
    private BeanImStickerList.DataBean.ExpressionGifsBean.GifsBean gifsBean;
    private String lable;
    /**
     * Stays -1 until a bindData call; showPreImg reads it to choose between gifsBean and
     * mGif/mPng.
     */
    private int way = -1;
    private static final int WITH_BEAN = 0;
    private static final int WITH_PNG_GIF = 1;

    public LongClickPreviewView(Context context) {
        super(context);
        init(context);
    }

    public LongClickPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LongClickPreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LongClickPreviewView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);

    }

    private void init(final Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_preview, this);
        popupOffset = CommonUtils.dp2px(context, 120.0F);
        mImg = (SimpleDraweeView) view.findViewById(R.id.img);
        initLongClickListener(context, mImg);
    }


    public View getImageView() {
        return mImg;
    }

    private void initLongClickListener(final Context context, final SimpleDraweeView imageView) {
        imageView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //way 为-1时，表明没有数据
                if(way == -1) return false;
                // In bean mode showPreImg reads gifsBean's fields, so a missing bean stops the
                // preview here.
                if(way == WITH_BEAN){
                    if(gifsBean == null) return false;
                }
                if (!mNeedToShow) return false;
                showPreImg(v, context);
                EventTracker.trackEvent("stickerDetailP_longPress");
                // Returning true marks the long click as handled.
                return true;
            }
        });
        imageView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_OUTSIDE:
                        // The helper is null until the first preview, so a touch before any long
                        // press has nothing to close.
                        if (popupWindowHelper != null) {
                            popupWindowHelper.dismiss();
                        }
                        break;
                }
                // Returning false lets the image view go on handling the touch itself, which it
                // needs in order to detect the long press.
                return false;
            }
        });
    }

    /**
     * 通过bean更新image
     */
    public void bindData(BeanImStickerList.DataBean.ExpressionGifsBean.GifsBean gifsBean, String lable) {
        way = WITH_BEAN;
        this.gifsBean = gifsBean;
        this.lable = lable;
        // Turns the preview back on in case an earlier bindURiAsNormalImageView call had turned it
        // off.
        setShowPreView(true);
        //网络图片用SimpleDraweeView
        ImageLoader.displayImage(mImg, ImStickerPathHelper.getLocalFullPath(lable, gifsBean.png), ImStickerPathHelper.getNetFullPath(lable, gifsBean.png), false);

    }

    public void bindData(String png, String gif, String lable) {
        this.mPng = png;
        this.mGif = gif;
        this.lable = lable;
        way = WITH_PNG_GIF;
        setShowPreView(true);
        //网络图片用SimpleDraweeView
        ImageLoader.displayImage(mImg, ImStickerPathHelper.getLocalFullPath(lable, png), ImStickerPathHelper.getNetFullPath(lable, png), false);
    }

    public void bindURiAsNormalImageView(String imageUrl) {
        // way keeps its last value here, so only mNeedToShow blocks the long-press preview after
        // this call.
        setShowPreView(false);
        ImageLoader.displayImageOrGif(mImg, imageUrl);
    }

    //显示PopupUI
    private void showPreImg(View view, Context context) {
        // Inflated once and reused; bigimgView is the SimpleDraweeView cast target used for the
        // large image below.
        if (popview == null) {
            popview = LayoutInflater.from(context).inflate(R.layout.popop_emoji_preview, null, false);
            bigimgView = (ImageView) popview.findViewById(R.id.img);
        }
        if (popupWindowHelper == null) {
            popupWindowHelper = new PopupWindowHelper(popview);
        }
        String gif;
        String png;
        if (way == WITH_BEAN) {
            gif = gifsBean.gif;
            png = gifsBean.png;
        } else {
            gif = mGif;
            png = mPng;
        }
        // The gif is used when it is non-empty, and the last argument is true only for the gif;
        // otherwise the png is shown.
        if (TextUtils.isEmpty(gif)) {
            ImageLoader.displayImage((SimpleDraweeView) bigimgView, ImStickerPathHelper.getLocalFullPath(lable, png), ImStickerPathHelper.getNetFullPath(lable, png), false);
        } else {
            ImageLoader.displayImage((SimpleDraweeView) bigimgView, ImStickerPathHelper.getLocalFullPath(lable, gif), ImStickerPathHelper.getNetFullPath(lable, gif) , true);
        }
        // Dismissing first means a new long press shows the popup fresh with the new image, rather
        // than leaving an earlier one open.
        popupWindowHelper.dismiss();
        popupWindowHelper.showAsPopUp(view, popupOffset, popupOffset, DoveboxApp.screenWidth);
        popupWindowHelper.setCancelable(true);
    }

    private void setShowPreView(boolean bool) {
        mNeedToShow = bool;
    }

    /**
     * 判断一个点是否在指定的view里面
     */
    private boolean isTouchPointInView(View view, int x, int y) {
        // x and y are compared against the on-screen location, so they must be screen coordinates,
        // not view-local ones.
        if (view != null) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int left = location[0];
            int top = location[1];
            // The size is cached once: later calls keep the first measured size even if the view
            // is resized.
            if(measuredWidth == 0 ){
                measuredWidth = view.getMeasuredWidth();
                measuredHeight = view.getMeasuredHeight();
            }
            int right = left + measuredWidth;
            int bottom = top + measuredHeight;
            // The edges are inclusive: with left 100 and a cached width of 50, x from 100 through
            // 150 counts as inside.
            if (x >= left && x <= right && y >= top && y <= bottom) {
                return true;
            }
        }
        return false;
    }
}
