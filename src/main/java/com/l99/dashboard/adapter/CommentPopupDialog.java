/*
 * Two-button popup placed at a screen point for comment actions. The constructor's type picks the
 * second button's label (0 report, 1 delete, 2 paste) and which listener method that button fires,
 * while the first button always fires onFirstOption. A click on either button notifies the
 * listener and then dismisses the dialog.
 */
package com.l99.dashboard.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.l99.bedchat.R;
import com.l99.bedutils.text.DensityUtils;

public class CommentPopupDialog extends AlertDialog implements View.OnClickListener {
    TextView firstButton, secondButton;

    CommentActionListener listener;
    int type;

    public CommentPopupDialog(Context context, CommentActionListener listener, int type) {
        super(context, R.style.dialog);
        this.listener = listener;
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_popup_window_layout);

        firstButton = (TextView) findViewById(R.id.comment_dialog01);
        secondButton = (TextView) findViewById(R.id.comment_dialog02);
        firstButton.setOnClickListener(this);
        secondButton.setOnClickListener(this);

        if (type == 0) {
            this.secondButton.setText("举报");
        } else if (type == 1) {
            this.secondButton.setText("删除");
        } else if (type == 2) {
            this.secondButton.setText("粘贴");
        }
    }

    /**
     * Moves the window so x becomes the anchor's horizontal middle minus 60dp and y sits 65dp
     * above the given y; if dpToPx(60) is 180, then x=100 and weight=200 give 100 + 100 - 180 =
     * 20.
     */
    public void showAt(int x, int y, int weight, int height) {
        int xx = DensityUtils.dpToPx(60.0F);
        int yy = DensityUtils.dpToPx(65.0F);
        x = x + weight / 2 - xx;
        y = y - yy;
        Window window = getWindow();
        android.view.WindowManager.LayoutParams wl = window.getAttributes();
        // With LEFT|TOP gravity, wl.x and wl.y are offsets from the screen's left and top edges
        // rather than from its centre.
        window.setGravity(Gravity.LEFT | Gravity.TOP);
        wl.x = x;
        wl.y = y;
        window.setAttributes(wl);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_dialog01:
                listener.onFirstOption();
                break;
            case R.id.comment_dialog02:
                // Types 0 and 2 both map to onSecondOption and type 1 to onThirdOption; any other
                // type fires nothing but the dialog still dismisses.
                if (type == 0 || type == 2) {
                    listener.onSecondOption();
                } else if (type == 1) {
                    listener.onThirdOption();
                }
                break;
        }
        dismiss();
    }

    public interface CommentActionListener {
        void onFirstOption();

        void onSecondOption();

        void onThirdOption();
    }
}
