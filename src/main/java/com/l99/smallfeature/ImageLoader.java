package com.l99.smallfeature;

import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ImageDecodeOptionsBuilder;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.l99.bedutils.image.ImageLoadUtils;
import com.l99.dovebox.common.httpclient.AvatarUrlBuilder;
import com.l99.dovebox.common.httpclient.ImageUrls;
import com.l99.ui.gift.url.GiftUrls;

import java.io.File;

public class ImageLoader {
	
	/**
	 * Maps url through ImageUrls.getCommonUrl without checking it first; the null, empty and view
	 * checks happen afterwards in displayImageOrGif.
	 */
	public static void displayImage (SimpleDraweeView imageView,String url) {
		
		displayImageOrGif(imageView, ImageUrls.getCommonUrl(url));
	}
	
	public static void displayImageAlt (SimpleDraweeView imageView,String url) {
		
		displayImageOrGif(imageView, ImageUrls.getBiggerUrl(url));
	}
	
	/**
	 * Loads the image; a path that is not a full URL is turned into a server URL resized on the server
	 * 
	 * @param imageView image view
	 * @param url image url or path
	 * @param resizeWidth resize width, may be 0
	 * @param resizeHeight resize height, may be 0
	 */
	public static void displaySizedImage(SimpleDraweeView imageView,String url,int resizeWidth,int resizeHeight){
		
		if (imageView == null)
			return;
		
		if (TextUtils.isEmpty(url))
			return;
		
		if (isLocalPath(url)) {
			
			int width = resizeWidth;
			int height = resizeHeight;
			// Layout params are read only when both sizes are non-positive. For example, 0 and 200
			// are passed on as 0 and 200, and a MATCH_PARENT width from the params is passed on as
			// -1.
			if (width <= 0 && height <= 0) {
				ViewGroup.LayoutParams param = imageView.getLayoutParams();
				if (param != null) {
					width = param.width;
					height = param.height;
				}
			}
			url = ImageUrls.getResizedUrl(url, width, height);
		}
		displayImageOrGif(imageView, url);
	}
	
	/**
	 * Same flow as displaySizedImage, except that bare paths are built with
	 * ImageUrls.getOriginalResizedUrl.
	 */
	public static void displaySizedImageAlt(SimpleDraweeView imageView,String url,int resizeWidth,int resizeHeight){
		
		if (imageView == null)
			return;
		
		if (TextUtils.isEmpty(url))
			return;
		
		if (isLocalPath(url)) {
			
			int width = resizeWidth;
			int height = resizeHeight;
			if (width <= 0 && height <= 0) {
				ViewGroup.LayoutParams param = imageView.getLayoutParams();
				if (param != null) {
					width = param.width;
					height = param.height;
				}
			}
			url = ImageUrls.getOriginalResizedUrl(url, width, height);
		}
		displayImageOrGif(imageView, url);
	}
	
	public static void displayImageOrGif(SimpleDraweeView imageView,String url){
		
		if (imageView == null)
			return;
		
		if (TextUtils.isEmpty(url))
			return;
		
		// This is a substring test, so an address with ".gif" anywhere, including a query, takes
		// the ImageLoadUtils path.
		if (url.contains(".gif")) {
			ImageLoadUtils.loadImage(imageView, url);
		} else {
			displayUri(imageView, url);
		}
	}
	
	public static void displayGiftImage(SimpleDraweeView imageView,String url) {
		
		// Only bare paths are rewritten: gifs through GiftUrls.resolveGifUrl and anything else
		// through resolveBigUrl. Null or empty input falls through and is dropped by
		// displayImageOrGif.
		if (isLocalPath(url) && (!TextUtils.isEmpty(url))) {
			
			if(url.contains(".gif")) {
				
				url = GiftUrls.resolveGifUrl(url);
			} else {
				
				url = GiftUrls.resolveBigUrl(url);
			}
		}
		
		displayImageOrGif(imageView, url);
	}
	
	public static boolean isLocalPath(String s) {
		
		if (!TextUtils.isEmpty(s)) {
			if (s.startsWith("http://")) {
				return false;
			} else if (s.startsWith("https://")) {
				return false;
			} else if (s.startsWith("res:///")) {
				return false;
			} else if (s.startsWith("file:///")) {
				return false;
			}
		}

		return true;
	}
	
	/**
	 * The three avatar variants differ only in the AvatarUrlBuilder size method they use (small,
	 * tiny, medium). Each then calls displayResizedServerImage with no explicit size.
	 */
	public static void displayServerImage(SimpleDraweeView mAvatarImage,
			String portrait) {
			displayImageDefaultSize(mAvatarImage,
					AvatarUrlBuilder.getSmallUrl(portrait));
		
	}
	
