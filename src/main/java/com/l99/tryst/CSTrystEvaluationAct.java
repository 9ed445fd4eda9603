/*
 * Collects a star rating, text and an anonymous flag and sends them as an evaluation of the order
 * and target passed in the Intent. onClick checks the input, disables the submit button while the
 * request runs, and re-enables it on any failure. On success it posts a TrystPlaceholder on
 * EventBus and closes.
 */
package com.l99.tryst;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.SimpleResponse;
import com.l99.base.CSBaseAct;
import com.l99.bedchat.R;
import com.l99.tryst.diyview.StarEvalutionView;
import com.l99.tryst.model.TrystPlaceholder;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ToastUtil;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Evaluating a tryst once it is over: stars, a few words and whether to stay anonymous, for the
 * other party ("evalution_target_id") of the order ("evalution_order_id"). On success the tryst
 * detail reloads the order.
 */
public class CSTrystEvaluationAct extends CSBaseAct implements View.OnClickListener {

    private StarEvalutionView starsView;
    private EditText contentEdit;
    private CheckBox anonymousBox;
    private View submitButton;
    /**
     * Read once in initData; each is 0 when the Intent lacks that extra.
     */
    private long targetId, orderId;

    @Override
    protected int getLayoutId() {
        return R.layout.act_tryst_evaluation;
    }

    @Override
    protected void initHeader(HeaderBackTopView titleBar) {
        if (titleBar != null) {
            titleBar.setTitle("评价");
            titleBar.setBackVisible(true);
        }
    }

    @Override
    protected void initView() {
        starsView = (StarEvalutionView) findViewById(R.id.starEvalutionView);
        contentEdit = (EditText) findViewById(R.id.evaluateContent);
        anonymousBox = (CheckBox) findViewById(R.id.checkbox);
        submitButton = findViewById(R.id.sure);
    }

    @Override
    protected void initListener() {
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        targetId = getIntent().getLongExtra("evalution_target_id", 0);
        orderId = getIntent().getLongExtra("evalution_order_id", 0);
    }

    @Override
    public void onClick(View v) {
        // Only the submit button is registered here, and this guard keeps any other view from
        // sending.
        if (v != submitButton) return;
        int stars = starsView.getStars();
        // Trimmed, so text made only of spaces counts as empty and is rejected below.
        String content = contentEdit.getText().toString().trim();
        if (stars <= 0) {
            ToastUtil.show("请选择评分");
            return;
        }
        if (TextUtils.isEmpty(content)) {
            ToastUtil.show("请填写评价内容");
            return;
        }
        // Disabled before enqueueing so a second tap cannot send a duplicate evaluation while the
        // first is in flight.
        submitButton.setEnabled(false);
        ApiClient.getInstance().sendTrystEvaluation(orderId, targetId, stars, content, anonymousBox.isChecked())
                .enqueue(new BaseApiCallback<SimpleResponse>() {
                    @Override
                    public void onResponse(Call<SimpleResponse> call, Response<SimpleResponse> response) {
                        SimpleResponse body = response.body();
                        // A null body, or one that is not a success, keeps the screen open so the
                        // user can try again.
                        if (body != null && body.isSuccess()) {
                            ToastUtil.show("评价成功");
                            EventBus.getDefault().post(new TrystPlaceholder());
                            finish();
                            return;
                        }
                        submitButton.setEnabled(true);
                        // A null body shows no toast, but the button is still re-enabled above.
                        if (body != null) ToastUtil.show(body.getMsg());
                    }

                    @Override
                    public void onFailure(Call<SimpleResponse> call, Throwable t) {
                        // super keeps BaseApiCallback's own failure handling before the button is
                        // restored.
                        super.onFailure(call, t);
                        submitButton.setEnabled(true);
                    }
                });
    }
}
