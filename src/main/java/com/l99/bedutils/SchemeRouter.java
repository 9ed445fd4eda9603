/*
 * Turns in-app link strings into screen launches and collects the static helpers that open the
 * app's pages. routeUrl takes the scheme before the first colon. For the "chuangshang" scheme it
 * reads the path up to the next '/' or '?' and switches on it to an open* helper, which may read
 * one number or a key/value map from the query. Any other scheme goes to the mall or to the in-app
 * web page. Most helpers first check DoveboxApp's current user and send a null user to Login, then
 * fill a Bundle or Intent and start the page through ActivityNav with slide animations. Some paths
 * change shared state first: static FindPersonFragment flags, AppSessionState rank flags, a
 * SpHelper preference or an IdHolder event posted on EventBus. The live flow makes up to two async
 * API calls before it picks a page.
 */
package com.l99.bedutils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.l99.AppSessionState;
import com.l99.DoveboxApp;
import com.l99.R;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.javabean.BeanNewReadCategoryList;
import com.l99.api.nyx.data.Guide;
import com.l99.api.nyx.data.LiveInfoResponse;
import com.l99.api.nyx.data.NYXResponse;
import com.l99.api.nyx.data.NYXUser;
import com.l99.api.nyx.data.Present;
import com.l99.api.nyx.data.SimpleResponse;
import com.l99.dashboard.activity.DashboardContent;
import com.l99.dialog_frag.CommonTwoBtnTipsDialogFragment;
import com.l99.dialog_frag.DialogFragmentHelper;
import com.l99.dovebox.common.dialog.DialogHelper;
import com.l99.interfaces.DialogClickListener;
import com.l99.live.CSLiveNoteAct;
import com.l99.live.CSLiveUploadInfoAct;
import com.l99.live.CSStartLiveAct;
import com.l99.live.LiveNavigator;
import com.l99.live.push.CSLiveShowStreamingActivity;
import com.l99.notify.IdHolder;
import com.l99.prefs.ActivityNav;
import com.l99.prefs.SpHelper;
import com.l99.bedutils.location.BindPhoneChecker;
import com.l99.widget.ToastUtil;
import com.l99.im_mqtt.chatting.MqChattingActivity;
import com.l99.im_mqtt.dialog_style_activity.MatchSuccessActivity;
import com.l99.im_mqtt.dynamic.MqTeamDynamicListActivity;
import com.l99.im_mqtt.myteam.MqMyTeamListAct;
import com.l99.im_mqtt.recommend.RecommendTeamListAct;
import com.l99.im_mqtt.sticker.CSEmojiDetailAct;
import com.l99.im_mqtt.sticker.CSEmojisRecordAct;
import com.l99.im_mqtt.sticker.ImStickerShopActivity;
import com.l99.im_mqtt.sticker.MyStickerSettingActivity;
import com.l99.im_mqtt.teammanage.MqGroupManagerAct;
import com.l99.im_mqtt.utils.CheckTeamUtil;
import com.l99.im_mqtt.utils.MqParamsUtil;
import com.l99.im_mqtt.widgetui.RecorderVideoActivity;
import com.l99.tryst.CSCommonReportAct;
import com.l99.tryst.CSMyTrystAct;
import com.l99.tryst.CSPublishMyTrystAct;
import com.l99.tryst.CSTrystAboutWhatAct;
import com.l99.tryst.CSTrystEvaluationAct;
import com.l99.tryst.CSTrystEvaluationListAct;
import com.l99.tryst.CSTrystGiftAct;
import com.l99.tryst.CSTrystProtocolAct;
import com.l99.tryst.CSTrystRequirementAct;
import com.l99.tryst.TrystDetailActivity;
import com.l99.ui.gift.activity.MyPresentListActivity;
import com.l99.ui.index.CSFMProgramAct;
import com.l99.ui.index.CSHallAct;
import com.l99.ui.index.CSNewNiceActivitiesAct;
import com.l99.ui.index.CSNewTypeReadWebAct;
import com.l99.ui.index.CSPersonalDressAct;
import com.l99.ui.index.CSRedPacketRainDetailAct;
import com.l99.ui.index.FindPersonFragment;
import com.l99.ui.index.HomePageTabsActivity;
import com.l99.ui.login.Login;
import com.l99.ui.newmessage.CSRecommendFavoriteAct;
import com.l99.ui.newmessage.SystemMsgAct;
import com.l99.ui.pay.act.CSCostHistoryAct;
import com.l99.ui.pay.act.RechargeActivity;
import com.l99.ui.personal.AccessListAct;
import com.l99.ui.personal.CSActivityAct;
import com.l99.ui.personal.CSConvertAct;
import com.l99.ui.personal.CSGoodFriendsAct;
import com.l99.ui.personal.CSHallGameAct;
import com.l99.ui.personal.CSHeaderTwoBtnWebAct;
import com.l99.ui.personal.CSHelpAct;
import com.l99.ui.personal.CSMembersCenterAct;
import com.l99.ui.personal.CSPointShopAct;
import com.l99.ui.personal.CSTaskCenterAct;
import com.l99.ui.personal.CSUnlockedHallSuccessDialogAct;
import com.l99.ui.personal.MyAnonymousInfoAct;
import com.l99.ui.personal.SettingsLogoutAct;
import com.l99.ui.personal.VIPCenterAct;
import com.l99.ui.personal.frag.CSBlackListAct;
import com.l99.ui.post.activity.Publish;
import com.l99.ui.post.activity.PublishBroadcastActivity;
import com.l99.ui.register.RegisterActivity4Step;
import com.l99.ui.userdomain.activity.CSUserSpaceAct;
import com.l99.ui.userdomain.activity.EditUserInfoActivity;
import com.l99.ui.userdomain.activity.UserGalleryActivity;
import com.l99.ui.userinfo.activity.BindPhoneActivity;
import com.l99.ui.userinfo.activity.SearchActivity;
import com.l99.ui.video.CSInnerVideoPlayAct;
import com.l99.videocall.VideoChatViewService;
import com.calmeto.mqttsdk.core.MQTTChatType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Holds only static methods and no fields, so every call works on the Activity it is given and on
 * app-wide singletons such as DoveboxApp, ApiClient and EventBus.
 */
