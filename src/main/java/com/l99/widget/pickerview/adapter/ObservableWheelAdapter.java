/*
 * Base wheel adapter that keeps a lazily created list of data set observers and provides no
 * empty-item view.
 */
package com.l99.widget.pickerview.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;

/**
 * An abstract class for Wheel adapter
 */
public abstract class ObservableWheelAdapter implements WheelAdapter {

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        return null;
    }

    private List<DataSetObserver> observers;

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // The list is created on first registration, so unregistering before that does nothing.
        if (observers == null) {
            observers = new LinkedList<DataSetObserver>();
        }
        // Duplicates are not checked, so one observer can be registered twice.
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observers != null) {
            observers.remove(observer);
        }
    }

}
