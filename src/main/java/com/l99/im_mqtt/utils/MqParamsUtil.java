/*
 * Holds string keys for passing team, room and group values between components, plus integer role
 * codes. Apart from the first four keys, the members are public static but not final, so code
 * elsewhere can reassign them at run time.
 */
package com.l99.im_mqtt.utils;

/**
 * MQTT通用参数
 */

public class MqParamsUtil {

    public static final String IS_FROM_TEAM_LIST = "isFromTeamList";
    public static final String IS_FROM_TEAM_ACTIVITY = "isFromTeamActivity";
    public static final String IS_FROM_USER_SPCAE = "isFromUserSpace";
    public static final String IS_FROM_CREATE_ACTIVITY = "is_from_create_activity";


    /**
     * Team roles use 1 for owner and 2 for ordinary member, unlike the group roles further down,
     * which use 0 for a member.
     */
    public static int TEAM_ROLE_TYPE_OWNER = 1; //群主
    public static int TEAM_ROLE_TYPE_USER = 2; //普通成员
    public static String TEAM_SENDER_INFO = "sendInfo";//群管理发送人信息的key
    public static String TEAM_INFO = "teamInfo";//群管理team信息的key
    public static String TEAM_MEMBER_INFO = "teamMemberInfo";//群管理成员信息的key

    public static String IS_OWNER = "isOwner";

    public static String IS_VIP = "isVIP";//是否VIP

    public static String IS_FROM = "isFrom";

    public static String ROOM_ID = "roomId";

    public static String TEAM_ID = "team_id";


    //群聊--------------
    public static String ROOM_MAX_COUNT = "roomMaxCount";//房间最大人数
    public static String IS_CREATOR = "isCreator";
    public static String ROOM_NAME = "roomName";
    public static String ROOM_SUBJECT = "roomSubject";
    public static String IS_ANONYMOUS = "isAnonymous";
    public static String IS_ENTRY = "isEncrypt";

    public static String OPENFIRE_ID = "openfireID";
    public static String OPENFIRE_JID = "openfireJID";

    public static String IS_BACK_IN_MINUTE = "isBackInMinute";


    public static int GROUP_ROLE_TYPE_OWNER = 1; //群主
    public static int GROUP_ROLE_TYPE_USER = 0; //普通成员
    /**
     * Same "sendInfo" string as TEAM_SENDER_INFO, so the two keys address the same entry in any
     * shared container.
     */
    public static String GROUP_SEND_INFO = "sendInfo";//群管理发送人信息的key

    //修改群信息
    public static String CHANGE_GROUP_NAME = "change_group_name";
    public static String CHANGE_GROUP_NOTI = "change_group_noti";

    public static String GROUP_USER_PROTO = "groupUserProto";


}
