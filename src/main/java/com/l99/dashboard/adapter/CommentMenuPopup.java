/*
 * Shows three options in a dialog placed at absolute window coordinates, and forwards each tap to
 * the listener as its first, second or third option before dismissing. The delete option is
 * visible only when authority is 1. showAt stores the position and applies it at once through
 * place. onCreate applies the stored position again when the dialog is first built, so either
 * order of show and showAt leaves the menu where showAt put it.
 */
package com.l99.dashboard.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.l99.bedchat.R;
import com.l99.bedutils.text.CommonUtils;

/**
 * The long-press menu of a comment, placed over the pressed view: copy, report, and delete for
 * the comment's writer or the post's owner (authority 1).
 */
public class CommentMenuPopup extends AlertDialog implements View.OnClickListener {

    public interface OnOptionListener extends CommentPopupDialog.CommentActionListener {
    }

    private final OnOptionListener listener;
    private final int authority;
    /**
     * Window offsets from the top left; both stay 0 until showAt sets them.
     */
    private int x, y;

    public CommentMenuPopup(Context context, OnOptionListener listener, int authority) {
        super(context, R.style.dialog);
        this.listener = listener;
        this.authority = authority;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_menu_popup_layout);
        TextView copyButton = (TextView) findViewById(R.id.comment_dialog01);
        TextView reportButton = (TextView) findViewById(R.id.comment_dialog02);
        TextView deleteButton = (TextView) findViewById(R.id.comment_dialog03);
        copyButton.setOnClickListener(this);
        reportButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        deleteButton.setVisibility(authority == 1 ? View.VISIBLE : View.GONE);
        place();
    }

    /** Centres the menu above the anchor at (x, y) of the given size. */
    public void showAt(int x, int y, int width, int height) {
        // Example: an anchor at x 100 with width 200 and authority 1 gives 100 + 100 - dp(90), so
        // the menu's left edge sits 90 dp left of the anchor's centre. Without the delete option
        // the shift is 60 dp.
        this.x = x + width / 2 - CommonUtils.dpToPx(authority == 1 ? 90 : 60);
        // Puts the menu's top 65 dp above the anchor's top.
        this.y = y - CommonUtils.dpToPx(65);
        place();
    }

    private void place() {
        Window window = getWindow();
        if (window == null) return;
        // LEFT|TOP gravity makes wl.x and wl.y offsets from the window's top left rather than from
        // its centre.
        window.setGravity(Gravity.LEFT | Gravity.TOP);
        android.view.WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = x;
        wl.y = y;
        window.setAttributes(wl);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.comment_dialog01) {
            listener.onFirstOption();
        } else if (id == R.id.comment_dialog02) {
            listener.onSecondOption();
        } else if (id == R.id.comment_dialog03) {
            listener.onThirdOption();
        }
        // Each option closes the menu right after its listener call.
        dismiss();
    }
}
