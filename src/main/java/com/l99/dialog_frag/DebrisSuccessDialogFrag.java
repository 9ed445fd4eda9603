/*
 * Success dialog with a background image, a description and close and confirm buttons, bound
 * through ButterKnife. onCreateView binds the views, hides the background if hideBackground was
 * called and shows the description if it is non-empty, so both setters must run before the view is
 * created. Close dismisses; confirm opens a route via SchemeRouter and leaves the dialog open. The
 * binding is released in onDestroyView.
 */
package com.l99.dialog_frag;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.app.CSBaseDialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.l99.DoveboxApp;
import com.l99.bedchat.R;
import com.l99.bedutils.SchemeRouter;

public class DebrisSuccessDialogFrag extends CSBaseDialogFragment {

    @BindView(R.id.bg_debris)
    ImageView mBgView;
    @BindView(R.id.des)
    TextView mDesView;
    Unbinder binder;

    private boolean hideBg;
    private CharSequence description;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; the dialog's size comes from onStart instead.
        View view = inflater.inflate(R.layout.debris_success_frag, null);
        binder = ButterKnife.bind(this, view);

        if (hideBg) {
            // INVISIBLE keeps the image's space in the layout, so the rest does not shift.
            mBgView.setVisibility(View.INVISIBLE);
        }

        if (!TextUtils.isEmpty(description)) {
            mDesView.setText(description);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Integer division first: a width of 1080 gives 1080 / 4 = 270, then 270 * 3 = 810.
        setWidth(DoveboxApp.screenWidth / 4 * 3);
        setHeight(0);
    }

    public void setDescription(CharSequence description) {
        this.description = description;
    }

    public void hideBackground() {
        hideBg = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each bind must be matched by exactly one unbind; a second unbind throws.
        binder.unbind();
    }

    @OnClick({R.id.close, R.id.confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.close:
                dismiss();
                break;
            case R.id.confirm:
                SchemeRouter.openPersonalDress(activity);
                break;
        }
    }
}
