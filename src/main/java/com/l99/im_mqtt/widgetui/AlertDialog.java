/*
 * Fills the dialog from the launching intent's extras in onCreate and finishes with a result code
 * from whichever button is tapped.
 */
package com.l99.im_mqtt.widgetui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.l99.bedchat.R;

/**
 * Confirm dialog shown as an activity. Extras: "msg" is the text, "titleIsCancel" hides the title,
 * "cancel" shows a cancel button. OK returns RESULT_OK; cancel, back or a touch outside return
 * RESULT_CANCELED.
 */
public class AlertDialog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_dialog);
        TextView title = (TextView) findViewById(R.id.title);
        TextView msg = (TextView) findViewById(R.id.alert_message);
        View ok = findViewById(R.id.btn_ok);
        View cancel = findViewById(R.id.btn_cancel);

        // titleIsCancel wins over the title extra; with neither, the layout's own title text
        // stays.
        if (getIntent().getBooleanExtra("titleIsCancel", false)) {
            title.setVisibility(View.GONE);
        } else if (getIntent().getStringExtra("title") != null) {
            title.setText(getIntent().getStringExtra("title"));
        }
        // Without a msg extra the layout's default message is shown.
        String text = getIntent().getStringExtra("msg");
        if (text != null) {
            msg.setText(text);
        }
        // The cancel button is hidden unless the cancel extra is true, leaving OK alone.
        cancel.setVisibility(getIntent().getBooleanExtra("cancel", false) ? View.VISIBLE : View.GONE);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result must be set before finish for the caller to receive it.
                setResult(RESULT_OK);
                finish();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