public class SchemeRouter {
	/**
	 * Returns without doing anything for a null or empty url, a null activity, or a url with no
	 * colon. Only the exact scheme "chuangshang" is parsed as an internal route. Any other scheme,
	 * such as http, is treated as a web link.
	 */
	public static void routeUrl(Activity activity, String url) {
		if (url == null || url.equals("")) {
			return;
		}
		if (activity == null) {
			return;
		}
		int protocolIndex = url.indexOf(":");
		if (protocolIndex < 0) {
			return;
		}
		String protocol = url.substring(0, protocolIndex);
		if (protocol.equals("chuangshang")) {
			// chuangshang://方式
			int start = protocolIndex + "://".length();
			StringBuilder sb = new StringBuilder();
			while (start < url.length() && (url.charAt(start) != '/') && (url.charAt(start) != '?')) {
				sb.append(url.charAt(start));
				start++;
			}

			String path = sb.toString();
			// -1 is the "no value" result of parseLongParam. A case that gets -1 breaks out of the
			// switch, and the method then ends without opening anything and without a toast.
			long param = -1;
			switch (path) {
				case "dashboard":
					param = parseLongParam(url, start);
					if (param != -1) {
						openDashboard(activity, param, false);
						return;
					}
					break;
				case "userspace":
					param = parseLongParam(url, start);
					if (param != -1) {
						openUserSpace(activity, param, false);
						return;
					}
					break;
				case "privatechat":
					// privatechat needs a '?' right after the path. "?accountid=7&name=Li" gives
					// account "7" and name "Li". Without a name key the empty string is passed,
					// and an absent accountid key gives null from the map.
					if (start < url.length() && url.charAt(start) == '?') {
						final HashMap<String, String> paramsMap = parseQueryMap(url, start);
						String name = "";
						if (paramsMap.containsKey("name")) {
							name = paramsMap.get("name");
						}
						openPrivateChat(activity, paramsMap.get("accountid"), name);
						return;
					}
					break;
				case "charmrank":
					openCharmRank(activity);
					return;
				case "richrank":
					openRichRank(activity);
					return;
				case "nearby":
					openNearby(activity);
					return;
				// "tag_recommend_room" is not one of openHomeTab's cases, so the
				// FindPersonFragment flags stay as they were and only the IdHolder post and the
				// home launch happen.
				case "recommoned":
					openHomeTab("tag_recommend_room", activity);
					return;
				case "gift":
					openGiftList(activity);
					return;
				case "systemmsg":
					openSystemMsg(activity);
					return;
				case "mall":
					openMall(activity);
					return;
				case "visitlist":
					openVisitList(activity);
					return;
				case "recharge": {
					String type = start < url.length() ? url.substring(start + 1).replaceFirst("/$", "") : "";
					if (type.equals("longbi")) {
						openLongbiRecharge(activity);
						return;
					} else if (type.equals("bedpoint")) {
						openBedpointRecharge(activity);
						return;
					}
					break;
				}
				case "vipcenter":
					openVipCenter(activity);
					return;
				case "lottery":
					openLottery(activity);
					return;
				case "photoalbum":
					param = parseLongParam(url, start);
					if (param != -1) {
						openPhotoAlbum(activity, param);
						return;
					}
					break;
				case "publish":
					openPublish(activity);
					return;
				case "userinfoedit":
					param = parseLongParam(url, start);
					if (param != -1) {
						openEditUserInfo(activity, param);
						return;
					}
					break;
				case "newtask":
					openNewTask(activity);
					return;
				case "newvipcenter":
					// The vip level is everything after the first '=' in the query and stays a
					// string. "?level=5" passes "5". A query with no '=' passes the whole query,
					// because indexOf returns -1 and the +1 makes the substring start at 0.
					if (start < url.length() && url.charAt(start) == '?') {
						String vipLevelStr = url.substring(start + 1, url.length());
						String vipLevelNum = vipLevelStr.substring(vipLevelStr.indexOf("=") + 1, vipLevelStr.length());
						openVipLevel(activity, vipLevelNum);
						return;
					}
					break;
				case "pointshop":
					openPointShop(activity);
					return;
				case "costhistory":
					openCostHistory(activity);
					return;
				case "anonyinfo":
					openAnonymousInfo(activity);
					return;
				case "niceactivities":
					openNiceActivities(activity);
					return;
				// Both paths are recognised but open nothing. They end silently instead of
				// reaching the upgrade toast in the default case.
				case "apprecommend":
				case "meetlist":
					break;
				case "feedback":
					openFeedback(activity);
					return;
				// All four settings paths open the same settings page and differ only by the
				// setting_type value: 0 setting, 1 setpassword, 2 setmessage, 3 setabout.
				case "setting":
					openSettings(activity, 0);
					return;
				case "setpassword":
					openSettings(activity, 1);
					return;
				case "setmessage":
					openSettings(activity, 2);
					return;
				case "setabout":
					openSettings(activity, 3);
					return;
				case "sethelp":
					openHelp(activity);
					return;
				case "hall":
					openHallActivity(activity);
					return;
				case "hallpublish":
					openHallPublish(activity);
					return;
				case "guideread":
					openGuideRead(activity);
					return;
				case "liveshow":
					openLiveShow(activity);
					return;
				case "black":
					openBlackList(activity);
					return;
				case "dynamic":
					openDynamic(activity);
					return;
				case "message":
					openMessage(activity);
					return;
				case "searchuser":
					openSearch(activity);
					return;
				case "dicegame":
					openDiceGame(activity);
					return;
				// Both list paths open the same friends page; the boolean is false for the friend
				// list and true for the follow list.
				case "myfriendlist":
					CSGoodFriendsAct.start(activity, false);
					return;
				case "followlist":
					CSGoodFriendsAct.start(activity, true);
					return;
				case "live":
					param = parseLongParam(url, start);
					if (param != -1) {
						openLiveRoom(activity, param);
						return;
					}
					break;
				// recommonedLike uses favourites type 2. The other favourites paths use 3 for
				// friend, 1 for focus and 4 for fans.
				case "recommonedLike":
					openRecommendFavorites(activity, 2);
					return;
				case "willlive":
					startLiveFlow(activity);
					return;
				case "teaminfo":
					// parseIntParam's result is passed on as it is. openTeamManage only reports a
					// team as dismissed when the id is 0; a missing or non-numeric value arrives
					// as -1.
					openTeamManage(activity, parseIntParam(url, start), 0);
					return;
				case "teamdynamic":
					openTeamDynamic(activity);
					return;
				case "teamchat":
					openTeamInfo(activity, parseIntParam(url, start));
					return;
				case "matchsuccess": {
					// parseQuery is given a null fallback, so a path with no query gives null and
					// the case breaks. The keys account_id, name, avatar and content are read, and
					// any absent key gives null.
					Map<String, String> userInfoMap = parseQuery(url, start, null);
					if (userInfoMap != null && userInfoMap.size() > 0) {
						openMatchSuccess(activity, userInfoMap.get("account_id"), userInfoMap.get("name"),
								userInfoMap.get("avatar"), userInfoMap.get("content"));
						return;
					}
					break;
				}
				case "meetinfo": {
					Map<String, String> paramMap = parseQuery(url, start, null);
					if (paramMap != null && paramMap.size() > 0) {
						// The order id is the orderid query value parsed as a long, for example
						// "?orderid=88" opens order 88.
						openTrystDetail(activity, Long.parseLong(paramMap.get("orderid")));
						return;
					}
					break;
				}
				case "emojidetail": {
					// An id of -1 means no query or a value that did not parse, and the case
					// breaks without opening anything.
					int emojiId = parseIntParam(url, start);
					if (emojiId != -1) {
						openEmojiDetail(activity, emojiId);
						return;
					}
					break;
				}
				case "emojisshop":
					openStickerShop(activity);
					return;
				case "myemojis":
					openStickerSettings(activity);
					return;
				case "emojisrecord":
					openEmojiRecord(activity);
					return;
				case "videoIdentity":
					openVideoIdentity(activity);
					return;
				case "broadcast_guide":
					openUnlockedHallSuccess(activity);
					return;
				case "authentication":
					openLiveUploadInfo(activity);
					return;
				case "decoration":
					openPersonalDress(activity);
					return;
				case "slotmachine":
					openSlotMachine(activity);
					return;
				case "redraininfo":
					// The -1 result for a missing or bad id is passed on; openRedPacketRain
					// ignores it.
					openRedPacketRain(activity, parseLongParam(url, start));
					return;
				case "friend":
					openRecommendFavorites(activity, 3);
					return;
				case "focus":
					openRecommendFavorites(activity, 1);
					return;
				case "fans":
					openRecommendFavorites(activity, 4);
					return;
				// Any unlisted path shows a toast asking the user to upgrade the app to use the
				// feature. The switch is case-sensitive, so "VideoIdentity" lands here while
				// "videoIdentity" does not.
				default:
					ToastUtil.showToast("您需要升级版本后才能使用此新功能");
					return;
			}
		} else {
			// Non-chuangshang links whose text contains the mall host go to
			// Navigator.openMallWithLink with both flags false. Every other link opens in the
			// in-app web page, which needs a logged-in user.
			if (url.contains("wap.koudaitong.com")) {
				Navigator.openMallWithLink(activity, false, false, url);
				return;
			}
			openActivityWeb(activity, url);
		}
	}

