/*
 * Edits the personal signature text. The current value arrives in the "data" extra, and a live
 * counter shows its trimmed length. The save button returns the trimmed text to the caller under
 * the same extra, with result code 103.
 */
package com.l99.ui.userdomain.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent;
import com.l99.base.CSBaseAct;
import com.l99.bedchat.R;
import com.l99.widget.HeaderBackTopView;

import io.reactivex.functions.Consumer;

public class EditUserManifestActivity extends CSBaseAct {
    @BindView(R.id.id_top)
    HeaderBackTopView mIdTop;
    @BindView(com.iqcong.qingcongqi.R.id.et_content)
    EditText mEtContent;
    @BindView(R.id.tv_length)
    TextView mTvLength;

    @Override
    protected int getLayoutId() {
        return R.layout.edit_text_content;
    }

    @Override
    protected void initHeader(HeaderBackTopView header) {
        header.setRightButton("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // putExtra returns the caller's own intent, so that intent becomes the result and
                // its other extras go back with the new "data" value.
                setResult(103, getIntent().putExtra("data", mEtContent.getText().toString().trim()));
                finish();
            }
        });
        header.setTitle("个性签名");
        header.setBackVisible(true);
    }

    @Override
    protected void initView() {
        // Fills the @BindView fields; mEtContent and mTvLength stay null until this call runs.
        ButterKnife.bind(this);
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initData() {
        String data = getIntent().getStringExtra("data");
        if (!TextUtils.isEmpty(data)) {
            mEtContent.setText(data);
            // Places the cursor after the existing text so typing appends to it.
            mEtContent.setSelection(data.length());
        }
        RxTextView.afterTextChangeEvents(mEtContent).subscribe(new Consumer<TextViewAfterTextChangeEvent>() {
            @Override
            public void accept(TextViewAfterTextChangeEvent textChangeEvent) throws Exception {
                Editable text = textChangeEvent.editable();
                // Surrounding whitespace is not counted: "  hi  " shows 2, and a blank field shows
                // 0.
                int length = 0;
                if (text != null && !TextUtils.isEmpty(text.toString().trim())) {
                    length = text.toString().trim().length();
                }
                mTvLength.setText(String.valueOf(length));
            }
        });
    }
}
