/*
 * Static helpers that fill Bundle or Intent extras and start screens, mostly through ActivityNav
 * with slide animations. Many entry points check DoveboxApp's current user and open login when it
 * is null. openLogin passes 1 and openLoginForResult passes 360 as the request number. The three
 * chat entry points build an NYXUser and funnel into openPrivateChat. That method filters repeated
 * taps and self-chat, updates the recent list and unread state, checks phone binding and then
 * starts MqChattingActivity. The mall helpers copy the current user's profile fields into extras.
 * All extras use string keys that the target screens read back.
 */
package com.l99.bedutils;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.l99.DoveboxApp;
import com.l99.R;
import com.l99.api.nyx.data.Guide;
import com.l99.api.nyx.data.NYXUser;
import com.l99.bedutils.config.AppConfigManager;
import com.l99.bedutils.location.BindPhoneChecker;
import com.l99.bedutils.text.CommonUtils;
import com.l99.dashboard.activity.DashboardContent;
import com.l99.dovebox.common.contant.ListConstants;
import com.l99.dovebox.common.data.dao.Dashboard;
import com.l99.dovebox.common.httpclient.AvatarUrlBuilder;
import com.l99.im_mqtt.MqImUserStore;
import com.l99.im_mqtt.chatting.MqChattingActivity;
import com.l99.im_mqtt.entity.SenderInfo;
import com.l99.im_mqtt.utils.MqParamsUtil;
import com.l99.im_mqtt.utils.PathUtil;
import com.l99.prefs.ActivityNav;
import com.l99.ui.gift.activity.SendgiftAccostActivity;
import com.l99.ui.index.CSMallActivityGroup;
import com.l99.ui.login.Login;
import com.l99.ui.mall.YouZanMallActivity;
import com.l99.ui.post.activity.Publish;
import com.l99.ui.userdomain.activity.CSUserSpaceAct;
import com.l99.ui.userinfo.activity.SearchActivity;
import com.l99.ui.userinfo.activity.settings.EditMyTagActivity;
import com.l99.ui.video.CSVideoPlayAct;
import com.l99.widget.ToastUtil;
import com.calmeto.im.core.common.protobuf.pb.MessageProto;
import com.calmeto.mqttsdk.core.MQTTChatType;
import com.calmeto.mqttsdk.dao.MQTTDbOperation;
import com.calmeto.mqttsdk.dao.MemberInfo;

public class Navigator {
    // ------------------------------ Navigate activities---------------------------------

    /**
     * 用户空间
     * @param activity
     * @param accountId
     */
    public static void openUserSpace(Activity activity, Long accountId) {
        // With no signed-in user, the login screen opens instead of the user space.
        if (DoveboxApp.getInstance().getCurrentUser() == null) {
            openLogin(activity);
        } else {
            Bundle b = new Bundle();
            // accountId is unboxed here, so it must not be null.
            b.putLong("account_id", accountId);
            Intent i = new Intent(activity, CSUserSpaceAct.class);
            // REORDER_TO_FRONT brings an existing CSUserSpaceAct instance forward instead of
            // stacking a new one.
            i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            i.putExtras(b);
            activity.startActivity(i);
            activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        }
    }

