/*
 * Generic list adapter that holds a list of items plus a dataValid flag, and reports no items
 * while the flag is false. replaceItems copies the given items into a list the adapter owns, while
 * setItems keeps the caller's list itself. A null argument to either one marks the data invalid.
 * getView creates a row through createView only when no recycled view is given, then always passes
 * the item to bindView, which binds views that implement BindableView.
 */
package com.l99.ui.image.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.l99.base.BindableView;

import java.util.ArrayList;
import java.util.List;

public class ListDataAdapter<T> extends BaseAdapter {
    protected List<T> items;
    protected Context context;
    /**
     * Stays false until a non-null list is supplied; until then getCount, getItem and getItemId
     * return 0, null and 0.
     */
    protected boolean dataValid;
    protected Integer layoutResId;

    public ListDataAdapter(Context context) {
        this.context = context;
        dataValid = false;
    }

    public void replaceItems(List<T> items) {
        if (items != null) {
            this.dataValid = true;
            if (this.items != null)
                this.items.clear();
             else
                this.items = new ArrayList<T>();
            this.items.addAll(items);
            this.notifyDataSetChanged();
        } else {
            this.dataValid = false;
            this.notifyDataSetInvalidated();
        }
    }

    public void setItems(List<T> items) {
        if (items != null) {
            this.dataValid = true;
            // The caller's list is kept by reference, so changes the caller makes to it are seen
            // by this adapter without any copy.
            this.items = items;
            this.notifyDataSetChanged();
        } else {
            this.dataValid = false;
            this.notifyDataSetInvalidated();
        }
    }

    public List<T> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return dataValid && items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return dataValid && items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return dataValid && items != null ? position : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reaching getView with invalid data, or with a position outside the list, throws instead
        // of returning a view.
        if (!dataValid) {
            throw new IllegalStateException("this should only be called when the data is valid");
        }

        if (position < 0 || position >= items.size()) {
            throw new IllegalStateException("couldn't get view at this position " + position);
        }

        T item = items.get(position);
        if (convertView == null) {
            convertView = createView(this.context, item, parent, getItemViewType(position));
        }
        bindView(convertView, position, item);
        return convertView;
    }

    /**
     * When layoutResId is set, it is inflated without a parent and init is called once on a
     * BindableView; with no layoutResId this returns null.
     */
    public View createView(Context context, T item, ViewGroup parent, int viewType) {
        View convertView = null;
        if (layoutResId != null) {
            convertView = LayoutInflater.from(context).inflate(layoutResId, null);
            if (convertView instanceof BindableView) {
                ((BindableView) convertView).init();
            }
        }
        return convertView;
    }


    public void bindView(View convertView, int position, T item) {
        // A null item leaves the view showing whatever it was last bound to.
        if (item == null) {
            return;
        }
        if (convertView instanceof BindableView) {
            ((BindableView) convertView).bind(item);
        }
    }
}
