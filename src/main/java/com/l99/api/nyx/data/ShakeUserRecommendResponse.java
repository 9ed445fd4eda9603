/*
 * Base response wrapping a count and a list of recommended NYXUser entries in one public data
 * field.
 */
package com.l99.api.nyx.data;

import java.io.Serializable;
import java.util.List;

public class ShakeUserRecommendResponse extends BaseResponse {

    public DataEntity data;

    public class DataEntity implements Serializable{
        public int count;
        public List<NYXUser> users;
    }
}
