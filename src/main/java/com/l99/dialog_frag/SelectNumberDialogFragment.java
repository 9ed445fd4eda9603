/*
 * Offers four fixed quantities and reports the tapped one to an optional NumberSelectListener,
 * then closes. In onClick, buttons btn1 to btn4 map to 1, 9, 66 and 520, and cancel only
 * dismisses. The listener can be set at any time before a tap.
 */
package com.l99.dialog_frag;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.app.CSBaseDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.l99.bedchat.R;

public class SelectNumberDialogFragment extends CSBaseDialogFragment implements View.OnClickListener {

    private NumberSelectListener listener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.dialog_frag_select_number, container, true);
        bindClickListeners(layout);
        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // setupWindow runs after super.onStart, so it acts once the base class has started the
        // dialog.
        setupWindow();
    }

    private void bindClickListeners(View layout) {
        layout.findViewById(R.id.btn1).setOnClickListener(this);
        layout.findViewById(R.id.btn2).setOnClickListener(this);
        layout.findViewById(R.id.btn3).setOnClickListener(this);
        layout.findViewById(R.id.btn4).setOnClickListener(this);
        layout.findViewById(R.id.cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The value stays 0 only on paths that return early, so 0 never reaches the listener.
        int selectedNumber = 0;
        switch (v.getId()) {
            case R.id.btn1:
                selectedNumber = 1;
                break;
            case R.id.btn2:
                selectedNumber = 9;
                break;
            case R.id.btn3:
                selectedNumber = 66;
                break;
            case R.id.btn4:
                selectedNumber = 520;
                break;
            case R.id.cancel:
                dismiss();
                return;
            // An unknown id neither notifies nor dismisses.
            default:
                return;
        }
        notifySelected(selectedNumber);
    }

    public void setListener(NumberSelectListener listener) {
        this.listener = listener;
    }

    private void notifySelected(int number) {
        // With a null listener the dialog still dismisses, so it closes even when nothing receives
        // the number.
        if (listener != null) listener.onNumberSelected(number);
        dismiss();
    }

    public interface NumberSelectListener {
        void onNumberSelected(int number);
    }
}