	public static void displayServerImageD(SimpleDraweeView mAvatarImage,
			String portrait) {
			displayImageDefaultSize(mAvatarImage,
					AvatarUrlBuilder.getTinyUrl(portrait));
			
	}

	public static void displayServerImageB(SimpleDraweeView mAvatarImage,
			String portrait) {
			displayImageDefaultSize(mAvatarImage,
					AvatarUrlBuilder.getMediumUrl(portrait));
			
	}
	
	public static void displayImage(SimpleDraweeView imageView, String remoteUrl,
			String localPath, boolean canPlayGif) {
		
		if ((imageView == null) || TextUtils.isEmpty(localPath))
			return;

		if ((TextUtils.isEmpty(remoteUrl) == false) && new File(remoteUrl).exists()) {
			localPath = "file:///" + remoteUrl;
		}

		if (localPath.contains(".gif") && canPlayGif) {
			ImageLoadUtils.loadImage(imageView, localPath);
		} else {
			displayUri(imageView, localPath);
		}
	}
	
	/**
	 * Like displaySizedImage, but bare paths are resolved with AvatarUrlBuilder.getResizedUrl and
	 * loaded through loadWithFresco, which adds preview-frame decoding.
	 */
	public static void displayResizedServerImage(SimpleDraweeView imageView, String url, int resizeWidth, int resizeHeight) {
		
		if (imageView == null)
			return;

		if (TextUtils.isEmpty(url))
			return;
		
		if (isLocalPath(url)) {
					
			int width = resizeWidth;
			int height = resizeHeight;
			if (width <= 0 && height <= 0) {
				ViewGroup.LayoutParams param = imageView.getLayoutParams();
				if (param != null) {
					width = param.width;
					height = param.height;
				}
			}
			url = AvatarUrlBuilder.getResizedUrl(url, width, height);
		}
		
		loadWithFresco(imageView, url);
	}
	
	/**
	 * Passes 0 and 0, so the size comes from the view's layout params, or stays 0 and 0 when the
	 * view has none.
	 */
	public static void displayImageDefaultSize(SimpleDraweeView imageView,String portrait){
		
		displayResizedServerImage(imageView, portrait, 0, 0);
	}
	
	/**
	 * Only reached from displayResizedServerImage, which has already rejected a null view and null
	 * or empty addresses.
	 */
	private static void loadWithFresco(SimpleDraweeView imageView,String portrait) {
		
		if (portrait.contains(".gif")) {
			
			ImageLoadUtils.loadImage(imageView, portrait);
			return;
		} else {
		
		ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
		
        //decode options
        ImageDecodeOptions decodeOptions = new ImageDecodeOptionsBuilder()
		.setDecodePreviewFrame(true)
        .build();
        
        ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(portrait));
        
        if(portrait.startsWith("file:///")) {
        	
        	requestBuilder = requestBuilder.setLocalThumbnailPreviewsEnabled(true);
        	
        	// The resize is applied only when both layout sizes are positive, so wrap_content or
        	// match_parent views decode at full size.
        	if(null != layoutParams && layoutParams.height > 0 && layoutParams.width >0) {
            	
            	requestBuilder = requestBuilder.setResizeOptions(new ResizeOptions(layoutParams.width,layoutParams.height));
            }
                   	    
        }
        
        // Setting FULL_FETCH as the lowest permitted level lets the request go on to disk or
        // network instead of stopping at a memory cache.
        ImageRequest request = requestBuilder
        .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
       	.setImageDecodeOptions(decodeOptions)  //decode options
        .build();
              
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
        controllerBuilder.setImageRequest(request);
        
        // Passing the current controller lets Fresco reuse it instead of allocating a fresh one on
        // every load.
        controllerBuilder.setOldController(imageView.getController());
        
        DraweeController controller = controllerBuilder.build();
        
        imageView.setController(controller);
		}
	}

	public static void displayUri(SimpleDraweeView imageView,String portrait) {
		
		loadUri(imageView, Uri.parse(portrait));
	}
	
	private static void loadUri(SimpleDraweeView imageView,Uri uri) {
		
		ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
		
		ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(uri);
		
		if(uri.toString().startsWith("file:///")) {
        	
        	requestBuilder = requestBuilder.setLocalThumbnailPreviewsEnabled(true);
        	
        	if(null != layoutParams && layoutParams.height > 0 && layoutParams.width >0) {
            	
            	requestBuilder = requestBuilder.setResizeOptions(new ResizeOptions(layoutParams.width,layoutParams.height));
            }
                   	    
        }
		
		ImageRequest request = requestBuilder.setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
        .build();
        
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
        
        DraweeController controller = controllerBuilder.setImageRequest(request)
        		.setOldController(imageView.getController())
        		.build();
        
        imageView.setController(controller);
	}
}
