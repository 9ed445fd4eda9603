/*
 * Edits one text field of a team and saves it to the server. Subclasses change only the hooks:
 * title, length limit, where the old text is read and written, the result key, and whether empty
 * is allowed. getContainerView reads the team from the intent and fills the editor; the header's
 * save button runs save. save trims the text, checks it, sends updateTeamInfo only when the text
 * changed, then returns it to the caller as RESULT_OK.
 */
package com.l99.im_mqtt.teammanage;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.l99.DoveboxApp;
import com.l99.api.nyx.data.NYXUser;
import com.l99.base.BaseAct;
import com.l99.bedchat.R;
import com.l99.im_mqtt.utils.MqParamsUtil;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ToastUtil;
import com.calmeto.mqttsdk.core.MQTTAgent;
import com.calmeto.mqttsdk.dao.TeamInfo;

/**
 * Edits the team's name (the owner's "name" row). In: the team as TEAM_INFO. Saving sends the
 * changed team to the server and returns RESULT_OK with the new name as CHANGE_GROUP_NAME.
 */
public class MqTeamManageChangeNameAct extends BaseAct {

    /**
     * Null when the intent lacks TEAM_INFO. In that case the editor starts empty and save just
     * closes.
     */
    protected TeamInfo mTeamInfo;
    protected EditText mEdit;
    private TextView mCountText;

    @Override
    protected View getContainerView() {
        mTeamInfo = (TeamInfo) getIntent().getSerializableExtra(MqParamsUtil.TEAM_INFO);
        View view = getLayoutInflater().inflate(R.layout.act_team_manage_change_text, null);
        mEdit = (EditText) view.findViewById(R.id.edit_team_text);
        mCountText = (TextView) view.findViewById(R.id.remain_edit_num);
        // Old text through the subclass hook, e.g. the notice in MqTeamManageChangeNoticeAct.
        String text = mTeamInfo == null ? null : getOldText(mTeamInfo);
        // The watcher is added before setText below, so prefilling the old text also fills the
        // counter. If the old text is empty, the counter isn't set here at all.
        mEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts raw characters, spaces included. For "abc " with a limit of 15 it shows
                // "4/15", while save checks the trimmed length, 3.
                mCountText.setText(s.length() + "/" + getMaxLength());
            }
        });
        if (!TextUtils.isEmpty(text)) {
            mEdit.setText(text);
            // Puts the cursor after the prefilled text.
            mEdit.setSelection(text.length());
        }
        return view;
    }

    @Override
    protected void setTitleTop(HeaderBackTopView top) {
        top.setTitle(getString(getTitleRes()));
        top.setBackVisible(true);
        top.setRightButton(getString(R.string.save), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    protected int getTitleRes() {
        return R.string.change_team_name;
    }

    protected int getMaxLength() {
        // Limit on the trimmed text, checked in save and shown in the counter. Subclasses override
        // it, e.g. 50 for the notice.
        return 15;
    }

    protected String getOldText(TeamInfo teamInfo) {
        return teamInfo.getTeamName();
    }

    protected void setNewText(TeamInfo teamInfo, String text) {
        teamInfo.setTeamName(text);
    }

    protected String getResultKey() {
        return MqParamsUtil.CHANGE_GROUP_NAME;
    }

    /** A name may not be empty; a notice may. */
    protected boolean allowEmpty() {
        return false;
    }

    private void save() {
        // Leading and trailing spaces are dropped before every check, and the trimmed text is what
        // gets saved and returned.
        String text = mEdit.getText().toString().trim();
        if (mTeamInfo == null) {
            // Closes without setting a result, so the caller gets Android's default
            // RESULT_CANCELED.
            finish();
            return;
        }
        // An empty name stops here with a toast. A subclass that allows empty lets "" through to
        // be saved.
        if (text.isEmpty() && !allowEmpty()) {
            ToastUtil.show(getString(R.string.team_text_empty));
            return;
        }
        // Over the limit, e.g. 16 characters for a 15-character name, shows a toast and keeps the
        // screen open.
        if (text.length() > getMaxLength()) {
            ToastUtil.show(getString(R.string.team_text_too_long));
            return;
        }
        // Unchanged text skips the server call but still returns RESULT_OK. A null old value never
        // equals the text, so even "" then counts as a change.
        if (!text.equals(getOldText(mTeamInfo))) {
            setNewText(mTeamInfo, text);
            // With no current user, 0 is sent as the vip type.
            NYXUser self = DoveboxApp.getInstance().getCurrentUser();
            // Same argument order as MqGroupManagerAct.updateTeamInfo.
            MQTTAgent.getInstance().updateTeamInfo(mTeamInfo.getTeamId(), self == null ? 0 : self.vip_type,
                    mTeamInfo.getLimitCount(), mTeamInfo.getCanAnonymous(), mTeamInfo.getTeamName(),
                    mTeamInfo.getTeamAvatar(), mTeamInfo.getNotice());
        }
        // The trimmed text is returned under the subclass's key whether or not it changed.
        setResult(RESULT_OK, new Intent().putExtra(getResultKey(), text));
        finish();
    }
}
