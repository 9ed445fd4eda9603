/*
 * Shows one text field whose entry is returned to the caller by the save button in the header.
 * When the "is_from_edit_user_info" extra is true, the field takes a signature of at most 200
 * characters, returned under "sign" even when empty. Otherwise it takes a tag, returned under
 * "tag" only when not empty.
 */
package com.l99.ui.userinfo.activity.settings;

import android.app.Activity;
import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.l99.base.BaseAct;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ToastUtil;

public class EditMyTagActivity extends BaseAct {
    private TextView editText;
    private boolean fromUserInfo;

    @Override
    protected View getContainerView() {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_edit_my_tag, null);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        if (getIntent() != null && getIntent().getExtras() != null) {
            // Defaults to false when the extra is missing, which selects tag mode.
            fromUserInfo = getIntent().getBooleanExtra("is_from_edit_user_info", false);
        }
        editText = (TextView) view.findViewById(R.id.edit_my_tag);
        if(fromUserInfo){
            InputFilter[] filters = {new InputFilter.LengthFilter(200)};
            editText.setFilters(filters);
            editText.setHint(getResources().getString(R.string.please_input_your_sign));
        }
    }

    @Override
    protected void setTitleTop(HeaderBackTopView headview) {
        headview.setBackVisible(true);
        String title = getResources().getString(R.string.individual_tag);
        if (getIntent() != null && getIntent().getExtras() != null) {
            title = getIntent().getExtras().getString("tag_title", getResources().getString(R.string.individual_tag));
        }
        headview.setTitle(title);
        headview.setRightButton(getResources().getString(R.string.save), new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                String tag = editText.getText().toString();
                // Signature mode also sends the text to event tracking before finishing.
                if(fromUserInfo) {
                    Intent i = new Intent();
                    i.putExtra("sign", tag);
                    CommonUtils.trackEventWithParam(tag, "setTagsP_tags_choose");
                    setResult(Activity.RESULT_OK, i);
                    finish();
                    // The slide transition is set right after finish so the screen leaves to the
                    // right.
                    overridePendingTransition(com.l99.R.anim.slide_in_from_left, com.l99.R.anim.slide_out_to_right);
                } else {
                    // An empty tag sends no result and keeps the screen open with a toast.
                    if (!TextUtils.isEmpty(tag) && !fromUserInfo) {
                        Intent i = new Intent();
                        i.putExtra("tag", tag);
                        setResult(Activity.RESULT_OK, i);
                        finish();
                        overridePendingTransition(com.l99.R.anim.slide_in_from_left, com.l99.R.anim.slide_out_to_right);
                    } else {
                        ToastUtil.showToast(getResources().getString(R.string.tag_can_not_empty));
                    }
                }
            }
        });
    }
}
