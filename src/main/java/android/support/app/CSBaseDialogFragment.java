package android.support.app;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.l99.bedutils.CommonUtils;
import com.l99.widget.ToastUtil;

/**
 * Base of the app's dialog fragments: a framework DialogFragment without a title bar on a
 * transparent window, so each subclass's own layout is the whole dialog. Subclasses size the
 * window with setWidth/setHeight (0 or less wraps the content) and apply it with setupWindow;
 * activity is the host between onAttach and onDetach.
 */
public class CSBaseDialogFragment extends DialogFragment {

    protected Activity activity;
    private int width;
    private int height;
    private boolean atBottom;
    private int offsetY;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        setupWindow();
    }

    public void setWidth(int width) {
        this.width = width;
        setupWindow();
    }

    public void setHeight(int height) {
        this.height = height;
        setupWindow();
    }

    /** true shows the dialog along the bottom edge across the whole width. */
    public void setWindowOption(boolean atBottom) {
        this.atBottom = atBottom;
        setupWindow();
    }

    public void setupWindow() {
        if (getDialog() == null || getDialog().getWindow() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int w = atBottom ? WindowManager.LayoutParams.MATCH_PARENT
                : width > 0 ? width : WindowManager.LayoutParams.WRAP_CONTENT;
        window.setLayout(w, height > 0 ? height : WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(atBottom ? Gravity.BOTTOM : Gravity.CENTER);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.y = offsetY;
        window.setAttributes(attributes);
    }

    /** Shows a text to the user; a subclass may show it in its own view instead. */
    protected void showToast(String text) {
        ToastUtil.show(text);
    }

    protected void logEvent(String eventId) {
        CommonUtils.trackEvent(eventId);
    }

    /** Moves the window down (or up, negative) from where its gravity puts it. */
    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
        setupWindow();
    }
}