	/**
	 * -1 is the value routeUrl passes when the rain id is missing or fails to parse, so no detail
	 * page opens without an id.
	 */
	public static void openRedPacketRain(Activity activity, long redRainId) {
		if (activity == null || redRainId == -1) return;
		Bundle bundle = new Bundle();
		bundle.putLong("rain_id", redRainId);
		ActivityNav.startActivity(activity, CSRedPacketRainDetailAct.class, bundle, R.anim.slide_in_from_right,
				R.anim.slide_out_to_left);
	}

	/**
	 * A current user with the danger flag gets the bind-phone dialog with the server's description
	 * instead of the recorder. Otherwise the recording page starts only from the Runnable given to
	 * PermissionHelper, with isUserIntruduction set to true. A null current user skips the danger
	 * check and goes straight to the permission request.
	 */
	public static void openVideoIdentity(final Activity activity) {
		if (activity == null) {
			return;
		}
		NYXUser user = DoveboxApp.getInstance().getCurrentUser();
		if (user != null && user.isDangerFlag()) {
			CommonUtils.showBindPhoneDialog(user.getDangerDesc(), activity.getFragmentManager());
			return;
		}
		PermissionHelper.requestVideoRecordPermission(activity, new Runnable() {
			@Override
			public void run() {
				Bundle bundle = new Bundle();
				bundle.putBoolean("isUserIntruduction", true);
				ActivityNav.startActivity(activity, RecorderVideoActivity.class, bundle, R.anim.slide_in_from_right,
						R.anim.slide_out_to_left);
			}
		});
	}

