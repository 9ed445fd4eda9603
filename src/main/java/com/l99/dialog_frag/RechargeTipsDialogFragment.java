/*
 * Shows a two-button prompt for a currency shortfall, with its text and confirm action chosen by
 * payType. A payType of 1 selects the gold wording and openLongbiRecharge, and any other value
 * selects the silver wording and openBedpointRecharge. setPayType must run before the view is
 * created, because onCreateView reads isGold only once.
 */
package com.l99.dialog_frag;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.app.CSBaseDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.SchemeRouter;

public class RechargeTipsDialogFragment extends CSBaseDialogFragment implements View.OnClickListener{
    private TextView cancelView, confirmView;
    private int payType;
    private boolean isGold;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With attachToRoot true, the returned View is the container when one is passed, and the
        // inflated layout otherwise.
        View layout = inflater.inflate(R.layout.dialog_frag_twobtn_tips, container, true);
        TextView tipsView = (TextView) layout.findViewById(R.id.tips);

        String currencyName = isGold ? "金币" : "银币";
        tipsView.setText(isGold
                ? currencyName + "不足，是否立刻充值?"
                : "oh no!你的" + currencyName + "不足，是否去赚" + currencyName + "?");
        cancelView = (TextView) layout.findViewById(R.id.cancel);
        confirmView = (TextView) layout.findViewById(R.id.confirm);
        confirmView.setText(isGold ? "去充值" : "赚银币");
        cancelView.setText("取消");
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        return layout;
    }

    public void setPayType(int payType) {
        this.payType = payType;
        // Only payType 1 counts as gold, so 0, 2 or any other value takes the silver branch.
        isGold = this.payType == 1;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                dismiss();
                break;
            case R.id.confirm:
                if (!isGold) {
                    SchemeRouter.openBedpointRecharge(activity);
                } else {
                    SchemeRouter.openLongbiRecharge(activity);
                }
                // Both routes dismiss after the router call, and the click is tracked after that.
                dismiss();
                CommonUtils.trackEvent("chatP_doorsill_recharge_click");
                break;
        }
    }
}
