/*
 * Holds the chat identities for the MQTT layer in a lazily created singleton: the signed-in user,
 * the peer of the current private chat, and a big-hall read id. Each NYXUser becomes a User record
 * whose userInfo is a hand-built JSON string. The self user is built once per login and cleared by
 * whenLogout. Starting or ending a chat also pushes the peer id to the DB store, where 0 means no
 * peer. Missing names and photos are filled in from private chat info that the DB layer keeps.
 */
package com.l99.im_mqtt;

import android.text.TextUtils;

import com.l99.DoveboxApp;
import com.l99.AppSessionState;
import com.l99.api.nyx.data.NYXUser;
import com.l99.bedutils.executor.TaskExecutor;
import com.l99.im_mqtt.entity.SenderInfo;
import com.calmeto.mqttsdk.dao.MQTTDBStoreImpl_;
import com.calmeto.mqttsdk.dao.MQTTDbOperation;

public class MqImUserStore {

    /**
     * Set by whenLogin and cleared by whenLogout; volatile so that other threads see the change
     * without locking.
     */
    private volatile User mSelfUser;
    private volatile User mToChatUser;
    /**
     * Raw profile of the chat peer; setInfo2User(User) refreshes its name and photo when the ids
     * match.
     */
    private volatile NYXUser mUser;

    private volatile long mBigHallReadId;

    private static MqImUserStore instance;

    private MqImUserStore() {
    }

    public static MqImUserStore getInstance() {
        if (instance == null) {
            synchronized (MqImUserStore.class) {
                if (instance == null) {
                    instance = new MqImUserStore();
                }
            }
        }
        // Every access retries whenLogin, so the self user appears as soon as the app has a
        // current user, even if none existed when the store was created.
        instance.whenLogin();
        return instance;
    }

    public class User {
        public long userName;
        public String password;
        public String userInfo;

        public User(long userName, String password, String userInfo) {
            this.userName = userName;
            this.password = password;
            this.userInfo = userInfo;
        }

        @Override
        public String toString() {
            return "User{" +
                    "userName=" + userName +
                    ", password='" + password + '\'' +
                    ", userInfo='" + userInfo + '\'' +
                    '}';
        }
    }

    public User generateUser(NYXUser user) {
        String userInfo = getUserInfo(user);
        // The account id becomes userName, which MqImConn passes as the MQTT login name.
        return new User(user.account_id, user.password, userInfo);
    }

    public void whenStartToChat(NYXUser user) {
        mUser = user;
        mToChatUser = generateUser(mUser);
        MQTTDBStoreImpl_.setToChatUid(mToChatUser.userName);
    }

    public void whenEndToChat() {
        mUser = null;
        mToChatUser = null;
        MQTTDBStoreImpl_.setToChatUid(0);
    }

    public void whenLogin() {
        NYXUser user = DoveboxApp.getInstance().getCurrentUser();
        // Returning early while a self user exists makes the DB init run once per login;
        // whenLogout must clear mSelfUser before another account can take its place.
        if (null == user || null != mSelfUser) {
            return;
        }
        mSelfUser = generateUser(user);
        MQTTDbOperation.getInstance().initWhenUserLogin(DoveboxApp.instance,user.account_id);
    }

    public void whenLogout() {
        mSelfUser = null;
        mToChatUser = null;
        // mUser is left as it is here; only whenEndToChat clears it.
        mBigHallReadId = 0;
    }

    public User getSelfUser() {
        return mSelfUser;
    }

    public User getToChatUser() {
        return mToChatUser;
    }

    public NYXUser getUser() {
        return mUser;
    }

    /**
     * Numeric fields are written unquoted. Only photopath and name sit inside quotes, so only they
     * go through escapeJson. live_admin_flag is 1 when the session is a live admin.
     */
    public String getUserInfo(NYXUser user) {
        return String.format(
                "{\"longno\":%s,\"uid\":%s,\"gender\":%s,\"photopath\":\"%s\",\"name\":\"%s\",\"vip_flag\":%d,\"vip_type\":%d,\"charm_level\":%s,\"wealth_level\":%s,\"live_admin_flag\":%d}",
                user.long_no, user.account_id, user.gender,
                escapeJson(user.photo_path), escapeJson(user.name), user.vip_flag,
                user.vip_type, user.getCharm_level(), String.valueOf(user.getWealth_level()),
                AppSessionState.getInstance().isLiveAdmin() ? 1 : 0);
    }

