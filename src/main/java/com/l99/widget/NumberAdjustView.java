/*
 * A minus/number/plus control for choosing a count. The shown value lives in num, and every
 * change, whether from the buttons or from the number dialog, goes through setNum. setNum applies
 * the optional maxNum cap, updates the text and notifies the listener. Tapping the number, or
 * long-pressing either button, opens SelectNumberDialogFragment through the fragment manager, and
 * the number picked there is fed back into setNum.
 */
package com.l99.widget;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.dialog_frag.DialogFragmentHelper;
import com.l99.dialog_frag.SelectNumberDialogFragment;

/**
 * description: 数字递增递减修改控件
 */
public class NumberAdjustView extends FrameLayout {

    private TextView minusView;
    private TextView numView;
    private TextView addView;
    /**
     * 当前显示的数字
     */
    private int num = 1;
    /**
     * 控件能变换的最大值
     */
    private int maxNum;
    /**
     * 是否允许点击礼物数量
     */
    private boolean giftNumClickable = true;

    /**
     * Analytics events on the buttons fire only when this tag equals CSTrystRequirementAct.
     */
    private String mobclickAgentTag;

    /**
     * Needed to show the number dialog. It is taken from the context when that is an Activity, and
     * setFragmentManager can replace it.
     */
    private FragmentManager fragmentManager;

    private NumberChangeListener listener;

    public NumberAdjustView(Context context) {
        this(context, null);
    }

    public NumberAdjustView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context instanceof Activity) {
            fragmentManager = ((Activity) context).getFragmentManager();
        }
        initViews(context);
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.widget_number_adjust, this, true);
        minusView = (TextView) findViewById(R.id.gift_num_minus);
        numView = (TextView) findViewById(R.id.gift_num);
        addView = (TextView) findViewById(R.id.gift_num_add);

        minusView.setOnLongClickListener(getLongClickListener());
        addView.setOnLongClickListener(getLongClickListener());

        numView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showNumberDialog();
            }
        });

        // Runs before any listener or maxNum can be set, so it only displays 1 and notifies
        // nobody.
        setNum(1);
        bindClickListeners();
    }

    /**
     * Turning clickability off removes the tap listener on the number, and the long-press handlers
     * check the flag on every press, so the dialog can no longer be opened.
     */
    public void setGiftNumClickabble(boolean clickable) {
        giftNumClickable = clickable;
        if (numView != null && !giftNumClickable) {
            numView.setOnClickListener(null);
        }
    }

    /**
     * A value of 0 or below means no cap. The cap is applied on the next setNum, not to the number
     * already shown.
     */
    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
    }

    private OnLongClickListener getLongClickListener() {
        return new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (giftNumClickable) {
                    showNumberDialog();
                }
                // Returning true consumes the long press, so a normal click does not also fire
                // after it.
                return true;
            }
        };

    }

    private void showNumberDialog() {
        // Without a fragment manager the dialog is simply not shown.
        if (fragmentManager == null) return;
        SelectNumberDialogFragment fragment =
                (SelectNumberDialogFragment) DialogFragmentHelper.showFragment(fragmentManager, SelectNumberDialogFragment.class);
        fragment.setListener(getSelectNumListener());
    }

    private SelectNumberDialogFragment.NumberSelectListener getSelectNumListener() {
        return new SelectNumberDialogFragment.NumberSelectListener() {
            @Override
            public void onNumberSelected(int number) {
                setNum(number);
            }
        };
    }

    private void bindClickListeners() {
        minusView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The field is decremented before setNum is called, so setNum receives the new
                // value. The floor is 1: for example, 2 becomes 1, and after that a press changes
                // nothing but can still log the event.
                if (num > 1) {
                    setNum(--num);
                }
                if (!TextUtils.isEmpty(getMobclickAgentTag()) && getMobclickAgentTag().equals("CSTrystRequirementAct")) {
                    CommonUtils.trackEvent("newDateRequirementP_num_del_click");
                }
            }
        });

        addView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stops at 999, and setNum may clamp lower still. For example, with
                // maxNum 10 and num 10, the press gives 11, which setNum clamps back to 10 and
                // shows a toast.
                if (num < 999) {
                    setNum(++num);
                }
                if (!TextUtils.isEmpty(getMobclickAgentTag()) && getMobclickAgentTag().equals("CSTrystRequirementAct")) {
                    CommonUtils.trackEvent("newDateRequirementP_num_add_click");
                }
            }
        });
    }

    /**
     * Values above a positive maxNum are replaced by maxNum, and the toast shows that maximum.
     * There is no lower bound here, so a number from the dialog is taken as it is. The listener is
     * called on every call, even when the value did not change.
     */
    public void setNum(int num) {
        if (maxNum > 0) {
            if (num > maxNum) {
                this.num = maxNum;
                ToastUtil.showToast(maxNum + "");
            } else {
                this.num = num;
            }
        } else {
            this.num = num;
        }

        numView.setText(String.valueOf(this.num));
        if (listener != null) {
            listener.onNumberChanged(this.num);
        }
    }

    public void setListener(NumberChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the current number as text; for example, 12 becomes "12".
     */
    public String getText() {
        return String.valueOf(num);
    }


    public void setMobclickAgentTag(String mobclickAgentTag) {
        this.mobclickAgentTag = mobclickAgentTag;
    }

    public String getMobclickAgentTag() {
        return mobclickAgentTag;
    }

    public interface NumberChangeListener {
        void onNumberChanged(int num);
    }

}
