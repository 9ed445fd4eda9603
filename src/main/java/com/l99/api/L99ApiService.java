/*
 * Declares the Retrofit endpoint table the app uses to reach its server. Most methods bind one
 * relative path to either a GET, whose query string comes from a string map, or a form-encoded
 * POST, whose body fields come from a string map, and name the type the response body is parsed
 * into. Retrofit builds the implementation at runtime. Callers receive a Call, or an Observable
 * for the expression endpoints, and decide when to run it. The interface holds no state; the only
 * non-map parameters are a single path segment or a full URL.
 */
package com.l99.api;

import com.l99.api.javabean.BeanAppUpdate;
import com.l99.api.javabean.BeanDetailTryst;
import com.l99.api.javabean.BeanImStickerList;
import com.l99.api.javabean.BeanLiveShowOverLogList;
import com.l99.api.javabean.BeanMyTrystList;
import com.l99.api.javabean.BeanNewReadCategoryList;
import com.l99.api.javabean.BeanPresentGifList;
import com.l99.api.javabean.BeanTrystGiftListResponse;
import com.l99.api.javabean.BeanTrystSelectedItemResponse;
import com.l99.api.javabean.BeanYouzanLogin;
import com.l99.api.javabean.CallGiftList;
import com.l99.api.javabean.CallInfo;
import com.l99.api.javabean.EmojiDetailBean;
import com.l99.api.javabean.NewReadComment;
import com.l99.api.javabean.ResponseGift;
import com.l99.api.javabean.SpecialPresentResponse;
import com.l99.api.javabean.TrystEvaluationListResponse;
import com.l99.api.javabean.VideoCallGate;
import com.l99.api.javabean.XingePushResponse;
import com.l99.api.nyx.data.ActivitiesRechargeResponse;
import com.l99.api.nyx.data.AdvertisementResponse;
import com.l99.api.nyx.data.AnonyInfoDataResponse;
import com.l99.api.nyx.data.AntiSpamResponse;
import com.l99.api.nyx.data.AppConfigResponse;
import com.l99.api.nyx.data.BaseResponse;
import com.l99.api.nyx.data.BeanNotifyList;
import com.l99.api.nyx.data.BeanNotifyUnread;
import com.l99.api.nyx.data.BeanUserrecommonedLikeList;
import com.l99.api.nyx.data.BroadcastInfoResponse;
import com.l99.api.nyx.data.CSCreditCostResponse;
import com.l99.api.nyx.data.CSIntroduceGuideResponse;
import com.l99.api.nyx.data.CheckAvatarResponse;
import com.l99.api.nyx.data.GetRedpacketRespone;
import com.l99.api.nyx.data.GuardListResponse;
import com.l99.api.nyx.data.GuideType;
import com.l99.api.nyx.data.GuideTypeListResponse;
import com.l99.api.nyx.data.LiveInfoResponse;
import com.l99.api.nyx.data.LiveListResponse;
import com.l99.api.nyx.data.LiveProtocolResponse;
import com.l99.api.nyx.data.LiveShowPernalIntrudutionResponse;
import com.l99.api.nyx.data.LocationOnOffInfoResp;
import com.l99.api.nyx.data.LoginAwardData;
import com.l99.api.nyx.data.MqTeamListResponse;
import com.l99.api.nyx.data.MsgPushResponse;
import com.l99.api.nyx.data.NYXGalleryEntityResponse;
import com.l99.api.nyx.data.NYXGalleryResponse;
import com.l99.api.nyx.data.NYXResponse;
import com.l99.api.nyx.data.NYXSettingspaceResponse;
import com.l99.api.nyx.data.NYXSpaceResponse;
import com.l99.api.nyx.data.NYXThirdResponse;
import com.l99.api.nyx.data.NYXUserSpaceResponse;
import com.l99.api.nyx.data.NewestSystemMsgResponse;
import com.l99.api.nyx.data.PersonalDressResponse;
import com.l99.api.nyx.data.PhotoAvatarResponse;
import com.l99.api.nyx.data.RedPacketRainDetailRespone;
import com.l99.api.nyx.data.RedPacketRainRespone;
import com.l99.api.nyx.data.RemarkNameResponse;
import com.l99.api.nyx.data.SimpleResponse;
import com.l99.api.nyx.data.SimpleUsersResponse;
import com.l99.api.nyx.data.SplashResponse;
import com.l99.api.nyx.data.SuperuserListResponse;
import com.l99.api.nyx.data.UserInfoResponse;
import com.l99.api.nyx.data.UserTagResponse;
import com.l99.api.nyx.data.VideoCostResponse;
import com.l99.api.nyx.httpclient.CSSearchFilterResponse;
import com.l99.api.nyx.httpclient.CSUserResponse;
import com.l99.dovebox.common.data.dto.NewerTaskResponse;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.im_mqtt.bean.AdRespone;
import com.l99.im_mqtt.bean.MoraPlayResponse;
import com.l99.im_mqtt.bean.RedPacketRespone;
import com.l99.im_mqtt.bean.ResponseMoraRecord;
import com.l99.im_mqtt.bean.ShareRoomResponse;
import com.l99.im_mqtt.bean.UserCharmOrMoneyResponse;
import com.l99.im_mqtt.body.CheckDirtyPicInfo;
import com.l99.im_mqtt.body.ResponseFingerStart;
import com.l99.im_mqtt.chatlimit.BeanChatLimitList;
import com.l99.im_mqtt.chatlimit.BeanViewChatLimit;
import com.l99.im_mqtt.recommend.BeanRecommendTeamList;
import com.l99.model.GiftResponse;
import com.l99.stickers.expression.CodeResponse;
import com.l99.stickers.expression.ExpressionResponse;
import com.l99.stickers.expression.GroupDetailResponse;
import com.l99.stickers.expression.GroupListResponse;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * Package-private, so only code in com.l99.api can name it or pass it to Retrofit.create. None of
 * the relative paths starts with "/", so each is appended to the base URL's path, and Retrofit
 * requires that base URL to end with "/". Each returned Call can be executed or enqueued once; a
 * retry needs clone(). The converter registered on the builder must be able to parse every
 * response type named here, including the bare lists below.
 */
