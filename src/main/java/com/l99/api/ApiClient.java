/*
 * Wraps the backend routes of L99ApiService in one method per screen action, kept in a single
 * lazily built instance. Nearly every method follows the same path: params asks ApiClient2 for the
 * common parameter map and adds its own name/value pairs as strings. The map then goes to a route
 * of the service that service() fetches from ApiClient2 on each call; fetchGuideList and two of
 * the NewRead fetches use ApiClient2's read-hub service instead. Nothing goes over the network
 * here: a returned Call runs when the caller enqueues or executes it, and a sticker Observable
 * runs when it is subscribed. enqueueGet is the one method that sends a request itself, straight
 * through ApiClient2's OkHttp client, and the class keeps no fields of its own.
 */
package com.l99.api;

import com.l99.api.javabean.BeanAppUpdate;
import com.l99.api.javabean.BeanDetailTryst;
import com.l99.api.javabean.BeanImStickerList;
import com.l99.api.javabean.BeanLiveShowOverLogList;
import com.l99.api.javabean.BeanMyTrystList;
import com.l99.api.javabean.BeanNewReadCategoryList;
import com.l99.api.javabean.BeanTrystGiftListResponse;
import com.l99.api.javabean.BeanTrystSelectedItemResponse;
import com.l99.api.javabean.BeanYouzanLogin;
import com.l99.api.javabean.CallGiftList;
import com.l99.api.javabean.CallInfo;
import com.l99.api.javabean.EmojiDetailBean;
import com.l99.api.javabean.EmptyResponseOne;
import com.l99.api.javabean.EmptyResponseTwo;
import com.l99.api.javabean.NewReadComment;
import com.l99.api.javabean.ResponseGift;
import com.l99.api.javabean.TrystEvaluationListResponse;
import com.l99.api.javabean.VideoCallGate;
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
import com.l99.api.nyx.data.SimpleResponse;
import com.l99.api.nyx.data.SimpleUsersResponse;
import com.l99.api.nyx.data.SplashResponse;
import com.l99.api.nyx.data.SuperuserListResponse;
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
import com.l99.im_mqtt.body.CheckDirtyPicInfo;
import com.l99.im_mqtt.body.ResponseFingerStart;
import com.l99.im_mqtt.chatlimit.BeanChatLimitList;
import com.l99.im_mqtt.chatlimit.BeanViewChatLimit;
import com.l99.im_mqtt.recommend.BeanRecommendTeamList;
import com.l99.model.GiftResponse;
import com.l99.params.ParamPair;
import com.l99.stickers.expression.CodeResponse;
import com.l99.stickers.expression.ExpressionResponse;
import com.l99.stickers.expression.GroupDetailResponse;
import com.l99.stickers.expression.GroupListResponse;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import okhttp3.Callback;
import okhttp3.Request;
import retrofit2.Call;

/**
 * The calls every screen makes to the backend. Each method puts its arguments, under the names the
 * backend reads, beside ApiClient2's common parameters (device, client, location...) and returns
 * the Call of L99ApiService's route, which the caller enqueues. Null arguments are left out.
 */
public class ApiClient {

    /**
     * The constructor is private, so the instance held by SingletonHolder is the only ApiClient;
     * callers reach it through getInstance.
     */
    private ApiClient() {
    }

    /**
     * The JVM initializes this nested class only when getInstance first reads INSTANCE, so the
     * client is built lazily and exactly once, even if several threads call getInstance at the
     * same moment, with no locking written here.
     */
    private static class SingletonHolder {
        private static final ApiClient INSTANCE = new ApiClient();
    }

    /**
     * Returns the same instance on every call; the client keeps no fields, so all per-request data
     * lives in the maps each method builds.
     */
    public static ApiClient getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Asks ApiClient2 for the service on every request instead of caching it in a field, so
     * whatever service ApiClient2 holds at call time is the one used.
     */
    private L99ApiService service() {
        return ApiClient2.getInstance().getService();
    }

