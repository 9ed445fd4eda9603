/*
 * Sizes the inherited photo view of a timeline item from a Dashboard record's width, height and
 * type, then centers it in its RelativeLayout parent. The height cap is half the screen width,
 * computed once in the constructor.
 */
package com.l99.ui.timeline;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.l99.DoveboxApp;
import com.l99.dashboard.adapter.PhotosItem;
import com.l99.dovebox.common.data.dao.Dashboard;
import com.l99.dovebox.common.httpclient.ImageUrls;

public class PhotosItemTimeLine extends PhotosItem {

	private Context context;
	private int maxWidth;
	private Dashboard dashboard;

	public PhotosItemTimeLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		maxWidth = DoveboxApp.screenWidth / 2;
	}

	/**
	 * 重新布置图片的位置
	 */
	public void setLayoutParams(Dashboard d) {
		this.dashboard = d;

		int width = ImageUrls.getFitWidth(dashboard.width, dashboard.height);
		RelativeLayout.LayoutParams params = null;
		// Type 30 gets a fixed 300 by 230 box, whatever the image's own dimensions are.
		if (dashboard.dashboard_type == 30) {
			params = new RelativeLayout.LayoutParams(300, 230);
		} else {
			int _h = ImageUrls.getFitHeight(width, dashboard.width, dashboard.height);
			// A fitted height taller than half the screen width is clipped only when the inherited
			// videoFlag is set. CENTER_CROP then fills the shorter box by cropping rather than
			// distorting. Example: on a 1080-wide screen the cap is 540, so a fitted height of 800
			// becomes 540.
			if (_h > maxWidth && videoFlag) {
				_h = maxWidth;
				// 将图片按照等比例缩放到指定大小
				ImageView.ScaleType st = ImageView.ScaleType.CENTER_CROP;
				photoView.setScaleType(st);
			}
			params = new RelativeLayout.LayoutParams(width, _h);
		}
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		photoView.setLayoutParams(params);
	}

	public void setPhotosBackGround(boolean flag) {
	}

}
