/*
 * Full-screen dialog-style activity shown after the unlock succeeds. It enables floating in
 * AppSessionState before setting its layout. Its close button simply finishes it, and its anchor
 * button starts the live flow first and then finishes.
 */
package com.l99.ui.personal;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.l99.AppSessionState;
import com.l99.bedchat.R;
import com.l99.bedutils.SchemeRouter;
import com.l99.im_mqtt.dialog_style_activity.BaseFullScreenDialogActivity;

public class CSUnlockedHallSuccessDialogAct extends BaseFullScreenDialogActivity implements View.OnClickListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppSessionState.getInstance().setFloatingEnabled(true);
        setContentView(R.layout.layout_unlocked_hall_success);
        bindViews();
    }

    private View closeView;
    private View anchorView;

    private void bindViews() {
        // Both views must exist in the layout; the click listeners are set on them directly.
        closeView = findViewById(R.id.close);
        anchorView = findViewById(R.id.tobeAnchor);
        closeView.setOnClickListener(this);
        anchorView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                finish();
                break;
            case R.id.tobeAnchor:
                //直播
                SchemeRouter.startLiveFlow(this);
                // Finishing after starting the live flow removes the dialog, so back from the live
                // screen does not return to it.
                finish();
                break;
        }
    }
}