interface L99ApiService {

    /**
     * Each map entry becomes one form field, and Retrofit URL-encodes keys and values, so callers
     * pass raw strings. A null map, a null key or a null value makes Retrofit throw
     * IllegalArgumentException while it builds the request, before anything is sent.
     */
    @FormUrlEncoded
    @POST("redpacket/open")
    Call<RedPacketRespone> openRedPacket(@FieldMap Map<String, String> maps);
    /**
     * Map entries are appended as query parameters in the map's iteration order. An empty map
     * requests the bare path with no query string.
     */
    @GET("broadcast/money/enough/view")
    Call<ShareRoomResponse> fetchBroadcastMoneyEnough(@QueryMap Map<String, String> maps);
    /**
     * The open, grab, give, detail and record calls all parse into RedPacketRespone, so the caller
     * reads whichever fields the step it made fills in.
     */
    @FormUrlEncoded
    @POST("redpacket/grap")
    Call<RedPacketRespone> grabRedPacket(@FieldMap Map<String, String> maps);
    /**
     * Detail and record (below) are GETs, so their parameters travel in the URL, while open, grab
     * and give put theirs in a form body.
     */
    @GET("redpacket/detail")
    Call<RedPacketRespone> fetchRedPacketDetail(@QueryMap Map<String, String> maps);
    @FormUrlEncoded
    @POST("redpacket/give")
    Call<RedPacketRespone> giveRedPacket(@FieldMap Map<String, String> maps);
    @GET("redpacket/record")
    Call<RedPacketRespone> fetchRedPacketRecord(@QueryMap Map<String, String> maps);
    /**
     * The truth calls, whether POST (start, prepare, member add, end, this one) or GET (member
     * get, question get), all parse into AdRespone.
     */
    @FormUrlEncoded
    @POST("truth/chuti")
    Call<AdRespone> truthChuti(@FieldMap Map<String, String> maps);
    /**
     * CSUserResponse is shared with the rank lists, user search and recommend find, so one list
     * renderer can serve all of them.
     */
    @GET("userrecommend/nearby")
    Call<CSUserResponse> fetchNearbyUsers(@QueryMap Map<String, String> maps);
    @FormUrlEncoded
    @POST("truth/end")
    Call<AdRespone> endTruth(@FieldMap Map<String, String> maps);
    /**
     * Play parses into MoraPlayResponse, begin parses into ResponseFingerStart, and the record GET
     * further down parses into ResponseMoraRecord.
     */
    @FormUrlEncoded
    @POST("guess/finger/play")
    Call<MoraPlayResponse> playFingerGuess(@FieldMap Map<String, String> maps);
    @FormUrlEncoded
    @POST("guess/finger/begin")
    Call<ResponseFingerStart> beginFingerGuess(@FieldMap Map<String, String> maps);
    @FormUrlEncoded
    @POST("truth/start")
    Call<AdRespone> startTruth(@FieldMap Map<String, String> maps);
    @FormUrlEncoded
    @POST("truth/member/add")
    Call<AdRespone> addTruthMember(@FieldMap Map<String, String> maps);
    @FormUrlEncoded
    @POST("truth/prepare")
    Call<AdRespone> prepareTruth(@FieldMap Map<String, String> maps);
    /**
     * postBroadcasts at the end of the interface parses into the same BroadcastInfoResponse, so a
     * freshly posted broadcast reads like a listed one.
     */
    @GET("broadcast/list")
    Call<BroadcastInfoResponse> fetchBroadcastList(@QueryMap Map<String, String> maps);
    @GET("splash/list")
    Call<SplashResponse> fetchSplashList(@QueryMap Map<String, String> maps);
    /**
     * The value replaces the whole relative path as one segment. Because encoded is left false,
     * Retrofit percent-encodes any "/" in it, so a value such as "a/b" is sent as "a%2Fb" rather
     * than as two segments; a full address belongs in fetchAntiSpamUrl instead.
     */
    @GET("{shortUrl}")
    Call<AntiSpamResponse> fetchShortUrlAntiSpam(@Path(value = "shortUrl") String shortUrl);
    /**
     * This uses the same "{shortUrl}" template as the method above, but it adds a query map and
     * parses into AppConfigResponse. Which type comes back depends only on which method is called,
     * not on the URL.
     */
    @GET("{shortUrl}")
    Call<AppConfigResponse> fetchShortUrlAppConfig(@Path(value = "shortUrl") String shortUrl, @QueryMap Map<String, String> maps);
    /**
     * This list GET pairs with postCrawlerComment, which posts into the same crawlercomment path
     * family.
     */
    @GET("crawlercomment/list")
    Call<NewReadComment> fetchCrawlerCommentList(@QueryMap Map<String, String> maps);
    /**
     * The following, rank and recent live lists all parse into LiveListResponse, while watch,
     * master record, master view and offline parse into LiveInfoResponse.
     */
    @GET("live/list")
    Call<LiveListResponse> fetchLiveList(@QueryMap Map<String, String> maps);
    @GET("live/watch")
    Call<LiveInfoResponse> fetchLiveWatch(@QueryMap Map<String, String> maps);
    @GET("live/master/record")
    Call<LiveInfoResponse> fetchLiveMasterRecord(@QueryMap Map<String, String> maps);
    @GET("live/protocol")
    Call<LiveProtocolResponse> fetchLiveProtocol(@QueryMap Map<String, String> maps);
    /**
     * Live gifts parse into GiftResponse, unlike the general present/list, which parses into
     * NYXResponse.
     */
    @GET("present/live/list")
    Call<GiftResponse> fetchPresentLiveList(@QueryMap Map<String, String> maps);
    /**
     * The view and setPushReceive both use MsgPushResponse, so the result of a set can be handled
     * with the same code as a view.
     */
    @GET("push/receive/view")
    Call<MsgPushResponse> fetchPushReceiveSettings(@QueryMap Map<String, String> maps);
    @GET("live/get/following")
    Call<LiveListResponse> fetchFollowingLives(@QueryMap Map<String, String> maps);
    @GET("live/get/rank")
    Call<LiveListResponse> fetchLiveRank(@QueryMap Map<String, String> maps);
    /**
     * Send rank and receive rank differ only by path segment; both parse into CSUserResponse.
     */
    @GET("live/send/rank")
    Call<CSUserResponse> fetchLiveSendRank(@QueryMap Map<String, String> maps);
    @GET("live/receive/rank")
    Call<CSUserResponse> fetchLiveReceiveRank(@QueryMap Map<String, String> maps);
    @GET("account/info/charm_inc_ranks")
    Call<CSUserResponse> fetchCharmIncRanks(@QueryMap Map<String, String> maps);
    @GET("tuhao/rank_list")
    Call<CSUserResponse> fetchTuhaoRankList(@QueryMap Map<String, String> maps);
    @FormUrlEncoded
    @POST("push/receive/set")
    Call<MsgPushResponse> setPushReceive(@FieldMap Map<String, String> maps);
    /**
     * The other report calls (user, photo post, picture, content) also parse into Response, but
     * reportGroup parses into SimpleResponse.
     */
    @FormUrlEncoded
    @POST("report/comment")
    Call<Response> reportComment(@FieldMap Map<String, String> maps);
    /**
     * Third-party login and register both parse into NYXThirdResponse; the credentials travel in
     * form fields, not the URL.
     */
    @FormUrlEncoded
    @POST("account/basic/third/login")
    Call<NYXThirdResponse> loginThirdParty(@FieldMap Map<String, String> maps);
    @GET("account/info/simple")
    Call<LiveShowPernalIntrudutionResponse> fetchSimpleAccountInfo(@QueryMap Map<String, String> maps);
    @FormUrlEncoded
    @POST("account/basic/third/register")
    Call<NYXThirdResponse> registerThirdParty(@FieldMap Map<String, String> maps);
    /**
     * postCode and checkCode parse into SimpleResponse, while their v2 counterparts further down
     * parse into Response, so callers must not swap them without changing the handling code.
     */
    @FormUrlEncoded
    @POST("account/basic/postcode")
    Call<SimpleResponse> postCode(@FieldMap Map<String, String> maps);
    @FormUrlEncoded
    @POST("account/basic/checkcode")
    Call<SimpleResponse> checkCode(@FieldMap Map<String, String> params);
    /**
     * The v2 upcode, upresult and register calls all parse into the generic Response type.
     */
    @FormUrlEncoded
    @POST("account/basic/v2/upcode")
    Call<Response> uploadV2Code(@FieldMap Map<String, String> params);
    /**
     * Shake and shake/share both return AnonyInfoDataResponse, the same type as the anonyinfo view
     * GET.
     */
    @FormUrlEncoded
    @POST("account/anonyinfo/shake")
    Call<AnonyInfoDataResponse> anonyShake(@FieldMap Map<String, String> params);
    @FormUrlEncoded
    @POST("account/basic/v2/upresult")
    Call<Response> uploadV2Result(@FieldMap Map<String, String> params);
    @FormUrlEncoded
    @POST("account/basic/v2/register")
    Call<Response> registerV2(@FieldMap Map<String, String> params);
    /**
     * The info is sent as form fields; the result is the generic NYXResponse.
     */
    @FormUrlEncoded
    @POST("account/info/save_info")
    Call<NYXResponse> saveAccountInfo(@FieldMap Map<String, String> params);
    @GET("account/info/chatroom/isbuild/view")
    Call<UserCharmOrMoneyResponse> fetchChatroomBuildStatus(@QueryMap Map<String, String> params);
    /**
     * Parses into MqTeamListResponse, unlike the recommended group list, which uses
     * BeanRecommendTeamList.
     */
    @GET("group/chat/my/list")
    Call<MqTeamListResponse> fetchMyGroupChats(@QueryMap Map<String, String> params);
    @FormUrlEncoded
    @POST("account/anonyinfo/shake/share")
    Call<AnonyInfoDataResponse> shareAnonyShake(@FieldMap Map<String, String> params);
    /**
     * The share, broadcast and view calls for free bedpoint parse into NewerTaskResponse, while
     * the daily receive parses into BaseResponse.
     */
    @FormUrlEncoded
    @POST("free/bedpoint/share")
    Call<NewerTaskResponse> shareFreeBedpoint(@FieldMap Map<String, String> params);
    /**
     * Setting goes through a form POST that returns NYXResponse, while reading the condition and
     * its options uses the separate view and items GETs with their own types.
     */
    @FormUrlEncoded
    @POST("chat/condition/set")
    Call<NYXResponse> setChatCondition(@FieldMap Map<String, String> params);
    /**
     * A single gif's detail parses into EmojiDetailBean, while the user and home gif lists parse
     * into BeanImStickerList.
     */
    @GET("expressiongif/view")
    Call<EmojiDetailBean> fetchExpressionGifView(@QueryMap Map<String, String> params);
    @GET("account/info/users")
    Call<UserInfoResponse> fetchUsersInfo(@QueryMap Map<String, String> params);
    @GET("notify/latest")
    Call<NewestSystemMsgResponse> fetchLatestNotify(@QueryMap Map<String, String> params);
    /**
     * This is a GET, so any image reference being checked travels as a query parameter.
     */
    @GET("gallery/check")
    Call<CheckAvatarResponse> checkGalleryAvatar(@QueryMap Map<String, String> params);
    @GET("guide/type/content")
    Call<NYXResponse> fetchGuideTypeContent(@QueryMap Map<String, String> params);
    /**
     * The general superuser list parses into SimpleResponse, while the master list and its update
     * parse into SuperuserListResponse.
     */
    @GET("live/superuser/list")
    Call<SimpleResponse> fetchLiveSuperusers(@QueryMap Map<String, String> params);
    @GET("live/master/superuser/list")
    Call<SuperuserListResponse> fetchLiveMasterSuperusers(@QueryMap Map<String, String> params);
    @GET("charm/view")
    Call<NYXResponse> fetchCharm(@QueryMap Map<String, String> params);
    /**
     * Meet gifts and meet comments each have their own parse type, separate from the meet order
     * calls.
     */
    @GET("present/meet/list")
    Call<BeanTrystGiftListResponse> fetchMeetGiftList(@QueryMap Map<String, String> params);
    @GET("meet/comment/list")
    Call<TrystEvaluationListResponse> fetchMeetComments(@QueryMap Map<String, String> params);
    @GET("userrecommend/for/register")
    Call<SimpleUsersResponse> fetchRegisterRecommendUsers(@QueryMap Map<String, String> params);
    @GET("free/bedpoint/broadcast")
    Call<NewerTaskResponse> fetchFreeBedpointBroadcast(@QueryMap Map<String, String> params);
    @GET("free/bedpoint/view")
    Call<NewerTaskResponse> fetchFreeBedpoint(@QueryMap Map<String, String> params);
    @GET("space/info/introduce/guid")
    Call<CSIntroduceGuideResponse> fetchSpaceIntroduceGuide(@QueryMap Map<String, String> params);
    @GET("account/info/recomment/find")
    Call<CSUserResponse> findRecommendAccounts(@QueryMap Map<String, String> params);
    /**
     * The panel, list, use and unused calls for pendants all parse into PersonalDressResponse, so
     * the view can refresh from any of them.
     */
    @GET("pendant/panel")
    Call<PersonalDressResponse> fetchPendantPanel(@QueryMap Map<String, String> params);
    @GET("pendant/list")
    Call<PersonalDressResponse> fetchPendantList(@QueryMap Map<String, String> params);
    @GET("space/info/guardian/list")
    Call<GuardListResponse> fetchGuardianList(@QueryMap Map<String, String> params);
    /**
     * The list is a GET that returns ActivitiesRechargeResponse, while receiving a card is a POST
     * that returns BaseResponse.
     */
    @GET("debris/card/list")
    Call<ActivitiesRechargeResponse> fetchDebrisCards(@QueryMap Map<String, String> params);
    /**
     * The dangercheck and dangercode calls both return SimpleResponse; this one is a POST even
     * though it checks.
     */
    @FormUrlEncoded
    @POST("account/black/dangercheck")
    Call<SimpleResponse> checkDangerBlacklist(@FieldMap Map<String, String> params);
    /**
     * The body is parsed as a top-level JSON array straight into a List, with no wrapper object
     * around it, unlike most other calls here.
     */
    @GET("post/list")
    Call<List<BeanNewReadCategoryList>> fetchPostList(@QueryMap Map<String, String> params);
    @GET("post/search")
    Call<List<BeanNewReadCategoryList>> searchPosts(@QueryMap Map<String, String> params);
    /**
     * Like the post list and search, the category list expects a bare array of GuideType.
     */
    @GET("category/list")
    Call<List<GuideType>> fetchCategoryList(@QueryMap Map<String, String> params);
    @FormUrlEncoded
    @POST("debris/card/recevice")
    Call<BaseResponse> receiveDebrisCard(@FieldMap Map<String, String> params);
    @FormUrlEncoded
    @POST("account/black/dangercode")
    Call<SimpleResponse> submitDangerCode(@FieldMap Map<String, String> params);
    /**
     * The push, detail and receive calls for the red rain each parse into a different type.
     */
    @GET("redrain/get/push")
    Call<RedPacketRainRespone> fetchRedRainPush(@QueryMap Map<String, String> params);
    @FormUrlEncoded
    @POST("mall/youzan/login")
    Call<BeanYouzanLogin> loginYouzan(@FieldMap Map<String, String> params);
    @FormUrlEncoded
    @POST("free/bedpoint/daily/receive")
    Call<BaseResponse> receiveDailyBedpoint(@FieldMap Map<String, String> params);
    @GET("redrain/detail")
    Call<RedPacketRainDetailRespone> fetchRedRainDetail(@QueryMap Map<String, String> params);
    @FormUrlEncoded
    @POST("redrain/receive")
    Call<GetRedpacketRespone> receiveRedRain(@FieldMap Map<String, String> params);
    /**
     * Points logs parse into CSCreditCostResponse, while the bedpoint and longbi logs use
     * NYXResponse.
     */
    @GET("points/logs")
    Call<CSCreditCostResponse> fetchPointsLogs(@QueryMap Map<String, String> params);
    @GET("bedpoint/logs")
    Call<NYXResponse> fetchBedpointLogs(@QueryMap Map<String, String> params);
    @GET("longbi/log")
    Call<NYXResponse> fetchLongbiLog(@QueryMap Map<String, String> params);
    @GET("notify/list")
    Call<BeanNotifyList> fetchNotifyList(@QueryMap Map<String, String> params);
    /**
     * The hit account and info count parse into NYXSettingspaceResponse, while space/hit/count
     * near the end parses into NYXResponse.
     */
    @GET("space/hit/account")
    Call<NYXSettingspaceResponse> fetchSpaceHitAccount(@QueryMap Map<String, String> params);
    @GET("space/info/count")
    Call<NYXSettingspaceResponse> fetchSpaceInfoCount(@QueryMap Map<String, String> params);
    /**
     * Opening a call returns CallInfo.
     */
    @FormUrlEncoded
    @POST("video/open")
    Call<CallInfo> openVideoCall(@FieldMap Map<String, String> params);
    @FormUrlEncoded
    @POST("video/present/setting")
    Call<BaseResponse> setVideoPresent(@FieldMap Map<String, String> params);
    /**
     * This is a form POST even though it only fetches a cost, so its parameters go in the body
     * rather than the query string.
     */
    @FormUrlEncoded
    @POST("video/present/cost")
    Call<VideoCostResponse> fetchVideoPresentCost(@FieldMap Map<String, String> params);
    /**
     * The gallery view parses into NYXGalleryResponse, while posting a photo returns
     * NYXGalleryEntityResponse and deleting one returns Response.
     */
    @GET("account/photo/view")
    Call<NYXGalleryResponse> fetchPhotoGallery(@QueryMap Map<String, String> params);
    @GET("content/upload/token")
    Call<Response> fetchUploadToken(@QueryMap Map<String, String> params);
    @GET("account/info/search/filter")
    Call<CSSearchFilterResponse> fetchSearchFilter(@QueryMap Map<String, String> params);
    /**
     * This GETs the same path as searchUsersRaw below. This one parses into CSUserResponse and the
     * other into the generic Response; the server response is identical.
     */
    @GET("account/info/search/user")
    Call<CSUserResponse> searchUsers(@QueryMap Map<String, String> params);
    @GET("account/info/search/user")
    Call<Response> searchUsersRaw(@QueryMap Map<String, String> params);
    @GET("userrecommend/recommend-list")
    Call<Response> fetchRecommendList(@QueryMap Map<String, String> params);
    @GET("account/anonyinfo/view")
    Call<AnonyInfoDataResponse> fetchAnonyInfo(@QueryMap Map<String, String> params);
    /**
     * The comment like list, comment list and content view all use the generic Response, leaving
     * the caller to pick fields out.
     */
    @GET("v2/comment/like/list")
    Call<Response> fetchCommentLikeList(@QueryMap Map<String, String> params);
    @GET("v2/comment/list")
    Call<Response> fetchCommentList(@QueryMap Map<String, String> params);
    @GET("content/view/v2")
    Call<Response> fetchContentView(@QueryMap Map<String, String> params);
    /**
     * Viewing a relationship returns NYXResponse, while adding and deleting one return
     * ResponseGift.
     */
    @GET("relationship/view")
    Call<NYXResponse> fetchRelationship(@QueryMap Map<String, String> params);
    @GET("present/list")
    Call<NYXResponse> fetchPresentList(@QueryMap Map<String, String> params);
    @GET("present/logs")
    Call<NYXResponse> fetchPresentLogs(@QueryMap Map<String, String> params);
    @GET("present/give/logs")
    Call<NYXResponse> fetchPresentGiveLogs(@QueryMap Map<String, String> params);
    /**
     * Adding and cancelling blacklist entries further down also return NYXResponse.
     */
    @GET("account/black/list")
    Call<NYXResponse> fetchBlacklist(@QueryMap Map<String, String> params);
    @GET("activity/list")
    Call<NYXResponse> fetchActivityList(@QueryMap Map<String, String> params);
    @GET("space/info/selectdata")
    Call<UserTagResponse> fetchSpaceSelectData(@QueryMap Map<String, String> params);
    @GET("notify/unread/v2")
    Call<BeanNotifyUnread> fetchUnreadNotify(@QueryMap Map<String, String> params);
    @GET("guide/type")
    Call<GuideTypeListResponse> fetchGuideTypes(@QueryMap Map<String, String> params);
    @GET("advert/list")
    Call<AdvertisementResponse> fetchAdvertList(@QueryMap Map<String, String> params);
    @GET("content/timeline")
    Call<Response> fetchTimeline(@QueryMap Map<String, String> params);
    /**
     * The viewall call parses into NYXUserSpaceResponse, while the single view uses
     * NYXSpaceResponse, the same type as the space update.
     */
    @GET("space/info/viewall")
    Call<NYXUserSpaceResponse> fetchAllSpaceInfo(@QueryMap Map<String, String> params);
    @GET("space/info/view")
    Call<NYXSpaceResponse> fetchSpaceInfo(@QueryMap Map<String, String> params);
    /**
     * The list, like list, post and delete calls for dovebox all use the generic Response.
     */
    @GET("content/dovebox/list")
    Call<Response> fetchDoveboxList(@QueryMap Map<String, String> params);
    @GET("content/dovebox/like/list")
    Call<Response> fetchDoveboxLikeList(@QueryMap Map<String, String> params);
    @GET("live/master/view")
    Call<LiveInfoResponse> fetchLiveMasterView(@QueryMap Map<String, String> params);
    @GET("{myurl}?nrop")
    Call<CheckDirtyPicInfo> checkDirtyPic(@Path(value = "myurl") String myurl);
    /** The same three calls for a full URL (moderation, spam words, app config on their own hosts). */
    @GET
    Call<CheckDirtyPicInfo> checkDirtyPicUrl(@Url String url);
    @GET
    Call<AntiSpamResponse> fetchAntiSpamUrl(@Url String url);
    /**
     * Map entries are appended after any query the given URL already contains, so a key present in
     * both is sent twice.
     */
    @GET
    Call<AppConfigResponse> fetchAppConfigUrl(@Url String url, @QueryMap Map<String, String> maps);
    /**
     * This call parses into VideoCallGate, while the watch presents view further down parses into
     * CallGiftList.
     */
    @GET("video/present/other")
    Call<VideoCallGate> fetchOtherVideoPresent(@QueryMap Map<String, String> params);

