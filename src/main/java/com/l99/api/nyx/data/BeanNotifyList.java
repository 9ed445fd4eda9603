/*
 * Reply holding a list of notifications with like and comment counts, a limit and a start id.
 */
package com.l99.api.nyx.data;

import java.util.List;

public class BeanNotifyList extends BaseResponse{

    public NotifyList data;

    public class NotifyList{
        public int limit;
        public long startId;
        public int like_num;
        public int comment_num;
        public List<Notifi> notifies;
    }

}
