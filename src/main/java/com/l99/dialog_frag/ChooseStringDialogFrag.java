/*
 * Shows a list of strings in a dialog and reports the one the user taps. onCreateView inflates a
 * layout holding a RecyclerView, gives it a vertical LinearLayoutManager and an inner adapter that
 * reads the fragment's items field directly, so items set through setItems before the list lays
 * out are what appear. Each row is a plain TextView built in code. Tapping a row hands its text to
 * the listener and closes the dialog, but only when a listener is set. onStart sizes the dialog to
 * three fifths of the screen in each direction.
 */
package com.l99.dialog_frag;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.app.CSBaseDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.l99.DoveboxApp;
import com.l99.bedchat.R;
import com.l99.bedutils.text.ViewUtils;

import java.util.List;

public class ChooseStringDialogFrag extends CSBaseDialogFragment {

    private List<String> items;
    private ItemSelectListener listener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.simple_recyclerview, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(com.iqcong.qingcongqi.R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new ItemAdapter());
        return view;
    }

    /**
     * Returns this so the call can be chained, e.g. straight into setListener.
     */
    public ChooseStringDialogFrag setItems(List<String> items) {
        this.items = items;
        return this;
    }

    public void setListener(ItemSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Integer division runs before the multiply: a width of 1080 gives 1080 / 5 = 216, then
        // 216 * 3 = 648.
        setWidth(DoveboxApp.screenWidth / 5 * 3);
        setHeight(DoveboxApp.screenHeight / 5 * 3);
    }

    public interface ItemSelectListener {
        //选中item
        void onItemSelected(String content);

    }

    /**
     * Uses the raw Adapter type, so onBindViewHolder casts each holder to ItemViewHolder; the cast
     * holds because onCreateViewHolder only ever makes ItemViewHolder instances.
     */
    private class ItemAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return newHolder(parent, viewType);
        }

        public ItemViewHolder newHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(new TextView(parent.getContext()));
        }

        public void bindHolder(ItemViewHolder holder, int position) {
            holder.bindText(items.get(position));
        }

        @Override
        public int getItemCount() {
            // A null list yields zero rows instead of a NullPointerException, so the dialog can be
            // shown before setItems is called.
            return items != null ? items.size() : 0;
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        public ItemViewHolder(View itemView) {
            super(itemView);
            // Every row spans the parent's width and is a fixed 50dp tall.
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(50)));
        }

        public void bindText(String text) {
            // Always true for holders made by newHolder, since each wraps a TextView.
            if (itemView instanceof TextView) {
                ((TextView) itemView).setText(text);
                ((TextView) itemView).setGravity(Gravity.CENTER);
                // The click listener is set again on every rebind and reads the text from the view
                // at click time, so a recycled row reports the string it currently shows.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no listener the tap does nothing and the dialog stays open.
                        if (listener != null) {
                            listener.onItemSelected(((TextView) itemView).getText().toString());
                            // dismissAllowingStateLoss lets the dialog close even if the host's
                            // state has already been saved.
                            dismissAllowingStateLoss();
                        }
                    }
                });
            }
        }
    }

}