    /**
     * Give, receive and reject for special presents share SpecialPresentResponse and differ only
     * by the last path segment.
     */
    @FormUrlEncoded
    @POST("present/special/give")
    Call<SpecialPresentResponse> giveSpecialPresent(@FieldMap Map<String, String> params);
    @FormUrlEncoded
    @POST("present/special/receive")
    Call<SpecialPresentResponse> receiveSpecialPresent(@FieldMap Map<String, String> params);
    @FormUrlEncoded
    @POST("present/special/reject")
    Call<SpecialPresentResponse> rejectSpecialPresent(@FieldMap Map<String, String> params);
    /**
     * Hiding works on entries from the overlog list GET further down, which parses into
     * BeanLiveShowOverLogList.
     */
    @FormUrlEncoded
    @POST("live/overlog/hide")
    Call<Response> hideLiveOverLog(@FieldMap Map<String, String> params);
    @FormUrlEncoded
    @POST("push/xinge/set")
    Call<XingePushResponse> setXingePush(@FieldMap Map<String, String> params);
    /**
     * Creating and sharing a group chat both return SimpleResponse.
     */
    @FormUrlEncoded
    @POST("group/chat/create")
    Call<SimpleResponse> createGroupChat(@FieldMap Map<String, String> params);
    @FormUrlEncoded
    @POST("group/chat/share")
    Call<SimpleResponse> shareGroupChat(@FieldMap Map<String, String> params);
    @FormUrlEncoded
    @POST("expressiongif/buy")
    Call<SimpleResponse> buyExpressionGif(@FieldMap Map<String, String> params);
    /**
     * Auth post and auth confirm both return SimpleResponse and carry their parameters as form
     * fields.
     */
    @FormUrlEncoded
    @POST("account/basic/auth/post")
    Call<SimpleResponse> postAuth(@FieldMap Map<String, String> params);
    @FormUrlEncoded
    @POST("account/basic/auth/confirm")
    Call<SimpleResponse> confirmAuth(@FieldMap Map<String, String> params);
    @FormUrlEncoded
    @POST("invite/user/upload")
    Call<SimpleResponse> uploadInviteUsers(@FieldMap Map<String, String> params);
    /**
     * Every meet order and apply POST from here to updateMeetApplyText returns SimpleResponse.
     * Details are read back through the order info, list, search and selection GETs.
     */
    @FormUrlEncoded
    @POST("meet/order/publish")
    Call<SimpleResponse> publishMeetOrder(@FieldMap Map<String, String> params);
    @FormUrlEncoded
    @POST("meet/order/expire")
    Call<SimpleResponse> expireMeetOrder(@FieldMap Map<String, String> params);
    @FormUrlEncoded
    @POST("meet/apply/invitation")
    Call<SimpleResponse> sendMeetInvitation(@FieldMap Map<String, String> params);
    /**
     * Join, invitation and cancel sit under meet/apply, while publish, expire, cancel, finish and
     * share sit under meet/order, so the two cancel calls reach different paths.
     */
    @FormUrlEncoded
    @POST("meet/apply/join")
    Call<SimpleResponse> joinMeet(@FieldMap Map<String, String> params);
    @FormUrlEncoded
    @POST("meet/apply/cancel")
    Call<SimpleResponse> cancelMeetApply(@FieldMap Map<String, String> params);
    @FormUrlEncoded
    @POST("meet/order/cancel")
    Call<SimpleResponse> cancelMeetOrder(@FieldMap Map<String, String> params);
    @FormUrlEncoded
    @POST("meet/comment/add")
    Call<SimpleResponse> addMeetComment(@FieldMap Map<String, String> params);
    @FormUrlEncoded
    @POST("meet/order/finish")
    Call<SimpleResponse> finishMeetOrder(@FieldMap Map<String, String> params);
    @FormUrlEncoded
    @POST("meet/order/share")
    Call<SimpleResponse> shareMeetOrder(@FieldMap Map<String, String> params);
    @FormUrlEncoded
    @POST("meet/inform/add")
    Call<SimpleResponse> addMeetInform(@FieldMap Map<String, String> params);
    @FormUrlEncoded
    @POST("meet/apply/update/text")
    Call<SimpleResponse> updateMeetApplyText(@FieldMap Map<String, String> params);
    /**
     * This returns SimpleUsersResponse, the same type as the register recommendation list.
     */
    @FormUrlEncoded
    @POST("present/regist/give")
    Call<SimpleUsersResponse> registerGivePresent(@FieldMap Map<String, String> params);
    @FormUrlEncoded
    @POST("pendant/use")
    Call<PersonalDressResponse> usePendant(@FieldMap Map<String, String> params);
    @FormUrlEncoded
    @POST("pendant/unused")
    Call<PersonalDressResponse> unusePendant(@FieldMap Map<String, String> params);
    /**
     * Returns the updated list in the same SuperuserListResponse type that the master list GET
     * uses.
     */
    @FormUrlEncoded
    @POST("live/master/superuser/update")
    Call<SuperuserListResponse> updateLiveMasterSuperusers(@FieldMap Map<String, String> params);
    @GET("present/gif/list")
    Call<BeanPresentGifList> fetchPresentGifList(@QueryMap Map<String, String> params);
    /**
     * This GET reads the finger guess history that the begin and play calls produce.
     */
    @GET("guess/finger/record")
    Call<ResponseMoraRecord> fetchFingerRecord(@QueryMap Map<String, String> params);
    @GET("truth/member/get")
    Call<AdRespone> fetchTruthMember(@QueryMap Map<String, String> params);
    @GET("truth/question/get")
    Call<AdRespone> fetchQuestionList(@QueryMap Map<String, String> params);

