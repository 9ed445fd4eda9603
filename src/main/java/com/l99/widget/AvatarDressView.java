/*
 * Layered avatar view made of a square server avatar, a dress or pendant overlay and a
 * certification icon. The overlay is shown either through a Drawee image or through a bitmap
 * fetched over HTTP. Fields are bound from the inflated layout in initView, and every loader
 * returns this view so calls can be chained. The avatar size comes from the view's own layout
 * width unless a size is passed in.
 */
package com.l99.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.api.ApiClient;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.executor.MainThreadHandler;
import com.l99.dovebox.common.httpclient.ImageUrls;
import com.l99.smallfeature.ImageLoader;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

public class AvatarDressView extends FrameLayout{

    private View rootView;

    @BindView(R.id.avatar)
    SimpleDraweeView mAvatar;
    @BindView(R.id.picDress)
    SimpleDraweeView mPicDress;
    @BindView(R.id.iv_dynamic_pic)
    PendantPImageView mIvDynamicPic;
    @BindView(R.id.iv_certif)
    ImageView mCertif;

    private int avatarWidth;

    public AvatarDressView(@NonNull Context context) {
        super(context);
        initView(context,null);
    }

    public AvatarDressView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs);
    }

    public AvatarDressView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context,attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AvatarDressView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context,attrs);
    }

    /**
     * inflate with this as parent attaches the layout and returns this view. So rootView is the
     * view itself, and the bind call fills the annotated fields from its children.
     */
    private void initView(Context context, AttributeSet attrs){
        rootView = LayoutInflater.from(context).inflate(R.layout.avatar_dress_view,this);
        ButterKnife.bind(rootView,this);
        if (avatarWidth > 0) {
            setAvatarWidth(avatarWidth);
        }
    }

    /**
     * Sizes the avatar to two thirds of this view's layout width (for example, 120 px gives 80 px)
     * and requests the image at that size. Without layout params the last computed width is
     * reused, which is 0 before any load.
     */
    public AvatarDressView loadAvatar(String avatar){
        if (rootView != null) {
            ViewGroup.LayoutParams lp = rootView.getLayoutParams();
            if (lp != null) {
                avatarWidth = lp.width * 4 / 6;
                setAvatarWidth(avatarWidth);
            }
            ImageLoader.displayResizedServerImage(mAvatar,avatar, avatarWidth, avatarWidth);
        }
        return  this;
    }

    public SimpleDraweeView getAvatarView(){
        return mAvatar;
    }

    public AvatarDressView loadAvatarWithSize(String avatar, int size) {
        setAvatarWidth(size);
        ImageLoader.displayResizedServerImage(mAvatar, avatar, size, size);
        return this;
    }

    /**
     * Makes the avatar square by setting both dimensions. It does nothing if the avatar has no
     * layout params yet.
     */
    private void setAvatarWidth(int size){
        ViewGroup.LayoutParams avatarParams = mAvatar.getLayoutParams();
        if(avatarParams != null){
            avatarParams.width = size;
            avatarParams.height = size;
            mAvatar.setLayoutParams(avatarParams);
        }
    }

    public AvatarDressView setCertifLevel(int certifLevel) {
        CommonUtils.setCertifIcon(certifLevel, mCertif);
        return this;
    }

    /**
     * Always takes the animated path, so the pendant goes into the Drawee overlay.
     */
    public AvatarDressView loadPendantPic(String path){
        loadDressPic(path, true);
        return this;
    }

    /**
     * An empty path shows a fixed resource and clears the bitmap overlay. Animated images go
     * through the Drawee view. Static images are downloaded and decoded into mIvDynamicPic,
     * leaving mPicDress as it was.
     */
    public AvatarDressView loadDressPic(String path,boolean isGif){
         if(TextUtils.isEmpty(path)){
             ImageLoader.displaySizedImage(mPicDress, "res:///2131233662",0,0);
             mIvDynamicPic.setImageResource(0);
         }else if(!isGif){
             String url = ImageUrls.getResizedUrl(path,0,0);
             // The response arrives off the main thread, so decoding happens there and only
             // setting the bitmap is posted to the main thread. Network failures are ignored and
             // leave the old image in place; the body is closed in finally whether decoding
             // succeeds or throws.
             ApiClient.getInstance().enqueueGet(url,new Callback() {
                 @Override
                 public void onFailure(Call call, IOException e) {}

                 @Override
                 public void onResponse(Call call, Response response) throws IOException {
                     try {
                         Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                         MainThreadHandler.getInstance().post(new Runnable() {
                             @Override
                             public void run() {
                                 mIvDynamicPic.setImageBitmap(bitmap);
                             }
                         });
                     }catch (Exception e){
                         e.printStackTrace();
                     }finally {
                         response.body().close();
                     }
                 }
             });
         }else{
             ImageLoader.displaySizedImage(mPicDress,path,0,0);
             mIvDynamicPic.setImageResource(0);
         }
        return this;
    }
}
