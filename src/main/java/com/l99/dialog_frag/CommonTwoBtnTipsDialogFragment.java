/*
 * Two-button confirmation dialog with a styleable message. Message, colour, gravity, padding and
 * button texts are stored by setters and applied in onCreateView; only the two button-text setters
 * also update a view that already exists. Either button dismisses the dialog first and then calls
 * the matching DialogClickListener method if one is set.
 */
package com.l99.dialog_frag;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.app.CSBaseDialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.l99.bedchat.R;
import com.l99.interfaces.DialogClickListener;

public class CommonTwoBtnTipsDialogFragment extends CSBaseDialogFragment implements View.OnClickListener {

    String message;
    /**
     * 0 is treated as unset and leaves the layout's own text colour.
     */
    private int textColor;
    private TextView cancelButton;
    private TextView confirmButton;
    /**
     * -1 marks gravity as never set.
     */
    private int gravity = -1;
    private int padding;
    private String cancelText;
    private String confirmText;

    private DialogClickListener listener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_frag_twobtn_tips, container, true);
        TextView textView = (TextView) view.findViewById(R.id.tips);
        if (!TextUtils.isEmpty(message)) {
            textView.setText(message);
        }
        if (textColor != 0) {
            textView.setTextColor(textColor);
        }
        // A gravity of 0 or the initial unset -1 skips this.
        if (gravity != 0 && gravity != -1) {
            textView.setGravity(gravity);
        }
        if (padding != 0) {
            // Padding goes on top and bottom only; left and right are set to 0.
            textView.setPadding(0, padding, 0, padding);
        }
        cancelButton = (TextView) view.findViewById(R.id.cancel);
        confirmButton = (TextView) view.findViewById(R.id.confirm);
        if (!TextUtils.isEmpty(confirmText)) {
            confirmButton.setText(confirmText);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
        }
        // The null checks let the click wiring cope with a layout lacking either button.
        if (cancelButton != null) {
            cancelButton.setOnClickListener(this);
        }
        if (confirmButton != null) {
            confirmButton.setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                // Dismissal comes before the callback, so the listener runs while the dialog is
                // already closing.
                dismiss();
                if (listener != null) {
                    listener.onCancelClick();
                }
                break;
            case R.id.confirm:
                dismiss();
                if (listener != null) {
                    listener.onConfirmClick();
                }
                break;
        }
    }

    public void setListener(DialogClickListener listener) {
        this.listener = listener;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
        // Before onCreateView the text is only stored; afterwards it is also pushed to the button.
        // An empty value is stored but leaves the button's current text.
        if (cancelButton != null && !TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
        }
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        // Same rule as setCancelText: stored always, shown immediately only when the button exists
        // and the text is non-empty.
        if (confirmButton != null && !TextUtils.isEmpty(confirmText)) {
            confirmButton.setText(confirmText);
        }
    }
}
