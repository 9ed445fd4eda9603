package com.l99.im_mqtt.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A page of rock-paper-scissors records; startId is where the next page starts.
 */
public class ResponseMoraRecord implements Serializable {
    public int code;
    public String msg;
    public String message;
    public MoraRecordData data;

    public static class MoraRecordData implements Serializable {
        public long startId;
        public List<FingerRecord> records;
    }
}
