/*
 * Displays an image message as a fixed 120 dp square and, on tap, opens a full-screen viewer of
 * every image in the conversation. initView shows a fixed resource for messages whose local path
 * carries the is_dirty_pic prefix. Otherwise fillImageContent picks a source: the sender's own
 * local file first, then a cached copy of the remote image, then the remote URL. On tap,
 * getPhotoURLArray walks the adapter's whole message list to build the viewer's URL list and, as a
 * side effect, numbers each image message with its index in that list.
 */
package com.l99.im_mqtt.viewholder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.bedchat.R;
import com.l99.bedutils.text.CommonUtils;
import com.l99.im_mqtt.adapter.MqChatMsgAdapter;
import com.l99.im_mqtt.body.ImageMessageBody;
import com.l99.im_mqtt.entity.ChatMsgExt;
import com.l99.im_mqtt.utils.PathUtil;
import com.l99.smallfeature.ImageLoader;
import com.l99.ui.image.activity.PhotoesViewer;

import java.io.File;
import java.util.ArrayList;

public class CommonImgHolder extends MqMsgBaseHolder {

    private SimpleDraweeView mDraweeView;
    private MqChatMsgAdapter mAdapter;

    public CommonImgHolder(View itemView) {
        super(itemView);
        // Inflated against mMsgBody without attaching, so the layout's params resolve against the
        // container, then replaced by the square size before the view is added.
        mDraweeView = (SimpleDraweeView) mLayoutInflater.inflate(R.layout.item_chatmsg_img_common, mMsgBody, false);
        final int size = CommonUtils.dpToPx(120f);
        mDraweeView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        mMsgBody.addView(mDraweeView);
        // Long-press behaviour comes from the base holder's listener and is set once here, not per
        // message.
        mDraweeView.setOnLongClickListener(getLongClickListener());
    }

    /**
     * getPhotoURLArray reads this adapter, so it must be set before any image tap; returning this
     * lets the call chain after the constructor.
     */
    public CommonImgHolder setAdapter(MqChatMsgAdapter adapter) {
        mAdapter = adapter;
        return this;
    }

    @Override
    protected void initView() {
        final ImageMessageBody imageMessageBody = (ImageMessageBody) mMsg.getBodyInstance();
        if (imageMessageBody != null) {

            // A local path starting with the is_dirty_pic string shows the fixed resource and
            // returns before any click listener is set.
            if (!TextUtils.isEmpty(imageMessageBody.getLocal_Url()) &&
                    imageMessageBody.getLocal_Url().startsWith(mContext.getString(R.string.is_dirty_pic))) {
                ImageLoader.displayImageOrGif(mDraweeView, "res:///2131230943");
                return;
            } else {
                fillImageContent(imageMessageBody, mMsg);
                // Set after fillImageContent, so it replaces whatever listener that method left,
                // and every image reaching this branch opens the viewer.
                mDraweeView.setOnClickListener(CreatePhotoListener(mMsg));
            }
        }
    }


    private void fillImageContent(ImageMessageBody imageBody, ChatMsgExt message) {
        if (!mDraweeView.isShown())
            mDraweeView.setVisibility(View.VISIBLE);
        String localFilePath = imageBody.getLocal_Url();
        String imgPath = imageBody.getUrl();
        // The cached local path for the remote URL is computed up front, even when the local-file
        // branch wins.
        String fullPath = PathUtil.getInstance().remotePathTrans2LocalPath(imgPath);

        // The local file is used only for sent messages that still have it on disk; received
        // messages always go through the remote URL or its cached copy.
        if (!TextUtils.isEmpty(localFilePath) && new File(localFilePath).exists()
                && message.getDirect() == ChatMsgExt.Direct.send) {
            ImageLoader.displayUri(mDraweeView, "file:///" + localFilePath);
            mDraweeView.setOnClickListener(CreatePhotoListener(message));
        } else {
            // A URL without "http" gets no image loaded by this method.
            if (!TextUtils.isEmpty(imgPath) && imgPath.contains("http")) {
                // If the remote image already has a copy at the translated local path, that file
                // is shown instead of fetching again.
                if (!new File(fullPath).exists()) {
                    ImageLoader.displayImageOrGif(mDraweeView, imgPath);
                } else {
                    ImageLoader.displayImageOrGif(mDraweeView, "file:///" + fullPath);
                    mDraweeView.setOnClickListener(CreatePhotoListener(message));
                }
            } else {
                mDraweeView.setOnClickListener(null);
            }
        }
    }

    private View.OnClickListener CreatePhotoListener(final ChatMsgExt message) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The viewer is launched only from an Activity context; otherwise the tap does
                // nothing.
                if (mContext instanceof Activity) {
                    Activity activity = (Activity) mContext;
                    // The list is built before getPositionOfImgMsg is read because building it
                    // assigns each image message's position: messages [text, sent image with local
                    // "a", received image with null URL, received image "b"] give ["a", "b"], with
                    // "a" at 0 and "b" at 1, while the null-URL image keeps its old position.
                    ArrayList<String> photoUrls = getPhotoURLArray();
                    PhotoesViewer.launch(activity, message.getPositionOfImgMsg(), 1, photoUrls, true);
                }
            }
        };
    }

    private ArrayList<String> getPhotoURLArray() {
        ArrayList<String> photoArray = new ArrayList<>();
        int index = 0;
        for (ChatMsgExt item : mAdapter.getMsgsList()) {
            String url = "";
            if (item.getType() == ChatMsgExt.Type.img) {
                final ImageMessageBody imgBody = (ImageMessageBody) item.getBodyInstance();

                // For sent images the local path, when not null, overrides the remote URL.
                if (item.getDirect() == ChatMsgExt.Direct.send && imgBody != null) {
                    if (imgBody.getUrl() != null) {
                        url = imgBody.getUrl();
                    }
                    if (imgBody.getLocal_Url() != null) {
                        url = imgBody.getLocal_Url();
                    }
                }

                if (item.getDirect() == ChatMsgExt.Direct.receive &&
                        imgBody != null && imgBody.getUrl() != null) {
                    url = imgBody.getUrl();
                }
                // Empty results are skipped and do not consume an index, so positions stay aligned
                // with the returned list.
                if (!TextUtils.isEmpty(url)) {
                    photoArray.add(url);
                    item.setPositionOfImgMsg(index);
                    index++;
                }
            }
        }

        return photoArray;
    }

}
