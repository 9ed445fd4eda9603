/*
 * Collects the integer status codes that replies are compared against: one success code for the
 * Nyx server, the grouped API error codes, and generic status and success values. The class is
 * final and holds only constants. These static final primitives are compile-time constants, so
 * code that uses them gets the value copied in and must be recompiled after a value changes.
 */
package com.l99.api.javabean;

public final class ResponseCode {

	/** Begin:Nyx服务器部分错误码定义*/
	public static final int NYX_CODE_SUCCESS = 1000;
	/** End:Nyx服务器部分错误码定义*/

	/** Begin:筒子Api部分错误码定义*/
	public static final int SERVICE_ERROR = 10001; // 可能是服务器抛出异常
	public static final int DENIAL_OF_SERVICE = 10002; // 因为同一IP地址,同一手机号或者别的不可抗力导致次应用无法使用该服务
	public static final int RANDCODE_ERROR = 10003; // 验证码错误或者已过期
	public static final int NOT_FOUND = 10004; // 请求的资源未找到
	public static final int IP_BLOCK = 10005; // 当前IP地址状态异常,遭1小时内禁言
	public static final int ILLEGAL_PARAMEMETER = 10006; //非合法输入
	public static final int AUTHORIZATION_FAIL = 10007; // cess_token已过期
	public static final int MINIMU_VERSION = 10008; // 客户端版本过低

	/**
	 * 11xxx codes cover account and login errors. They are not listed in numeric order, so search
	 * by value before adding one to avoid a duplicate.
	 */
	public static final int LOGIN_FAIL = 11001;
	public static final int ACCOUNT_NOT_FOUND = 11002; // 帐号或密码错误
	public static final int ACCOUNT_NOT_VERIFICATION = 11003; // 账号尚未认证
	public static final int ACCOUNT_IS_BLOCK = 11004;//  用户处于被禁言状态，无法登录
	public static final int ACCOUNT_IS_PRIVATE = 11005;//  设置权限被拒绝
	public static final int ACCOUNT_IS_FRIEND = 11006;// 对方在用户的好友列表中
	public static final int ACCOUNT_IS_BLOCKED = 11024; // 您已经把该用户加入黑名单

	public static final int DIALOG_JIGOU = 44432; // 初始化
	
	public static final int NOT_ALLOW_REGISTER = 11022; //不允许被注册的手机号
	public static final int CONFIRMED = 11017;//未设置密码
	public static final int NAME_ERROR = 11011;// 用户名已存在
	public static final int EMAIL_ERROR = 11012;//邮箱已存在
	public static final int MOBILE_ERROR = 11013;//手机号已存在
	public static final int PASSWORD_ERROR = 11014;//密码错误
	public static final int EMAIL_EXIST = 11015; //email 已存在
	public static final int MOBILE_EXIST = 11016;//手机号已存在
	public static final int VALIDATE_SHORT_TIME = 11018;//两次验证时间太短
	


	/**
	 * 12xxx codes cover posting and content errors. Photo uploads use 121xx, and reposts use 122xx
	 * further down.
	 */
	public static final int PINLUN_FAIL = 12000;
	public static final int DATA_BLOCK = 12001;
	public static final int SENSITIVE_INFO = 12002;
	public static final int PUBLISH_FAIL = 12003;
	public static final int SENSITIVE_INFO_PUBLISH = 12004; // 信息发表失败，极有可能是包含敏感词
	public static final int INVALID_PHOTO = 12101; // 上传图片格式有误
	public static final int PHOTO_NUM_MAX = 12102; // 图片数量超过最大值
	public static final int PHOTO_SIZE_MAX = 12103; // 图片大小已超过最大值
	public static final int PHOTO_SIZE_MIN = 12104; // 图片上传尺寸太小
	public static final int NOT_ALLOW_NULL = 12005;
	public static final int CONTAIN_SENSITIVE_INFO = 12010; // 内容包含敏感信息
	
	
	/**
	 * 13xxx codes concern friend and follow actions.
	 */
	public static final int ADD_FRIEND_NO_AVATAR = 13001 ;
	public static final int FRIEND_MAX = 13002 ;
	public static final int ADD_FOLLOW_NO_AVATAR = 13003;
	public static final int FOLLOW_MAX = 13004;
	public static final int UNFOLLOW_L99 = 13005; // 这种情况下，不能取消关注，已经对他聊天了
	
	/**
	 * 14xxx and 25xxx each have a single code here.
	 */
	public static final int HAVE_NO_MONEY = 14002;// 账户余额不足
	
	public static final int HAS_BEEN_BLACKED = 25003;//拉黑以后,无法进行下一步
	
	public static final int REBLOG_PRIVATE = 12201; // 私密的帖子不能转发
	public static final int REBLOG_FRIEND = 12202; // 好友的帖子不能转发
	public static final int REBLOG_REPEAT = 12203; // 已经转发过了
	/** End:筒子Api部分错误码定义*/

	public static final byte STATUS_EXCEPTION = -1;// -1:业务异常
	/**
	 * STATUS_EXCEPTION above is a byte while these are int; it widens to -1 when compared with an
	 * int status.
	 */
	public static final int STATUS_FAIL = 0;// 0:false
	public static final int STATUS_SUCCESS = 1; // 1:true

	/**
	 * A separate success value from NYX_CODE_SUCCESS; NewReadComment.isSuccess compares against
	 * 1000, not this one.
	 */
	public static final int CODE_SUCCESS = 200;

	/**
	 * Sits outside the grouped blocks above; its value must stay distinct from the others.
	 */
	public static final int EMOJI_BUY_ONLY_VIP = 49012; // 该表情只有VIP才能购买
}
