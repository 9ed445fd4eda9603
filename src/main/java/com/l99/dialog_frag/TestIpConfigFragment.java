/*
 * Test dialog with two buttons wired to the app object: the first saves the default cache and the
 * second fetches the app config from the network.
 */
package com.l99.dialog_frag;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.app.CSBaseDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.l99.DoveboxApp;
import com.l99.bedchat.R;

public class TestIpConfigFragment extends CSBaseDialogFragment implements View.OnClickListener {

    private Button localPushButton;
    private Button networkPushButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_frag_test_with_2btn, container, true);

        localPushButton = (Button) root.findViewById(R.id.btn1);
        // The two-button layout is shared with other test dialogs, so the labels are set here in
        // code; both buttons report to onClick through this fragment.
        localPushButton.setText("本地配置推送");
        localPushButton.setOnClickListener(this);

        networkPushButton = (Button) root.findViewById(R.id.btn2);
        networkPushButton.setText("获取网络配置推送");
        networkPushButton.setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(View v) {

        // Clicks from any other view match neither case and do nothing.
        switch (v.getId()) {
            case R.id.btn1:
                DoveboxApp.getInstance().saveDefaultCache();
                break;
            case R.id.btn2:
                DoveboxApp.getInstance().fetchAppConfig();
                break;
        }
    }
}
