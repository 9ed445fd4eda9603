/*
 * A relative-layout item that shows one picture or video thumbnail, sized from the screen width.
 * Both constructors inflate the item layout and find the photo, play icon and duration views, so a
 * subclass can rely on them right after construction. bindMedia picks the picture's box and shows
 * or hides the play icon and duration label. It then loads the image at full url on Wi-Fi, or as a
 * sized image of the url's relative path on other networks. The duration must be set before
 * bindMedia for its label to show.
 */
package com.l99.dashboard.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.DoveboxApp;
import com.l99.bedchat.R;
import com.l99.bedutils.media.NetworkUtils;
import com.l99.bedutils.text.CommonUtils;
import com.l99.bedutils.text.TimeUtils;
import com.l99.dovebox.common.httpclient.ImageUrls;
import com.l99.smallfeature.ImageLoader;
import com.l99.widget.WebLimitImageView;

/**
 * 单张图片组件
 */
public abstract class PhotosItem extends RelativeLayout implements WebLimitImageView.Callback {

	public SimpleDraweeView photoView;
	protected ImageView playIcon;
	private TextView durationView;
	public boolean videoFlag;
	/**
	 * Video length handed to TimeUtils.formatShortDuration. Only values above zero show the label,
	 * and bindMedia reads it, so set it first.
	 */
	private int duration;

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public PhotosItem(Context context) {
		this(context, null);
	}

	public PhotosItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	/**
	 * Runs from the base constructor before any subclass field initializers. An override may use
	 * the views found here but not fields the subclass assigns in its own constructor.
	 */
	protected void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.multi_photo_item,
				this);
		photoView = (SimpleDraweeView) findViewById(R.id.photo);
		playIcon = (ImageView) findViewById(R.id.play_vedio_img);
		durationView = (TextView) findViewById(R.id.duration);
	}

	public void bindImage(int screenWidthLimit, int screenHeightLimit,
			String url) {
		bindMedia(screenWidthLimit, screenHeightLimit, url, false);

	}

	public void bindMedia(int screenWidthLimit, int screenHeightLimit,
			String url, boolean isVideo) {
		// A null or empty url only hides the picture. No box is sized, no icon is changed and no
		// image is loaded.
		if (TextUtils.isEmpty(url)) {
			photoView.setVisibility(View.GONE);
		} else {
			photoView.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams layoutParams = null;
			// With both limits known, the height keeps their ratio over the screen width minus
			// 20dp. For example, a 1080px screen with 20dp = 60px and limits 600x400 gives 1020 *
			// 400 / 600 = 680.
			if (screenHeightLimit != 0 && screenWidthLimit != 0) {
				int height = (DoveboxApp.screenWidth - CommonUtils.dpToPx(20))
						* screenHeightLimit / screenWidthLimit;
				// For video the ratio is replaced by a fixed width-to-height of 1.78, so 1020 /
				// 1.78 gives 573.
				if (isVideo) {
					double h = ((double) (DoveboxApp.screenWidth - CommonUtils
							.dpToPx(20))) / 1.78;
					height = (int) h;
				}
				layoutParams = new RelativeLayout.LayoutParams(
						DoveboxApp.screenWidth - CommonUtils.dpToPx(20), height);
				layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				photoView.setLayoutParams(layoutParams);
			} else {

				// Without limits the box is square at the reduced width. For video the height is
				// instead the full screen width divided by 1.78.
				int v = DoveboxApp.screenWidth - CommonUtils.dpToPx(20);
				if (isVideo) {
					double h = ((double) (DoveboxApp.screenWidth)) / 1.78;
					v = (int) h;
				}

				layoutParams = new RelativeLayout.LayoutParams(
						DoveboxApp.screenWidth - CommonUtils.dpToPx(20), v);
				layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				photoView.setLayoutParams(layoutParams);
			}

			if (isVideo) {
				playIcon.setVisibility(VISIBLE);
				if (duration > 0) {
					durationView.setText(TimeUtils
							.formatShortDuration(duration));
					durationView.setVisibility(View.VISIBLE);
				} else {
					durationView.setVisibility(View.GONE);
				}
			} else {
				durationView.setVisibility(View.GONE);
				playIcon.setVisibility(GONE);
			}

			// On other networks the relative path and the limits are passed for a sized load. The
			// limits become 0,0 when either one is zero.
			if (NetworkUtils.isWifi()) {
				ImageLoader.displayImageAlt(photoView, url);
			} else {
				String relativePath = ImageUrls.getRelativePath(url);
				if (screenHeightLimit != 0 && screenWidthLimit != 0) {
					ImageLoader.displaySizedImage(photoView, relativePath,
							screenWidthLimit, screenHeightLimit);
				} else {
					ImageLoader.displaySizedImage(photoView, relativePath, 0, 0);
				}

			}
		}
	}

}
