/*
 * Ends the signed-in session in one static call. It stops calls and video chat, then signs out of
 * the mall SDK, analytics, the MQTT store, the IM connection and push. After that it clears local
 * stores and notifications and rewrites shared preferences. The order matters: the current user is
 * read to save long_no and remove date-keyed entries before clearCurrentUser runs. The index image
 * and lat/lng are read first and written back later, so they survive. Finally, app-wide flags are
 * reset and the app's own logout runs.
 */
package com.l99.bedutils;

import com.l99.DoveboxApp;
import com.l99.bedutils.notify.ChatNotifier;
import com.l99.bedutils.text.CommonUtils;
import com.l99.dovebox.common.db.OnlineShowHistoryStore;
import com.l99.im_mqtt.MqImConn;
import com.l99.prefs.SpHelper;
import com.l99.ui.mall.YouZanMallActivity;
import com.l99.ui.mall.YouZanMallFrag;
import com.l99.ui.newmessage.focusperson.relation.RelationshipDao;
import com.l99.videocall.AgoraCallSignal;
import com.l99.videocall.VideoChatViewService;
import com.calmeto.mqttsdk.dao.MQTTDbOperation;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;
import com.youzan.sdk.YouzanSDK;

public class LogoutHelper {

    public static void logout() {

        DoveboxApp app = DoveboxApp.getInstance();

        AgoraCallSignal.ping();

        VideoChatViewService.stopVideoChat();

        YouzanSDK.userLogout(app);

        MobclickAgent.onProfileSignOff();
        MQTTDbOperation.getInstance().uninitWhenUserLogout();
        new OnlineShowHistoryStore(app).clearHistory();
        MqImConn.logout(app);
        RelationshipDao.getInstance().resetTable();
        YouZanMallActivity.clearCookies();
        YouZanMallFrag.clearCookies();

        XGPushManager.unregisterPush(DoveboxApp.getInstance());
        ChatNotifier.cancelAll();
        DoveboxApp.messageFlag = false;

        // The index image and lat/lng read next are held in locals so they can be restored after
        // the preference resets below.
        SpHelper.putLong("com.l99.Calmeto.currenttiming", 0L);
        //保留首页图片
        String image = SpHelper.getString("com.l99.dovebox.indeximage", null);
        //保留经纬度信息
        String latlng = SpHelper.getString("l99.com.key_latlng", "");
        // Must run before clearCurrentUser, because it reads the user. long_no is kept as a string
        // under "user_long_no" and committed right away.
        if (DoveboxApp.getInstance().getCurrentUser() != null) {
            SpHelper.putString("user_long_no", DoveboxApp.getInstance().getCurrentUser().long_no + "");
            SpHelper.commit();
        }

        if (DoveboxApp.getInstance().getCurrentUser() != null) {
            int vipFlag = DoveboxApp.getInstance().getCurrentUser().vip_flag;
            // Keys are the VIP flag followed by a date string. For example, vip_flag 1 gives "1"
            // plus today's date. Both today's and yesterday's entries are removed.
            SpHelper.remove(vipFlag + CommonUtils.getTodayDate());
            SpHelper.remove(vipFlag + CommonUtils.getYesterdayDate());
            SpHelper.remove("speed_match_" + CommonUtils.getTodayDate());
        }

        new OnlineShowHistoryStore(app).clearHistory();
        // Writes back the values read before the resets, so the saved location and index image
        // outlive logout.
        SpHelper.putString("l99.com.key_latlng", latlng);
        SpHelper.putString("com.l99.dovebox.indeximage", image);
        SpHelper.putBoolean("l99.com.bed.unloginmain.is_show_guide", false);
        SpHelper.putBoolean("com.l99.bed.main.guide", false);
        SpHelper.putBoolean("com.l99.bed.show_guide_take_photo", false);

        SpHelper.putBoolean("com.l99.bed.show_guide_chat", false);
        SpHelper.putBoolean("com.l99.bed.show_guide_setting", false);
        SpHelper.putBoolean("com.l99.bed.userdomain.show_guide", false);
        SpHelper.putBoolean("tongzhi", true);
        SpHelper.putLong("com.l99.Calmeto.NYX.friendId", -1L);
        SpHelper.putBoolean("l99.update", true);

        // Every read of the current user comes before this line.
        DoveboxApp.getInstance().clearCurrentUser();

        SpHelper.putLong("com.l99.Calmeto.time", 0L);

        SpHelper.putString(PrefKeys.anonyAvatar, "");
        SpHelper.putString(PrefKeys.anonyName, "");

        SpHelper.remove("focus_loaded");

        // A single commit stores all the puts and removes made since the earlier commit.
        SpHelper.commit();

        DoveboxApp.getInstance().sessionActive = false;
        DoveboxApp.liveFlag = false;

        DoveboxApp.getInstance().needsRelogin = true;
        DoveboxApp.getInstance().logout();

        // Notifications are cancelled a second time, after the app's own logout has run.
        ChatNotifier.cancelAll();
    }
}
