/*
 * Reply telling whether an avatar can be used, through data.contain.
 */
package com.l99.api.nyx.data;

public class CheckAvatarResponse extends BaseResponse {
    public CheckAvatarData data;

    public class CheckAvatarData {
        public int contain;  // 1.可使用 0.不可使用
    }
}
