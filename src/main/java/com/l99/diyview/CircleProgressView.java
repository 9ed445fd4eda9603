/*
 * Draws a circular progress ring. A light full circle forms the track, then a clockwise arc starts
 * at twelve o'clock with a sweep of progress divided by maxProgress. A centered percentage and two
 * hint lines can be added on top. Setters only store values; setProgress and
 * setProgressNotInUiThread also request a redraw, so color, maximum and hint changes appear on the
 * next draw. Drawing reads the fields at draw time and squares the view to its shorter side,
 * anchored at the top-left.
 */
package com.l99.diyview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.l99.DoveboxApp;
import com.l99.bedchat.R;

/**
 * 圆周进度
 * */
public class CircleProgressView extends View {
	private final Context context;
	private final int strokeWidth = 8;
	private final int padding = 2;
	private final RectF arcBounds;
	private int maxProgress = 100;
	private int progress = 0;
	private final Paint paint;
	private int progressColor;
	private String hintText1, hintText2;
	private boolean showText;
	private int progressBgColor;

	public CircleProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		arcBounds = new RectF();
		paint = new Paint();
	}

	/**
	 * Takes a color resource id, which onDraw resolves; 0 keeps the default light grey track.
	 */
	public void setProgressBgColor(int progressBgColor) {
		this.progressBgColor = progressBgColor;
	}

	public void setHasTextProgress(boolean showText) {
		this.showText = showText;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		// A non-square view uses its smaller side, so a 100x80 view draws an 80x80 ring in its
		// top-left corner.
		if (w != h) {
			int side = Math.min(w, h);
			w = side;
			h = side;
		}
		paint.setAntiAlias(true);

		if (progressBgColor!=0){
			paint.setColor(ActivityCompat.getColor(DoveboxApp.appContext, progressBgColor));
		}else {
			paint.setColor(Color.rgb(233, 233, 233));
		}

		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(Paint.Style.STROKE);
		// Insetting by half the 8px stroke keeps the stroke inside the view; for side 80 the arc
		// bounds run from 4 to 76.
		arcBounds.left = strokeWidth / 2;
		arcBounds.top = strokeWidth / 2;
		arcBounds.right = w - strokeWidth / 2;
		arcBounds.bottom = h - strokeWidth / 2;
		canvas.drawArc(arcBounds, -90, 360, false, paint);
		if (progressColor != 0) {
			paint.setColor(ActivityCompat.getColor(DoveboxApp.appContext, progressColor));
		} else {
			paint.setColor(ActivityCompat.getColor(DoveboxApp.appContext, R.color.bg_header_new));
		}
		// The sweep is the progress share of 360 degrees, so progress 25 of 100 gives a 90 degree
		// arc starting at -90, the top.
		canvas.drawArc(arcBounds, -90, ((float) progress / (float) maxProgress)
				* 360, false, paint);

		if (!showText)
			return;
		int w_2 = w / 2;
		// The text shows progress as its share of maxProgress. Progress 50 with max 200 shows
		// "25%" over a quarter arc.
		String schedule = (int) (progress * 100f / maxProgress) + "%";
		paint.setStrokeWidth(2);
		int textSize_0 = h / 4;
		paint.setTextSize(textSize_0);
		int length_0 = (int) paint.measureText(schedule, 0, schedule.length());
		paint.setStyle(Paint.Style.FILL);
		// The percentage keeps the last arc color. With h 80 it is 20px tall with its baseline at
		// 50, centered by subtracting half its measured width.
		canvas.drawText(schedule, w_2 - length_0 / 2, h / 2 + textSize_0 / 2,
				paint);

		if (!TextUtils.isEmpty(hintText1)) {
			paint.setStrokeWidth(2);
			String hint1 = hintText1;
			int textSize_1 = h / 8;
			paint.setTextSize(textSize_1);
			if (progressColor != 0) {
				paint.setColor(ActivityCompat.getColor(DoveboxApp.appContext, progressColor));
			} else {
				paint.setColor(ActivityCompat.getColor(DoveboxApp.appContext, R.color.bg_header_new));
			}
			int length_1 = (int) paint.measureText(hint1, 0, hint1.length());
			paint.setStyle(Paint.Style.FILL);
			// The first hint is h/8 tall, with its baseline just below a quarter of the height,
			// above the percentage.
			canvas.drawText(hint1, w_2 - length_1 / 2, textSize_0 + textSize_1
					/ 2, paint);
		}
		if (!TextUtils.isEmpty(hintText2)) {
			paint.setStrokeWidth(2);
			String hint2 = hintText2;
			int textSize_2 = h / 8;
			paint.setTextSize(textSize_2);
			int length_2 = (int) paint.measureText(hint2, 0, hint2.length());
			paint.setStyle(Paint.Style.FILL);
			// The second hint keeps the color set before it and has its baseline just below three
			// quarters of the height.
			canvas.drawText(hint2, w_2 - length_2 / 2, 3 * h / 4 + textSize_2
					/ 2, paint);
		}
	}

	public int getMaxProgress() {
		return maxProgress;
	}

	public void setMaxProgress(int maxProgress) {
		this.maxProgress = maxProgress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	/**
	 * postInvalidate queues the redraw for the UI thread, so this setter can be called from any
	 * thread, as the download listener does.
	 */
	public void setProgressNotInUiThread(int progress) {
		this.progress = progress;
		postInvalidate();
	}

	/**
	 * Like setProgressBgColor, this expects a color resource id; 0 falls back to
	 * R.color.bg_header_new for the arc and the first hint.
	 */
	public void setColor(int color) {
		progressColor = color;
	}

	public String getHintText1() {
		return hintText1;
	}

	public void setHintText1(String hintText1) {
		this.hintText1 = hintText1;
	}

	public String getHintText2() {
		return hintText2;
	}

	public void setHintText2(String hintText2) {
		this.hintText2 = hintText2;
	}
}
