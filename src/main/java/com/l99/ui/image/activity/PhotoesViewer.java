/*
 * A full-screen pager over a list of image paths that also lets the user edit the current image in
 * EditImageActivity. Depending on the "operate" extra, mode 0 deletes the current image, mode 1
 * hands its path to the adapter's loadImage, and -1 hides the operate button. launch packs the
 * extras, and getContainerView reads them and sets up the controls and pager. onPageSelected and
 * handleOperate keep the "n/total" label and the buttons in step with currentPosition and
 * photoPaths. The overridden finish always returns the possibly changed photoPaths list with
 * RESULT_OK.
 */
package com.l99.ui.image.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.l99.R;
import com.l99.base.BaseAct;
import com.l99.bedutils.statusbar.StatusBarUtil;
import com.l99.prefs.ActivityNav;
import com.l99.prefs.SpHelper;
import com.l99.ui.image.adapter.PhotoAdapter;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.photoview.HackyViewPager;

import java.util.ArrayList;

public class PhotoesViewer extends BaseAct implements ViewPager.OnPageChangeListener, View.OnClickListener {

	/**
	 * A mutable list of paths that backs the adapter. Deletions and edit results change it in
	 * place, and finish returns it.
	 */
	private ArrayList<String> photoPaths;
	
	private HackyViewPager viewPager;
	
	private PhotoAdapter adapter;
	
	/**
	 * The page last reported by onPageSelected, or the "position" extra at start; it drives the
	 * n/total label.
	 */
	private int currentPosition;
	
	/**
	 * A copy of the "operate" extra. In mode 1, onPageSelected hides the edit button.
	 */
	private int operateMode = -1;
	
	private TextView positionText;
	
	private View editButton, operateButton;
	
	private RelativeLayout transitionLayout;

	private View containerView;
	
