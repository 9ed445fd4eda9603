/*
 * API response type that adds one public FingerStartData payload to the base response.
 */
package com.l99.im_mqtt.body;

import com.l99.api.nyx.data.BaseResponse;

public class ResponseFingerStart extends BaseResponse {

    public FingerStartData data;

}
