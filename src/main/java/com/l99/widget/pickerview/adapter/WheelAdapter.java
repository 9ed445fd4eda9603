/*
 * The item count, item views and empty-item view a WheelView draws, plus registration of observers
 * told when the data changes.
 */
package com.l99.widget.pickerview.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * The items of a WheelView, as views.
 */
public interface WheelAdapter {

    int getItemCount();

    View getItem(int index, View convertView, ViewGroup parent);

    View getEmptyItem(View convertView, ViewGroup parent);

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);
}
