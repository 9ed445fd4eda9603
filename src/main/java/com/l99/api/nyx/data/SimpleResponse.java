package com.l99.api.nyx.data;

/**
 * A response whose data carries only an id (a new group, order...) and, for verify codes, the
 * code's type (2 = a voice code).
 */
public class SimpleResponse extends BaseResponse {
    public Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        public int id;
        public int code_type;

        public int getId() {
            return id;
        }

        public int getCodeType() {
            return code_type;
        }
    }
}
