/*
 * Base adapter that renders wheel rows as text. Subclasses supply getItemCount and getItemText.
 * getItem creates or reuses a row view, finds its TextView, fills in the text and draws it large
 * only at the start index. Every TextView it fills is remembered in renderedViews, so callers can
 * resize the rows later as the selection moves. The item and text resource ids choose between
 * inflating a layout, building a plain styled TextView, or producing no view.
 */
package com.l99.widget.pickerview.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * An abstract class for adapter of Wheel.
 *
 */
public abstract class TextWheelAdapter extends ObservableWheelAdapter {

    protected Context context;
    protected LayoutInflater inflater;

    protected int itemResId;
    protected int textResId;
    protected int defaultItemResId;

    private int textColor = 0xFF101010;
    private int textSize = 24;
    /**
     * These are static, so every TextWheelAdapter shares these sizes, and the values from the most
     * recently constructed adapter apply to all of them.
     */
    private static int selectedSize = 24;
    private static int normalSize = 14;

    /**
     * Set only by the constructor, so getItem keeps enlarging the row at the start index even
     * after the wheel moves.
     */
    private int currentIndex = 0;
    private ArrayList<View> renderedViews = new ArrayList<View>();

    /**
     * Constructor
     */
    protected TextWheelAdapter(Context context, int itemResId, int textResId,int currentIndex,int selectedTextSize,int normalTextSize) {
        this.context = context;
        this.itemResId = itemResId;
        this.textResId = textResId;
        this.currentIndex = currentIndex;
        selectedSize = selectedTextSize;
        normalSize = normalTextSize;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public ArrayList<View> getRenderedViews() {
        return renderedViews;
    }

    /**
     * set textview resid for item layout of wheel
     * @param resId
     */
    public void setTextResId(int resId) {
        this.textResId = resId;
    }

    /**
     * Gets text for item by index
     *
     * @param index the item index
     * @return the text of specified items
     */
    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        View view = null;
        // Indexes outside 0 to getItemCount() - 1 return null and leave convertView untouched.
        if (index >= 0 && index < getItemCount()) {
            view = convertView;
            if (convertView == null) {
                view = createItemView(itemResId, parent);
            }

            TextView textView = findTextView(view, textResId);
            // The contains check keeps each reused TextView in the list only once, so the list
            // grows only with distinct views.
            if(!renderedViews.contains(textView)){
                renderedViews.add(textView);
            }

            if (textView != null) {
                CharSequence text = getItemText(index);
                if (text == null) {
                    text = "";
                }
                textView.setText(text);
                // Example: with currentIndex 6, row 6 gets selectedSize and every other row gets
                // normalSize.
                textView.setTextSize((index == currentIndex) ? selectedSize : normalSize);
                // Styling is applied only to the plain TextView built for item resource -1.
                // Inflated layouts keep their own look.
                if (itemResId == -1) {
                    configureTextView(textView);
                }
            }
        }
        return view;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // defaultItemResId is not assigned in this class, so unless a subclass sets it, it
            // stays 0 and a missing convertView yields null.
            view = createItemView(defaultItemResId, parent);
        }

        if (defaultItemResId == -1 && view instanceof TextView) {
            configureTextView((TextView) view);
        }

        return view;
    }

    // -1 creates a plain TextView, 0 means no view, anything else is a layout to inflate
    private View createItemView(int itemResource, ViewGroup parent) {
        switch(itemResource) {
            case 0:
                return null;
            case -1:
                return new TextView(context);
            default:
                return inflater.inflate(itemResource, parent, false);
        }
    }

    /**
     * Configures text view. Is called for the plain TextView items (item resource -1).
     *
     * @param view the text view to be configured
     */
    protected void configureTextView(TextView view) {
        view.setTextColor(textColor);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(textSize);
        view.setLines(1);
        view.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
    }


    private TextView findTextView(View view, int textResource) {
        try {
            // Text resource 0 means the row view itself is the TextView. If it is not one, null is
            // returned.
            if (textResource == 0 && view instanceof TextView) {
                return (TextView) view;
            } else if (textResource != 0) {
                return (TextView) view.findViewById(textResource);
            }
        } catch (ClassCastException e) {
            throw new IllegalStateException("AbstractWheelAdapter requires the resource ID to be a TextView", e);
        }

        return null;
    }

}
