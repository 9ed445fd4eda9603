/*
 * Draws one gift announcement as a pill that slides from the right screen edge to the left. The
 * pill holds an avatar or the launcher icon, then text that is either given directly or built from
 * two nicknames, a gift name and a count. The text comes from overrideText when set, otherwise
 * from effect, and nothing is drawn when both are null. Each onDraw moves offsetX left by an
 * amount scaled to elapsed time, so the pill moves only while the view keeps being redrawn. reset
 * returns it to the right edge, clears the text fields and fires the end callback; detaching from
 * the window triggers reset.
 */
package com.l99.diyview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v13.app.ActivityCompat;
import android.util.AttributeSet;
import android.view.View;

import com.l99.DoveboxApp;
import com.l99.api.nyx.data.BroadcastInfoData;
import com.l99.bedchat.R;
import com.l99.bedutils.text.CommonUtils;

/**
 * 跑马灯控件
 *
 */
public class MyMarqueeView extends View {
    private final int padding = 10;
    private Paint paint;
    private Bitmap icon;
    private int iconSize;
    private RectF bgRect;
    /**
     * The start position is the screen width, just off the right edge; reset restores it.
     */
    private float offsetX = DoveboxApp.screenWidth;
    /**
     * Stays zero until the first frame, which tells onDraw to use a fixed first step.
     */
    private long lastDrawTime;
    private boolean animating = false;
    private CountDownTimer timer;
    private Runnable clickCallback;
    private Runnable animEndCallback;
    private RectF iconRect;
    private String overrideText;
    private String nickName1 = "";
    private String nickName2 = "";
    private String giftName = "";
    private int giftCount = 1;
    private BroadcastInfoData.Effect effect;
    private Bitmap avatar;

    public MyMarqueeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        paint = new Paint();
        paint.setAntiAlias(true);
        icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

        iconSize = CommonUtils.dpToPx(44);
        bgRect = new RectF();
        iconRect = new RectF();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String finalString = null;
        if (effect != null) {
            String shotText;
            if (effect.live_flag){
                shotText = nickName1+"在"+nickName2+"的直播间豪气送出了"+giftName;
            }else {
                shotText = nickName1+"给"+nickName2+"送出"+giftName+"x"+giftCount;
            }
            finalString = shotText;
        }

        if (overrideText != null){
            finalString = overrideText;
        }

        // With nothing to show, no frame is drawn: animating keeps its value and offsetX does not
        // move.
        if (finalString == null) return;
        animating = true;

        float textSize = CommonUtils.dpToPx(16);
        // This local 16dp padding shadows the 10px field and serves as both the extra pill width
        // and the corner radius.
        int padding = CommonUtils.dpToPx(16);
        int height = CommonUtils.dpToPx(32);
        paint.setTextSize(textSize);
        paint.setColor(ActivityCompat.getColor(getContext(), R.color.fa6432));
        bgRect.left = offsetX;
        float bgWidth = iconSize + paint.measureText(finalString) + padding;
        bgRect.right = offsetX + bgWidth;
        // The pill is 32dp tall and shares its bottom with the 44dp icon, so the icon sticks out
        // 12dp above it.
        bgRect.top = iconSize - height;
        bgRect.bottom = iconSize;
        canvas.drawRoundRect(bgRect, padding, padding, paint);

        iconRect.left = offsetX;
        iconRect.top = 0;
        iconRect.right = offsetX + iconSize;
        iconRect.bottom = iconSize;
        Bitmap drawAvatar = avatar!=null?avatar:icon;
        canvas.drawBitmap(drawAvatar, null, iconRect, paint);

        // textX is a baseline y, not an x: 44dp minus two thirds of 16dp, about 33.3dp from the
        // top.
        float textX = textSize * 2 / 3;
        textX = iconSize - textX;
        float x;
        if (overrideText != null){
            paint.setColor(ActivityCompat.getColor(getContext(), R.color.white));
            x = offsetX + iconSize;
        }else {
            // effect is non-null here, since overrideText is null and finalString was set from
            // effect.
            if (effect.live_flag){
                paint.setColor(ActivityCompat.getColor(getContext(), R.color.ffda44));
                // Segments are drawn one after another, each starting at the summed width of the
                // text before it, with nicknames in ffda44 and connecting words in white.
                canvas.drawText(nickName1,offsetX + iconSize, textX, paint);
                paint.setColor(ActivityCompat.getColor(getContext(), R.color.white));
                canvas.drawText("在",offsetX + iconSize + paint.measureText(nickName1), textX, paint);
                paint.setColor(ActivityCompat.getColor(getContext(), R.color.ffda44));
                canvas.drawText(nickName2,offsetX + iconSize + paint.measureText(nickName1+"在"), textX, paint);
                paint.setColor(ActivityCompat.getColor(getContext(), R.color.white));
                // Only the tail is left for the shared drawText below, which starts where
                // nickName2 ends.
                finalString = "的直播间豪气送出了"+giftName;
                x = offsetX + iconSize + paint.measureText(nickName1+"在"+nickName2);
            }else{
                paint.setColor(ActivityCompat.getColor(getContext(), R.color.ffda44));
                canvas.drawText(nickName1,offsetX + iconSize, textX, paint);
                paint.setColor(ActivityCompat.getColor(getContext(), R.color.white));
                canvas.drawText("给",offsetX + iconSize + paint.measureText(nickName1), textX, paint);
                paint.setColor(ActivityCompat.getColor(getContext(), R.color.ffda44));
                canvas.drawText(nickName2,offsetX + iconSize + paint.measureText(nickName1+"给"), textX, paint);
                paint.setColor(ActivityCompat.getColor(getContext(), R.color.white));
                finalString = "送出"+giftName+"x"+giftCount;
                x = offsetX + iconSize + paint.measureText(nickName1+"给"+nickName2);
            }
        }
        canvas.drawText(finalString, x, textX, paint);

        // 迭代运动效果
        float incValue = (float) ((DoveboxApp.screenWidth + bgWidth) / 600.0F * 1.8);
        if (lastDrawTime > 0) {
            long diff = getTime() - lastDrawTime;
            // Later frames move in proportion to elapsed milliseconds, so crossing the screen plus
            // the pill width takes 6 seconds: 1500px over 6000ms is 0.25px per ms, or 4px for a
            // 16ms frame.
            incValue = (DoveboxApp.screenWidth + bgWidth) * diff / 6000F;
        }
        offsetX -= incValue;
        lastDrawTime = getTime();
    }

    private long getTime() {
        return System.currentTimeMillis();
    }

    public void reset() {
        // Acting only while animating means a second call before the next drawn frame does
        // nothing, so the end callback does not fire twice.
        if (animating) {
            animating = false;
            offsetX = DoveboxApp.screenWidth;
            nickName1 = "";
            nickName2 = "";
            giftName = "";
            giftCount=1;
            overrideText = null;
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            if (animEndCallback != null) {
                animEndCallback.run();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        reset();
    }

    public void setClickCallBack(Runnable callBack) {
        clickCallback = callBack;
        // The listener reads clickCallback at click time, so a later call swaps the action; the
        // callback must be non-null or the click throws.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCallback.run();
            }
        });
    }

    public void setAnimEndCallBack(Runnable callBack) {
        animEndCallback = callBack;
    }
}
