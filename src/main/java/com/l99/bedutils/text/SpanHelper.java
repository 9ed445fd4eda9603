/*
 * Attaches Android text spans to strings. It shows integers as digit images, colours, sizes, bolds
 * or makes clickable the first occurrence of a keyword, and renders emoji either from local
 * drawables or from images loaded through Fresco's pipeline. Keyword methods find only the first
 * match with indexOf and quietly do nothing when it is absent. Some methods change and return the
 * Spannable passed in, while others build a new SpannableString and put it on a TextView. Emoji
 * loading shares a drawable cache held by AppSessionState and posts view and cache updates to the
 * main thread through MainThreadHandler.
 */
package com.l99.bedutils.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.l99.AppSessionState;
import com.l99.DoveboxApp;
import com.l99.bedchat.R;
import com.l99.bedutils.executor.MainThreadHandler;
import com.l99.image2.CommonUtils;
import com.l99.im_mqtt.utils.SmileUtils;
import com.l99.widget.ClickableTextSpan;
import com.calmeto.mqttsdk.utils.Null;

import java.util.HashMap;
import java.util.List;

/**
 * string span 工具集
 */

public class SpanHelper {

    /**
     * Indexed by digit value, so entry d is the image for digit d, from 0 to 9.
     */
    private static final int digitImages[] = {
            R.drawable.number_0, R.drawable.number_1, R.drawable.number_2, R.drawable.number_3, R.drawable.number_4,
            R.drawable.number_5, R.drawable.number_6, R.drawable.number_7, R.drawable.number_8, R.drawable.number_9};

    /**
     * Created on the first buildPointsSpan call and reused after that.
     */
    private static Spannable.Factory spannableFactory;

    /**
     * Full-size digit images, the same as buildPointsSpan with smaller set to false.
     */
    public static Spannable numberSpannable(int number) {
        return buildPointsSpan(number, false);
    }