    /** The common parameters plus name/value pairs given one after the other. */
    private Map<String, String> params(Object... namesAndValues) {
        // Pairs are put straight into the map getCommonParams returns, so a pair whose name equals
        // a common parameter replaces that common value for this request.
        Map<String, String> params = ApiClient2.getInstance().getCommonParams();
        // Reads two items per step and stops once fewer than two remain, so a trailing name with
        // no value is dropped: for ("a", 1, "b", null, "c") only a=1 is added, b is skipped for
        // its null value and c is ignored.
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            if (namesAndValues[i + 1] != null) {
                // Names must be Strings or this cast throws ClassCastException. Values go through
                // String.valueOf, so 42L becomes "42", true becomes "true" and a String passes
                // unchanged; primitive arguments are autoboxed and never null, so they are always
                // sent, 0 and false included.
                params.put((String) namesAndValues[i], String.valueOf(namesAndValues[i + 1]));
            }
        }
        return params;
    }

    /**
     * Adds caller-built pairs to a map that already holds the common parameters, with the same
     * skip-on-null rule as params.
     */
    private void putAll(Map<String, String> params, List<? extends ParamPair> pairs) {
        // A null list adds nothing, so the request goes out with only the common parameters.
        if (pairs == null) {
            return;
        }
        for (ParamPair pair : pairs) {
            // Null pairs and pairs with null values are skipped; a later pair with a repeated name
            // overwrites an earlier one, and any pair can overwrite a common parameter.
            if (pair != null && pair.getValue() != null) {
                params.put(pair.getName(), String.valueOf(pair.getValue()));
            }
        }
    }

    /** A plain GET of a full URL (server pings, pendant images, WeChat sign-in). */
    public void enqueueGet(String url, Callback callback) {
        // Built directly with OkHttp, so this request carries none of the common parameters and
        // uses no Retrofit route; Request.Builder.url throws IllegalArgumentException for a URL it
        // cannot parse as http or https.
        Request request = new Request.Builder().url(url).get().build();
        // Enqueue returns at once; OkHttp invokes the callback on one of its own dispatcher
        // threads, not the main thread, so the callback has to hand any UI work over itself.
        ApiClient2.getInstance().getHttpClient().newCall(request).enqueue(callback);
    }

    /** Picture moderation of an uploaded image, at its own full URL. */
    public Call<CheckDirtyPicInfo> checkDirtyPic(String url) {
        // Appends the bare flag nrop with the right separator: "/a.jpg" becomes "/a.jpg?nrop" and
        // "/a.jpg?w=1" becomes "/a.jpg?w=1&nrop". A null url throws NullPointerException at
        // contains, and no common parameters are sent.
        return service().checkDirtyPicUrl(url + (url.contains("?") ? "&" : "?") + "nrop");
    }

    /** The spam word lists, at the full URL the app config names. */
    public Call<AntiSpamResponse> fetchAntiSpam(String url) {
        // Passes the URL unchanged and adds no common parameters, unlike fetchAppConfig, which
        // sends them along with its full URL.
        return service().fetchAntiSpamUrl(url);
    }

    // Stickers (L99StickerApi): Observables, through the RxJava call adapter.
    public Observable<GroupListResponse> fetchExpressionGroupList() {
        // These return cold Observables: with Retrofit's RxJava adapter no request is made until
        // something subscribes, and each new subscription makes a fresh request.
        return service().fetchExpressionGroupList(params());
    }

    public Observable<CodeResponse> fetchBatchUse(String ids) {
        // ids goes out as one string, so a caller with several ids joins them before the call.
        return service().fetchBatchUse(params("ids", ids));
    }

    public Observable<GroupDetailResponse> fetchExpressionListByGid(String groupId, String offset) {
        // Both values are Strings; a null offset sends gid alone.
        return service().fetchExpressionListByGid(params("gid", groupId, "offset", offset));
    }

    public Observable<ExpressionResponse> fetchExpressionBuy(String expressionId, String type) {
        // The purchase request is made per subscription, so subscribing twice to the same
        // Observable sends it twice.
        return service().fetchExpressionBuy(params("expression_id", expressionId, "type", type));
    }

    /** The app config (server lists, switches), at the full config-push URL. */
    public Call<AppConfigResponse> fetchAppConfig(String url) {
        // Combines a full URL with the common parameters, unlike fetchAntiSpam.
        return service().fetchAppConfigUrl(url, params());
    }

    public Call<NYXResponse> addBlack(String accountId) {
        // Builds the same route and parameters as addToBlacklist below; the two are
        // interchangeable.
        return service().addBlacklist(params("account_id", accountId));
    }

    public Call<NYXResponse> addToBlacklist(String accountId) {
        // Same request as addBlack.
        return service().addBlacklist(params("account_id", accountId));
    }

    public Call<SimpleResponse> bindPhone(String countryIso, String phone, String code) {
        // Takes the country code before the phone, while changePhone takes the phone first; all
        // are plain Strings, so swapped arguments still compile and send wrong values.
        return service().checkCode(params("country_iso", countryIso, "phone", phone, "code", code));
    }

    public Call<NYXResponse> cancelBlack(String accountId) {
        // Same route and parameters as cancelBlacklist and removeFromBlacklist.
        return service().cancelBlacklist(params("account_id", accountId));
    }

    public Call<SimpleResponse> changePhone(String phone, String countryIso, String code) {
        // Checks the code sent by sendChangePhoneCode, and keeps that method's order of phone,
        // then country.
        return service().confirmAuth(params("phone", phone, "country_iso", countryIso, "code", code));
    }

    public Call<Response> deletePhotos(String photoIds) {
        // photoIds is one string holding whatever list of ids the caller formats.
        return service().deletePhoto(params("photo_ids", photoIds));
    }

    public Call<AnonyInfoDataResponse> fetchAnonyInfo() {
        // Same request as getAnonyInfo.
        return service().fetchAnonyInfo(params());
    }

    public Call<NYXResponse> fetchBlacklist(Long startId) {
        // The boxed startId may be null, which adds no start_id; 0L is sent as "0".
        return service().fetchBlacklist(params("start_id", startId));
    }

    public Call<NYXGalleryResponse> fetchGalleryPage(long startId, long accountId, int limit) {
        // All three values are primitives, so every page request sends all of them.
        return service().fetchPhotoGallery(params("start_id", startId, "account_id", accountId, "limit", limit));
    }

    public Call<LiveShowPernalIntrudutionResponse> fetchSimpleAccountInfo(String accountId, long lastSeenTime) {
        // lastSeenTime goes out under last_time.
        return service().fetchSimpleAccountInfo(params("account_id", accountId, "last_time", lastSeenTime));
    }

    public Call<CSUserResponse> fetchCharmIncRanks(String limit, String rankType) {
        // Both values are Strings; a null limit or rankType is simply left out.
        return service().fetchCharmIncRanks(params("limit", limit, "rank_type", rankType));
    }

    public Call<CSUserResponse> findRecommendAccounts() {
        // Only the common parameters are sent.
        return service().findRecommendAccounts(params());
    }

    public Call<NYXResponse> cancelBlacklist(String accountId) {
        // Same request as cancelBlack.
        return service().cancelBlacklist(params("account_id", accountId));
    }

    public Call<AnonyInfoDataResponse> getAnonyInfo() {
        // Same request as fetchAnonyInfo.
        return service().fetchAnonyInfo(params());
    }

    public Call<AnonyInfoDataResponse> getAnonyInfoAfterShare() {
        // Uses the shareAnonyShake route with only the common parameters.
        return service().shareAnonyShake(params());
    }

    public Call<LocationOnOffInfoResp> getLocationOnOffInfo() {
        // Reads the setting that setLocationOff writes.
        return service().fetchLocationOnOff(params());
    }

    public Call<CSSearchFilterResponse> getSearchFilters() {
        return service().fetchSearchFilter(params());
    }

    public Call<NYXResponse> getShareTicket() {
        // Same route and parameters as submitTicket.
        return service().submitTicket(params());
    }

    public Call<NYXResponse> login(String country, String phone, String password, boolean autoLogin) {
        // The password is sent as given, and autoLogin goes out as "true" or "false".
        return service().login(params("country_iso", country, "phone", phone, "password", password, "auto_login", autoLogin));
    }

    public Call<NYXResponse> submitTicket() {
        return service().submitTicket(params());
    }

    public Call<NYXThirdResponse> oauthLogin(String authorization, String openId, String accessToken, String unionId) {
        // Each of the four tokens may be null and is then left out, while the others are still
        // sent.
        return service().loginThirdParty(params("authorization", authorization, "open_id", openId, "access_token", accessToken, "union_id", unionId));
    }

    /** The last step of signing up: the phone and password of the first steps with the profile. */
    public Call<Response> registerAccount(String phone, String countryIso, String name, String password, int gender, String avatarPath, String birthday, String lat, String lng, String localName) {
        // gender is an int and always sent; avatarPath goes out as photo_path, and lat and lng are
        // Strings the caller formats before calling.
        return service().registerV2(params("phone", phone, "country_iso", countryIso, "name", name, "password", password, "gender", gender, "photo_path", avatarPath, "birthday", birthday, "lat", lat, "lng", lng, "local_name", localName));
    }

    public Call<NYXResponse> removeFromBlacklist(String accountId) {
        // Same request as cancelBlack.
        return service().cancelBlacklist(params("account_id", accountId));
    }

    public Call<Response> requestUplinkSmsInfo(String phone, String countryIso) {
        // Goes to uploadV2Code, a different route from the postV2Code that sendSmsCode uses.
        return service().uploadV2Code(params("phone", phone, "country_iso", countryIso));
    }

    public Call<Response> searchLive(String keyword, boolean liveOnly) {
        // liveOnly is sent as "true" or "false", and the raw Response is handed back for the
        // caller to read.
        return service().searchUsersRaw(params("keyword", keyword, "live_only", liveOnly));
    }

    public Call<CSUserResponse> searchUsers(String query) {
        // The text goes out under query, whereas searchLive names it keyword.
        return service().searchUsers(params("query", query));
    }

    public Call<SimpleResponse> sendBindPhoneCode(String countryIso, String phone) {
        // Pairs with bindPhone, which checks the code sent here; both take the country first.
        return service().postCode(params("country_iso", countryIso, "phone", phone));
    }

    public Call<SimpleResponse> sendChangePhoneCode(String phone, String countryIso) {
        // Pairs with changePhone; both take the phone first.
        return service().postAuth(params("phone", phone, "country_iso", countryIso));
    }

    public Call<SimpleResponse> sendRiskVerifyCode() {
        // Pairs with verifyRiskCode, which sends back the code received.
        return service().submitDangerCode(params());
    }

    public Call<Response> sendSmsCode(String phone, String countryIso) {
        // Same route as verifyAuthKey, which adds an int type; this one sends no type.
        return service().postV2Code(params("phone", phone, "country_iso", countryIso));
    }

    public Call<BaseResponse> setLocationOff(boolean off) {
        // off is sent under local_off as "true" or "false".
        return service().setLocationOnOffLocal(params("local_off", off));
    }

    public Call<AnonyInfoDataResponse> shakeAnonyInfo() {
        // Uses the anonyShake route, while getAnonyInfoAfterShare uses shareAnonyShake.
        return service().anonyShake(params());
    }

    public Call<NYXThirdResponse> thirdPartyLogin(NYXThirdResponse response) {
        // Only the msg of the given response is sent, as third_key; a null response throws
        // NullPointerException before any request is built.
        return service().registerThirdParty(params("third_key", response.getMsg()));
    }

    public Call<Response> updateLocation(String lng, String lat, String cityName) {
        // Takes longitude before latitude, the reverse of registerAccount's lat, lng order;
        // cityName goes out as local_name.
        return service().submitLocation(params("lng", lng, "lat", lat, "local_name", cityName));
    }

    public Call<NYXResponse> updateProfile(String avatarPath, String name, int gender, String birthday) {
        // Uses the same names as the profile part of registerAccount; null Strings are left out,
        // so name or birthday can be skipped, but gender is always sent.
        return service().saveAccountInfo(params("photo_path", avatarPath, "name", name, "gender", gender, "birthday", birthday));
    }

    public Call<BaseResponse> updateRemark(long accountId, String remark) {
        // An empty remark is sent as an empty string; only null leaves remark_name out.
        return service().updateRemarkName(params("account_id", accountId, "remark_name", remark));
    }

    public Call<NYXGalleryEntityResponse> uploadGalleryPhoto(boolean publish, String key, String width, String height) {
        // key goes out under path; width and height are Strings the caller formats.
        return service().postPhoto(params("publish", publish, "path", key, "width", width, "height", height));
    }

    public Call<NYXSpaceResponse> uploadVideo(String videoKey, String thumbKey, int identityType) {
        // identityType goes out under type.
        return service().addLegalizeVideo(params("video_path", videoKey, "video_thumb", thumbKey, "type", identityType));
    }

    public Call<Response> verifyAuthCode(String phone, String code, String countryIso) {
        // Takes phone, code, then country, an order unlike the other phone methods; all are
        // Strings.
        return service().checkV2Code(params("phone", phone, "code", code, "country_iso", countryIso));
    }

    public Call<Response> verifyAuthKey(int requestType, String phone, String countryIso) {
        // Same route as sendSmsCode with the int type added.
        return service().postV2Code(params("type", requestType, "phone", phone, "country_iso", countryIso));
    }

    public Call<SimpleResponse> verifyRiskCode(String code) {
        // Goes to the checkDangerBlacklist route.
        return service().checkDangerBlacklist(params("code", code));
    }

    public Call<Response> likeDashboard(String dashboardId, String accountId) {
        // Both ids are Strings here, unlike the long ids the other dashboard calls take.
        return service().likeComment(params("dashboard_id", dashboardId, "account_id", accountId));
    }

    public Call<Response> deleteComment(long dashboardId, long commentId) {
        // Both ids are primitive longs and always sent.
        return service().deleteComment(params("dashboard_id", dashboardId, "comment_id", commentId));
    }

    public Call<Response> fetchDashboardComments(long dashboardId, long accountId, long startId, boolean desc, int limit) {
        // desc goes out as "true" or "false"; none of the five values can be null, so all are
        // sent.
        return service().fetchCommentList(params("dashboard_id", dashboardId, "account_id", accountId, "start_id", startId, "desc", desc, "limit", limit));
    }

    public Call<Response> sendDashboardComment(long dashboardId, long toCommentId, long quoteId, String content) {
        // toCommentId and quoteId are primitives and always sent, so a comment with no target
        // still sends whatever value the caller passes, such as 0.
        return service().addComment(params("dashboard_id", dashboardId, "to_comment_id", toCommentId, "quote_id", quoteId, "content", content));
    }

    public Call<SimpleResponse> applyTryst(long orderId) {
        // Goes to the joinMeet route.
        return service().joinMeet(params("order_id", orderId));
    }

    public Call<SimpleResponse> cancelTryst(long userId, int orderId) {
        // This overload also sends account_id and takes the order id as an int; the long-only
        // overload below sends order_id alone.
        return service().cancelMeetOrder(params("account_id", userId, "order_id", orderId));
    }

    public Call<SimpleResponse> cancelTryst(long orderId) {
        // Sends order_id only, on the same cancelMeetOrder route.
        return service().cancelMeetOrder(params("order_id", orderId));
    }

    public Call<SimpleResponse> cancelTrystApply(long orderId) {
        // Goes to cancelMeetApply, a different route from cancelMeetOrder.
        return service().cancelMeetApply(params("order_id", orderId));
    }

    public Call<SimpleResponse> confirmTrystUsers(long orderId, String accountIds) {
        // accountIds is one string the caller formats.
        return service().finishMeetOrder(params("order_id", orderId, "account_ids", accountIds));
    }

    public Call<BeanMyTrystList> fetchMyTrystByStart(long startId) {
        // Pages by start_id on the fetchMeetOrderList route.
        return service().fetchMeetOrderList(params("start_id", startId));
    }

    /** Others' trysts for the find-tryst page; gender 0 women, 1 men, 2 either; a null place is any. */
    public Call<BeanMyTrystList> searchTrysts(int gender, String province, String city) {
        return service().searchMeetOrders(params("gender", gender, "province", province, "city", city));
    }

    public Call<BeanTrystSelectedItemResponse> fetchTrystSelectedItems() {
        // Only the common parameters are sent.
        return service().fetchMeetSelectionData(params());
    }

    public Call<BeanDetailTryst> getTrystDetail(long accountId, long orderId) {
        // Both ids are always sent.
        return service().fetchMeetOrderInfo(params("account_id", accountId, "order_id", orderId));
    }

    public Call<TrystEvaluationListResponse> fetchTrystEvaluations(long accountId, long startId) {
        // Pages by start_id, with both values always sent.
        return service().fetchMeetComments(params("account_id", accountId, "start_id", startId));
    }

    public Call<SimpleResponse> sendTrystEvaluation(long orderId, long targetId, int stars, String content, boolean anonymous) {
        // anonymous goes out as anony_flag "true" or "false"; stars is an int and always sent.
        return service().addMeetComment(params("order_id", orderId, "target_id", targetId, "stars", stars,
                "content", content, "anony_flag", anonymous));
    }

    /** The post detail (data.dashboard). */
    public Call<Response> fetchContentView(long dashboardId) {
        return service().fetchContentView(params("dashboard_id", dashboardId));
    }

    /** The anchor's real-name sign-up with the photo of the identity card. */
    public Call<Response> saveLiveSign(String realName, String phone, String idCard, String code, String realPhoto) {
        // Every value is a String, so any null one is left out of the sign-up.
        return service().saveLiveSign(params("real_name", realName, "phone", phone, "id_card", idCard,
                "code", code, "real_photo", realPhoto));
    }

    public Call<SimpleResponse> reportTrystExpired(long orderId) {
        // Goes to the expireMeetOrder route.
        return service().expireMeetOrder(params("order_id", orderId));
    }

    public Call<SimpleResponse> reportTrystUser(long accountId, int reason, String content, String pictures) {
        // pictures is one string the caller formats; a null content or pictures is left out.
        return service().addMeetInform(params("account_id", accountId, "reason", reason, "content", content, "pictures", pictures));
    }

    public Call<SimpleResponse> sendApplyMessage(long orderId, String text) {
        // A null text sends order_id alone.
        return service().updateMeetApplyText(params("order_id", orderId, "text", text));
    }

    public Call<SimpleResponse> shareTryst(int type, long orderId) {
        // Both values are primitives and always sent.
        return service().shareMeetOrder(params("type", type, "order_id", orderId));
    }

    public Call<SimpleResponse> submitTryst(int purpose, String meetDate, int meetTime, String province, String city, String district, int gender, int persons, int payStyle, long presentId, int presentNum) {
        // Of the eleven values only meetDate, province, city and district are Strings that a null
        // can leave out; every int and long is always sent.
        return service().publishMeetOrder(params("purpose", purpose, "meet_date", meetDate, "meet_time", meetTime, "province", province, "city", city, "district", district, "gender", gender, "persons", persons, "pay_style", payStyle, "present_id", presentId, "present_num", presentNum));
    }

    public Call<Response> checkPasswordCodeValidity(String accountId, String code) {
        // accountId is a String here, unlike the long ids elsewhere.
        return service().checkPasswordCodeValidity(params("account_id", accountId, "code", code));
    }

    public Call<NYXResponse> changePassword(String oldPassword, String newPassword) {
        // Both passwords are sent as given.
        return service().editPassword(params("old_password", oldPassword, "new_password", newPassword));
    }

    public Call<Response> findPassword(String phone, String countryIso) {
        // Looks the account up by phone, while checkPasswordCodeValidity and resetPassword take
        // the account id.
        return service().findPassword(params("phone", phone, "country_iso", countryIso));
    }

    public Call<Response> resetPassword(String accountId, String code, String newPassword) {
        // Sends the new password together with the code.
        return service().resetPassword(params("account_id", accountId, "code", code, "new_password", newPassword));
    }

    public Call<Response> cancelOrder(long orderId) {
        // Goes to the uploadLongbiTn route with order_id.
        return service().uploadLongbiTn(params("order_id", orderId));
    }

    public Call<NYXResponse> fetchAccountRecords(int page, int limit) {
        // Pages by page number, with page and limit always sent.
        return service().fetchLongbiLog(params("page", page, "limit", limit));
    }

    public Call<Response> fetchOrder(long orderId) {
        // Goes to the confirmLongbi route.
        return service().confirmLongbi(params("order_id", orderId));
    }

    public Call<Response> fetchStoredOrder() {
        // Goes to checkLongbi with the common parameters only.
        return service().checkLongbi(params());
    }

    public Call<NYXResponse> fetchTypeFour() {
        // Same route as fetchTypeTen; only the type value, 4 here, differs.
        return service().fetchLongbiList(params("type", 4));
    }

    public Call<NYXResponse> fetchTypeTen() {
        // Sends type 10 on the fetchLongbiList route.
        return service().fetchLongbiList(params("type", 10));
    }

    public Call<Response> submitRecharge(long targetId, String amount, String price, String payMethod, int rechargeId, boolean dynamic) {
        // amount and price are Strings the caller formats; rechargeId and dynamic are always sent.
        return service().buildLongbi(params("target_id", targetId, "amount", amount, "price", price, "pay_method", payMethod, "recharge_id", rechargeId, "dynamic", dynamic));
    }

    public Call<BeanAppUpdate> checkAppUpdate() {
        // Only the common parameters are sent.
        return service().fetchAppUpdate(params());
    }

    public Call<CheckAvatarResponse> checkAvatar(String photoPath) {
        // Goes to the checkGalleryAvatar route.
        return service().checkGalleryAvatar(params("photo_path", photoPath));
    }

    public Call<AdRespone> startTruth(String topic) {
        // topic is sent by each of the truth calls that follow.
        return service().startTruth(params("topic", topic));
    }

    public Call<AdRespone> truthChuti(String topic, boolean anonymous) {
        // anonymous goes out under anony as "true" or "false".
        return service().truthChuti(params("topic", topic, "anony", anonymous));
    }

    public Call<AdRespone> fetchQuestionList(Long startId, int type) {
        // A null startId is left out; type is always sent.
        return service().fetchQuestionList(params("start_id", startId, "type", type));
    }

    public Call<AdRespone> fetchTruthMember(String topic) {
        // Sends topic alone.
        return service().fetchTruthMember(params("topic", topic));
    }

    public Call<AdRespone> prepareTruth(String topic, boolean anonymous) {
        // anonymous goes out under anony.
        return service().prepareTruth(params("topic", topic, "anony", anonymous));
    }

    public Call<AdRespone> endTruth(String topic) {
        // Sends topic alone.
        return service().endTruth(params("topic", topic));
    }

    public Call<AdRespone> addTruthMember(String topic, boolean anonymous) {
        // anonymous goes out under anony.
        return service().addTruthMember(params("topic", topic, "anony", anonymous));
    }

    public Call<SimpleResponse> createGroup(String name, String photo, String subject) {
        // Any null value is left out.
        return service().createGroupChat(params("name", name, "photo", photo, "subject", subject));
    }

    public Call<MqTeamListResponse> fetchMqTeams() {
        // Goes to the fetchMyGroupChats route.
        return service().fetchMyGroupChats(params());
    }

    public Call<BeanRecommendTeamList> fetchRecommendTeams(long startId) {
        // start_id is always sent.
        return service().fetchRecommendGroupChats(params("start_id", startId));
    }

    public Call<SimpleResponse> shareGroupChat(long creatorId, int teamId, String name, String photo) {
        // creatorId goes out under account_id.
        return service().shareGroupChat(params("account_id", creatorId, "team_id", teamId, "name", name, "photo", photo));
    }

    public Call<LiveInfoResponse> createLive(String title, String cover, int liveType, int screenType) {
        // Goes to fetchLiveMasterRecord; liveType and screenType are always sent.
        return service().fetchLiveMasterRecord(params("title", title, "cover", cover, "live_type", liveType, "screen_type", screenType));
    }

    public Call<CSUserResponse> fetchLiveSendRank(String rankType) {
        // A null rankType is left out.
        return service().fetchLiveSendRank(params("rank_type", rankType));
    }

    public Call<SimpleResponse> fetchLiveSignView() {
        // Only the common parameters are sent.
        return service().fetchLiveSignView(params());
    }

    public Call<Response> hideLiveOverLog(long logId) {
        // Goes to the hideLiveOverLog route.
        return service().hideLiveOverLog(params("log_id", logId));
    }

    public Call<LiveInfoResponse> fetchLiveInfo() {
        // Uses fetchLiveMasterView, while fetchLiveInfoById uses fetchLiveWatch with live_id.
        return service().fetchLiveMasterView(params());
    }

    public Call<LiveInfoResponse> fetchLiveInfoById(long liveId) {
        // liveId goes out under live_id.
        return service().fetchLiveWatch(params("live_id", liveId));
    }

    public Call<LiveInfoResponse> offlineLive() {
        // Only the common parameters are sent.
        return service().offlineLive(params());
    }

    public Call<LiveListResponse> fetchLiveRank(int period, long lastTime, int limit, long startId) {
        // All four values are primitives and always sent.
        return service().fetchLiveRank(params("period", period, "last_time", lastTime, "limit", limit, "start_id", startId));
    }

    public Call<BeanLiveShowOverLogList> fetchLiveOverLog(long liveId, long startId) {
        // Both ids are always sent.
        return service().fetchLiveOverLogs(params("live_id", liveId, "start_id", startId));
    }

    public Call<LiveProtocolResponse> fetchLiveProtocol() {
        // Only the common parameters are sent.
        return service().fetchLiveProtocol(params());
    }

    public Call<Response> shareLive(long liveUserId) {
        // liveUserId goes out under account_id.
        return service().shareLive(params("account_id", liveUserId));
    }

    public Call<CSUserResponse> fetchLiveReceiveRank(String rankType) {
        // A null rankType is left out.
        return service().fetchLiveReceiveRank(params("rank_type", rankType));
    }

    public Call<Response> submitLiveSignPhone(String phone) {
        // Sends phone alone.
        return service().submitLiveSignPhone(params("phone", phone));
    }

    public Call<LiveListResponse> fetchLiveList() {
        // Only the common parameters are sent.
        return service().fetchLiveList(params());
    }

    public Call<SuperuserListResponse> updateLiveMasterSuperusers(String accountId, int action, boolean master) {
        // action and master are always sent; a null accountId is left out.
        return service().updateLiveMasterSuperusers(params("account_id", accountId, "action", action, "master", master));
    }

    public Call<Response> addLiveEasemobDisable(String target, String type) {
        // Both values are Strings.
        return service().addLiveEasemobDisable(params("target", target, "type", type));
    }

    public Call<Response> addLiveGroupBlock(String accountId, long lastTime, String liverCode) {
        // liverCode goes out under live_code.
        return service().addLiveGroupBlock(params("account_id", accountId, "last_time", lastTime, "live_code", liverCode));
    }

    public Call<Response> deleteLiveEasemobDisable(String accountId, String liverCode) {
        // liverCode goes out under live_code.
        return service().deleteLiveEasemobDisable(params("account_id", accountId, "live_code", liverCode));
    }

    public Call<Response> addLiveInform(long accountId, int type) {
        // Both values are always sent.
        return service().addLiveInform(params("account_id", accountId, "type", type));
    }

    public Call<Response> reportComment(long dashboardId, long commentId) {
        // Both ids are always sent.
        return service().reportComment(params("dashboard_id", dashboardId, "comment_id", commentId));
    }

    public Call<Response> reportDashboard(long dashboardId, int type, String content) {
        // A null content is left out.
        return service().reportContent(params("dashboard_id", dashboardId, "type", type, "content", content));
    }

    public Call<Response> deleteDovebox(long dashboardId, int type, long data) {
        // type goes out as dashboard_type and data as dashboard_data.
        return service().deleteDovebox(params("dashboard_id", dashboardId, "dashboard_type", type, "dashboard_data", data));
    }

    public Call<SimpleResponse> reportGroup(long groupId, int reason, String content, String pictures) {
        // pictures is one string the caller formats.
        return service().reportGroup(params("group_id", groupId, "reason", reason, "content", content, "pictures", pictures));
    }

    public Call<Response> reportTarget(long accountId, int type, String content, int kind, String picturePath, long pictureId, String images) {
        // Sends the same seven parameters as reportTargetExtra and reportTargetMulti; only the
        // route differs, reportUser here.
        return service().reportUser(params("account_id", accountId, "type", type, "content", content, "kind", kind, "picture_path", picturePath, "picture_id", pictureId, "images", images));
    }

    public Call<Response> reportTargetExtra(long accountId, int type, String content, int kind, String picturePath, long pictureId, String images) {
        // Goes to reportPicture.
        return service().reportPicture(params("account_id", accountId, "type", type, "content", content, "kind", kind, "picture_path", picturePath, "picture_id", pictureId, "images", images));
    }

    public Call<Response> reportTargetMulti(long accountId, int type, String content, int kind, String picturePath, long pictureId, String images) {
        // Goes to reportPhotoPost.
        return service().reportPhotoPost(params("account_id", accountId, "type", type, "content", content, "kind", kind, "picture_path", picturePath, "picture_id", pictureId, "images", images));
    }

    public Call<BaseResponse> dismissNotify(long notifyId) {
        // Removes one notice by notify_id, whereas deleteNotify sends no id.
        return service().deleteOneNotify(params("notify_id", notifyId));
    }

    public Call<NYXResponse> deleteNotify() {
        // Only the common parameters are sent.
        return service().deleteNotify(params());
    }

    public Call<NewestSystemMsgResponse> fetchNewestSystemMsg() {
        // Goes to the fetchLatestNotify route.
        return service().fetchLatestNotify(params());
    }

    public Call<BeanNotifyUnread> fetchUnreadNotify() {
        // Only the common parameters are sent.
        return service().fetchUnreadNotify(params());
    }

    public Call<BeanNotifyList> fetchNotifyList(long startId, int limit, long type) {
        // type is a long here.
        return service().fetchNotifyList(params("start_id", startId, "limit", limit, "type", type));
    }

    public Call<NYXResponse> fetchAccountInfo() {
        // Goes to the fetchBedPointNum route.
        return service().fetchBedPointNum(params());
    }

    public Call<NYXResponse> fetchBedpointLogs(long startId, int limit) {
        // Both values are always sent.
        return service().fetchBedpointLogs(params("start_id", startId, "limit", limit));
    }

    public Call<NYXResponse> fetchRelationship(int type, long startId, long endId) {
        // This overload sends a start and end range.
        return service().fetchRelationship(params("type", type, "start_id", startId, "end_id", endId));
    }

    public Call<NYXResponse> fetchRelationship(int type, long limit) {
        // This overload sends a long limit instead of a range.
        return service().fetchRelationship(params("type", type, "limit", limit));
    }

    public Call<ResponseGift> follow(String accountId) {
        // Same route as addRelationship.
        return service().addRelationship(params("account_id", accountId));
    }

    public Call<ResponseGift> deleteRelationship(String accountId) {
        // Same route as unfollow.
        return service().deleteRelationship(params("account_id", accountId));
    }

    public Call<ResponseGift> addRelationship(String accountId) {
        // Same route as follow.
        return service().addRelationship(params("account_id", accountId));
    }

    public Call<ResponseGift> unfollow(String accountId) {
        // Same route as deleteRelationship.
        return service().deleteRelationship(params("account_id", accountId));
    }

    public Call<ActivitiesRechargeResponse> fetchDebrisCards(int activityId) {
        // activityId is always sent.
        return service().fetchDebrisCards(params("activity_id", activityId));
    }

    public Call<BaseResponse> receiveDebrisCard(int activityId, int cardId) {
        // Both ids are always sent.
        return service().receiveDebrisCard(params("activity_id", activityId, "card_id", cardId));
    }

    public Call<AdvertisementResponse> fetchAdvertisements() {
        // Goes to the fetchAdvertList route.
        return service().fetchAdvertList(params());
    }

    public Call<BroadcastInfoResponse> fetchBroadcastRange(long startId, long endId, int limit, int type) {
        // All four values are always sent.
        return service().fetchBroadcastList(params("start_id", startId, "end_id", endId, "limit", limit, "type", type));
    }

    public Call<ShareRoomResponse> fetchShareRoom(int priceType) {
        // Goes to the fetchBroadcastMoneyEnough route.
        return service().fetchBroadcastMoneyEnough(params("price_type", priceType));
    }

    public Call<BaseResponse> deleteBroadcastAt(int id) {
        // id is always sent.
        return service().deleteBroadcastAt(params("id", id));
    }

    public Call<BroadcastInfoResponse> sendBroadcast(String atIds, String content, int sendType, String clientId, int mode, String ext) {
        // atIds is one string the caller formats; sendType and mode are always sent.
        return service().postBroadcasts(params("at_ids", atIds, "content", content, "send_type", sendType, "client_id", clientId, "mode", mode, "ext", ext));
    }

    public Call<PersonalDressResponse> unusePendant(int pendantId) {
        // Sends pendant_id.
        return service().unusePendant(params("pendant_id", pendantId));
    }

    public Call<PersonalDressResponse> fetchDressByIndex(int index) {
        // Goes to fetchPendantPanel.
        return service().fetchPendantPanel(params("index", index));
    }

    public Call<PersonalDressResponse> fetchDressLocked(int index, int lockType, int startId) {
        // Goes to fetchPendantList; all three values are always sent.
        return service().fetchPendantList(params("index", index, "lock_type", lockType, "start_id", startId));
    }

    public Call<PersonalDressResponse> usePendant(int pendantId) {
        // Sends pendant_id.
        return service().usePendant(params("pendant_id", pendantId));
    }

    public Call<CallGiftList> fetchCallGiftList() {
        // Goes to the getWatchPresents route.
        return service().getWatchPresents(params());
    }

    public Call<CallInfo> openVideoCall(long targetId, int type) {
        // Both values are always sent.
        return service().openVideoCall(params("target_id", targetId, "type", type));
    }

    public Call<SimpleResponse> sendVideoPush(long targetId) {
        // Sends target_id alone.
        return service().sendVideoPush(params("target_id", targetId));
    }

    public Call<VideoCallGate> fetchVideoCallGate(long targetId) {
        // Goes to the fetchOtherVideoPresent route.
        return service().fetchOtherVideoPresent(params("target_id", targetId));
    }

    public Call<VideoCostResponse> fetchVideoCost(long targetId, int callType, int duration, long logId) {
        // All four values are always sent.
        return service().fetchVideoPresentCost(params("target_id", targetId, "call_type", callType, "duration", duration, "log_id", logId));
    }

    public Call<BaseResponse> submitCallPresents(int audioPresentId, int videoPresentId) {
        // Both present ids are always sent.
        return service().setVideoPresent(params("audio_present_id", audioPresentId, "video_present_id", videoPresentId));
    }

    public Call<BeanViewChatLimit> fetchChatLimit(String accountId) {
        // Goes to the fetchChatCondition route.
        return service().fetchChatCondition(params("account_id", accountId));
    }

    public Call<BeanChatLimitList> fetchChatLimitList() {
        // Only the common parameters are sent.
        return service().fetchChatConditionItems(params());
    }

    public Call<NYXResponse> setChatCondition(int presentId) {
        // presentId is always sent.
        return service().setChatCondition(params("present_id", presentId));
    }

    public Call<NYXResponse> fetchSpaceHitCount() {
        // Only the common parameters are sent.
        return service().fetchSpaceHitCount(params());
    }

    public Call<GuardListResponse> fetchGuardList(long accountId) {
        // Goes to the fetchGuardianList route.
        return service().fetchGuardianList(params("account_id", accountId));
    }

    public Call<CSIntroduceGuideResponse> fetchIntroGuide(int start, int limit) {
        // start goes out under start_id.
        return service().fetchSpaceIntroduceGuide(params("start_id", start, "limit", limit));
    }

    public Call<NYXSettingspaceResponse> fetchSettingsSpace(int page, int limit) {
        // Same request as fetchSettingspace.
        return service().fetchSpaceHitAccount(params("page", page, "limit", limit));
    }

    public Call<NYXSettingspaceResponse> fetchSpaceInfoCount() {
        // Only the common parameters are sent.
        return service().fetchSpaceInfoCount(params());
    }

    public Call<NYXSettingspaceResponse> fetchSettingspace(int page, int limit) {
        // Same request as fetchSettingsSpace.
        return service().fetchSpaceHitAccount(params("page", page, "limit", limit));
    }

    public Call<NYXSpaceResponse> fetchSpace(long accountId) {
        // Goes to the fetchSpaceInfo route.
        return service().fetchSpaceInfo(params("account_id", accountId));
    }

    public Call<UserTagResponse> fetchTagsByType(String type) {
        // Sends a type, while getUserTags hits the same route without one.
        return service().fetchSpaceSelectData(params("type", type));
    }

    public Call<NYXUserSpaceResponse> fetchUserSpace(long accountId, int start, int limit) {
        // start goes out under start_id.
        return service().fetchAllSpaceInfo(params("account_id", accountId, "start_id", start, "limit", limit));
    }

    public Call<UserTagResponse> getUserTags() {
        // Same route as fetchTagsByType, with no type.
        return service().fetchSpaceSelectData(params());
    }

    public Call<Response> saveCover(String imagePath, String videoPath, String videoThumb, boolean origin) {
        // A null path is left out; origin is always sent.
        return service().updateSpaceBackground(params("bg_img", imagePath, "bg_video", videoPath, "bg_video_thumb", videoThumb, "origin", origin));
    }

    public Call<NYXSpaceResponse> updatePersonalInfo(int emotion, String purposes, String figure) {
        // emotion is always sent; null Strings are left out.
        return service().updateSpaceDatas(params("emotion", emotion, "purposes", purposes, "figure", figure));
    }

    public Call<NYXSpaceResponse> updateProfileFields(List<? extends ParamPair> fields) {
        // The map is built first so putAll can add the caller's pairs, which may replace a common
        // parameter of the same name.
        Map<String, String> params = params();
        putAll(params, fields);
        return service().updateSpaceDatas(params);
    }

    public Call<NYXSpaceResponse> updateUserTags(String tags) {
        // Same route as updatePersonalInfo and updateProfileFields.
        return service().updateSpaceDatas(params("tags", tags));
    }

    public Call<GiftResponse> fetchPresentLiveList() {
        // Only the common parameters are sent.
        return service().fetchPresentLiveList(params());
    }

    /**
     * Java generics are invariant, so a Call of the subclass cannot be cast straight to
     * Call<EmptyResponseOne>; widening to the wildcard type first turns the second step into an
     * unchecked cast, which erasure leaves unchecked at run time.
     */
    @SuppressWarnings("unchecked")
    public Call<EmptyResponseOne> receiveSpecialPresent(long accountId) {
        // receiveSpecialPresent parses into SpecialPresentResponse, a subclass of the EmptyResponseOne that the callers read.
        return (Call<EmptyResponseOne>) (Call<? extends EmptyResponseOne>) service().receiveSpecialPresent(params("account_id", accountId));
    }

    /**
     * Same cast pattern as receiveSpecialPresent.
     */
    @SuppressWarnings("unchecked")
    public Call<EmptyResponseOne> rejectSpecialPresent(long accountId) {
        // rejectSpecialPresent parses into SpecialPresentResponse, a subclass of the EmptyResponseOne that the callers read.
        return (Call<EmptyResponseOne>) (Call<? extends EmptyResponseOne>) service().rejectSpecialPresent(params("account_id", accountId));
    }

    public Call<NYXResponse> fetchPresentList(int limit, long startId) {
        // Both values are always sent.
        return service().fetchPresentList(params("limit", limit, "start_id", startId));
    }

    public Call<NYXResponse> fetchPresentGiveLogs(long accountId, Long startId, int limit) {
        // A null startId is left out; accountId and limit are always sent.
        return service().fetchPresentGiveLogs(params("account_id", accountId, "start_id", startId, "limit", limit));
    }

    public Call<NYXResponse> fetchPresentLogs(long accountId, long startId, int limit, boolean fromMessage) {
        // fromMessage goes out as "true" or "false".
        return service().fetchPresentLogs(params("account_id", accountId, "start_id", startId, "limit", limit, "from_message", fromMessage));
    }

    public Call<BeanTrystGiftListResponse> fetchTrystGifts() {
        // Goes to the fetchMeetGiftList route.
        return service().fetchMeetGiftList(params());
    }

    public Call<SimpleUsersResponse> registerGivePresent(String accountIds) {
        // accountIds is one string the caller formats.
        return service().registerGivePresent(params("account_ids", accountIds));
    }

    public Call<NYXResponse> sendGift(long presentId, boolean group, long targetId, int num) {
        // group goes out as group_flag and num as present_num.
        return service().givePresent(params("present_id", presentId, "group_flag", group, "target_id", targetId, "present_num", num));
    }

    /**
     * Same cast pattern as receiveSpecialPresent; num is a String here.
     */
    @SuppressWarnings("unchecked")
    public Call<EmptyResponseOne> giveSpecialPresent(long accountId, String text, String num) {
        // giveSpecialPresent parses into SpecialPresentResponse, a subclass of the EmptyResponseOne that the callers read.
        return (Call<EmptyResponseOne>) (Call<? extends EmptyResponseOne>) service().giveSpecialPresent(params("account_id", accountId, "text", text, "present_num", num));
    }

    public Call<Response> sendPresentLive(long presentId, long targetId, boolean anonymous) {
        // anonymous goes out under anony.
        return service().giveLivePresent(params("present_id", presentId, "target_id", targetId, "anony", anonymous));
    }

    public Call<CSCreditCostResponse> fetchCreditCost(long startId) {
        // Goes to the fetchPointsLogs route.
        return service().fetchPointsLogs(params("start_id", startId));
    }

    public Call<CSUserResponse> fetchNearbyUsers(int type, int gender, int start) {
        // start goes out under start_id.
        return service().fetchNearbyUsers(params("type", type, "gender", gender, "start_id", start));
    }

    public Call<Response> fetchRecommendList(int limit) {
        // Sends limit alone.
        return service().fetchRecommendList(params("limit", limit));
    }

    public Call<BeanUserrecommonedLikeList> ignoreLike(long accountId) {
        // Sends account_id.
        return service().ignoreLike(params("account_id", accountId));
    }

    public Call<BeanUserrecommonedLikeList> fetchLikeList(int type, long startId) {
        // Both values are always sent.
        return service().fetchLikeList(params("type", type, "start_id", startId));
    }

    public Call<BeanUserrecommonedLikeList> clearLikeCount(int type) {
        // Sends type alone.
        return service().clearLikeCount(params("type", type));
    }

    public Call<SimpleUsersResponse> fetchSimpleUsers() {
        // Goes to fetchRegisterRecommendUsers.
        return service().fetchRegisterRecommendUsers(params());
    }

    public Call<Response> fetchDoveboxLikeList(long dashboardId, long startId) {
        // Both ids are always sent.
        return service().fetchDoveboxLikeList(params("dashboard_id", dashboardId, "start_id", startId));
    }

    public Call<Response> fetchHashedType0(String path) {
        // Shares the fetchUploadToken route with fetchHashedType1, fetchHashedType2, fetchMedia,
        // fetchType3 and fetchType4; they differ only in the type value and the other fields sent.
        return service().fetchUploadToken(params("path", path, "type", 0));
    }

    public Call<Response> fetchHashedType1(String path) {
        // Sends type 1.
        return service().fetchUploadToken(params("path", path, "type", 1));
    }

    public Call<Response> fetchHashedType2(String path) {
        // Sends type 2.
        return service().fetchUploadToken(params("path", path, "type", 2));
    }

    public Call<Response> fetchMedia(String type, String imageType, String num) {
        // All three values are Strings; a null one is left out.
        return service().fetchUploadToken(params("type", type, "image_type", imageType, "num", num));
    }

    public Call<Response> fetchTimeline(long startId) {
        // startId is always sent.
        return service().fetchTimeline(params("start_id", startId));
    }

    public Call<Response> fetchDoveboxList(long startId) {
        // This overload sends start_id alone.
        return service().fetchDoveboxList(params("start_id", startId));
    }

    public Call<Response> fetchDoveboxList(long accountId, long startId) {
        // This overload adds account_id.
        return service().fetchDoveboxList(params("account_id", accountId, "start_id", startId));
    }

    public Call<Response> fetchType3() {
        // Sends type 3 with no path.
        return service().fetchUploadToken(params("type", 3));
    }

    public Call<Response> fetchType4() {
        // Sends type 4 with no path.
        return service().fetchUploadToken(params("type", 4));
    }

    public Call<Response> postDovebox(List<? extends ParamPair> pairs) {
        // Same build order as updateProfileFields.
        Map<String, String> params = params();
        putAll(params, pairs);
        return service().postDovebox(params);
    }

    public Call<EmojiDetailBean> fetchEmojiDetail(int id) {
        // Goes to fetchExpressionGifView.
        return service().fetchExpressionGifView(params("id", id));
    }

    public Call<SimpleResponse> buyExpressionGif(int id) {
        // id is always sent.
        return service().buyExpressionGif(params("id", id));
    }

    public Call<BeanImStickerList> fetchStickers(long startId) {
        // Goes to fetchExpressionGifHome.
        return service().fetchExpressionGifHome(params("start_id", startId));
    }

    public Call<BeanImStickerList> fetchUserExpressionGifs(long startId) {
        // startId is always sent.
        return service().fetchUserExpressionGifs(params("start_id", startId));
    }

    public Call<List<GuideType>> fetchGuideList() {
        // Uses ApiClient2's read-hub service with argument 0 instead of L99ApiService, and its
        // Call carries a bare list.
        return ApiClient2.getInstance().getReadHubService(0).fetchCategoryList(params());
    }

    public Call<GuideTypeListResponse> fetchGuideTypes(int limit, boolean all) {
        // all goes out as "true" or "false".
        return service().fetchGuideTypes(params("limit", limit, "all", all));
    }

    public Call<NYXResponse> fetchGuideTypeContent(long startId, int sort, int typeId, int page) {
        // All four values are always sent.
        return service().fetchGuideTypeContent(params("start_id", startId, "sort", sort, "type_id", typeId, "page", page));
    }

    public Call<ResponseMoraRecord> fetchMoraRecords(long startId, int offset, int limit, int type) {
        // Goes to the fetchFingerRecord route.
        return service().fetchFingerRecord(params("start_id", startId, "offset", offset, "limit", limit, "type", type));
    }

    public Call<MoraPlayResponse> playMora(long gameId, int price, boolean isPrivate) {
        // isPrivate goes out as private_flag.
        return service().playFingerGuess(params("game_id", gameId, "price", price, "private_flag", isPrivate));
    }

    public Call<ResponseFingerStart> startFinger(int finger, int moneyType, Integer type, boolean anonymous) {
        // The boxed type may be null and is then left out.
        return service().beginFingerGuess(params("finger", finger, "money_type", moneyType, "type", type, "anony", anonymous));
    }

    public Call<MsgPushResponse> fetchMsgPushSettings() {
        // Goes to fetchPushReceiveSettings.
        return service().fetchPushReceiveSettings(params());
    }

    /**
     * Same cast pattern as receiveSpecialPresent, here to EmptyResponseTwo.
     */
    @SuppressWarnings("unchecked")
    public Call<EmptyResponseTwo> setXingePush(long accountId, String token) {
        // setXingePush parses into XingePushResponse, a subclass of the EmptyResponseTwo that the callers read.
        return (Call<EmptyResponseTwo>) (Call<? extends EmptyResponseTwo>) service().setXingePush(params("account_id", accountId, "token", token));
    }

    public Call<MsgPushResponse> setMsgPushEnabled(boolean enabled) {
        // enabled goes out as "true" or "false".
        return service().setPushReceive(params("enabled", enabled));
    }

    public Call<List<BeanNewReadCategoryList>> fetchNewReadByKey(String categoryId, String keyword, int page) {
        // Uses the read-hub service with argument 0, like fetchGuideList.
        return ApiClient2.getInstance().getReadHubService(0).searchPosts(params("category_id", categoryId, "keyword", keyword, "page", page));
    }

    public Call<List<BeanNewReadCategoryList>> fetchNewReadCategories(String categoryId, String lastId) {
        // A null lastId is left out.
        return ApiClient2.getInstance().getReadHubService(0).fetchPostList(params("category_id", categoryId, "last_id", lastId));
    }

    public Call<NewReadComment> fetchNewReadComments(String contentId, long firstId, long lastId) {
        // Uses L99ApiService, not the read-hub service.
        return service().fetchCrawlerCommentList(params("content_id", contentId, "first_id", firstId, "last_id", lastId));
    }

    public Call<BaseResponse> submitNewReadComment(String contentId, String content) {
        // Sends content_id and content.
        return service().postCrawlerComment(params("content_id", contentId, "content", content));
    }

    public Call<NewerTaskResponse> fetchFreeBedpointBroadcast() {
        // Only the common parameters are sent.
        return service().fetchFreeBedpointBroadcast(params());
    }

    public Call<NewerTaskResponse> fetchFreeBedpoint() {
        // Only the common parameters are sent.
        return service().fetchFreeBedpoint(params());
    }

    public Call<BaseResponse> receiveDailyBedpoint(int type) {
        // type is always sent.
        return service().receiveDailyBedpoint(params("type", type));
    }

    public Call<CSUserResponse> fetchRankByType(String rankType) {
        // Goes to fetchTuhaoRankList.
        return service().fetchTuhaoRankList(params("rank_type", rankType));
    }

    public Call<RedPacketRespone> fetchRedPacketDetail(Long redPacketId) {
        // A null redPacketId is left out.
        return service().fetchRedPacketDetail(params("red_packet_id", redPacketId));
    }

    public Call<RedPacketRespone> fetchRedPacketList(int type, long startId, long endId) {
        // All three values are always sent.
        return service().fetchRedPacketRecord(params("type", type, "start_id", startId, "end_id", endId));
    }

    public Call<RedPacketRespone> openRedPacket(long redPacketId, boolean vip) {
        // vip goes out as vip_flag.
        return service().openRedPacket(params("red_packet_id", redPacketId, "vip_flag", vip));
    }

    public Call<RedPacketRespone> grabRedPacket(long redPacketId) {
        // Uses grabRedPacket, a different route from openRedPacket.
        return service().grabRedPacket(params("red_packet_id", redPacketId));
    }

    public Call<RedPacketRespone> sendRedPacket(boolean vip, long amount, int moneyType, long num, int type, String text) {
        // All six values but text are always sent.
        return service().giveRedPacket(params("vip_flag", vip, "amount", amount, "money_type", moneyType, "num", num, "type", type, "text", text));
    }

    public Call<RedPacketRainRespone> fetchRedPacketRain() {
        // Goes to fetchRedRainPush.
        return service().fetchRedRainPush(params());
    }

    public Call<RedPacketRainDetailRespone> fetchRedPacketRainDetail(long rainId) {
        // rainId goes out under rain_id.
        return service().fetchRedRainDetail(params("rain_id", rainId));
    }

    public Call<GetRedpacketRespone> grabRedPacketRain(long rainId, String token, boolean fromShare) {
        // fromShare goes out as "true" or "false".
        return service().receiveRedRain(params("rain_id", rainId, "token", token, "from_share", fromShare));
    }

    public Call<NYXResponse> fetchCharm() {
        // Only the common parameters are sent.
        return service().fetchCharm(params());
    }

    public Call<SplashResponse> fetchSplash() {
        // Goes to fetchSplashList.
        return service().fetchSplashList(params());
    }

    public Call<NYXResponse> fetchActivityList() {
        // Always sends status 0.
        return service().fetchActivityList(params("status", 0));
    }

    public Call<BeanYouzanLogin> getYouzanLogin() {
        // Only the common parameters are sent.
        return service().loginYouzan(params());
    }

    public Call<SimpleResponse> invite(long itemId, int type) {
        // Goes to uploadInviteUsers.
        return service().uploadInviteUsers(params("item_id", itemId, "type", type));
    }

    public Call<PhotoAvatarResponse> saveAvatar(int avatarId, String path, boolean origin) {
        // Same route as updateAvatar; this one takes an int id and sends origin instead of
        // main_flag.
        return service().mainAvatar(params("avatar_id", avatarId, "path", path, "origin", origin));
    }

    public Call<PhotoAvatarResponse> updateAvatar(long avatarId, String path, boolean main) {
        // Takes a long id and sends main_flag.
        return service().mainAvatar(params("avatar_id", avatarId, "path", path, "main_flag", main));
    }

    public Call<PhotoAvatarResponse> deleteAvatar(long avatarId) {
        // avatarId is always sent.
        return service().deleteAvatar(params("avatar_id", avatarId));
    }

    public Call<NYXResponse> addSlide(long accountId, int status) {
        // Both values are always sent.
        return service().addSlide(params("account_id", accountId, "status", status));
    }
}
