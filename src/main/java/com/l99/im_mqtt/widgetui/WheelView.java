/*
 * Draws a square prize-wheel style dial: a background bitmap, a filled inner disc, radial divider
 * lines, a label curved along each sector's arc and a round icon in each sector. It starts with
 * four default names and four copies of one drawable until setData replaces them. onMeasure
 * squares the view and derives the content diameter and centre. onDraw rotates the canvas so the
 * first sector is centred at the top, then steps through the sectors, drawing each sector's line,
 * text and icon at the running angle.
 */
package com.l99.im_mqtt.widgetui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.l99.bedchat.R;

public class WheelView extends View {
    String[] mNames = { "android", "ios", "windows", "linux"};

    /**
     * Holds the content diameter, not the radius. For a 400 px view with 20 px padding on each
     * side it is 360.
     */
    int mRadius;// 转盘的半径
    int mPadding;// 内边距
    // 实际内容的背景图
    Bitmap bg;
    private RectF mRange = new RectF();// 整个转盘的大小（去除padding）
    private RectF mRangeText = new RectF();// 文字所在圆弧的范围
    private float mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13,
        getResources().getDisplayMetrics());
    Paint mArcPaint;
    Paint mTextPaint;
    /**
     * The constructor replaces this with four placeholder icons.
     */
    Bitmap[] mImages = new Bitmap[0];
    /**
     * setItem keeps this in step with the names array; it is used for the rotation offsets, while
     * mNames.length sets the sweep.
     */
    int mItem = mNames.length;
    int mCenter;
    /**
     * mText is how far the text arc is inset from the edge. mLine shortens the divider lines,
     * giving a length of (mRadius - mLine) / 2.
     */
    int mText = 25;
    int mLine = 45;
    Paint mLinePaint;
    // 内圆相对转盘边缘的内缩距离
    int mInnearCircle = 90;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int N = 4;
        mImages = new Bitmap[N];
        for (int i = 0; i < N; i++) {
            mImages[i] = BitmapFactory.decodeResource(getResources(),
                R.drawable.icon_login_qq_p);
        }

        bg = BitmapFactory.decodeResource(getResources(), R.drawable.wheel_bg_ad);
        mArcPaint = new Paint();
        mArcPaint.setAntiAlias(true);
        mArcPaint.setDither(true);
        mArcPaint.setColor(0xffffeeea);

        mLinePaint = new Paint();
        mLinePaint.setStrokeWidth(2);
        mLinePaint.setColor(0xffff0000);
        mLinePaint.setAntiAlias(true);

        mTextPaint = new Paint();
        mTextPaint.setColor(0xff2e2e2e);
        mTextPaint.setTextSize(mTextSize);
    }

    public void setData(String names[], Bitmap images[]) {
        if (names == null || images == null)
            return;
        // Two items are repeated alternately, A, B, A, B, so the wheel gets four sectors instead
        // of two.
        if (names.length == 2) {
            //当长度为2时复制一份
            String tempNames[] = new String[2 * names.length];
            Bitmap tempImages[] = new Bitmap[2 * names.length];
            for (int i = 0; i < tempNames.length; i++) {
                int index = i % 2;
                tempNames[i] = names[index];
                tempImages[i] = images[index];
            }
            setItem(tempNames.length);
            setNames(tempNames);
            setImages(tempImages);
            return;
        } else if (names.length > 5){
            //文字超过了3个字的长度则截取前3个字
            for (int j = 0; j < names.length; j ++){
                try{
                    // With more than five names, each name longer than three characters is cut in
                    // the caller's array, e.g. "abcdef" becomes "abc..".
                    if (names[j] != null && names[j].length() > 3)
                        names[j] = names[j].substring(0,3)+"..";
                }catch (Exception e){
                    //ignore
                }
            }
        }
        setItem(names.length);
        setNames(names);
        setImages(images);
    }

    public void setItem(int item) {
        mItem = item;
    }

    public void setNames(String[] strs) {
        mNames = strs;
    }

    public void setImages(Bitmap[] btms) {
        mImages = btms;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Uses the smaller side so the view is always measured square.
        int width = Math.min(getMeasuredWidth(), getMeasuredHeight());
        mRadius = width - getPaddingLeft() - getPaddingRight();// 获取半径
        mPadding = getPaddingLeft();
        // For a 400 px square the centre is 200 on both axes.
        mCenter = width / 2;
        setMeasuredDimension(width, width);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.i("WheelView01", "onDraw");

        // Returning early on no names also avoids dividing by zero in the sweep calculation.
        if (mNames.length == 0) {
            return;
        }
        RectF oval = new RectF(getPaddingLeft(), getPaddingLeft(), mRadius
            + getPaddingLeft(), mRadius + getPaddingLeft());// 绘制图片的范围。
        canvas.drawBitmap(bg, null, oval, null);

        //设置背景, 给小转盘上色
        mRange.set(getPaddingLeft() + mInnearCircle,
            getPaddingLeft() + mInnearCircle, mRadius + getPaddingLeft()
                - mInnearCircle, mRadius + getPaddingLeft() - mInnearCircle);
        // The inner disc is inset by mInnearCircle (90 px) on every side of the content square.
        canvas.drawArc(mRange, 0, 360, true, mArcPaint);

        // 设置文字所在圆弧的范围
        mRangeText.set(getPaddingLeft() + mText, getPaddingLeft() + mText,
            mRadius + getPaddingLeft() - mText, mRadius + getPaddingLeft()
                - mText);
        float tmpAngle = 0;
        // Integer division: four names give 90 degrees each, but seven give 51, so the sectors can
        // cover slightly less than the full circle.
        float sweepAngle = 360 / mNames.length;// 绘制每个块块的时候旋转的角度
        canvas.save();
        // With four items the canvas turns by -135 degrees, so sector 0, drawn from 0 to 90, sits
        // from -135 to -45 on screen and is centred straight up.
        canvas.rotate(-90 - 180 / mItem, mCenter,
                mCenter);
        //画文字块之间的线
        mRange.set(getPaddingLeft(), getPaddingLeft(), mRadius
            + getPaddingLeft(), mRadius + getPaddingLeft());

        for (int i = 0; i < mNames.length; i++) {
            // Each divider runs from the centre at tmpAngle, with a length of (mRadius - mLine) /
            // 2; for mRadius 360 that is 315 / 2 = 157 px.
            canvas.drawLine(mRange.centerX(), mRange.centerY(), mRange.centerX() + (int) (((mRadius - mLine) / 2)
                    * Math.cos((tmpAngle / 180) * Math.PI)),
                mRange.centerY() + (int) (((mRadius - mLine) / 2) * Math.sin((tmpAngle / 180) * Math.PI)), mLinePaint);
            drawText(canvas, tmpAngle, sweepAngle, mNames[i]);
            drawIcon(canvas, tmpAngle, i);
            tmpAngle += sweepAngle;
        }
        canvas.restore();
    }

    /**
     * 沿当前角度的圆弧绘制文字
     */
    private void drawText(Canvas canvas, float startAngle, float sweepAngle,
                          String mStr) {
        Path path = new Path();
        path.addArc(mRangeText, startAngle, sweepAngle);
        float textWidth = mTextPaint.measureText(mStr);
        // 利用水平偏移让文字居中
        float hOffset = (float) (mRadius * Math.PI / mNames.length / 2 - textWidth / 2);// 水平偏移
        // Moves the text off the arc toward the centre by mRadius / 12, e.g. 30 px for 360.
        float vOffset = mRadius / 2 / 6;// 垂直偏移
        canvas.drawTextOnPath(mStr, path, hOffset, vOffset, mTextPaint);
    }

    /**
     * 绘制图片，边长为半径的1/8
     */
    private void drawIcon(Canvas canvas, float startAngle, int i) {
        // The icon side is one eighth of the diameter, e.g. 45 px for 360.
        int mImgWidth = mRadius / 8;
        // 获得icon所在的角度（弧度）
        float angle = (float) ((360 / mItem / 2 + startAngle) * (Math.PI / 180));
        // The icon centre sits mRadius / 4 from the centre, halfway out along the true radius.
        int x = (int) (mCenter + mRadius / 2 / 2 * Math.cos(angle));
        int y = (int) (mCenter + mRadius / 2 / 2 * Math.sin(angle));
        // 得到定位图片的位置
        Rect rect = new Rect(x - mImgWidth / 2, y - mImgWidth / 2, x
            + mImgWidth / 2, y + mImgWidth / 2);

        canvas.save();
        // Turns the icon about its own centre so that it lines up with its sector.
        canvas.rotate(startAngle + 90 + 180 / mItem, x, y);
        // If there are fewer images than names, the extra sectors get no icon.
        if (i < mImages.length) {
            canvas.drawBitmap(toRoundBitmap(mImages[i]), null, rect, null);
        }
        canvas.restore();
    }

    /**
     * 把图片变成圆形
     * @param bitmap 需要修改的图片
     * @return 圆形图片
     */
    private Bitmap toRoundBitmap(Bitmap bitmap)
    {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float roundPx;
        float left,top,right,bottom,dst_left,dst_top,dst_right,dst_bottom;
        // Crops the bitmap to a square: tall images keep the top square, and wide images keep the
        // centred square. For a 100x60 bitmap, clip is 20 and the source spans x 20 to 80.
        if (width <= height) {
            roundPx = width / 2;

            left = 0;
            top = 0;
            right = width;
            bottom = width;

            height = width;

            dst_left = 0;
            dst_top = 0;
            dst_right = width;
            dst_bottom = width;
        } else {
            roundPx = height / 2;

            float clip = (width - height) / 2;

            left = clip;
            right = width - clip;
            top = 0;
            bottom = height;
            width = height;

            dst_left = 0;
            dst_top = 0;
            dst_right = height;
            dst_bottom = height;
        }

        Bitmap output = Bitmap.createBitmap(width,
            height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);


        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
        final Rect dst = new Rect((int)dst_left, (int)dst_top, (int)dst_right, (int)dst_bottom);
        final RectF rectF = new RectF(dst);

        paint.setAntiAlias(true);// 设置画笔无锯齿

        // Clears the output to transparent so everything outside the circle stays see-through.
        canvas.drawARGB(0, 0, 0, 0); // 填充整个Canvas

        paint.setColor(color);
        // The circle fills the square output, with a radius of half its side.
        canvas.drawCircle(output.getWidth()/2, output.getHeight()/2, roundPx, paint);

        // SRC_IN keeps the bitmap's pixels only where the circle was drawn, which masks it to a
        // disc.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));//设置两张图片相交时的模式
        canvas.drawBitmap(bitmap, src, dst, paint); //以Mode.SRC_IN模式合并bitmap和已经draw了的Circle

        return output;
    }

}