	/**
	 * Reads the text after the first '=' of the query as an int, and returns -1 when start is not
	 * on a '?' or parsing fails. "?id=12" gives 12. "?a=1&b=2" gives "1&b=2", which fails and
	 * gives -1. "?12" has no '=', so indexOf gives -1, the substring starts at 0, and the result
	 * is 12.
	 */
	protected static int parseIntParam(String url, int start) {
		int resultId = -1;
		if (start < url.length() && url.charAt(start) == '?') {
			String paramStr = url.substring(start + 1, url.length());
			paramStr = paramStr.substring(paramStr.indexOf("=") + 1, paramStr.length());
			try {
				resultId = Integer.parseInt(paramStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return resultId;
	}

	/**
	 * Same rules as parseIntParam but parses a long, so "?id=9999999999" gives 9999999999 here,
	 * while the int version would fail on it and return -1.
	 */
	protected static long parseLongParam(String url, int start) {
		long resultId = -1;
		if (start < url.length() && url.charAt(start) == '?') {
			String paramStr = url.substring(start + 1, url.length());
			paramStr = paramStr.substring(paramStr.indexOf("=") + 1, paramStr.length());
			try {
				resultId = Long.parseLong(paramStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return resultId;
	}

	/**
	 * The Intent is built with the application instance as context but started from the given
	 * activity. Any of the four extras may be null when its key was missing from the query.
	 */
	private static void openMatchSuccess(Activity activity, String account_id, String name, String avatar, String content) {
		Intent intent = new Intent(DoveboxApp.getInstance(), MatchSuccessActivity.class);
		intent.putExtra("id", account_id);
		intent.putExtra("name", name);
		intent.putExtra("avatar", avatar);
		intent.putExtra("content", content);
		activity.startActivity(intent);
	}


	private static void openUnlockedHallSuccess(Activity activity) {
		activity.startActivity(new Intent(DoveboxApp.getInstance(), CSUnlockedHallSuccessDialogAct.class));
	}

	/**
	 * Reads the query after a '?' at start, which replaces the split argument. When there is no
	 * '?', the split argument is used instead. An empty or null result gives null rather than an
	 * empty map.
	 */
	private static Map<String, String> parseQuery(String url, int start, String split) {
		if (start < url.length() && url.charAt(start) == '?') {
			split = url.substring(start + 1, url.length());
		}

		if (!TextUtils.isEmpty(split)) {
			Map<String, String> map = new LinkedHashMap<>();
			String[] array = split.split("&");
			for (String s : array) {
				int index = s.indexOf("=");
				// Each pair is cut at its first '=', so "a=b=c" maps a to "b=c". A later duplicate
				// key replaces the earlier value in the LinkedHashMap, and the map keeps the order
				// in which keys first appear.
				map.put(s.substring(0, index), s.substring(index + 1, s.length()));
			}
			return map;
		}
		return null;
	}

	/**
	 * Records the analytics event before the launch, so the event is logged even though the page
	 * opens afterwards.
	 */
	public static void openTeamDynamic(Activity activity) {
		CommonUtils.trackEvent("messageP_section_group");
		Intent intent = new Intent(activity, MqTeamDynamicListActivity.class);
		startWithTransition(activity, intent);
	}

	/**
	 * overridePendingTransition is called right after startActivity so the slide animation applies
	 * to this launch.
	 */
	public static void startWithTransition(Activity activity, Intent intent) {
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
	}

	/**
	 * Uses the bottom-to-top animation pair, as openLogin does, instead of the right-to-left slide
	 * most pages here use.
	 */
	public static void openFmProgram(Activity activity) {
		if (activity == null) {
			return;
		}
		Intent intent = new Intent(activity, CSFMProgramAct.class);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
	}

	/**
	 * A finishing activity is skipped, because the loading dialog would be shown on its window.
	 * The dialog is created here and handed to fetchLiveStatus, which shows it and dismisses it.
	 */
	public static void startLiveFlow(Activity activity) {
		if (activity == null) {
			return;
		}

		if (activity.isFinishing()) {
			return;
		}

		Dialog dialog = DialogHelper.showLoadingDialog((Context) activity, "正在加载...");
		fetchLiveStatus(activity, dialog);
	}

	/**
	 * Shows the loading dialog if it is not already up, then asks the server for the user's live
	 * status and picks a page from the answer. The dialog may be null, and every dismissal below
	 * checks for that.
	 */
	private static void fetchLiveStatus(final Activity activity, final Dialog dialog) {
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}

		ApiClient.getInstance().fetchLiveInfo().enqueue(new BaseApiCallback<LiveInfoResponse>() {

			@Override
			public void onResponse(Call<LiveInfoResponse> call, Response<LiveInfoResponse> response) {
				super.onResponse(call, response);
				LiveInfoResponse resp = response.body();
				// A response with no body only dismisses the dialog, with no message to the user.
				if (resp == null) {
					if (dialog != null) {
						dialog.dismiss();
					}
					return;
				}

				if (resp.isSuccess()) {
					if (resp.data != null && resp.data.live != null && resp.data.live.sign != null) {
						int status = resp.data.live.sign.status;
						// Sign status 0 or 2 shows a review-pending notice, 10 opens the live note
						// page, and 1 starts streaming. Any other status only dismisses the
						// dialog.
						if (status == 0 || status == 2) {
							DialogHelper.showSingleOkDialog(activity, "您的资料正在审核中，审核通过后将发送系统消息给您，请耐心等待！");
						} else if (status == 10) {

							ActivityNav.startActivity(activity, CSLiveNoteAct.class, R.anim.slide_in_from_right,
									R.anim.slide_out_to_left);

						} else if (status == 1) {
							startStreaming(activity, resp);
						}

						if (dialog != null) {
							dialog.dismiss();
						}
						return;
					}
					// A successful answer without live sign data opens the start-live page. It
					// then falls through to the shared dismissal at the end of the method.
					ActivityNav.startActivity(activity, CSStartLiveAct.class, R.anim.slide_in_from_right,
							R.anim.slide_out_to_left);

				} else if (resp.getCode() == 49009) {
					// Code 49009 starts a second request for the sign view. The loading dialog is
					// dismissed by the code at the end of onResponse right after this enqueue, so
					// no spinner is shown while the second request runs.
					ApiClient.getInstance().fetchLiveSignView().enqueue(new BaseApiCallback<SimpleResponse>() {

						@Override
						public void onResponse(Call<SimpleResponse> call, Response<SimpleResponse> response) {
							super.onResponse(call, response);
							SimpleResponse confirmResp = response.body();
							if (confirmResp == null) {
								return;
							}

							if (confirmResp.isSuccess()) {
								ActivityNav.startActivity(activity, CSLiveNoteAct.class, R.anim.slide_in_from_right,
										R.anim.slide_out_to_left);
							} else {
								// Code 49016 shows a two-button dialog with the server message.
								// Confirm opens the task center and cancel does nothing. Any other
								// failure code is shown as a toast with the server message.
								if (confirmResp.getCode() == 49016) {
									final CommonTwoBtnTipsDialogFragment dialogFragment = getTwoBtnTipsDialog(activity);
									dialogFragment.setConfirmText("去解锁");
									dialogFragment.setCancelText("暂不解锁");
									dialogFragment.setMessage(confirmResp.getMsg());
									dialogFragment.setListener(new DialogClickListener() {
										@Override
										public void onConfirmClick() {
											openTaskCenter(activity);
										}

										@Override
										public void onCancelClick() {

										}
									});
								} else {
									ToastUtil.showToast(confirmResp.getMsg());
								}
							}
						}
					});

				} else {
					// 49004 and all other failure codes both show the server message when there is
					// one. They differ only in the fallback text used when the message is empty.
					if (resp.getCode() == 49004) {
						ToastUtil.showToast(TextUtils.isEmpty(resp.getMsg()) ? "被屏蔽了" : resp.getMsg());
					} else {
						ToastUtil.showToast(TextUtils.isEmpty(resp.getMsg()) ? "请求失败" : resp.getMsg());
					}

				}

				// Single dismissal point for every branch above that did not return early.
				if (dialog == null) {
					return;
				}

				dialog.dismiss();
			}

			@Override
			public void onFailure(Call<LiveInfoResponse> call, Throwable e) {
				super.onFailure(call, e);
				if (dialog != null) {
					dialog.dismiss();
				}

				ToastUtil.showToast("请求失败");
			}

			// The live info is saved and the streaming page started only inside the Runnable given
			// to PermissionHelper. The page gets resp.data.live under the extra "stream_json_str".
			// No dialog is passed to the permission request.
			private void startStreaming(final Activity activity, final LiveInfoResponse resp) {
				PermissionHelper.requestLivePermission(activity, new Runnable() {
					@Override
					public void run() {
						LiveNavigator.saveLiveInfo(resp, true);
						Intent intent = new Intent(activity, CSLiveShowStreamingActivity.class);
						intent.putExtra("stream_json_str", resp.data.live);
						activity.startActivity(intent);
					}
				}, (Dialog) null);
			}
		});
	}

	/**
	 * The fragment is shown first and then returned cast, so the callers' setText, message and
	 * listener calls are made on a fragment that is already shown.
	 */
	private static CommonTwoBtnTipsDialogFragment getTwoBtnTipsDialog(Activity activity) {
		return (CommonTwoBtnTipsDialogFragment)
				DialogFragmentHelper.showFragment(activity.getFragmentManager(), CommonTwoBtnTipsDialogFragment.class);
	}

	protected static void openLiveRoom(Activity activity, long broadcastId) {
		LiveNavigator.playLive(activity, broadcastId);
	}


	/**
	 * A type of 0 is treated as 2, the same type the recommonedLike route uses. Any other value is
	 * passed through unchanged.
	 */
	public static void openRecommendFavorites(Activity activity, int type) {
		if (type == 0) {
			type = 2;
		}

		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		ActivityNav.startActivity(activity, CSRecommendFavoriteAct.class, bundle, R.anim.slide_in_from_right,
				R.anim.slide_out_to_left);

	}

	/**
	 * Expects start to sit on the '?' that the caller has already checked, and splits the rest on
	 * '&' and then on the first '='. The declared type is HashMap, but the instance is a
	 * LinkedHashMap, so pairs keep their query order.
	 */
	@NonNull
	private static HashMap<String, String> parseQueryMap(String url, int start) {
		HashMap<String, String> paramsMap = new LinkedHashMap<>();
		String queryParamsStr = url.substring(start + 1, url.length());
		String[] paramStrs = queryParamsStr.split("&");
		for (String s : paramStrs) {
			int index = s.indexOf('=');
			paramsMap.put(s.substring(0, index), s.substring(index + 1, s.length()));
		}
		return paramsMap;
	}


	private static void openPrivateChat(Activity activity, String accountId, String name) {
		Navigator.openChatWithAccount(activity, accountId, name);
	}


	public static void openTeamList(Activity activity) {
		RecommendTeamListAct.openPage(activity);
	}

	/**
	 * New task, slot machine and nice activities open the same page and differ only in the
	 * tab/item pair: (0,0) here, (0,1) for the slot machine and (1,0) for nice activities.
	 */
	public static void openNewTask(Activity activity) {
		Bundle bundle = new Bundle();
		bundle.putInt("which_tab", 0);
		bundle.putInt("which_item_in_tab", 0);
		openNiceActivitiesPage(activity, bundle);
	}

	public static void openSlotMachine(Activity activity) {
		Bundle bundle = new Bundle();
		bundle.putInt("which_tab", 0);
		bundle.putInt("which_item_in_tab", 1);
		openNiceActivitiesPage(activity, bundle);
	}

	private static void openNiceActivities(Activity activity) {
		Bundle bundle = new Bundle();
		bundle.putInt("which_tab", 1);
		bundle.putInt("which_item_in_tab", 0);
		openNiceActivitiesPage(activity, bundle);
	}

	/**
	 * A null activity is ignored and a null user is sent to login. The bundle may be null, as
	 * openHomeTabDefault passes.
	 */
	private static void openNiceActivitiesPage(Activity activity, Bundle bundle) {
		if (activity == null) {
			return;
		}

		if (DoveboxApp.getInstance().getCurrentUser() == null) {
			openLogin(activity);
			return;
		}

		ActivityNav.startActivity(activity, CSNewNiceActivitiesAct.class, bundle, R.anim.slide_in_from_right,
				R.anim.slide_out_to_left);
	}

	public static void goToEarnCoins(Activity activity) {
		openTaskCenter(activity);
	}

	/** Levels are unlocked by wealth, which grows with gold recharges. */
	public static void goToLevelUnlock(Activity activity) {
		openLongbiRecharge(activity);
	}

	/**
	 * Starts the task center with an empty Bundle rather than null.
	 */
	public static void openTaskCenter(Activity activity) {
		if (DoveboxApp.getInstance().getCurrentUser() == null) {
			openLogin(activity);
			return;
		}
		Bundle bundle = new Bundle();
		ActivityNav.startActivity(activity, CSTaskCenterAct.class, bundle, R.anim.slide_in_from_right,
				R.anim.slide_out_to_left);
	}


	/**
	 * isMyselfSpace is true only when the given id equals the logged-in account id. The extra 106
	 * goes to the same ActivityNav overload position that openTeamManage uses for its requestCode.
	 */
	public static void openEditUserInfo(Activity activity, long accountId) {
		if (DoveboxApp.getInstance().getCurrentUser() == null) {
			openLogin(activity);
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putLong("account_id", accountId);
		if (DoveboxApp.getInstance().getCurrentUser() != null) {
			//判断是否是自己的账号
			long selfAccountID = DoveboxApp.getInstance().getCurrentUser().account_id;
			boolean isMyselfSpace = selfAccountID == accountId;
			bundle.putBoolean("isMyselfSpace", isMyselfSpace);
			ActivityNav.startActivity(activity, EditUserInfoActivity.class, bundle, 106,
					R.anim.slide_in_from_right,
					R.anim.slide_out_to_left);
		}
	}

	public static void openPublish(Activity activity) {
		if (DoveboxApp.getInstance().getCurrentUser() == null) {
			openLogin(activity);
			return;
		}
		Publish.startPublish(activity);
	}


	/**
	 * routeUrl always passes fromAd false. The boxed Long is unboxed when it is put into the
	 * bundle.
	 */
	private static void openDashboard(Activity activity, Long dashboardId, boolean fromAd) {
		if (DoveboxApp.getInstance().getCurrentUser() == null) {
			openLogin(activity);
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putLong("dashboard_id", dashboardId);
		bundle.putBoolean("from_ad", fromAd);
		ActivityNav.startActivity(activity, DashboardContent.class, bundle, R.anim.slide_in_from_right,
				R.anim.slide_out_to_left);
	}


	/**
	 * contents holds the dashboard_id of every guide in datas, in list order, and position is
	 * passed separately. The type name is added only when type_id is 0 and the name is non-empty,
	 * so a guide with a non-zero type id never sends "type".
	 */
	public static void openDashboardGuide(Activity activity, Guide guide, int position, boolean isClickReply, List<Guide> datas) {
		Bundle bundle = new Bundle();
		bundle.putLong("dashboard_id", guide.dashboard_id);
		bundle.putInt("position", position);
		bundle.putString("content_type_name", "nice_content");
		int typeId = guide.type_id;
		bundle.putInt("type_id", typeId);

		ArrayList<Long> ids = new ArrayList<>();
		for (int i = 0; i < datas.size(); i++) {
			ids.add(datas.get(i).dashboard_id);
		}

		bundle.putSerializable("contents", ids);
		bundle.putInt("key_from", 1);
		String typeName = guide.type_name;
		if (!TextUtils.isEmpty(typeName) && typeId == 0) {
			bundle.putString("type", typeName);
		}

		bundle.putBoolean("isClickReply", isClickReply);
		ActivityNav.startActivity(activity, DashboardContent.class, bundle, R.anim.slide_in_from_right,
				R.anim.slide_out_to_left);
	}


	/**
	 * Same extras as openDashboardGuide without position or a contents list, so the page gets a
	 * single dashboard id.
	 */
	public static void openDashboardContent(Activity activity, long dashboardId, boolean isClickReply, int typeIdFromDashboard, String typeNameFromDashboard) {
		Bundle bundle = new Bundle();
		bundle.putLong("dashboard_id", dashboardId);
		bundle.putString("content_type_name", "nice_content");
		bundle.putInt("type_id", typeIdFromDashboard);

		bundle.putInt("key_from", 1);
		if (!TextUtils.isEmpty(typeNameFromDashboard) && typeIdFromDashboard == 0) {
			bundle.putString("type", typeNameFromDashboard);
		}

		bundle.putBoolean("isClickReply", isClickReply);
		ActivityNav.startActivity(activity, DashboardContent.class, bundle, R.anim.slide_in_from_right,
				R.anim.slide_out_to_left);
	}

	public static void openUserSpace(Activity activity, long accountId, boolean isFromLive) {
		openUserSpaceWithFlags(activity, accountId, isFromLive, false);
	}

	/**
	 * FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing user space activity forward instead of
	 * stacking a new one. The two boolean extras are only put when they are true.
	 */
	public static void openUserSpaceWithFlags(Activity activity, long accountId, boolean isFromLive, boolean enterSendGiftDialog) {
		if (DoveboxApp.getInstance().getCurrentUser() == null) {
			openLogin(activity);
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putLong("account_id", accountId);
		if (isFromLive) {
			bundle.putBoolean("key_is_from_live", true);
		}
		if (enterSendGiftDialog) {
			bundle.putBoolean("enterSendGiftDialog", true);
		}
		Intent intent = new Intent(activity, CSUserSpaceAct.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtras(bundle);
		startWithTransition(activity, intent);
	}

	/**
	 * Opens the logged-in user's own space with change_self_avatar set. The account id comes from
	 * the current user rather than from a parameter.
	 */
	public static void openMyAvatarEdit(Activity activity) {
		NYXUser user = DoveboxApp.getInstance().getCurrentUser();
		if (user == null) {
			openLogin(activity);
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putLong("account_id", user.account_id);
		bundle.putBoolean("change_self_avatar", true);
		Intent intent = new Intent(activity, CSUserSpaceAct.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtras(bundle);
		startWithTransition(activity, intent);
	}

	/**
	 * This page reads the id under the key accountId, unlike the account_id key used for the user
	 * space and edit pages. The extra 105 is passed in the same overload position as the 106 in
	 * openEditUserInfo.
	 */
	private static void openPhotoAlbum(Activity activity, long accountId) {
		if (DoveboxApp.getInstance().getCurrentUser() == null) {
			openLogin(activity);
			return;
		}

		Bundle bundle = new Bundle();
		if (DoveboxApp.getInstance().getCurrentUser() != null) {
			long selfAccountID = DoveboxApp.getInstance().getCurrentUser().account_id;
			boolean isMyselfSpace = selfAccountID == accountId;
			bundle.putBoolean("isMyselfSpace", isMyselfSpace);
			bundle.putLong("accountId", accountId);
			ActivityNav.startActivity(activity, UserGalleryActivity.class, bundle, 105,
					R.anim.slide_in_from_right,
					R.anim.slide_out_to_left);
		}
	}

	/**
	 * Sets the charm-rank request flag on the app session before opening the rank tab.
	 * openRichRank uses the same tag with the rich-rank flag instead.
	 */
	private static void openCharmRank(Activity activity) {
		if (DoveboxApp.getInstance().getCurrentUser() == null) {
			openLogin(activity);
			return;
		}
		AppSessionState.getInstance().setCharmRankRequested(true);
		openHomeTab("tag_rank", activity);
	}

	/**
	 * "tag_neary" selects nearby, "tag_rank" selects rank, and "tag_find_tryst" clears both and
	 * sets toFindTryst. The first two leave toFindTryst as it was, and any other tag leaves all
	 * three flags unchanged. The home activity is then started with NEW_TASK and CLEAR_TOP.
	 */
	private static void openHomeTab(String tag, Activity activity) {
		switch (tag) {
			case "tag_neary":
				FindPersonFragment.toRank = false;
				FindPersonFragment.toNearby = true;
				break;
			case "tag_rank":
				FindPersonFragment.toRank = true;
				FindPersonFragment.toNearby = false;
				break;
			case "tag_find_tryst":
				FindPersonFragment.toRank = false;
				FindPersonFragment.toNearby = false;
				FindPersonFragment.toFindTryst = true;
				break;
			default:
				break;
		}


		// Posts IdHolder 5 on the default bus; openHomeTabPage posts its page number the same way.
		EventBus.getDefault().post(new IdHolder(5));
		Intent intent = new Intent(activity, HomePageTabsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}

	private static void openRichRank(Activity activity) {
		if (DoveboxApp.getInstance().getCurrentUser() == null) {
			openLogin(activity);
			return;
		}
		AppSessionState.getInstance().setRichRankRequested(true);
		openHomeTab("tag_rank", activity);
	}

	private static void openNearby(Activity activity) {
		if (DoveboxApp.getInstance().getCurrentUser() == null) {
			openLogin(activity);
			return;
		}
		openHomeTab("tag_neary", activity);
	}

	private static void openGiftList(Activity activity) {
		if (DoveboxApp.getInstance().getCurrentUser() == null) {
			openLogin(activity);
			return;
		}
		ActivityNav.startActivity(activity, MyPresentListActivity.class, R.anim.slide_in_from_right,
				R.anim.slide_out_to_left);
	}

	private static void openSystemMsg(Activity activity) {
		if (DoveboxApp.getInstance().getCurrentUser() == null) {
			openLogin(activity);
			return;
		}
		ActivityNav.startActivity(activity, SystemMsgAct.class, R.anim.slide_in_from_right,
				R.anim.slide_out_to_left);
	}

	private static void openMall(Activity activity) {
		if (DoveboxApp.getInstance().getCurrentUser() == null) {
			openLogin(activity);
			return;
		}
		Navigator.openMall(activity, false);
	}

	private static void openVisitList(Activity activity) {
		if (DoveboxApp.getInstance().getCurrentUser() == null) {
			openLogin(activity);
			return;
		}
		ActivityNav.startActivity(activity, AccessListAct.class, null, R.anim.slide_in_from_right,
				R.anim.slide_out_to_left);
	}

	/**
	 * Opens the recharge page with recharge_type 0.
	 */
	public static void openLongbiRecharge(Activity activity) {
		if (DoveboxApp.getInstance().getCurrentUser() == null) {
			openLogin(activity);
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putInt("recharge_type", 0);
		ActivityNav.startActivity(activity, RechargeActivity.class, bundle, R.anim.slide_in_from_right,
				R.anim.slide_out_to_left);
	}

	/**
	 * After the login check, this goes to the nice activities page through openHomeTabDefault with
	 * no tab extras, not to the recharge page.
	 */
	public static void openBedpointRecharge(Activity activity) {
		if (DoveboxApp.getInstance().getCurrentUser() == null) {
			openLogin(activity);
			return;
		}

		openHomeTabDefault(activity);
	}

	public static void openVipCenter(Activity activity) {
		if (DoveboxApp.getInstance().getCurrentUser() == null) {
			openLogin(activity);
			return;
		}

		ActivityNav.startActivity(activity, VIPCenterAct.class, new Bundle(), R.anim.slide_in_from_right,
				R.anim.slide_out_to_left);
	}

	/**
	 * Fetches current_charm from the server first, then opens the convert page with it as
	 * "current_charms". An empty or null charm shows the request-failed toast, and a failed
	 * response shows the server message when there is one.
	 */
	public static void openLottery(final Activity activity) {
		if (DoveboxApp.getInstance().getCurrentUser() == null) {
			openLogin(activity);
			return;
		}

		ApiClient.getInstance().fetchCharm().enqueue(new BaseApiCallback<NYXResponse>() {
			@Override
			public void onResponse(Call<NYXResponse> call, Response<NYXResponse> response) {
				NYXResponse resp = response.body();
				if (resp != null && resp.isSuccess() && resp.data != null) {
					String current_charm = resp.data.current_charm;
					if (current_charm != null && !current_charm.equals("")) {
						Bundle bundle = new Bundle();
						bundle.putString("current_charms", current_charm);
						ActivityNav.startActivity(activity, CSConvertAct.class, bundle, R.anim.slide_in_from_right,
								R.anim.slide_out_to_left);
					} else {
						ToastUtil.showToastRes(com.l99.bedchat.R.string.request_falure);
					}
				} else {
					if (resp != null && !TextUtils.isEmpty(resp.getMsg())) {
						ToastUtil.showToast(resp.getMsg());
					} else {
						ToastUtil.showToastRes(com.l99.bedchat.R.string.request_falure);
					}

				}
			}

			@Override
			public void onFailure(Call<NYXResponse> call, Throwable e) {
				super.onFailure(call, e);
				ToastUtil.showToastRes(com.l99.bedchat.R.string.request_falure);
			}
		});
	}

	/**
	 * The level is passed on as the raw string taken from the route query, with no parsing.
	 */
	private static void openVipLevel(Activity activity, String vipLevelNum) {
		if (DoveboxApp.getInstance().getCurrentUser() == null) {
			openLogin(activity);
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("vipLevelNum", vipLevelNum);
		ActivityNav.startActivity(activity, CSMembersCenterAct.class, bundle, R.anim.slide_in_from_right,
				R.anim.slide_out_to_left);
	}

	public static void openPointShop(Activity activity) {
		if (DoveboxApp.getInstance().getCurrentUser() == null) {
			openLogin(activity);
			return;
		}
		ActivityNav.startActivity(activity, CSPointShopAct.class, R.anim.slide_in_from_right,
				R.anim.slide_out_to_left);
	}

	public static void openHall(Activity activity) {
		if (DoveboxApp.getInstance().getCurrentUser() == null) {
			openLogin(activity);
			return;
		}
		ActivityNav.startActivity(activity, CSHallAct.class, R.anim.slide_in_from_right,
				R.anim.slide_out_to_left);
	}

	private static void openCostHistory(Activity activity) {
		if (DoveboxApp.getInstance().getCurrentUser() == null) {
			openLogin(activity);
			return;
		}
		ActivityNav.startActivity(activity, CSCostHistoryAct.class, R.anim.slide_in_from_right,
				R.anim.slide_out_to_left);
	}

	private static void openAnonymousInfo(Activity activity) {
		if (DoveboxApp.getInstance().getCurrentUser() == null) {
			openLogin(activity);
			return;
		}
		ActivityNav.startActivity(activity, MyAnonymousInfoAct.class, R.anim.slide_in_from_right,
				R.anim.slide_out_to_left);
	}


	public static void openHomeTabDefault(Activity activity) {
		openNiceActivitiesPage(activity, (Bundle) null);
	}

	/**
	 * Sends the user's long_no as a string and the channel name as extra feedback info before
	 * opening the feedback screen. If building the JSON fails, the error is printed and the info
	 * that was already put is still set.
	 */
	public static void openFeedback(Activity activity) {

		DoveboxApp app = DoveboxApp.getInstance();
		NYXUser user = app.getCurrentUser();
		if (user == null) {
			openLogin(activity);
			return;
		}
		JSONObject object = new JSONObject();
		try {
			object.put("longno", String.valueOf(user.long_no));
			object.put("channel", CommonUtils.getChannelName(app, "UMENG_CHANNEL"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		FeedbackAPI.setAppExtInfo(object);
		FeedbackAPI.openFeedbackActivity();
	}

	private static void openSettings(Activity activity, int settingType) {
		if (DoveboxApp.getInstance().getCurrentUser() == null) {
			openLogin(activity);
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putInt("setting_type", settingType);
		ActivityNav.startActivity(activity, SettingsLogoutAct.class, bundle, R.anim.slide_in_from_right,
				R.anim.slide_out_to_left);
	}

	private static void openHelp(Activity activity) {
		if (DoveboxApp.getInstance().getCurrentUser() == null) {
			openLogin(activity);
			return;
		}
		ActivityNav.startActivity(activity, CSHelpAct.class, R.anim.slide_in_from_right,
				R.anim.slide_out_to_left);
	}

	/**
	 * Starts the main activity class with toHallActivity true instead of opening the hall page
	 * directly.
	 */
	private static void openHallActivity(Activity activity) {
		if (DoveboxApp.getInstance().getCurrentUser() == null) {
			openLogin(activity);
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putBoolean("toHallActivity", true);
		ActivityNav.startActivity(activity, DoveboxApp.getMainActivityClass(), bundle, R.anim.slide_in_from_right,
				R.anim.slide_out_to_left);
	}

	/**
	 * Blocked with the busy toast while a video chat is running.
	 */
	private static void openHallPublish(Activity activity) {
		if (DoveboxApp.getInstance().getCurrentUser() == null) {
			openLogin(activity);
			return;
		}
		if (!VideoChatViewService.isVideoChatting()) {
			ActivityNav.startActivity(activity, PublishBroadcastActivity.class, R.anim.slide_in_from_right,
					R.anim.slide_out_to_left);
		} else {
			ToastUtil.showToast(DoveboxApp.getInstance().getString(com.l99.bedchat.R.string.video_chat_busy));
		}
	}

	/**
	 * Does not check the activity for null. The extra 1 sits in the same overload position as the
	 * request codes elsewhere, and the page slides up from the bottom.
	 */
	private static void openLogin(Activity activity) {
		ActivityNav.startActivity(activity, Login.class, 1, R.anim.slide_in_from_bottom,
				R.anim.slide_out_to_top);
	}

	public static void openGuideRead(Activity activity) {
		openHomeTabPage(activity, 1);
	}

	/**
	 * Posts the page number as an IdHolder before starting the home activity with NEW_TASK and
	 * CLEAR_TOP. Guide read uses page 1 and live show uses page 8.
	 */
	public static void openHomeTabPage(Activity activity, int page) {
		if (DoveboxApp.getInstance().getCurrentUser() == null) {
			openLogin(activity);
			return;
		}

		EventBus.getDefault().post(new IdHolder(page));
		Intent intent = new Intent(activity, HomePageTabsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}

	/**
	 * Checks for a running video chat before the login check that openHomeTabPage makes.
	 */
	private static void openLiveShow(Activity activity) {
		if (!VideoChatViewService.isVideoChatting()) {
			openHomeTabPage(activity, 8);
		} else {
			ToastUtil.showToast(DoveboxApp.getInstance().getString(com.l99.bedchat.R.string.video_chat_busy));
		}
	}

	private static void openBlackList(Activity activity) {
		if (DoveboxApp.getInstance().getCurrentUser() == null) {
			openLogin(activity);
			return;
		}
		ActivityNav.startActivity(activity, CSBlackListAct.class, R.anim.slide_in_from_right,
				R.anim.slide_out_to_left);
	}

	public static void openDynamic(Activity activity) {
		if (DoveboxApp.getInstance().getCurrentUser() == null) {
			openLogin(activity);
			return;
		}
		ActivityNav.startActivity(activity, DoveboxApp.getMainActivityClass(), R.anim.slide_in_from_right,
				R.anim.slide_out_to_left);
	}

	/**
	 * Sets toMessage in both SpHelper, committed before the launch, and the launch bundle.
	 */
	private static void openMessage(Activity activity) {
		if (DoveboxApp.getInstance().getCurrentUser() == null) {
			openLogin(activity);
			return;
		}
		SpHelper.putBoolean("toMessage", true);
		SpHelper.commit();
		Bundle bundle = new Bundle();
		bundle.putBoolean("toMessage", true);
		ActivityNav.startActivity(activity, HomePageTabsActivity.class, bundle, R.anim.slide_in_from_right,
				R.anim.slide_out_to_left);
	}

	private static void openSearch(Activity activity) {
		if (DoveboxApp.getInstance().getCurrentUser() == null) {
			openLogin(activity);
			return;
		}
		ActivityNav.startActivity(activity, SearchActivity.class, R.anim.slide_in_from_right,
				R.anim.slide_out_to_left);
	}

	/**
	 * Every non-internal link except mall links ends here, and isrecommendedapps is always false.
	 */
	public static void openActivityWeb(Activity activity, String url) {
		if (DoveboxApp.getInstance().getCurrentUser() == null) {
			openLogin(activity);
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putBoolean("isrecommendedapps", false);
		if(url.contains("ticket=")){
			//只有包含ticket出现在URL参数中,才需要再添加ticket
			bundle.putBoolean("isShouldAddTicket",true);
		}
		ActivityNav.startActivity(activity, CSActivityAct.class, bundle, R.anim.slide_in_from_right,
				R.anim.slide_out_to_left);
	}

	private static void openDiceGame(Activity activity) {
		if (DoveboxApp.getInstance().getCurrentUser() == null) {
			openLogin(activity);
			return;
		}
		ActivityNav.startActivity(activity, CSHallGameAct.class, R.anim.slide_in_from_right,
				R.anim.slide_out_to_left);
	}

	/**
	 * Team id 0 means a dismissed team and only shows a toast. A requestCode of 0 picks the
	 * ActivityNav overload without a request code.
	 */
	public static void openTeamManage(Activity activity, int cid, int requestCode) {
		if (cid == 0) {
			showTeamDismissed();
			return;
		}

		Bundle bundle = new Bundle();
		bundle.putInt(MqParamsUtil.TEAM_ID, cid);
		if (requestCode != 0) {
			ActivityNav.startActivity(activity, MqGroupManagerAct.class, bundle, requestCode, R.anim.slide_in_from_right,
					R.anim.slide_out_to_left);
		} else {
			ActivityNav.startActivity(activity, MqGroupManagerAct.class, bundle, R.anim.slide_in_from_right,
					R.anim.slide_out_to_left);
		}
	}

	private static void showTeamDismissed() {
		ToastUtil.showToast(DoveboxApp.getInstance().getString(com.l99.bedchat.R.string.team_have_dismiss));
	}

	/**
	 * Needs a non-null activity, a non-zero team id and a bound phone, checked in that order. The
	 * chat is opened as the TeamChat type with REORDER_TO_FRONT.
	 */
	public static void openTeamChat(Activity activity, int cid) {
		if (activity == null) {
			return;
		}

		if (cid == 0) {
			showTeamDismissed();
			return;
		}

		if (!BindPhoneChecker.isPhoneBound(activity.getFragmentManager())) {
			ToastUtil.showToast("请先绑定手机");
			return;
		}

		Intent intent = new Intent(activity, MqChattingActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("maintype", MQTTChatType.TeamChat.getValue());
		intent.putExtra(MqParamsUtil.ROOM_ID, cid);
		activity.startActivity(intent);
	}

	/**
	 * Members of the team go straight to the team chat, and anyone else gets the team manage page
	 * with no request code.
	 */
	public static void openTeamInfo(Activity activity, int cid) {
		if (cid == 0) {
			showTeamDismissed();
			return;
		}

		boolean isMember = CheckTeamUtil.checkIsMember(cid);
		if (isMember) {
			openTeamChat(activity, cid);
			return;
		}

		openTeamManage(activity, cid, 0);
	}

	public static void openMyTeamList(Activity activity) {
		ActivityNav.startActivity(activity, MqMyTeamListAct.class, R.anim.slide_in_from_right, R.anim.slide_out_to_left);
	}


	public static void openMyTryst(Activity activity, boolean isInvite, long otherid) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("isInvite", isInvite);
		bundle.putLong("otherid", otherid);
		ActivityNav.startActivity(activity, CSMyTrystAct.class, bundle, R.anim.slide_in_from_right, R.anim.slide_out_to_left);
	}

	public static void openPublishTryst(Activity activity) {
		ActivityNav.startActivity(activity, CSPublishMyTrystAct.class, R.anim.slide_in_from_right, R.anim.slide_out_to_left);
	}

	/**
	 * Passes the chosen intent type and location parts through, with 99 in the request-code
	 * position.
	 */
	public static void openTrystAboutWhat(Activity activity, int tryst_intent_type, String province, String city, String district) {
		Bundle bundle = new Bundle();
		bundle.putInt("tryst_intent_type", tryst_intent_type);
		bundle.putString("tryst_location_province", province);
		bundle.putString("tryst_location_city", city);
		bundle.putString("tryst_location_district", district);
		ActivityNav.startActivity(activity, CSTrystAboutWhatAct.class, bundle, 99, R.anim.slide_in_from_right, R.anim.slide_out_to_left);
	}

	/**
	 * Same pattern as openTrystAboutWhat, with 101 in the request-code position.
	 */
	public static void openTrystRequirement(Activity activity, int select_Sex, int select_pay_style, int persons_num) {
		Bundle bundle = new Bundle();
		bundle.putInt("select_Sex", select_Sex);
		bundle.putInt("select_pay_style", select_pay_style);
		bundle.putInt("persons_num", persons_num);
		ActivityNav.startActivity(activity, CSTrystRequirementAct.class, bundle, 101, R.anim.slide_in_from_right, R.anim.slide_out_to_left);
	}

	/**
	 * Only gift style 1 sends the current selection; the style int is boxed and stored with
	 * putSerializable. Any other style opens the gift page with no extras, and both calls pass 102
	 * in the request-code position.
	 */
	public static void openTrystGift(Activity activity, int intentSelectedGiftStyle, int selected_gift_num, Present selected_gift) {
		if (intentSelectedGiftStyle == 1) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("selected_gift_style", intentSelectedGiftStyle);
			bundle.putInt("selected_gift_num", selected_gift_num);
			bundle.putSerializable("selected_gift", selected_gift);
			ActivityNav.startActivity(activity, CSTrystGiftAct.class, bundle, 102, R.anim.slide_in_from_right, R.anim.slide_out_to_left);
		} else {
			ActivityNav.startActivity(activity, CSTrystGiftAct.class, 102, R.anim.slide_in_from_right, R.anim.slide_out_to_left);
		}
	}

	public static void openTrystEvaluation(Activity activity, long otherId, long orderId) {
		if (activity != null) {
			Bundle bundle = new Bundle();
			bundle.putLong("evalution_target_id", otherId);
			bundle.putLong("evalution_order_id", orderId);
			ActivityNav.startActivity(activity, CSTrystEvaluationAct.class, bundle, R.anim.slide_in_from_right, R.anim.slide_out_to_left);
		}
	}

	public static void openTrystEvaluationList(Activity activity, long account_id) {
		if (activity != null) {
			Bundle bundle = new Bundle();
			bundle.putLong("account_id", account_id);
			ActivityNav.startActivity(activity, CSTrystEvaluationListAct.class, bundle, R.anim.slide_in_from_right, R.anim.slide_out_to_left);
		}
	}

	/**
	 * The common report and the tryst report open the same page and differ only by
	 * which_report_type: 1 here and 4 in openTrystReport.
	 */
	public static void openCommonReport(Activity activity, long tryst_owner_id) {
		if (activity != null) {
			Bundle bundle = new Bundle();
			bundle.putLong("account_id", tryst_owner_id);
			bundle.putInt("which_report_type", 1);
			ActivityNav.startActivity(activity, CSCommonReportAct.class, bundle, R.anim.slide_in_from_right, R.anim.slide_out_to_left);
		}
	}

	public static void openTrystReport(Activity activity, long tryst_owner_id) {
		if (activity != null) {
			Bundle bundle = new Bundle();
			bundle.putLong("account_id", tryst_owner_id);
			bundle.putInt("which_report_type", 4);
			ActivityNav.startActivity(activity, CSCommonReportAct.class, bundle, R.anim.slide_in_from_right, R.anim.slide_out_to_left);
		}
	}

	public static void openStickerShop(Activity activity) {
		ActivityNav.startActivity(activity, ImStickerShopActivity.class, R.anim.slide_in_from_right, R.anim.slide_out_to_left);
	}

	public static void openStickerSettings(Activity activity) {
		ActivityNav.startActivity(activity, MyStickerSettingActivity.class, R.anim.slide_in_from_right, R.anim.slide_out_to_left);
	}

	public static void openEmojiRecord(Activity activity) {
		ActivityNav.startActivity(activity, CSEmojisRecordAct.class, R.anim.slide_in_from_right, R.anim.slide_out_to_left);
	}

	public static void openEmojiDetail(Activity activity, int id) {
		Bundle bundle = new Bundle();
		bundle.putInt("emoji_id", id);
		ActivityNav.startActivity(activity, CSEmojiDetailAct.class, bundle, R.anim.slide_in_from_right, R.anim.slide_out_to_left);
	}

	public static void openBindPhone(Activity activity) {
		Intent it = new Intent(activity, BindPhoneActivity.class);
		startWithTransition(activity, it);
	}

	/**
	 * The order id travels as a long extra named order_id.
	 */
	public static void openTrystDetail(Activity activity, long orderId) {
		Intent it = new Intent(activity, TrystDetailActivity.class);
		it.putExtra("order_id", orderId);
		startWithTransition(activity, it);
	}

	public static void openTrystProtocol(Activity activity) {
		if (activity != null) {
			ActivityNav.startActivity(activity, CSTrystProtocolAct.class);
		}
	}

	/**
	 * The two button labels and URLs are passed in order, and the boolean tells the page whether
	 * the first button starts selected.
	 */
	public static void openTwoBtnWeb(Activity activity, String first_btn_text, String second_btn_text, String url1,
									 String url2, boolean isFirstChecked) {
		if (activity == null) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("first_btn_text", first_btn_text);
		bundle.putString("second_btn_text", second_btn_text);
		bundle.putString("first_url", url1);
		bundle.putString("second_url", url2);
		bundle.putBoolean("first_btn_is_checked", isFirstChecked);
		ActivityNav.startActivity(activity, CSHeaderTwoBtnWebAct.class, bundle, R.anim.slide_in_from_right,
				R.anim.slide_out_to_left);
	}


	public static void openInnerVideo(Activity activity, String url) {
		Intent it = new Intent(activity, CSInnerVideoPlayAct.class);
		it.putExtra("url", url);
		startWithTransition(activity, it);
	}

	public static void openLiveUploadInfo(Activity activity) {
		if (activity == null) {
			return;
		}

		ActivityNav.startActivity(activity, CSLiveUploadInfoAct.class, R.anim.slide_in_from_right,
				R.anim.slide_out_to_left);
	}

	/**
	 * Passes 64 in the request-code position.
	 */
	public static void openRegister(Activity activity) {
		ActivityNav.startActivity(activity, RegisterActivity4Step.class, 64, R.anim.slide_in_from_right,
				R.anim.slide_out_to_left);
	}

	public static void openPersonalDress(Activity activity) {
		if (activity == null) return;
		ActivityNav.startActivity(activity, CSPersonalDressAct.class, R.anim.slide_in_from_right,
				R.anim.slide_out_to_left);
	}

	/**
	 * Tracks the click event with the given event name before opening the reading page with the
	 * bean's url, title, id and comment count.
	 */
	public static void openReadWeb(BeanNewReadCategoryList requestBean, String event, Activity activity) {
		CommonUtils.trackEventWithParam(event, "readP_cell_click");
		Bundle bundle = new Bundle();
		bundle.putString("url", requestBean.source_url);
		bundle.putString("title", requestBean.title);
		bundle.putString("id", requestBean.id);
		bundle.putInt("comment_num", requestBean.getComment_num());
		ActivityNav.startActivity(activity, CSNewTypeReadWebAct.class, bundle, R.anim.slide_in_from_right,
				R.anim.slide_out_to_left);
	}
}
