package com.l99.ui.image.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.l99.dovebox.common.widget.AdaptiveLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter of an AdaptiveLayout (the name is the one the layout imports): it holds the items,
 * makes one view per item, and has the layout rebuild its children when the items change.
 */
public abstract class SmsCodeObserver<T> {

    protected final List<T> items = new ArrayList<T>();
    private AdaptiveLayout adaptiveLayout;

    public void setAdaptiveLayout(AdaptiveLayout adaptiveLayout) {
        this.adaptiveLayout = adaptiveLayout;
    }

    public void setItems(List<T> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    public int getItemCount() {
        return items.size();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public void notifyDataSetChanged() {
        if (adaptiveLayout != null) {
            adaptiveLayout.refresh();
        }
    }

    public abstract View getView(int position, View convertView, ViewGroup parent);
}
