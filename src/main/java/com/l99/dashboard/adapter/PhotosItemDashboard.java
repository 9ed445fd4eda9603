/*
 * Dashboard variant of the photo item that makes the picture and play icon clickable. A tap is
 * handled only when the view's context is an Activity. With a link set, video links open the
 * player at once on Wi-Fi, after a confirm dialog on other connected networks, or show a toast
 * when offline; other links go through SchemeRouter. Without a link the tap opens the photo viewer
 * at position over photoUrls. setLayoutParams(Photo) sizes the picture from the photo's own
 * dimensions and screenWidthLimit rather than from the screen width.
 */
package com.l99.dashboard.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.Navigator;
import com.l99.bedutils.SchemeRouter;
import com.l99.bedutils.media.NetworkUtils;
import com.l99.dovebox.common.dialog.DialogHelper;
import com.l99.dovebox.common.httpclient.ImageUrls;
import com.l99.model.Photo;
import com.l99.ui.image.activity.PhotoesViewer;
import com.l99.widget.ToastUtil;

import java.util.ArrayList;

public class PhotosItemDashboard extends PhotosItem implements View.OnClickListener {

	protected int position;
	protected ArrayList<String> photoUrls;
	/**
	 * Assigned only after super() returns, so it is still null while initViews runs from the base
	 * constructor.
	 */
	private Context context;
	private String link;
	private boolean isVideo;

	public void setIsVideo(boolean isVideo) {
		this.isVideo = isVideo;
	}

	public PhotosItemDashboard(Context context) {
		this(context, null);
	}

	public PhotosItemDashboard(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Listeners are attached here because the base constructor calls initViews right after
	 * inflation.
	 */
	@Override
	protected void initViews() {
		super.initViews();
		photoView.setOnClickListener(this);
		playIcon.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Context mContext = getContext();
		if (mContext == null) {
			return;
		}
		if (!(mContext instanceof Activity)) {
			return;
		}
		final Activity act = (Activity) mContext;
		switch (v.getId()) {
		case R.id.photo:
		case R.id.play_vedio_img:
			if (!TextUtils.isEmpty(link)) {
				if (isVideo) {
					if (NetworkUtils.isWifi()) {
						Navigator.openVideo(act, link.trim(), false);
						return;
					} else if (NetworkUtils.isNetworkConnected()) {
						// Only the dialog's negative button starts playback; any other button does
						// nothing in this listener.
						DialogHelper.showConfirmCancelDialog(act, null,
								act.getString(R.string.not_wifi_tips), "", "",
								new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case DialogInterface.BUTTON_NEGATIVE:
									Navigator.openVideo(act,
											link.trim(), false);
									break;
								}
							}
						});
						return;
					} else {
						ToastUtil.show("");
						return;
					}
				} else {
					SchemeRouter.routeUrl(act, link.trim());
				}
			} else {
				CommonUtils.trackEvent("articleP_pic_click");
				// The viewer opens at position within photoUrls, so both setters must be called
				// before a tap.
				PhotoesViewer.launch(act, position, 1, photoUrls, false);
			}
			break;
		}
	}

	public void setPhotosUrl(ArrayList<String> urls) {
		this.photoUrls = urls;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setLayoutParams(Photo photo) {

		int imageW = 0;
		int imageH = 0;
		// The shorter side gets screenWidthLimit and the other side is scaled to keep the ratio.
		// With a limit of 600, an 800x600 photo gets height 600 and width 800 * 600 / 600 = 800.
		// Equal sides take the portrait branch and come out limit by limit.
		if (photo.width != 0 && photo.height != 0) {
			if (photo.width > photo.height) {
				imageW = 0;
				imageH = ImageUrls.screenWidthLimit;
			} else {
				imageW = ImageUrls.screenWidthLimit;
				imageH = 0;
			}

			if (imageH == 0) {
				imageH = photo.height * imageW / photo.width;
			} else if (imageW == 0) {
				imageW = photo.width * imageH / photo.height;
			}
		} else {
			// A zero width or height falls back to a square of screenWidthLimit on each side.
			imageW = ImageUrls.screenWidthLimit;
			imageH = ImageUrls.screenWidthLimit;
		}

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				imageW, imageH);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		photoView.setLayoutParams(layoutParams);
	}

	public void setLink(String link) {
		this.link = link;
	}

}
