/*
 * Shows a video chat message as one thumbnail inside the shared message body and opens the video
 * when the thumbnail is tapped. The constructor adds the thumbnail view once, and each initView
 * call rebinds it from mMsg through bindData2UI. A stored thumbnail file plays the local copy;
 * otherwise, for an http URL, showVideoThumbView chooses the thumbnail source and plays the remote
 * URL.
 */
package com.l99.im_mqtt.viewholder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.bedchat.R;
import com.l99.bedutils.SchemeRouter;
import com.l99.im_mqtt.body.VedioMessageBody;
import com.l99.im_mqtt.entity.ChatMsgExt;
import com.l99.im_mqtt.utils.PathUtil;
import com.l99.smallfeature.ImageLoader;

import java.io.File;

public class VideoHolder extends MqMsgBaseHolder {
	private SimpleDraweeView mChattingContentIv;

	public VideoHolder(View view) {
		super(view);
		// Inflated with attachToRoot false and then added by hand, so the layout root becomes a
		// single child of mMsgBody for the holder's whole life.
		View v = mLayoutInflater.inflate(R.layout.item_chatmsg_video, mMsgBody, false);
		mMsgBody.addView(v);
		mChattingContentIv = (SimpleDraweeView) v.findViewById(R.id.chatting_content_iv);
	}

    @Override
    protected void initView() {
        bindData2UI();
    }

    private void bindData2UI(){
		final Activity activity = (Activity) mContext;
		VedioMessageBody body = (VedioMessageBody) mMsg.getBodyInstance();
		String thumbPath = body.getThumb_local();
		mChattingContentIv.setOnLongClickListener(getLongClickListener());
		// Both checks are needed: a non-empty path whose file has been deleted falls through to
		// the remote branch.
		if (!TextUtils.isEmpty(thumbPath) && new File(thumbPath).exists()) {
			// 显示本地video文件的缩略图，点击播放本地视频
			ImageLoader.displayImageOrGif(mChattingContentIv,"file:///"+thumbPath);
			mChattingContentIv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The body is read again from mMsg at click time, so the tap follows
						// whichever message the holder is bound to by then.
						VedioMessageBody body = (VedioMessageBody) mMsg.getBodyInstance();
						SchemeRouter.openInnerVideo(activity, body.getUrl_local());
					}
				});
		} else if (body.getUrl().contains("http")) {
			// 获取video缩略图
			showVideoThumbView(activity, thumbPath, mChattingContentIv, body.getThumb(), mMsg);
		}
	}

private void showVideoThumbView(final Activity activity, final String showThumbPath,
								final SimpleDraweeView imageview, final String remoteDir,final ChatMsgExt message) {
	if (imageview == null) {
		return;
	}
	// The cache file name is the last segment of remoteDir with every '-' removed, placed inside the
	// image directory. For example, ".../ab-cd.jpg" contributes "abcd.jpg". A null remoteDir
	// throws here.
	String localThumb = PathUtil.getInstance().getImagePath().getAbsolutePath() + File.separator
			+ remoteDir.substring(remoteDir.lastIndexOf("/")+1,remoteDir.length()).replace("-","");
	File localFile = new File(localThumb);
	// Sources are tried in order: showThumbPath if that file exists, then the remote thumbnail
	// when no cached copy exists, otherwise the cached copy.
	if (!TextUtils.isEmpty(showThumbPath) && new File(showThumbPath).exists()) {
		String uri = "file:///" + showThumbPath;
		ImageLoader.displayImageOrGif(imageview, uri);
	} else if (!localFile.exists()) {
		ImageLoader.displayImageOrGif(imageview, remoteDir);
	} else {
		String uri = "file:///" + localThumb;
		ImageLoader.displayImageOrGif(imageview, uri);
	}

	imageview.setClickable(true);
	imageview.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			VedioMessageBody body = (VedioMessageBody) message.getBodyInstance();
			// Plays the remote URL, unlike the local-thumbnail branch in bindData2UI, which plays
			// the local file.
			SchemeRouter.openInnerVideo(activity, body.getUrl());
		}
	});

}

}
