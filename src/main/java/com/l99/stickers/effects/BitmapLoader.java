/*
 * Fetches one image as a Bitmap, either over HTTP or from an app resource, and also offers the
 * same decode wrapped in an RxJava Observable. Only the first element of the url varargs is read.
 * Errors end as a null result, which the Observable turns into completion without an item.
 */
package com.l99.stickers.effects;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapLoader {

    /**
     * 获得下载图片的Bitmap对象
     */
    public static Observable<Bitmap> loadObservable(int defaultRes,final String... url) {
        return Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(ObservableEmitter<Bitmap> emitter) throws Exception {
                // The decode runs on whatever thread subscribes; an empty url array throws here
                // and reaches the subscriber as onError.
                Bitmap bitmap = decodeBitmap(defaultRes, url[0]);
                if (bitmap != null) {
                    emitter.onNext(bitmap);
                }
                emitter.onComplete();
            }
        });
    }


    /**
     * 获得下载图片的Bitmap对象
     */
    public static Bitmap decodeBitmap(int defaultRes,String... url) {
        Bitmap bitmap = null;
        InputStream is = null;
        HttpURLConnection conn = null;
        try {
            String path = url[0];
            // The network branch is taken for any path starting with "http" or whenever defaultRes
            // is not positive; otherwise the path is ignored and defaultRes is decoded. A path
            // with no protocol and defaultRes 0 makes the URL constructor throw, so the result is
            // null.
            if (path.startsWith("http")||defaultRes <= 0) {
                URL imageUrl = new URL(path);
                conn = (HttpURLConnection) imageUrl.openConnection();
                conn.setConnectTimeout(5000);
                conn.setRequestMethod("GET");
                int resCode = conn.getResponseCode();
                // Any answer other than 200 yields null; the finally block still disconnects.
                if (resCode != 200) {
                    return null;
                }
                is = conn.getInputStream();
                /**
                 * 解析得到图片
                 */
                bitmap = BitmapFactory.decodeStream(is);
            } else {
                // Needs StickerContext.setAppContext to have run first, since the resources come
                // from the stored app context.
                return BitmapFactory.decodeResource(StickerContext.getInstance().getAppContext().getResources(), defaultRes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return bitmap;
    }
}
