/*
 * Bottom-style option dialog with an optional title, up to three text items and a cancel entry,
 * which reports item taps through OptionClickListener. The text setters store their value in a
 * field and update the view only if it exists, so they may be called before the dialog is shown;
 * onCreateView then applies the stored texts. Each tap dismisses the dialog before notifying the
 * listener.
 */
package com.l99.tryst;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.app.CSBaseDialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.l99.bedchat.R;

public class CSTrystMoreOptionDialogFragment extends CSBaseDialogFragment implements View.OnClickListener {

    private TextView titleView, firstItemView, secondItemView, thirdItemView, cancelView;

    /**
     * Texts are kept here so they survive until onCreateView binds the views.
     */
    private CharSequence titleText, firstItemText, secondItemText, thirdItemText;
    private OptionClickListener optionListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.layout_tryst_more_option_dialogfrg, container, false);
        titleView = (TextView) root.findViewById(com.l99.R.id.title);
        firstItemView = (TextView) root.findViewById(R.id.first_item);
        secondItemView = (TextView) root.findViewById(R.id.second_item);
        thirdItemView = (TextView) root.findViewById(R.id.third_item);
        cancelView = (TextView) root.findViewById(R.id.cancel);

        // Applies any text set before the views existed; entries left empty keep the visibility
        // they have in the layout.
        setTitle(titleText);
        setItemText(firstItemText, firstItemView);
        setItemText(secondItemText, secondItemView);
        setItemText(thirdItemText, thirdItemView);

        // Every item gets a click listener, including items that were never made visible.
        firstItemView.setOnClickListener(this);
        secondItemView.setOnClickListener(this);
        thirdItemView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        setupWindow();
        // The window is set up on each start, after super.onStart.
        setWindowOption(true);
    }

    private void setItemText(CharSequence text, TextView itemView) {
        // Empty text is ignored and an item is never hidden here, so once shown an item stays
        // visible.
        if (!TextUtils.isEmpty(text) && itemView != null) {
            itemView.setText(text);
            itemView.setVisibility(View.VISIBLE);
        }
    }

    public void setTitle(CharSequence titleText) {
        this.titleText = titleText;
        // As with the items, an empty title leaves the view unchanged.
        if (!TextUtils.isEmpty(titleText) && this.titleView != null) {
            this.titleView.setVisibility(View.VISIBLE);
            this.titleView.setText(titleText);
        }
    }

    public void setFirstItem(CharSequence text) {
        this.firstItemText = text;
        setItemText(text, this.firstItemView);
    }

    public void setSecondItem(CharSequence text) {
        this.secondItemText = text;
        setItemText(text, this.secondItemView);
    }

    /**
     * Resets the stored second item text.
     */
    public void clearFirstItem() {
        // Storing an empty string changes nothing on screen, because setItemText skips empty text.
        setSecondItem("");
    }

    /**
     * Resets the stored third item text.
     */
    public void clearSecondItem() {
        setThirdItem("");
    }

    public void setThirdItem(CharSequence text) {
        this.thirdItemText = text;
        setItemText(text, this.thirdItemView);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                // Cancel only dismisses; the listener is not called.
                dismiss();
                break;
            case R.id.first_item:
                // The dialog is dismissed first, and the listener is called only if one was set.
                dismiss();
                if (optionListener != null) {
                    optionListener.onFirstItemClick();
                }
                break;
            case R.id.second_item:
                dismiss();
                if (optionListener != null) {
                    optionListener.onSecondItemClick();
                }
                break;
            case R.id.third_item:
                dismiss();
                if (optionListener != null) {
                    optionListener.onThirdItemClick();
                }
                break;
        }
    }

    public void setOptionListener(OptionClickListener listener) {
        this.optionListener = listener;
    }

    public interface OptionClickListener {
        void onFirstItemClick();

        void onSecondItemClick();

        void onThirdItemClick();
    }
}
