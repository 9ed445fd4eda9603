/*
 * Holds a call gate response: the audio and video gift items reuse CallGiftList.GiftItem, and
 * longbi_info is a double amount.
 */
package com.l99.api.javabean;

import com.l99.api.nyx.data.BaseResponse;

public class VideoCallGate extends BaseResponse {
    public class CallGate {
        public CallGiftList.GiftItem audio_present;
        public CallGiftList.GiftItem video_present;
        public double longbi_info;
    }

    public CallGate data;
}
