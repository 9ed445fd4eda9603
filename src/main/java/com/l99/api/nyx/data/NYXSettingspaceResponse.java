/*
 * Response holding the user's space settings, with a private data field and accessors.
 */
package com.l99.api.nyx.data;

public class NYXSettingspaceResponse extends BaseResponse {

    private UserSettingspace data;

    @Override
    public String toString() {
        // Concatenation prints "null" when data is null and otherwise uses data's own toString.
        return "NYXSettingspaceResponse [code=" + this.code + ", message=" + this.message + ", data=" + this.data + "]";
    }

    public UserSettingspace getData() {
        return this.data;
	}

    public void setData(UserSettingspace data) {
        this.data = data;
    }
}
