/*
 * Base response that holds a list of UserFull entries in a private DataBean; both getters return
 * null until filled.
 */
package com.l99.api.nyx.data;

import com.l99.dovebox.common.data.dao.UserFull;

import java.util.List;

public class SimpleUsersResponse extends BaseResponse {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<UserFull> users;

        public List<UserFull> getUsers() {
            return users;
        }
    }
}
