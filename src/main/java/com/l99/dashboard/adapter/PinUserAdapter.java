/*
 * Adapts UserFull records into PinItem rows: createView inflates item_pin_user, whose root must be
 * a PinItem, and initialises its views, while bindView hands each non-null user to the row; a null
 * entry is skipped, leaving the row's earlier content in place.
 */
package com.l99.dashboard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.l99.bedchat.R;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.ui.image.adapter.ListDataAdapter;

public class PinUserAdapter extends ListDataAdapter<UserFull> {

    public PinUserAdapter(Context context) {
        super(context);
    }

    @Override
    public View createView(Context context, UserFull user, ViewGroup parent, int position) {
        View getView = LayoutInflater.from(context).inflate(R.layout.item_pin_user, null);
        PinItem pinUserItem = (PinItem) getView;
        pinUserItem.initViews();
        return pinUserItem;
    }

    @Override
    public void bindView(View view, int position, UserFull data) {
        if (data == null) {
            return;
        }
        PinItem pinUserItem = (PinItem) view;
        pinUserItem.bindUser(data);
    }

}
