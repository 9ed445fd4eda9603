/*
 * Builds the screen header in code. It is a 48 dp bar with a back text on the left and a hidden
 * second left text in the same spot. A centred title is kept 70 dp from each edge, and a
 * right-aligned row holds the texts added by addRightText. An option text and a refresh spinner
 * both sit just left of that row. Many public setters only forward to setBackButton or setOption.
 * setOptionBackgroundResource gives the option an image look and finds a matching word,
 * resetOption undoes that look, and setActive switches between the spinner and the enabled option.
 */
package com.l99.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.l99.bedchat.R;

/**
 * The title bar of the screens: a back button on the left (finishes the activity unless a listener
 * is given), an optional second left text, the title in the middle, and on the right one option
 * (text or image) plus any texts added with addRightText.
 */
public class HeaderBackTopView extends RelativeLayout {

    private TextView backView;
    private TextView leftTitleView;
    private TextView titleView;
    private TextView optionView;
    private LinearLayout rightViews;
    /**
     * Spinner shown while a refresh runs; it occupies the same place as the option view.
     */
    private ProgressBar refreshView;
    /** The word of the option's image (string option_<image name>), shown on the image. */
    private int optionWord;

    public HeaderBackTopView(Context context) {
        this(context, null);
    }

    public HeaderBackTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Converts dp to whole pixels by truncation; e.g. 48 dp at density 2 gives 96 px.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * The common look of every header text: white, centred, a single line, cut with an ellipsis at
     * the end.
     */
    private TextView newText(float size) {
        TextView text = new TextView(getContext());
        text.setTextColor(Color.WHITE);
        text.setTextSize(size);
        text.setGravity(Gravity.CENTER);
        text.setSingleLine(true);
        text.setEllipsize(TextUtils.TruncateAt.END);
        return text;
    }

