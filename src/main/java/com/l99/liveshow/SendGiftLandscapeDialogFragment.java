package com.l99.liveshow;

import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.l99.bedutils.display.DisplayUtils;

/**
 * The gift panel of the landscape game live: the same panel as CSLiveShowGiftDialogFragment, on
 * the right half of the screen.
 */
public class SendGiftLandscapeDialogFragment extends CSLiveShowGiftDialogFragment {

    public void setGiftSentListener(OnGiftSentListener listener) {
        setOnGiftSentListener(listener);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window == null)
            return;
        window.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = DisplayUtils.dpToPx(360.0f);
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.y = 0;
        window.setAttributes(params);
    }
}