    /**
     * 条目详情
     * @param activity action starter
     * @param dashboard_id dashboard id
     * @param where from where
     */
    public static void openDashboard(Activity activity, Long dashboard_id, int where, boolean fromAdvertise) {
        if (DoveboxApp.getInstance().getCurrentUser() == null) {
            openLogin(activity);
        } else {
            Bundle b = new Bundle();
            // dashboard_id is unboxed, so it must not be null.
            b.putLong("dashboard_id", dashboard_id);
            b.putInt("key_from", where);
            b.putBoolean("from_ad", fromAdvertise);
            ActivityNav.startActivity(activity, DashboardContent.class, b, R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        }
    }

    public static void openGuideDashboard(Activity activity, Guide guide, int where, boolean isClickReply) {
        // Unlike openDashboard, there is no login check here. The where argument goes under
        // "position", while key_from is fixed at 1.
        Bundle b = new Bundle();
        b.putLong("dashboard_id", guide.dashboard_id);
        b.putInt("position", where);
        b.putString("content_type_name", "nice_content");
        b.putInt("type_id", guide.type_id);
        b.putInt("key_from", 1);
        // The type name is sent only when type_id is 0 and the name is non-empty. For example,
        // type_id 3 with a name sends no "type" extra.
        if (!TextUtils.isEmpty(guide.type_name) && guide.type_id == 0) {
            b.putString("type", guide.type_name);
        }
        b.putBoolean("isClickReply", isClickReply);
        ActivityNav.startActivity(activity, DashboardContent.class, b, R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    public static void openDashboardForResult(Activity activity, Dashboard dashboard, int requestCode, boolean is_my_space, int itemPosition) {
        // dashboard.account must be non-null. The screen starts with the caller's requestCode so
        // the result comes back to the caller.
        Bundle b = new Bundle();
        b.putLong("dashboard_id", dashboard.dashboard_id);
        b.putInt("key_from", 3);
        b.putInt("from_where", ListConstants.typeFirst);
        b.putBoolean("is_myspace", is_my_space);
        b.putString("dashboard_account_name", dashboard.account.name);
        b.putString("dashboard_account_avatar", dashboard.account.photo_path);
        b.putString("dashboard_title", dashboard.dashboard_title);
        b.putInt("item_index", itemPosition);
        ActivityNav.startActivity(activity, DashboardContent.class, b, requestCode, R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    /**
     * 逛商城
     * @param activity
     */
    public static void openMall(Activity activity, boolean fromAd) {
        if (DoveboxApp.getInstance().getCurrentUser() == null) {
            openLoginForResult(activity);
        } else {
            openYouzanMall(activity, fromAd);
        }
    }

    private static void openLoginForResult(Activity activity) {
        // Passes 360 where openLogin passes 1, so a caller can tell the two login launches apart.
        ActivityNav.startActivity(activity, Login.class, 360, R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
    }

    public static void openMallFrag(Activity activity, boolean fromAd, boolean fromIndex) {
        if (DoveboxApp.getInstance().getCurrentUser() == null) {
            openLoginForResult(activity);
        } else {
            // A signed-in user goes to the point shop through SchemeRouter.
            SchemeRouter.openPointShop(activity);
        }
    }


    /**
     * Mall by link
     */
    public static void openMallWithLink(Activity activity, boolean fromAd, boolean fromIndex, String link) {
        if (DoveboxApp.getInstance().getCurrentUser() == null) {
            openLoginForResult(activity);
        } else {
            openYouzanMallWithLink(activity, fromAd, fromIndex, link);
        }
    }

    private static void openYouzanMall(Activity activity, boolean fromAd) {
        // Callers check the login first, because user_info is dereferenced at once. userName is
        // "a" plus long_no; for example, long_no 12345 gives "a12345".
        NYXUser user_info = DoveboxApp.getInstance().getCurrentUser();

        Bundle b = new Bundle();
        b.putString("userId", user_info.account_id + "");
        b.putString("userName", "a" + user_info.long_no);
        b.putString("nickName", user_info.name);
        b.putString("telephone", user_info.mobile_phone);
        // Gender 1 is passed as 1 and any other value becomes 2.
        b.putInt("gender", user_info.gender == 1 ? user_info.gender : 2);
        // photo_path must be non-null. A path containing "http:" is used as it is, and any other
        // path is expanded by AvatarUrlBuilder.getSmallUrl.
        b.putString("avatar", user_info.photo_path.contains("http:") ?
                user_info.photo_path : AvatarUrlBuilder.getSmallUrl(user_info.photo_path));
        b.putBoolean("from_ad", fromAd);

        ActivityNav.startActivity(activity, YouZanMallActivity.class, b, R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    private static void openYouzanMallWithLink(Activity activity, boolean fromAd, boolean fromIndex, String link) {
        NYXUser user_info = DoveboxApp.getInstance().getCurrentUser();

        Bundle b = new Bundle();
        b.putString("userId", user_info.account_id + "");
        b.putString("userName", "a" + user_info.long_no);
        b.putString("nickName", user_info.name);
        b.putString("telephone", user_info.mobile_phone);
        b.putString("link", link);
        b.putInt("gender", user_info.gender == 1 ? user_info.gender : 2);
        b.putString("avatar", user_info.photo_path.contains("http:") ?
                user_info.photo_path : AvatarUrlBuilder.getSmallUrl(user_info.photo_path));
        b.putBoolean("from_ad", fromAd);
        b.putBoolean("from_index", fromIndex);

        // fromIndex picks CSMallActivityGroup. Otherwise the standalone YouZanMallActivity opens.
        ActivityNav.startActivity(activity, fromIndex? CSMallActivityGroup.class:YouZanMallActivity.class, b, R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }


    /**
     * open GiftAccost 私聊
     */
    public static void openGiftAccost(Activity activity, long to_id, long longno, String photo_path, String user_name, int vip_flag, int vip_type, boolean isFromPresentList) {
        // "dialog_type" marks the private-chat path. The group and team variants below send
        // "no_dialog_type" plus their own boolean flag.
        Bundle bundle = new Bundle();
        bundle.putString("type", "dialog_type");
        bundle.putLong("to_id", to_id);
        bundle.putLong("long_no", longno);
        bundle.putString("photo_path", photo_path);
        bundle.putString("name", user_name);
        bundle.putInt("vip_flag", vip_flag);
        bundle.putInt("vip_type", vip_type);
        bundle.putBoolean("isFromPresentList", isFromPresentList);
        ActivityNav.startActivity(activity, SendgiftAccostActivity.class, bundle, R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    /**
     * open GroupGiftAccost 群聊
     */
    public static void openGroupGiftAccost(Activity activity, MessageProto.GroupUserProto groupUserProto) {
        Bundle bundle = new Bundle();
        bundle.putString("type", "no_dialog_type");
        bundle.putLong("to_id", groupUserProto.getUserId());
        bundle.putString("photo_path", groupUserProto.getPhoto());
        bundle.putString("name", groupUserProto.getNickName());
        // The whole proto is serialized to JSON with Gson under the MqParamsUtil key, so the gift
        // screen can rebuild it.
        bundle.putString(MqParamsUtil.GROUP_USER_PROTO, new Gson().toJson(groupUserProto));
        bundle.putBoolean("is_from_group_chat", true);
        ActivityNav.startActivity(activity, SendgiftAccostActivity.class, bundle, R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    /**
     * open TeamGiftAccost 群聊
     */
    public static void openTeamGiftAccost(Activity activity, MemberInfo info) {
        Bundle bundle = new Bundle();
        bundle.putString("type", "no_dialog_type");
        bundle.putLong("to_id", info.getUid());
        bundle.putString("photo_path", info.getUserAvatarPath());
        bundle.putString("name", info.getNickName());
        // The member info is sent as Gson JSON under its own MqParamsUtil key, like the group
        // proto above.
        bundle.putString(MqParamsUtil.TEAM_MEMBER_INFO, new Gson().toJson(info));
        bundle.putBoolean("is_from_team_chat", true);
        ActivityNav.startActivity(activity, SendgiftAccostActivity.class, bundle, R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }


    /**
     * 搜索用户
     *
     * @param activity
     */
    public static void openSearch(Activity activity) {
        if (DoveboxApp.getInstance().getCurrentUser() == null) {
            openLoginForResult(activity);
        } else {
            ActivityNav.startActivity(activity, SearchActivity.class, R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        }
    }

    /**
     * 登录
     *
     * @param activity
     */
    public static void openLogin(Activity activity) {
        // The login screen opens with request number 1 and slides in from the bottom.
        ActivityNav.startActivity(activity, Login.class, 1, R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
    }

    public static void openChatWithUser(Activity activity, long accountID, String userName, String photoPath) {
        // Only the id, name and photo are set before the user is handed to openPrivateChat.
        NYXUser nyxUser = new NYXUser();
        nyxUser.account_id = accountID;
        nyxUser.name = userName;
        nyxUser.photo_path = photoPath;
        openPrivateChat(activity, nyxUser);
    }

    public static void openPrivateChat(Activity activity, NYXUser nyxUser) {
        // When CommonUtils reports a repeated tap, the method returns at once, so a double tap
        // opens one chat.
        if (CommonUtils.isRepeatTapTwo()) {
            return;
        }

        MqImUserStore mqImUserStore = MqImUserStore.getInstance();
        NYXUser currentUser = DoveboxApp.getInstance().getCurrentUser();
        // It needs a target with a positive account_id and a signed-in user. Otherwise nothing
        // happens and no message is shown.
        if (nyxUser != null && nyxUser.account_id > 0 && currentUser != null) {

            // Returns quietly when the IM store has no self user.
            if (mqImUserStore.getSelfUser() == null) {
                return;
            }

            // The target's account_id is compared with the IM self user's userName. When they are
            // equal, a toast is shown and no chat opens.
            if (nyxUser.account_id == mqImUserStore.getSelfUser().userName) {
                ToastUtil.show("不能跟自己聊天");
            } else {
                mqImUserStore.whenStartToChat(nyxUser);
                // The recent-chat list is updated only when long_no is also positive.
                if (nyxUser.account_id > 0 && nyxUser.long_no > 0) {

                    /**
                     * 聊天后,更新本地的最新聊天列表
                     */
                    String senderInfo = mqImUserStore.getUserInfo(nyxUser);
                    mqImUserStore.insertOrUpdateRecentUser(nyxUser.account_id, senderInfo);
                }

                // The conversation is marked read before the phone check, so this happens even if
                // the chat then does not open.
                MQTTDbOperation.getInstance().setPrivateChatUnread2read(nyxUser.account_id);


                FragmentManager fragmentManager = null;
                // fragmentManager stays null when activity is null.
                if (activity != null) {
                    fragmentManager = activity.getFragmentManager();
                }

                // Official accounts skip the phone check. For any other account, an unbound phone
                // shows a toast and the chat does not open.
                if (!AppConfigManager.isOfficialId(nyxUser.account_id) && !BindPhoneChecker.isPhoneBound(fragmentManager)) {
                    ToastUtil.show("请先绑定手机");
                    return;
                }

                Intent intent = new Intent(activity, MqChattingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                // The chat screen gets the private-message type value and the target user.
                intent.putExtra("maintype", MQTTChatType.PrivateMsg.getValue());
                intent.putExtra("user", nyxUser);
                activity.startActivity(intent);
            }
        }
    }


    public static void openChatWithAccount(Activity activity, String accountID, String userName) {
        NYXUser nyxUser = new NYXUser();
        // Long.valueOf throws NumberFormatException when accountID is not a number.
        nyxUser.account_id = Long.valueOf(accountID);
        nyxUser.name = userName;
        openPrivateChat(activity, nyxUser);
    }


    public static void openChatWithSender(Activity activity, SenderInfo sender) {
        // Only a sender with a positive uid, plus a signed-in user, leads to a chat.
        if (sender != null && sender.getUid() > 0) {
            NYXUser currentUser = DoveboxApp.getInstance().getCurrentUser();
            if (currentUser == null) {
                return;
            }

            NYXUser nyxUser = new NYXUser();
            copySenderInfo(sender, nyxUser);
            openPrivateChat(activity, nyxUser);
        }
    }

    public static void copySenderInfo(SenderInfo sender, NYXUser nyxUser) {
        // A null sender leaves nyxUser unchanged.
        if (sender != null) {
            nyxUser.long_no = sender.getLongno();
            nyxUser.account_id = sender.getUid();
            nyxUser.gender = sender.getGender();
            nyxUser.photo_path = sender.getPhotopath();
            nyxUser.name = sender.getName();
            nyxUser.vip_flag = sender.getVip_flag();
            nyxUser.vip_type = sender.getVip_type();
        }
    }


    /**
     * 打开条目
     */
    public static void openDashboardItem(Dashboard dashboard, int position, Activity activity) {
        // A null dashboard does nothing. Otherwise the detail opens with isClickReply set to true,
        // and dashboard.account must be non-null.
        if (dashboard != null) {
            Bundle b = new Bundle();
            b.putLong("dashboard_id", dashboard.dashboard_id);
            b.putInt("key_from", 3);
            b.putInt("item_index", position);
            b.putInt("from_where", ListConstants.typeFirst);
            b.putString("dashboard_account_name", dashboard.account.name);
            b.putString("dashboard_account_avatar", dashboard.account.photo_path);
            b.putString("dashboard_title", dashboard.dashboard_title);
            b.putBoolean("isClickReply", true);
            ActivityNav.startActivity(activity, DashboardContent.class, b, R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        }
    }

    public static void openPublish(Activity activity) {
        Publish.startPublish(activity);
    }

    /**
     * 编辑标签
     *
     * @param tagTitle
     * @param activity
     */
    public static void openEditTag(String tagTitle, Activity activity, boolean isFromEditUserInfo) {
        Bundle bundle = new Bundle();
        bundle.putString("tag_title", tagTitle);
        if (isFromEditUserInfo) {
            bundle.putBoolean("is_from_edit_user_info", true);
        }
        // Uses request number 83, the same number openVideo passes for CSVideoPlayAct.
        ActivityNav.startActivity(activity, EditMyTagActivity.class, bundle, 83, R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    public static void openVideo(Activity activity, String url, boolean shouldAddTicket) {
        // url must be non-null. Chat-video URLs, found by their PathUtil prefix, open through
        // SchemeRouter, and all others open in CSVideoPlayAct.
        if (url.startsWith(PathUtil.getChatVideoPrefix())) {
            SchemeRouter.openInnerVideo(activity, url);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("video_url", url);
            bundle.putBoolean("isShouldAddTicket", shouldAddTicket);
            ActivityNav.startActivity(activity, CSVideoPlayAct.class, bundle, 83, R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        }
    }
}
