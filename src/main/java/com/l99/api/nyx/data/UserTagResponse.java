package com.l99.api.nyx.data;

import java.io.Serializable;
import java.util.List;

/**
 * Tag choices for a profile: data.datas, one entry per tag type with its tags joined by "/".
 */
public class UserTagResponse extends BaseResponse {
    public DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity implements Serializable {
        public List<DatasEntity> datas;

        public List<DatasEntity> getDatas() {
            return datas;
        }

        public static class DatasEntity implements Serializable {
            public String type;
            public String contents;

            public String getType() {
                return type;
            }

            public String getContents() {
                return contents;
            }
        }
    }
}
