/*
 * Builds the notice screen. getContainerView inflates the layout, reads the agreement-only flag,
 * ties the apply button to the checkbox and starts loading the protocol. setTitleTop picks its
 * title from that same flag, so if it ran before getContainerView the flag would still be false
 * and the apply title would show. The protocol arrives asynchronously and fills the text view. The
 * apply button leads on to the form only while the box is checked.
 */
package com.l99.live;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.LiveProtocolResponse;
import com.l99.base.BaseAct;
import com.l99.bedchat.R;
import com.l99.prefs.ActivityNav;
import com.l99.widget.HeaderBackTopView;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The anchor notice: the live protocol from the server and, for a user who may apply to go live,
 * the agreement box and the button to the identity form (CSLiveUploadInfoAct). Opened with
 * KEY_SHOW_AGREEMENT it only shows the protocol.
 */
public class CSLiveNoteAct extends BaseAct implements View.OnClickListener {

    /**
     * Boolean intent extra. True hides the checkbox and the apply button and selects the first of
     * the two titles.
     */
    public static final String KEY_SHOW_AGREEMENT = "key_show_agreement";

    private TextView protocolView;
    private CheckBox agreeBox;
    private Button applyButton;
    private boolean agreementOnly;

    @Override
    protected View getContainerView() {
        agreementOnly = getIntent().getBooleanExtra(KEY_SHOW_AGREEMENT, false);
        View root = LayoutInflater.from(this).inflate(R.layout.act_live_note, null);
        protocolView = (TextView) root.findViewById(R.id.tv_protocol);
        agreeBox = (CheckBox) root.findViewById(R.id.checkbox);
        applyButton = (Button) root.findViewById(R.id.btn_confirm);
        applyButton.setOnClickListener(this);
        // Starts disabled so the form can't be opened before the box is ticked. The listener below
        // then keeps the enabled state equal to the checked state.
        applyButton.setEnabled(false);
        agreeBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                applyButton.setEnabled(isChecked);
            }
        });
        // In agreement-only mode both controls are gone, so the screen can only be read. The guard
        // in onClick can't pass either, because the hidden box stays unchecked.
        if (agreementOnly) {
            agreeBox.setVisibility(View.GONE);
            applyButton.setVisibility(View.GONE);
        }
        loadProtocol();
        return root;
    }

    @Override
    protected void setTitleTop(HeaderBackTopView headerBackTopView) {
        headerBackTopView.setTitle(agreementOnly ? "主播协议" : "直播须知");
        headerBackTopView.setBackVisible(true);
    }

    private void loadProtocol() {
        ApiClient.getInstance().fetchLiveProtocol().enqueue(new BaseApiCallback<LiveProtocolResponse>() {
            @Override
            public void onResponse(Call<LiveProtocolResponse> call, Response<LiveProtocolResponse> response) {
                // Each link of the reply is checked, so a failed or empty reply leaves the text
                // view as inflated. The protocol is HTML and is rendered as styled text.
                if (response != null && response.body() != null && response.body().data != null
                        && response.body().data.protocol != null) {
                    protocolView.setText(Html.fromHtml(response.body().data.protocol));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Requires the box to be checked, not only the button to be enabled, before opening the
        // form. The notice then finishes, so going back from the form skips it.
        if (v == applyButton && agreeBox.isChecked()) {
            ActivityNav.startActivity(this, CSLiveUploadInfoAct.class, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
            finish();
        }
    }
}
