/*
 * Fallback holder that hides the whole message body and binds nothing for any message.
 */
package com.l99.im_mqtt.viewholder;

import android.view.View;

public class DefaultHolder extends MqMsgBaseHolder {
    public DefaultHolder(View itemView) {
        super(itemView);
        mMsgBodyLayoutRoot.setVisibility(View.GONE);
    }

    @Override
    protected void initView() {

    }
}
