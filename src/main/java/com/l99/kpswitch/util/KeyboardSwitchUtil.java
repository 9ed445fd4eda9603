// Part of the app's copy of a keyboard/panel switching library.
package com.l99.kpswitch.util;

import android.view.View;

/**
 * Switches between the soft keyboard and the panels inside a panel layout. Each trigger view
 * opens its own panel in place of the keyboard; tapping it again while its panel is open brings
 * the keyboard back.
 */
public class KeyboardSwitchUtil {

    public interface SwitchClickListener {
        /** isPanel is true when a panel was opened, false when the keyboard took its place. */
        void onClickSwitch(boolean isPanel, View v);
    }

    public static class PanelTrigger {
        final View panelView;
        final View triggerView;

        public PanelTrigger(View panelView, View triggerView) {
            this.panelView = panelView;
            this.triggerView = triggerView;
        }
    }

    public static void attach(final View panelLayout, final View focusView, final SwitchClickListener listener,
                              final PanelTrigger... triggers) {
        for (final PanelTrigger trigger : triggers) {
            trigger.triggerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isPanel = switchPanel(panelLayout, focusView, trigger.panelView, triggers);
                    if (listener != null) {
                        listener.onClickSwitch(isPanel, v);
                    }
                }
            });
        }
    }

    private static boolean switchPanel(View panelLayout, View focusView, View panelView, PanelTrigger[] triggers) {
        if (panelLayout.getVisibility() == View.VISIBLE && panelView.getVisibility() == View.VISIBLE) {
            showKeyboard(panelLayout, focusView);
            return false;
        }
        // Only the chosen panel shows inside the layout.
        for (PanelTrigger trigger : triggers) {
            trigger.panelView.setVisibility(trigger.panelView == panelView ? View.VISIBLE : View.GONE);
        }
        showPanel(panelLayout);
        return true;
    }

    public static void showPanel(View panelLayout) {
        KeyboardUtil.hideKeyboard(panelLayout);
        panelLayout.setVisibility(View.VISIBLE);
    }

    public static void showKeyboard(View panelLayout, View focusView) {
        panelLayout.setVisibility(View.GONE);
        KeyboardUtil.showKeyboard(focusView);
    }

    /** Closes both; the focused view in the panel's window loses focus so the keyboard stays down. */
    public static void hidePanelAndKeyboard(View panelLayout) {
        View focused = panelLayout.getRootView().findFocus();
        KeyboardUtil.hideKeyboard(focused != null ? focused : panelLayout);
        if (focused != null) {
            focused.clearFocus();
        }
        PanelSwitchUtil.hidePanel(panelLayout);
    }
}