	public static void launch(Activity context, int position, int operate, ArrayList<String> pathList, boolean showIndicator) {
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("photoes", pathList);
		bundle.putInt("position", position);
		bundle.putInt("operate", operate);
		bundle.putBoolean("key_show_indicator", showIndicator);
		
		// A single image never gets an indicator, whatever showIndicator says.
		if (pathList.size() == 1) {
			bundle.putBoolean("key_show_indicator", false);
		}
		
		// Only mode 0 passes 12 to ActivityNav.startActivity. Modes 1 and -1 use the call without
		// it, and any other value starts nothing.
		switch (operate) {
		case 0:
			ActivityNav.startActivity(context, PhotoesViewer.class, bundle, 12, R.anim.slide_in_from_right, R.anim.slide_out_to_left);
			break;
		case 1:
		case -1:
			ActivityNav.startActivity(context, PhotoesViewer.class, bundle, R.anim.slide_in_from_right, R.anim.slide_out_to_left);
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back goes straight to the overridden finish, which supplies the result and the exit
		// transition.
		finish();
	}

	@Override
	protected View getContainerView() {
		StatusBarUtil.setColor(this, ActivityCompat.getColor(this, com.l99.bedchat.R.color.black));
		View view = LayoutInflater.from(this).inflate(com.l99.bedchat.R.layout.layout_photoes_viewer, null);
		this.transitionLayout = (RelativeLayout) view.findViewById(com.l99.bedchat.R.id.image_transition);
		
		this.containerView = view.findViewById(com.l99.bedchat.R.id.rl_container);
		this.operateButton = view.findViewById(com.l99.bedchat.R.id.operate);
		this.editButton = view.findViewById(com.l99.bedchat.R.id.edit);
		this.positionText = (TextView)view.findViewById(com.l99.bedchat.R.id.position);
		
		editButton.setOnClickListener(this);
		operateButton.setOnClickListener(this);
		
		viewPager = (HackyViewPager)view.findViewById(com.l99.bedchat.R.id.viewpager);
		
		Bundle bundle = getIntent().getExtras();
		
		photoPaths = bundle.getStringArrayList("photoes");

		currentPosition = bundle.getInt("position", 0);
		// The delay in milliseconds before the transition overlay is hidden; it defaults to 1000.
		int loadtime = bundle.getInt("animation_loadtime", 1000);
		
		// When the extra is absent, the mode defaults to 1.
		operateMode = bundle.getInt("operate", 1);
		
		View transitionImage = view.findViewById(com.l99.bedchat.R.id.image_transition_university);
		transitionImage.setAnimation(AnimationUtils.loadAnimation(this, com.l99.bedchat.R.anim.visible_to_gone));

		transitionLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				transitionLayout.setVisibility(View.GONE);
			}}, loadtime);
		
		int mode = bundle.getInt("operate", 1);
		switch (mode) {
		case 0:
			operateButton.setBackgroundResource(com.l99.bedchat.R.drawable.preview_btn_delete);
			// In delete mode, a true "caca" extra hides the edit button.
			if (bundle.getBoolean("caca")) {
				editButton.setVisibility(View.GONE);
			} else {
				editButton.setVisibility(View.VISIBLE);
			}
			break;
			
		case 1:
			operateButton.setBackgroundResource(com.l99.bedchat.R.drawable.preview_btn_download);
			editButton.setVisibility(View.GONE);
			// The operate button stays visible only when the "save_btn_visible" preference is
			// true.
			if (!SpHelper.getBoolean("save_btn_visible", false)) {
				operateButton.setVisibility(View.GONE);
			}
			break;
			
		case -1:
			operateButton.setVisibility(View.GONE);
			break;
			
		default: break;
		}
		
		adapter = new PhotoAdapter(this, photoPaths);
		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(this);
		
		viewPager.setCurrentItem(currentPosition);
		// The label appears only when there is more than one image; for example, position 2 of 5
		// shows 3/5.
		if (adapter.getCount() > 1) {
			positionText.setText((currentPosition + 1) + "/" +adapter.getCount());
			positionText.setVisibility(View.VISIBLE);
		} else {
			positionText.setVisibility(View.GONE);
		}
		// Hides the control bar when the label and both buttons have all ended up hidden.
		updateControlsVisibility();
		
		return view;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case com.l99.bedchat.R.id.operate:
			handleOperate();
			break;
		case com.l99.bedchat.R.id.edit:
			Intent intent = new Intent(this, EditImageActivity.class);
			intent.putExtra("is_from_camera", true);
			// The edit screen gets the current page's path. Its result comes back through
			// onActivityResult with request code 13.
			intent.putExtra("image_path", photoPaths.get(viewPager.getCurrentItem()));
			intent.putStringArrayListExtra("photoes", photoPaths);
			startActivityForResult(intent, 13);
			break;
		}
	}
	
	private void handleOperate() {
		Bundle bundle = getIntent().getExtras();
		int mode = bundle.getInt("operate", 1);
		switch (mode) {
		case 0:
			if (adapter != null) {
				// The path is removed from the shared list before the adapter refresh. The label
				// still uses currentPosition, which changes only in onPageSelected.
				photoPaths.remove(viewPager.getCurrentItem());
				adapter.notifyDataSetChanged();
				positionText.setText((currentPosition + 1) + "/" +adapter.getCount());
				positionText.setVisibility(adapter.getCount() > 1 ? View.VISIBLE : View.GONE);
			}
			
			Intent intent = new Intent();
			// This result is replaced when finish runs, since finish always sets its own RESULT_OK
			// intent holding only the remaining paths.
			intent.putExtra("deleteItem", viewPager.getCurrentItem());
			setResult(RESULT_OK, intent);
			
			// Removing the last image closes the viewer.
			if (photoPaths.isEmpty()) {
				finish();
			}
			
			break;
		case 1:
			String path = photoPaths.get(viewPager.getCurrentItem());
			adapter.loadImage(path);
			break;
		default: break;
		}
	}

	private void handleEditResult(Intent data) {
		// A cancelled edit finishes without a result, so data is null and the list is left alone;
		// resultCode is not checked.
		if(data==null){
			return;
		}
		String path = data.getStringExtra("image_path");
		photoPaths.get(viewPager.getCurrentItem());
		// The edited file's path replaces the entry for the current page.
		photoPaths.set(viewPager.getCurrentItem(), path);
        adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 13) {
			handleEditResult(data);
		}
	}
	
	@Override
	public void finish() {
		// Every exit, including back, delivers the current path list, replacing any result set
		// earlier.
		Intent intent = new Intent();
		intent.putStringArrayListExtra("photoes", photoPaths);
		setResult(RESULT_OK, intent);
		
		super.finish();
		this.overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
	}
	
	@Override
	public void onPageSelected(int position) {	
		currentPosition = position;
		// The label is refreshed only while pages remain.
		if (adapter != null && adapter.getCount() > 0) {
			positionText.setText((currentPosition + 1) + "/" +adapter.getCount());
		}
		
		// Gif pages, and every page in mode 1, hide the edit button; all other pages show it.
		if (photoPaths.get(currentPosition).endsWith(".gif") || operateMode == 1) {
			editButton.setVisibility(View.GONE);
		} else {
			editButton.setVisibility(View.VISIBLE);
		}
		updateControlsVisibility();
	}
	
	/**
	 * Shows the control container if the label or either button is visible, and hides it
	 * otherwise. Each branch returns early when the container is already in the wanted state.
	 */
	private void updateControlsVisibility(){
		if (positionText.getVisibility()==View.VISIBLE
				|| editButton.getVisibility()==View.VISIBLE
				|| operateButton.getVisibility()==View.VISIBLE){
			if (this.containerView.getVisibility()==View.VISIBLE){
				return;
			}else{
				this.containerView.setVisibility(View.VISIBLE);
			}
		}else{
			if (this.containerView.getVisibility()==View.VISIBLE){
				this.containerView.setVisibility(View.GONE);
			}else{
				return;
			}
		}
	}

	@Override
	protected void setTitleTop(HeaderBackTopView headerBackTop) {
           headerBackTop.setVisibility(View.GONE);		
	}

}
