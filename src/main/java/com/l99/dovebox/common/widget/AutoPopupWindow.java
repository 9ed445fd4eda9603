/*
 * A popup holding one ListView from layout_auto_pop, which shows whatever BaseAdapter it is given.
 */
package com.l99.dovebox.common.widget;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.l99.bedchat.R;

public class AutoPopupWindow extends BasePopupWindow {

	/**
	 * Assigned by createView while the superclass constructor runs; a field initializer here would
	 * overwrite it afterwards.
	 */
	private ListView listView;
	private BaseAdapter adapter;
	public DisplayMetrics getMetrics(){
		return metrics;
	}

	public AutoPopupWindow(Activity activity) {
		super(activity, null);
	}

	public void setAdapter(BaseAdapter adapter){
		this.adapter = adapter;
	}

	public void refreshList() {
		// setAdapter alone shows nothing; the adapter is attached here, and the call does nothing
		// until one is set.
		if(adapter==null) return;
		listView.setAdapter(adapter);
	}

	public interface OnAutoPopItemSelectedListener{
		void onItemSelected(String itemText);
	}

    @Override 
	public View createView(Bundle savedInstanceState) {
		View rv = LayoutInflater.from(activity).inflate(R.layout.layout_auto_pop, null);
		listView = (ListView) rv.findViewById(R.id.auto_pop_list);
		return rv;
	}
}
