/*
 * Inflates a title, a description and a nested PhotosItemDashboard, and fills the two texts from
 * one photo of a dashboard entry. bindPhotos reads dash.photos at the given index, so the index
 * must be in range. The nested item is exposed as a public field and bindPhotos does not touch it.
 */
package com.l99.dashboard.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.l99.bedchat.R;
import com.l99.dovebox.common.data.dao.Dashboard;
import com.l99.model.Photo;

/**
 * 照片墙,显示照片及标题和描述
 */
public class PhotosItemsDashboard extends LinearLayout {

	public PhotosItemDashboard photoItem;

	private TextView titleView;
	private TextView contentView;

	public PhotosItemsDashboard(Context context) {
		this(context, null);
	}

	public PhotosItemsDashboard(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.multi_photos_item, this);
		titleView = (TextView) view.findViewById(R.id.photos_title);
		contentView = (TextView) view.findViewById(R.id.photos_content);
		photoItem = (PhotosItemDashboard) view
				.findViewById(R.id.photoes_photoes);
	}

	public void bindPhotos(Dashboard dash, int position) {
		Photo photo = dash.photos.get(position);
		// Empty text only sets GONE. A view hidden by an earlier bind is not made visible again
		// here.
		if (!TextUtils.isEmpty(photo.photo_name)) {
			titleView.setText(photo.photo_name);
		} else {
			titleView.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(photo.photo_desc)) {
			contentView.setText(photo.photo_desc);
		} else {
			contentView.setVisibility(View.GONE);
		}
	}
}
