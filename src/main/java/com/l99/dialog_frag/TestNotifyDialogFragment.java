package com.l99.dialog_frag;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.app.CSBaseDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.l99.bedchat.R;
import com.l99.bedutils.notify.ChatNotifier;

/**
 * 用于模拟，如何构建各种样式的通知。
 */
public class TestNotifyDialogFragment extends CSBaseDialogFragment implements View.OnClickListener {

    private Button firstButton;
    private Button secondButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_frag_test_with_2btn, container, true);

        // The labels come from the shared two-button layout, since none are set in code; both
        // buttons report to onClick through this fragment.
        firstButton = (Button) root.findViewById(R.id.btn1);
        firstButton.setOnClickListener(this);
        secondButton = (Button) root.findViewById(R.id.btn2);
        secondButton.setOnClickListener(this);

        return root;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the first button does nothing.
            case R.id.btn1:
                break;
            case R.id.btn2:
            	ChatNotifier.notifyWithUrl("测试跳转,跳商城", "chuangshang://mall");
                break;
            default:
                break;
        }

    }



}
