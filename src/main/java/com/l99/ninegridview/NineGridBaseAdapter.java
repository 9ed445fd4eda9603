/*
 * Base of a nine-grid layout's items: it keeps the context and the item list, and subclasses give
 * the cell count and build each cell's view.
 */
package com.l99.ninegridview;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * The items of a NineGridlayout: the list of pictures and the view of each.
 */
public abstract class NineGridBaseAdapter {

    protected Context context;
    protected List list;

    public NineGridBaseAdapter(Context context, List list) {
        this.context = context;
        this.list = list;
    }

    public abstract int getCount();

    public Object getItem(int position) {
        // Returns null for a null list or a position outside it, e.g. position 5 on a 5-item list
        // gives null rather than throwing.
        return list == null || position < 0 || position >= list.size() ? null : list.get(position);
    }

    public abstract View getView(int position, View convertView);

    public void setList(List list) {
        this.list = list;
    }

    public List getList() {
        return list;
    }
}