    /**
     * Saving the sign and sending the phone are POSTs returning Response, while viewing the sign
     * is a GET returning SimpleResponse.
     */
    @FormUrlEncoded
    @POST("live/sign/save")
    Call<Response> saveLiveSign(@FieldMap Map<String, String> params);
    @FormUrlEncoded
    @POST("live/sign/phone")
    Call<Response> submitLiveSignPhone(@FieldMap Map<String, String> params);
    /**
     * Going offline returns LiveInfoResponse, the same type as the watch and master view calls.
     */
    @FormUrlEncoded
    @POST("live/offline")
    Call<LiveInfoResponse> offlineLive(@FieldMap Map<String, String> params);
    @FormUrlEncoded
    @POST("live/concern")
    Call<Response> concernLive(@FieldMap Map<String, String> params);
    @FormUrlEncoded
    @POST("live/share")
    Call<Response> shareLive(@FieldMap Map<String, String> params);
    /**
     * This POSTs to the same present/give path as givePresent further down, but parses into
     * Response instead of NYXResponse.
     */
    @FormUrlEncoded
    @POST("present/give")
    Call<Response> giveLivePresent(@FieldMap Map<String, String> params);
    /**
     * The add and del paths here, and group block add below, all return the generic Response.
     */
    @FormUrlEncoded
    @POST("live/easemob/disable/add")
    Call<Response> addLiveEasemobDisable(@FieldMap Map<String, String> params);
    @FormUrlEncoded
    @POST("live/easemob/disable/del")
    Call<Response> deleteLiveEasemobDisable(@FieldMap Map<String, String> params);
    @FormUrlEncoded
    @POST("live/group/block/add")
    Call<Response> addLiveGroupBlock(@FieldMap Map<String, String> params);