    /**
     * Same JSON as the one-argument form, but name and photo come from the caller and isAnonymous
     * is appended as 1 or 0.
     */
    public String getUserInfo(NYXUser user, String name, String photoPath, boolean isAnonymous) {
        return String.format(
                "{\"longno\":%s,\"uid\":%s,\"gender\":%s,\"photopath\":\"%s\",\"name\":\"%s\",\"vip_flag\":%d,\"vip_type\":%d,\"charm_level\":%s,\"wealth_level\":%s,\"live_admin_flag\":%d,\"isAnonymous\":%d}",
                user.long_no, user.account_id, user.gender,
                escapeJson(photoPath), escapeJson(name), user.vip_flag,
                user.vip_type, user.getCharm_level(), String.valueOf(user.getWealth_level()),
                AppSessionState.getInstance().isLiveAdmin() ? 1 : 0, isAnonymous ? 1 : 0);
    }

    private static String escapeJson(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public void setInfo2User(NYXUser user) {
        // Fills in only when both name and photo are empty. A user with either one set is left as
        // is, and so is one without a positive account id or without stored info.
        if (TextUtils.isEmpty(user.name) && TextUtils.isEmpty(user.photo_path)) {
            if (user.account_id <= 0) {
                return;
            }
            SenderInfo privateChatUser = SenderInfo.newInstance(MQTTDbOperation.getInstance()
                    .getPrivateChatUserInfo(user.account_id));
            if (null == privateChatUser)
                return;
            user.name = privateChatUser.getName();
            user.photo_path = privateChatUser.getPhotopath();
        }
    }

    public void setInfo2User(User user) {
        if ((user == null) || (user.userName <= 0)) {
            return;
        }
        String privateChatUserInfo = MQTTDbOperation.getInstance().getPrivateChatUserInfo(user.userName);
        SenderInfo privateChatUser = SenderInfo.newInstance(privateChatUserInfo);
        if(null == privateChatUser ) return;
        // Stores the raw JSON string as the record's info. When this record is the current chat
        // peer, its name and photo are also copied into mUser.
        user.userInfo = privateChatUserInfo;
        if (mUser != null && user.userName == mUser.account_id) {
            mUser.photo_path = privateChatUser.getPhotopath();
            mUser.name = privateChatUser.getName();
        }
    }

    public long getBigHallReadId() {
        return mBigHallReadId;
    }

    public void setBigHallReadId(long bigHallReadId) {
        this.mBigHallReadId = bigHallReadId;
    }

    public void insertOrUpdateRecentUser(final long account_id, final String userInfo) {
        // A zero id or empty info is ignored. Otherwise the DB write is handed to TaskExecutor,
        // with the id passed as a string.
        if (account_id == 0) {
            return;
        }
        if (TextUtils.isEmpty(userInfo)) {
            return;
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                MQTTDbOperation.getInstance().insertOrUpdateRecentUser(String.valueOf(account_id), userInfo);
            }
        });
    }

    public SenderInfo getSendInfo() {
        NYXUser user = DoveboxApp.getInstance().getCurrentUser();
        // Built from the app's current user. The VIP slot is 1 or 0 from the session's VIP-enabled
        // flag, and the charm and wealth levels are set after construction.
        SenderInfo senderInfo = new SenderInfo(user.long_no, user.account_id, user.gender,
                user.photo_path, user.name, user.vip_flag,
                user.vip_type,
                AppSessionState.getInstance().isVipEnabled() ? 1 : 0, user.getCertif());
        senderInfo.setCharm_level(user.getCharm_level());
        senderInfo.setWealth_level(user.getWealth_level());
        return senderInfo;
    }
}
