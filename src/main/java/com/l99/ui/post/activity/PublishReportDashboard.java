/*
 * Lets the user pick one of five report reasons for a dashboard, add up to 100 characters of
 * detail, and send both with the dashboard id from the launching intent. getContainerView inflates
 * the layout, reads the id and binds the views, and binding ends by tapping the first reason so a
 * reason is selected from the start. onClick turns each reason view into a server report code and
 * repaints the highlight, while the publish view runs submitReport, which checks the input,
 * disables the button and calls sendReport. A successful response marks the report as submitted
 * and closes the screen with a slide animation.
 */
package com.l99.ui.post.activity;

import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.base.BaseAct;
import com.l99.bedchat.R;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ToastUtil;

import retrofit2.Call;

public class PublishReportDashboard extends BaseAct implements View.OnClickListener {

    /**
     * Trimmed text captured at publish time; sendReport reads it, so submitReport must set it
     * before any request.
     */
    private String content;
    private EditText contentEdit;
    private TextView publishButton;
    private long dashboardId;
    /**
     * Together with lastSubmittedContent and submitted, this records what was last sent so an
     * identical report is not sent again.
     */
    private int lastSubmittedType;
    private String lastSubmittedContent;

    /**
     * Bound in the order report01, report02, report03, report05, report06, and the index table in
     * onClick depends on that order.
     */
    private TextView[] reportViews = new TextView[5];
    /**
     * -1 means no reason is chosen yet; onClick replaces it with one of the server codes 1, 2, 3,
     * 6 or 8.
     */
    private int reportType = -1;
    private boolean submitted = false;

    @Override
    protected View getContainerView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.layout_publish_report_dashboard,
                null);
        loadDashboardId();
        bindViews(view);
        return view;
    }

    @Override
    protected void setTitleTop(HeaderBackTopView mViewHeaderBackTop) {
        mViewHeaderBackTop.setVisibility(View.GONE);
    }

    private void loadDashboardId() {
        Intent intent = getIntent();
        // Without a "dashboard_id" extra the id falls back to -1, and that value is still sent
        // with the report.
        this.dashboardId = intent.getLongExtra("dashboard_id", -1);
    }

    private void bindViews(View view) {
        reportViews[0] = (TextView) view.findViewById(R.id.report01);
        reportViews[1] = (TextView) view.findViewById(R.id.report02);
        reportViews[2] = (TextView) view.findViewById(R.id.report03);
        reportViews[3] = (TextView) view.findViewById(R.id.report05);
        reportViews[4] = (TextView) view.findViewById(R.id.report06);

        contentEdit = (EditText) view
                .findViewById(R.id.post_content);

        for (int i = 0; i < reportViews.length; i++) {
            reportViews[i].setOnClickListener(this);
        }

        publishButton = (TextView) view.findViewById(R.id.publish);
        publishButton.setOnClickListener(this);
        view.findViewById(R.id.view_top_back).setOnClickListener(this);
        // A simulated tap on report01 sets reportType to 2 and highlights it, so the -1 check in
        // submitReport only matters before binding.
        reportViews[0].performClick();
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        int selectedIndex = 0;
        // Back closes the screen, publish submits and returns before any repaint, and each reason
        // view stores its server code.
        switch (vid) {
            case R.id.view_top_back:
                finish();
                break;
            case R.id.report06:
                reportType = 1;
                break;
            case R.id.report01:
                reportType = 2;
                break;
            case R.id.report02:
                reportType = 3;
                break;
            case R.id.report03:
                reportType = 8;
                break;
            case R.id.report05:
                reportType = 6;
                break;
            case R.id.publish:
                submitReport();
                return;
        }
        // Maps the code back to the view to highlight, e.g. tapping report03 stores 8, which maps
        // to index 2, the slot bound to report03; a back tap keeps the previous code and so the
        // same highlight.
        switch (reportType) {
            case 1:
                selectedIndex = 4;
                break;
            case 2:
                selectedIndex = 0;
                break;
            case 3:
                selectedIndex = 1;
                break;
            case 8:
                selectedIndex = 2;
                break;
            case 6:
                selectedIndex = 3;
                break;
        }
        // Exactly one view gets the header colour with white text, and all the others get the
        // bordered drawable with the title colour.
        for (int i = 0; i < reportViews.length; i++) {
            if (i == selectedIndex) {
                reportViews[i].setBackgroundColor(ActivityCompat.getColor(this,
                        R.color.bg_header));
                reportViews[i].setTextColor(ActivityCompat.getColor(this,
                        R.color.white));
            } else {
                reportViews[i].setBackgroundResource(R.drawable.border_report);
                reportViews[i].setTextColor(ActivityCompat.getColor(this,
                        R.color.header_title_color));
            }
        }
    }

    private void submitReport() {
        // Trimming means surrounding whitespace counts neither toward the 100-character limit nor
        // against the duplicate check.
        content = "" + contentEdit.getText().toString().trim();
        String toastStr = "";
        if (reportType == -1) {
            toastStr = "";
        } else if (content.length() > 100) {
            toastStr = "";
        } else if (submitted && lastSubmittedContent.equals(content)
                && lastSubmittedType == reportType) {
            toastStr = "";
        } else {
            // The button stays disabled until a callback re-enables it, which blocks repeat taps
            // while the request is in flight.
            publishButton.setEnabled(false);
            lastSubmittedType = reportType;
            lastSubmittedContent = content;
            sendReport();
            return;
        }
        ToastUtil.show(toastStr);
    }

    private void sendReport() {
        ApiClient.getInstance().reportDashboard(this.dashboardId, reportType, content)
                .enqueue(new BaseApiCallback<Response>() {
                    @Override
                    public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                        // Success needs a non-null body whose isSuccess is true; otherwise the
                        // server message is shown only when it is non-empty.
                        if (response != null && response.body() != null
                            && response.body().isSuccess()) {
                            // 举报成功.
                            submitted = true;
                            ToastUtil.show("");
                            publishButton.setEnabled(true);
                            finish();
                        } else {
                            if (response != null && response.body() != null
                                && !TextUtils.isEmpty(response.body().getMsg())) {
                                ToastUtil.show(response.body().getMsg());
                            }
                            publishButton.setEnabled(true);
                        }
                    }

                    @Override
                    public void onFailure(Call<Response> call, Throwable t) {
                        // 举报失败.
                        super.onFailure(call, t);
                        // After the base callback's own failure handling, shows a toast and
                        // re-enables the button so the user can retry.
                        ToastUtil.show("");
                        publishButton.setEnabled(true);
                    }
                });
    }

    @Override
    public void finish() {
        // Every close, including the one after a successful report, plays the slide-in-from-left
        // and slide-out-to-right animation pair.
        super.finish();
        overridePendingTransition(com.l99.R.anim.slide_in_from_left,
                com.l99.R.anim.slide_out_to_right);
    }
}