    /**
     * The list, count clear and ignore calls all return BeanUserrecommonedLikeList.
     */
    @GET("userrecommend/like/list")
    Call<BeanUserrecommonedLikeList> fetchLikeList(@QueryMap Map<String, String> params);
    @FormUrlEncoded
    @POST("userrecommend/like/count/clear")
    Call<BeanUserrecommonedLikeList> clearLikeCount(@FieldMap Map<String, String> params);
    @FormUrlEncoded
    @POST("userrecommend/like/ignore")
    Call<BeanUserrecommonedLikeList> ignoreLike(@FieldMap Map<String, String> params);

    /**
     * Writes a remark name. The full map of names is read through the remarkname/map GET further
     * down.
     */
    @FormUrlEncoded
    @POST("account/info/remarkname")
    Call<BaseResponse> updateRemarkName(@FieldMap Map<String, String> params);
    @FormUrlEncoded
    @POST("report/group")
    Call<SimpleResponse> reportGroup(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("video/push/send")
    Call<SimpleResponse> sendVideoPush(@FieldMap Map<String, String> params);

    /**
     * The set call returns BaseResponse, while reading the switches goes through the onoff view
     * GET, which returns LocationOnOffInfoResp.
     */
    @FormUrlEncoded
    @POST("account/info/onoff/local")
    Call<BaseResponse> setLocationOnOffLocal(@FieldMap Map<String, String> params);
    /**
     * Deleting one notification returns BaseResponse, while the plain notify/delete returns
     * NYXResponse.
     */
    @FormUrlEncoded
    @POST("notify/delete/one")
    Call<BaseResponse> deleteOneNotify(@FieldMap Map<String, String> params);
    @FormUrlEncoded
    @POST("broadcast/at/del")
    Call<BaseResponse> deleteBroadcastAt(@FieldMap Map<String, String> params);
    @FormUrlEncoded
    @POST("crawlercomment/post")
    Call<BaseResponse> postCrawlerComment(@FieldMap Map<String, String> params);

    @GET("video/present/view")
    Call<CallGiftList> getWatchPresents(@QueryMap Map<String, String> params);

    @GET("live/sign/view")
    Call<SimpleResponse> fetchLiveSignView(@QueryMap Map<String, String> params);
    /**
     * Order info parses into BeanDetailTryst, while the list and search calls share
     * BeanMyTrystList.
     */
    @GET("meet/order/info")
    Call<BeanDetailTryst> fetchMeetOrderInfo(@QueryMap Map<String, String> params);
    @GET("meet/order/list")
    Call<BeanMyTrystList> fetchMeetOrderList(@QueryMap Map<String, String> params);
    @GET("meet/order/search")
    Call<BeanMyTrystList> searchMeetOrders(@QueryMap Map<String, String> params);
    @GET("meet/order/selection/data")
    Call<BeanTrystSelectedItemResponse> fetchMeetSelectionData(@QueryMap Map<String, String> params);
    @GET("expressiongif/list/user")
    Call<BeanImStickerList> fetchUserExpressionGifs(@QueryMap Map<String, String> params);
    @GET("expressiongif/home")
    Call<BeanImStickerList> fetchExpressionGifHome(@QueryMap Map<String, String> params);
    @GET("chat/condition/view")
    Call<BeanViewChatLimit> fetchChatCondition(@QueryMap Map<String, String> params);
    @GET("chat/condition/items")
    Call<BeanChatLimitList> fetchChatConditionItems(@QueryMap Map<String, String> params);
    @GET("group/chat/recommend/list")
    Call<BeanRecommendTeamList> fetchRecommendGroupChats(@QueryMap Map<String, String> params);

    /**
     * Parses into the same LiveListResponse as the other live lists.
     */
    @GET("live/recent")
    Call<LiveListResponse> fetchRecentLives(@QueryMap Map<String, String> params);
    @GET("live/overlog/list")
    Call<BeanLiveShowOverLogList> fetchLiveOverLogs(@QueryMap Map<String, String> params);
    /**
     * The app update check is a plain GET whose parameters go in the query string.
     */
    @GET("channel/auto/update")
    Call<BeanAppUpdate> fetchAppUpdate(@QueryMap Map<String, String> params);

    /**
     * The password edit, find, code validity and reset calls are all form POSTs. Edit returns
     * NYXResponse and the others return Response.
     */
    @FormUrlEncoded
    @POST("password/edit")
    Call<NYXResponse> editPassword(@FieldMap Map<String, String> params);

    /**
     * Deleting an avatar and setting the main avatar both return PhotoAvatarResponse.
     */
    @FormUrlEncoded
    @POST("user/deleteavatar")
    Call<PhotoAvatarResponse> deleteAvatar(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("slide/addslide")
    Call<NYXResponse> addSlide(@FieldMap Map<String, String> params);

    /**
     * These v2 code calls return Response, unlike the postCode and checkCode calls above, which
     * return SimpleResponse.
     */
    @FormUrlEncoded
    @POST("account/basic/v2/checkcode")
    Call<Response> checkV2Code(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("account/basic/v2/postcode")
    Call<Response> postV2Code(@FieldMap Map<String, String> params);

    /**
     * Location is sent as form fields and the result is the generic Response.
     */
    @FormUrlEncoded
    @POST("account/basic/location")
    Call<Response> submitLocation(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("report/user")
    Call<Response> reportUser(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("report/photo/post")
    Call<Response> reportPhotoPost(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("report/picture")
    Call<Response> reportPicture(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("report/content")
    Call<Response> reportContent(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("live/inform/add")
    Call<Response> addLiveInform(@FieldMap Map<String, String> params);

    /**
     * The bulk delete returns NYXResponse, while the single delete returns BaseResponse.
     */
    @FormUrlEncoded
    @POST("notify/delete")
    Call<NYXResponse> deleteNotify(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("account/basic/ticket")
    Call<NYXResponse> submitTicket(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("password/find")
    Call<Response> findPassword(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("password/code/validity")
    Call<Response> checkPasswordCodeValidity(@FieldMap Map<String, String> params);

    @GET("account/info/remarkname/map")
    Call<RemarkNameResponse> fetchRemarkNameMap(@QueryMap Map<String, String> params);
    @GET("account/info/onoff/view")
    Call<LocationOnOffInfoResp> fetchLocationOnOff(@QueryMap Map<String, String> params);

    /**
     * This uses the same path as giveLivePresent above; which response type is produced depends on
     * which method the caller picks.
     */
    @FormUrlEncoded
    @POST("present/give")
    Call<NYXResponse> givePresent(@FieldMap Map<String, String> params);
    @FormUrlEncoded
    @POST("account/black/add")
    Call<NYXResponse> addBlacklist(@FieldMap Map<String, String> params);
    @FormUrlEncoded
    @POST("account/black/cancel")
    Call<NYXResponse> cancelBlacklist(@FieldMap Map<String, String> params);
    @FormUrlEncoded
    @POST("space/info/update/bgimg")
    Call<Response> updateSpaceBackground(@FieldMap Map<String, String> params);
    @FormUrlEncoded
    @POST("content/dovebox/delete")
    Call<Response> deleteDovebox(@FieldMap Map<String, String> params);
    /**
     * Add and delete share ResponseGift.
     */
    @FormUrlEncoded
    @POST("relationship/delete")
    Call<ResponseGift> deleteRelationship(@FieldMap Map<String, String> params);
    @FormUrlEncoded
    @POST("relationship/add")
    Call<ResponseGift> addRelationship(@FieldMap Map<String, String> params);
    /**
     * The reward is requested with a form POST and parsed into LoginAwardData.
     */
    @FormUrlEncoded
    @POST("account/sign/login/reward")
    Call<LoginAwardData> getLoginAwardData(@FieldMap Map<String, String> params);
    /**
     * Login is a form POST. The credentials go in the body fields, not the URL.
     */
    @FormUrlEncoded
    @POST("account/basic/login")
    Call<NYXResponse> login(@FieldMap Map<String, String> params);
    /**
     * The update and legalize video calls return NYXSpaceResponse, the same type as the space view
     * GET.
     */
    @FormUrlEncoded
    @POST("space/info/update")
    Call<NYXSpaceResponse> updateSpaceDatas(@FieldMap Map<String, String> params);
    @FormUrlEncoded
    @POST("account/legalize/video/add")
    Call<NYXSpaceResponse> addLegalizeVideo(@FieldMap Map<String, String> params);
    @FormUrlEncoded
    @POST("user/mainavatar")
    Call<PhotoAvatarResponse> mainAvatar(@FieldMap Map<String, String> params);
    @FormUrlEncoded
    @POST("content/dovebox/post")
    Call<Response> postDovebox(@FieldMap Map<String, String> params);
    /**
     * The add, like and delete calls for comments all use the generic Response.
     */
    @FormUrlEncoded
    @POST("v2/comment/add")
    Call<Response> addComment(@FieldMap Map<String, String> params);
    @FormUrlEncoded
    @POST("v2/comment/like")
    Call<Response> likeComment(@FieldMap Map<String, String> params);
    @FormUrlEncoded
    @POST("account/photo/post")
    Call<NYXGalleryEntityResponse> postPhoto(@FieldMap Map<String, String> params);
    @FormUrlEncoded
    @POST("account/photo/delete")
    Call<Response> deletePhoto(@FieldMap Map<String, String> params);
    @FormUrlEncoded
    @POST("password/reset")
    Call<Response> resetPassword(@FieldMap Map<String, String> params);
    /**
     * The build, confirm and tn calls for longbi are POSTs returning Response, while check,
     * recharge list and log are GETs.
     */
    @FormUrlEncoded
    @POST("longbi/build")
    Call<Response> buildLongbi(@FieldMap Map<String, String> params);
    @FormUrlEncoded
    @POST("longbi/confirm")
    Call<Response> confirmLongbi(@FieldMap Map<String, String> params);
    @FormUrlEncoded
    @POST("longbi/tn")
    Call<Response> uploadLongbiTn(@FieldMap Map<String, String> params);
    @FormUrlEncoded
    @POST("v2/comment/delete")
    Call<Response> deleteComment(@FieldMap Map<String, String> params);

    //贴图
    @FormUrlEncoded
    @POST("expression/buy")
    Observable<ExpressionResponse> fetchExpressionBuy(@FieldMap Map<String, String> params);
    /**
     * This and the other expression calls in this block return Observable, not Call. Retrofit can only
     * create them if a call adapter factory for Observable is registered on its builder; without one, these
     * methods fail when first used while the Call methods keep working.
     */
    @FormUrlEncoded
    @POST("expression/batchUse")
    Observable<CodeResponse> fetchBatchUse(@FieldMap Map<String, String> params);
    /**
     * Like the other calls in this group, it returns an Observable and passes its parameters
     * through a query map.
     */
    @GET("expression/listByGid")
    Observable<GroupDetailResponse> fetchExpressionListByGid(@QueryMap Map<String, String> params);

    @GET("expression/groupList")
    Observable<GroupListResponse> fetchExpressionGroupList(@QueryMap Map<String, String> params);

    /**
     * Check returns Response, while the recharge list that follows returns NYXResponse.
     */
    @GET("longbi/check")
    Call<Response> checkLongbi(@QueryMap Map<String, String> params);
    @GET("longbi/recharge/list")
    Call<NYXResponse> fetchLongbiList(@QueryMap Map<String, String> params);
    /**
     * The bedpoint count GET returns NYXResponse, the same type as the bedpoint logs.
     */
    @GET("bedpoint/view")
    Call<NYXResponse> fetchBedPointNum(@QueryMap Map<String, String> params);
    @GET("space/hit/count")
    Call<NYXResponse> fetchSpaceHitCount(@QueryMap Map<String, String> params);
    /**
     * Publishing goes through a form POST; the result parses into the same type as the broadcast
     * list GET.
     */
    @FormUrlEncoded
    @POST("broadcast/post")
    Call<BroadcastInfoResponse> postBroadcasts(@FieldMap Map<String, String> params);
}
