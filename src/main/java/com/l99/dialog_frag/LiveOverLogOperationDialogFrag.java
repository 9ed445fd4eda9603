/*
 * Delete-or-report action for one item of a live replay list. isMine picks the action, and the
 * button label, confirmation text and toasts all come from actionLabel. An owner gets a
 * confirmation dialog, after which deleteReplay asks the API to hide the replay; on success a
 * LongHolder carrying the id is posted on EventBus and the dialog closes. Anyone else is sent to
 * the report screen with the live anchor's id. setReplyId and setMine must be called before the
 * view is created, since the label is set in onCreateView.
 */
package com.l99.dialog_frag;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.app.CSBaseDialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.l99.AppSessionState;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.dialog.DialogHelper;
import com.l99.live.LongHolder;
import com.l99.prefs.ActivityNav;
import com.l99.ui.post.activity.PublishReportUser;
import com.l99.widget.ToastUtil;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

/**
 * 视频回放列表item 点击了删除或者举报
 */
public class LiveOverLogOperationDialogFrag extends CSBaseDialogFragment implements View.OnClickListener {
    /**
     * 0 means no replay id was set; deleteReplay refuses to send it.
     */
    private long replyId;
    private boolean isMine;
    final String deleteText = "删除";
    final String reportText = "举报";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.dialog_frag_overlog_operation, container, false);
        TextView confirm = (TextView) view.findViewById(R.id.confirm);
        TextView cancel = (TextView) view.findViewById(R.id.cancel);

        confirm.setText(actionLabel());

        confirm.setOnClickListener(this);
        cancel.setOnClickListener(this);
        return view;
    }

    public void setReplyId(long replyId) {
        this.replyId = replyId;
    }

    /**
     * 删除回放
     */
    private void deleteReplay() {
        // With no id, only a toast is shown and no request is made.
        if (replyId == 0) {
            showToast("回放id为空");
            return;
        }
        ApiClient.getInstance()
                .hideLiveOverLog(replyId)
                .enqueue(newResponseCallback());
    }

    @NonNull
    private BaseApiCallback<Response> newResponseCallback() {
        return new BaseApiCallback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                Response body = response.body();
                if (body != null && body.isSuccess()) {
                    onOperationSuccess();
                } else if (body != null && !TextUtils.isEmpty(body.getMsg())) {
                    ToastUtil.show(body.getMsg());
                } else {
                    onOperationFailed();
                }
            }

            @Override
            public void onFailure(Call<Response> call, Throwable t) {
                // The base callback handles the failure first, then the local failure toast is
                // shown.
                super.onFailure(call, t);
                onOperationFailed();
            }
        };
    }

    private void onOperationSuccess() {
        showToast(actionLabel() + "成功!");
        //视频回放列表item 点击了删除或者举报
        EventBus.getDefault().post(new LongHolder(replyId));
        // The dialog closes only on success; on failure it stays open so the user can retry or
        // cancel.
        dismiss();
    }

    @NonNull
    private String actionLabel() {
        // E.g. isMine true gives the delete label, so the success toast becomes that label plus
        // the success suffix.
        return isMine ? deleteText : reportText;
    }

    private void onOperationFailed() {
        showToast(actionLabel() + "失败!");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                dismiss();
                break;
            case R.id.confirm:
                //可能是删除也可能是举报
                if (isMine) {
                    confirmDelete();
                } else {
                    Activity activity = getActivity();
                    // Navigation happens only while the activity is alive; otherwise the tap does
                    // nothing and the dialog stays.
                    if (activity != null && !activity.isFinishing()) {
                        dismiss();
                        Bundle bundle = new Bundle();
                        // The report target is the live anchor id from session state, not replyId.
                        bundle.putLong("account_id", AppSessionState.getInstance().getLiveAnchorId());
                        ActivityNav.startActivity(activity, PublishReportUser.class, bundle, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
                    }
                }
                break;
        }
    }

    /**
     * 确定删除对话框
     */
    private void confirmDelete() {
        String label = actionLabel();
        // The confirmation dialog's positive button uses the same action label as this fragment's
        // button.
        DialogHelper.showOptionalCancelDialog(activity,
                "确定要" + label + "?",
                label,
                "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The tracking event fires before the request is sent, whatever
                                // its result.
                                CommonUtils.trackEvent("vReplayP_delete_click");
                                deleteReplay();
                                // Only the confirmation dialog closes here; this fragment stays
                                // until the request succeeds.
                                dialog.dismiss();
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                dialog.dismiss();
                                break;
                        }
                    }
                }).show();
    }

    public void setMine(boolean mine) {
        this.isMine = mine;
    }
}
