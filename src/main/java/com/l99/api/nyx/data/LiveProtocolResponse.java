/*
 * Response that carries the live protocol text as one string.
 */
package com.l99.api.nyx.data;

import java.io.Serializable;

/**
 * open 协议
 */

public class LiveProtocolResponse extends BaseResponse {

    public Info data;

    public class Info  implements Serializable{
        public String protocol;
    }

}