    private void init(Context context) {
        setMinimumHeight(dp(48));
        // A background already set from XML attributes is kept; only a header without one gets the
        // built-in colour.
        if (getBackground() == null) {
            setBackgroundColor(Color.rgb(0xe4, 0x50, 0x48));
        }
        // The bar behind the header's views: screens find it as view_head to recolour it.
        View head = new View(context);
        head.setId(R.id.view_head);
        addView(head, new LayoutParams(LayoutParams.MATCH_PARENT, dp(48)));
        backView = newText(15);
        backView.setId(R.id.view_top_back);
        backView.setText("<");
        backView.setPadding(dp(12), 0, dp(12), 0);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, dp(48));
        lp.addRule(ALIGN_PARENT_LEFT);
        addView(backView, lp);
        // By default the back text calls onBackPressed on the hosting activity. If the context is
        // not an Activity it does nothing, and setBackButton with a listener replaces this action.
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).onBackPressed();
                }
            }
        });

        leftTitleView = newText(15);
        // Hidden until getLeftTitleView asks for it, and aligned left like the back text, so the
        // two overlap.
        leftTitleView.setVisibility(GONE);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, dp(48));
        lp.addRule(ALIGN_PARENT_LEFT);
        addView(leftTitleView, lp);

        titleView = newText(18);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, dp(48));
        lp.addRule(CENTER_IN_PARENT);
        // The 70 dp margins keep a long title clear of the left and right views before it is
        // ellipsized.
        lp.leftMargin = dp(70);
        lp.rightMargin = dp(70);
        addView(titleView, lp);

        rightViews = new LinearLayout(context);
        rightViews.setOrientation(LinearLayout.HORIZONTAL);
        rightViews.setGravity(Gravity.CENTER_VERTICAL);
        // A generated id is needed so the option and the spinner can be placed LEFT_OF this row.
        rightViews.setId(View.generateViewId());
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, dp(48));
        lp.addRule(ALIGN_PARENT_RIGHT);
        addView(rightViews, lp);

        optionView = newText(15);
        optionView.setPadding(dp(12), 0, dp(12), 0);
        optionView.setVisibility(GONE);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, dp(48));
        // Placed just left of the added right texts, so with none added the option sits at the
        // right edge.
        lp.addRule(LEFT_OF, rightViews.getId());
        lp.addRule(CENTER_VERTICAL);
        addView(optionView, lp);

        refreshView = new ProgressBar(context);
        refreshView.setVisibility(GONE);
        // A 24 dp spinner in the same slot as the option, so it covers the option while visible.
        lp = new LayoutParams(dp(24), dp(24));
        lp.addRule(LEFT_OF, rightViews.getId());
        lp.addRule(CENTER_VERTICAL);
        addView(refreshView, lp);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setTitleTextColor(int colorResId) {
        titleView.setTextColor(getResources().getColor(colorResId));
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getLeftTitleView() {
        // Asking for this view also makes it visible.
        leftTitleView.setVisibility(VISIBLE);
        return leftTitleView;
    }

    public View getViewTopBack() {
        return backView;
    }

    public void setBackVisible(boolean visible) {
        // Hidden with INVISIBLE, so the back text keeps taking its space.
        backView.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void setBackButton(boolean visible, OnClickListener listener) {
        setBackVisible(visible);
        // A null listener keeps the current click action, which by default is the onBackPressed
        // call.
        if (listener != null) {
            backView.setOnClickListener(listener);
        }
    }

    public void setBackAction(boolean visible, OnClickListener listener) {
        setBackButton(visible, listener);
    }

    public void setBackListener(boolean visible, OnClickListener listener) {
        setBackButton(visible, listener);
    }

    /** Shows the option as text; an empty text shows its background image with the image's word. */
    public void setOption(String text, OnClickListener listener) {
        // A null or empty text falls back to the word found for the option's background image, if
        // one was found. Otherwise the given text is shown as is, even when empty.
        optionView.setText(TextUtils.isEmpty(text) && optionWord != 0 ? getContext().getString(optionWord) : text);
        optionView.setOnClickListener(listener);
        optionView.setVisibility(VISIBLE);
    }

    public void setOptionText(String text, OnClickListener listener) {
        setOption(text, listener);
    }

    public void setOptionClickListener(String text, OnClickListener listener) {
        setOption(text, listener);
    }

    public void setRightButton(String text, OnClickListener listener) {
        setOption(text, listener);
    }

    public void setRightText(String text, OnClickListener listener) {
        setOption(text, listener);
    }

    public void setRightAction(String text, OnClickListener listener) {
        setOption(text, listener);
    }

    public void setRightTextAction(String text, OnClickListener listener) {
        setOption(text, listener);
    }

    public void setRightTextButton(String text, OnClickListener listener) {
        setOption(text, listener);
    }

    /** Shows the option as the image set by setOptionBackgroundResource. */
    public void setOptionImageVisible(OnClickListener listener) {
        setOption("", listener);
    }

    public void setOptionBackgroundResource(int resId) {
        optionView.setBackgroundResource(resId);
        // Looks up a string named option_ plus the image's resource name in the app package; e.g.
        // an image named ic_send needs option_ic_send, and getIdentifier gives 0 if there is none.
        // A resId of 0 makes getResourceEntryName throw Resources.NotFoundException.
        optionWord = getResources().getIdentifier("option_" + getResources().getResourceEntryName(resId), "string", getContext().getPackageName());
        if (optionWord != 0 && optionView.getText().length() == 0) { // an option already shown without a word
            optionView.setText(optionWord);
        }
        // Turns the option into a 30 dp tall button, at least 30 dp wide and 10 dp from the right.
        // setLayoutParams is what applies the edited params.
        LayoutParams lp = (LayoutParams) optionView.getLayoutParams();
        lp.width = LayoutParams.WRAP_CONTENT;
        optionView.setMinWidth(dp(30));
        optionView.setPadding(dp(4), 0, dp(4), 0);
        lp.height = dp(30);
        lp.rightMargin = dp(10);
        optionView.setLayoutParams(lp);
    }

    public void setOptionBackground(int resId) {
        setOptionBackgroundResource(resId);
    }

    public void setOptionDrawableRight(int resId) {
        optionView.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
    }

    public void setOptionVisible(boolean visible) {
        optionView.setVisibility(visible ? VISIBLE : GONE);
    }

    public TextView getOptionTextView() {
        return optionView;
    }

    /** Puts the option back to a plain hidden text. */
    public void resetOption() {
        // Each step undoes a change made by setOption, setOptionBackgroundResource or
        // setOptionDrawableRight, returning to the padding and 48 dp height set in init.
        optionView.setText("");
        // Cleared so a later empty setOption shows no word from the previous image.
        optionWord = 0;
        optionView.setMinWidth(0);
        optionView.setPadding(dp(12), 0, dp(12), 0);
        optionView.setBackgroundResource(0);
        optionView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        optionView.setOnClickListener(null);
        LayoutParams lp = (LayoutParams) optionView.getLayoutParams();
        lp.width = LayoutParams.WRAP_CONTENT;
        lp.height = dp(48);
        lp.rightMargin = 0;
        optionView.setLayoutParams(lp);
        optionView.setVisibility(GONE);
    }

    public TextView addRightText(String text, OnClickListener listener) {
        TextView view = newText(15);
        view.setPadding(dp(12), 0, dp(12), 0);
        view.setText(text);
        view.setOnClickListener(listener);
        // Each call appends another text, so repeated calls stack up until removeRightViews clears
        // the row.
        rightViews.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dp(48)));
        return view;
    }

    public void removeRightViews() {
        rightViews.removeAllViews();
    }

    /** Active: the refresh is over and the option can be used again; inactive shows it running. */
    public void setActive(boolean active) {
        // The spinner and the option always switch together: inactive shows the spinner and
        // disables the option.
        refreshView.setVisibility(active ? GONE : VISIBLE);
        optionView.setEnabled(active);
    }

    public void setRefreshComplete(boolean complete) {
        setActive(complete);
    }
}
