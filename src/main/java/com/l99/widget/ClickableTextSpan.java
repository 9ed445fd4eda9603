/*
 * Colours its text and optionally underlines it, and passes taps on to a ClickCallback. The colour
 * resource is resolved through the app instance's resources each time the text is drawn.
 */
package com.l99.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.l99.DoveboxApp;

/**
 * A tappable piece of text in a colour (a colour resource), underlined or not; a tap calls the
 * callback.
 */
public class ClickableTextSpan extends ClickableSpan {

    private final int colorRes;
    private final boolean underline;
    private final ClickCallback callback;

    public ClickableTextSpan(int colorRes, ClickCallback callback) {
        this(colorRes, false, callback);
    }

    public ClickableTextSpan(int colorRes, boolean underline, ClickCallback callback) {
        this.colorRes = colorRes;
        this.underline = underline;
        this.callback = callback;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // A colour of 0, or no app instance yet, keeps the colour the base class set.
        if (DoveboxApp.getInstance() != null && colorRes != 0) {
            ds.setColor(DoveboxApp.getInstance().getResources().getColor(colorRes));
        }
        ds.setUnderlineText(underline);
    }

    @Override
    public void onClick(View widget) {
        // With a null callback a tap does nothing.
        if (callback != null) {
            callback.onClick();
        }
    }

    public interface ClickCallback {
        void onClick();
    }
}