    /**
     * 用数字图片显示整数的每一位
     */
    public static Spannable buildPointsSpan(int number, boolean smaller) {
        DoveboxApp app = DoveboxApp.getInstance();
        if (spannableFactory == null) {
            spannableFactory = Spannable.Factory.getInstance();
        }
        // The text is the number's decimal string, so each character position can carry one image
        // span.
        Spannable span = spannableFactory.newSpannable(number + "");
        int nodeNum = String.valueOf(number).length();
        for (int i = 0; i < nodeNum; i++) {
            // For 305, nodeNum is 3: i=0 gives floor(305/100)%10=3, i=1 gives floor(305/10)%10=0,
            // and i=2 gives 305%10=5.
            int digit = (int) (Math.floor(number / Math.pow(10, nodeNum - i - 1)) % 10);
            int imageRes = digitImages[digit];
            // Each image covers exactly one character, the range [i, i+1).
            span.setSpan(createDigitSpan(app, imageRes, smaller), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    /**
     * Decodes a new bitmap on every call. With smaller set, both sides are scaled by 0.6, so a
     * 40x50 image becomes about 24x30.
     */
    private static ImageSpan createDigitSpan(DoveboxApp app, int imageRes, boolean smaller) {
        Bitmap bitmap = BitmapFactory.decodeResource(app.getResources(), imageRes);
        if (smaller) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Matrix matrix = new Matrix();
            float scalar = 0.6f;
            matrix.postScale(scalar, scalar);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        }
        // ALIGN_BOTTOM lines the image's bottom up with the bottom of the text line.
        return new ImageSpan(app, bitmap, ImageSpan.ALIGN_BOTTOM);
    }

    /**
     * 设置颜色
     */
    public static void setClickableSpan(Spannable spannable, String text, final String color) {
        // The span covers [0, text.length()). text is used only for its length, so it must not be
        // longer than spannable or setSpan throws.
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                // A null or empty colour falls back to white. Any other string must be a colour
                // Color.parseColor accepts.
                ds.setColor(Color.parseColor(TextUtils.isEmpty(color) ? "#ffffff" : color));
                ds.setUnderlineText(false); //去掉下划线
            }

            // Clicks do nothing; the span only gives the colour and removes the underline.
            @Override
            public void onClick(View widget) {
            }
        }, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * 设置点击span
     *
     * @param view      控件
     * @param text      要span的字符串
     * @param spannable spannable
     * @param textSpan  处理点击事件的
     */
    public static void setLinkSpan(TextView view, String text, Spannable spannable, ClickableTextSpan textSpan) {
        // On any missing input the method returns without touching the view.
        if (view == null || TextUtils.isEmpty(text) || spannable == null || textSpan == null) {
            return;
        }
        int start = spannable.toString().indexOf(text);
        // When text is not found, the view still shows spannable, but with no link span and no
        // movement method.
        if (start == -1) {
            view.setText(spannable);
            return;
        }
        spannable.setSpan(textSpan, start, (start + text.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(spannable, TextView.BufferType.SPANNABLE);
        // LinkMovementMethod passes touches on the text to its clickable spans; without it the
        // link would not respond.
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 设置指定字符串的span效果
     */
    public static void applyLinkSpan(String text, Spannable spannable, ClickableTextSpan textSpan) {
        // The same search and span as setLinkSpan, but no view is touched. The caller must show
        // the text and set a movement method.
        if (TextUtils.isEmpty(text) || spannable == null || textSpan == null)
            return;
        int start = spannable.toString().indexOf(text);
        if (start == -1)
            return;
        spannable.setSpan(textSpan, start, (start + text.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * 设置span字符串
     *
     * @param start 开始的位置
     * @param end   结束的位置
     * @param span  要显示的span字符串
     */
    public static SpannableString createColoredText(Context context, int start, int end, int color, String span) {
        // Built before the checks, so a bad range returns the uncoloured text, not null.
        SpannableString res = new SpannableString(span);
        if (TextUtils.isEmpty(span) || start < 0)
            return res;
        if (end > span.length())
            return res;
        // color is a colour resource id, turned into a colour value through
        // ActivityCompat.getColor.
        res.setSpan(new ForegroundColorSpan(ActivityCompat.getColor(context, color)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return res;
    }

    /**
     * 设置字体颜色
     *
     * @param keyword       span位置关键词
     * @param spannedString 要设置的内容
     * @param colorResId    设置的字体颜色
     */
    public static SpannableString colorKeyword(String keyword, SpannableString spannedString, int colorResId) {
        // A resource id of zero or less counts as no colour, and the same instance comes back
        // unchanged.
        if (spannedString == null || TextUtils.isEmpty(keyword) || colorResId <= 0)
            return spannedString;
        int start = spannedString.toString().indexOf(keyword);
        if (start == -1)
            return spannedString;
        // Changes the passed instance in place and returns it, with the application instance as
        // the Context for the colour lookup.
        spannedString.setSpan(new ForegroundColorSpan(ActivityCompat.getColor(DoveboxApp.instance, colorResId)),
                start, (start + keyword.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannedString;
    }

    /**
     * 加重与尺寸变化
     *
     * @param view     要设置的控件
     * @param keyword  span位置关键词
     * @param text     要设置的内容
     * @param textSize 设置的字体尺寸
     */
    public static void boldAndResizeText(TextView view, String keyword, String text, int textSize) {
        // On every early return the view keeps its current text; it is not cleared.
        if (TextUtils.isEmpty(text) || view == null) {
            return;
        }
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        int start = text.indexOf(keyword);
        if (start == -1)
            return;
        SpannableString span = new SpannableString(text);
        span.setSpan(new StyleSpan(Typeface.BOLD), start, (start + keyword.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The true flag makes textSize a dp value, not pixels.
        span.setSpan(new AbsoluteSizeSpan(textSize, true), start, (start + keyword.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(span);
    }

    /**
     * 字体颜色变化
     *
     * @param view      要设置的控件
     * @param keyword   span位置关键词
     * @param orgString 要设置的内容
     * @param colorId   设置的字体颜色
     */
    public static void colorText(TextView view, String keyword, String orgString, int colorId) {
        // On an early return the view keeps its current text.
        if (TextUtils.isEmpty(orgString) || view == null) {
            return;
        }
        if (TextUtils.isEmpty(keyword))
            return;
        int start = orgString.indexOf(keyword);
        if (start == -1)
            return;
        SpannableString span = new SpannableString(orgString);
        // colorId is a colour resource id, resolved against the application instance.
        span.setSpan(new ForegroundColorSpan(ActivityCompat.getColor(DoveboxApp.instance, colorId)),
                start, (start + keyword.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(span);
    }

    /**
     * 尺寸变化
     *
     * @param view     要设置的控件
     * @param keyword  span位置关键词
     * @param text     要设置的内容
     * @param textSize 设置的字体尺寸
     */
    public static void resizeText(TextView view, String keyword, String text, int textSize) {
        // Works like boldAndResizeText without the bold style; textSize is in dp.
        if (TextUtils.isEmpty(text) || view == null) {
            return;
        }
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        int start = text.indexOf(keyword);
        if (start == -1)
            return;
        SpannableString span = new SpannableString(text);
        span.setSpan(new AbsoluteSizeSpan(textSize, true), start, (start + keyword.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(span);
    }

    /**
     * 设置多个keyword的字体颜色
     */
    public static SpannableString colorKeywords(List<String> keywords, SpannableString orgString, int textColorId) {
        // A null string or an empty list returns the input unchanged.
        if (orgString == null || Null.isEmpty(keywords))
            return orgString;
        for (String keyword : keywords) {
            // Each keyword colours only its first occurrence. A keyword repeated in the list puts
            // a second span on the same range.
            orgString = colorKeyword(keyword, orgString, textColorId);
        }
        return orgString;
    }

    /**
     * @param index    位置
     * @param spanText 替换对象
     * @param value    替换值
     * @param view     设置哪个
     */
    public static void insertEmoji(int index, Spannable spanText, String value, String emojicon, TextView view) {
        // Passes no completion task.
        insertEmojiImage(index, spanText, value, emojicon, view, null);
    }

    /**
     * value is both the image URI and the cache key. emojicon is used only for its length, so the
     * span covers [index, index + emojicon.length()).
     */
    public static void insertEmojiImage(final int index, final Spannable spanText, final String value,
                                        final String emojicon, final TextView view, final Runnable task) {

        if (TextUtils.isEmpty(value))
            return;
        final HashMap<String, BitmapDrawable> cache = AppSessionState.getInstance().getDrawableCache();
        // On a cache hit the span and the view update happen at once on the calling thread, and
        // task is not run on this path.
        if (cache != null && cache.containsKey(value)) {
            BitmapDrawable drawable = cache.get(value);
            ImageSpan span = new ImageSpan(drawable);
            // With INCLUSIVE_EXCLUSIVE, text inserted at the span's start is pulled into the span.
            spanText.setSpan(span, index, emojicon.length() + index, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            if (view != null) {
                view.setText(spanText, TextView.BufferType.SPANNABLE);
                view.setMovementMethod(LinkMovementMethod.getInstance());
            }
            return;
        }

        // value is parsed as a URI and is also passed to fetchDecodedImage as the caller context.
        com.facebook.imagepipeline.request.ImageRequest request = com.facebook.imagepipeline.request.ImageRequestBuilder.newBuilderWithSource(Uri.parse(value)).build();
        com.facebook.datasource.DataSource<com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage>>
                dataSource = Fresco.getImagePipeline().fetchDecodedImage(request, value);
        // CallerThreadExecutor runs the callbacks on whichever thread the data source reports
        // from, not on the main thread.
        dataSource.subscribe((com.facebook.datasource.DataSubscriber<com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage>>) (com.facebook.datasource.DataSubscriber)
                new com.facebook.datasource.BaseDataSubscriber<com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableStaticBitmap>>() {

            @Override
            public void onNewResultImpl(com.facebook.datasource.DataSource<com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableStaticBitmap>> snapshot) {

                com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableStaticBitmap> closure = snapshot.getResult();
                // With no result, nothing is set and task does not run.
                if (closure == null)
                    return;

                // The bitmap belongs to closure. The reference is not closed here; it is added to
                // AppSessionState's image request list below.
                final Bitmap bitmap = closure.get().getUnderlyingBitmap();

                /**
                 * 只设置了一个尺寸
                 */
                double width = bitmap.getWidth() + 0.0;
                double height = bitmap.getHeight();

                // The height is fixed at 30 dp and the width follows the aspect ratio.
                double scale = width / height;
                // A 60x40 bitmap gives scale 1.5, so emotionWidth is 45.
                double emotionWidth = scale * 30;

                BitmapDrawable drawable = new BitmapDrawable(DoveboxApp.getInstance()
                        .getResources(), bitmap);

                // Both sides go through dp2px, so the drawable is emotionWidth dp by 30 dp on
                // screen.
                drawable.setBounds(0, 0, CommonUtils.dp2px(DoveboxApp.getInstance(), (float) emotionWidth), CommonUtils.dp2px(DoveboxApp.getInstance(), 30));

                if (cache != null) {
                    final BitmapDrawable loaded = drawable;
                    // The write to the shared HashMap is posted to the main thread instead of
                    // being done on the callback thread.
                    MainThreadHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            cache.put(value, loaded);
                        }
                    });
                }
                ImageSpan span = new ImageSpan(drawable);
                // Same range and flag as the cache-hit path.
                spanText.setSpan(span, index, index + emojicon.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                if (view != null) {
                    // The view update is posted to the main thread. The span is set and task
                    // runs in this callback's own thread.
                    MainThreadHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            view.setText(spanText, TextView.BufferType.SPANNABLE);
                            view.setMovementMethod(LinkMovementMethod.getInstance());
                        }
                    });
                }

                // Keeps the reference that backs the bitmap the new drawable draws.
                AppSessionState.getInstance().getImageRequests().add(closure);

                // Runs after the span is set, but it can run before the posted setText has
                // executed.
                if (task != null) {
                    task.run();
                }
            }

            // On failure nothing happens: no span, no view update and no task.
            @Override
            public void onFailureImpl(com.facebook.datasource.DataSource<com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableStaticBitmap>> snapshot) {

            }

        }, com.facebook.common.executors.CallerThreadExecutor.getInstance());
    }

    /**
     * 插入表情
     *
     * @param emojicon     表情字符串
     * @param orgString    当前内容
     * @param emojiconId   表情图片资源id
     * @param emojiconSize 表情尺寸
     */
    public static void insertSmile(String emojicon, SpannableString orgString, int emojiconId, int emojiconSize, int textSize) {
        // The width is emojiconSize and the height is textSize; the bounds are set before the
        // search.
        Drawable drawable = DoveboxApp.instance.getResources().getDrawable(emojiconId);
        drawable.setBounds(0, 0, emojiconSize, textSize);
        // Only the first occurrence gets the image; without a match orgString is left unchanged.
        int start = orgString.toString().indexOf(emojicon);
        if (start == -1)
            return;
        orgString.setSpan(new SmileUtils.VerticalImageSpan(drawable),
                start, (start + emojicon.length()), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
    }

}
