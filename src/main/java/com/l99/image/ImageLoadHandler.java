/*
 * Turns image-loader messages into callbacks on the handler's thread: a what of 0 carries the
 * image URL and either a bitmap or a limit flag, and a what of 1 carries progress.
 */
package com.l99.image;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public abstract class ImageLoadHandler extends Handler {

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == 0) {
            Bundle bundle = msg.getData();
            final String imageUrl = bundle
                    .getString("imageloader:extra_image_url");
            if (bundle.getBoolean("imageloader:extra_image_limit", false))
                onImageLimited(imageUrl);
            else
                onImageLoaded(imageUrl, (Bitmap) msg.obj);
        } else if (msg.what == 1) {
            // Progress is scaled to 0..255, not to a percentage: arg1 50 of arg2 200 gives 63. An
            // arg2 of 0 gives a non-finite value, which the int cast turns into Integer.MAX_VALUE
            // or 0.
            onProgress((int) (((double) msg.arg1 / msg.arg2) * 255));
        }
    }

    /**
     * By default limited images are ignored; subclasses override this to react to them.
     */
    protected boolean onImageLimited(String imageUrl) {
        return false;
    }

    protected abstract boolean onImageLoaded(String imageUrl, Bitmap bitmap);

    protected abstract boolean onProgress(int progress);
}
