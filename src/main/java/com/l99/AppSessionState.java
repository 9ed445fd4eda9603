/*
 * Keeps the app's in-memory session state in one lazily created shared instance: the current user,
 * unread and notice counters, paging and scroll positions, live-room flags, picked and located
 * places, and small lookup caches. Most members are plain fields with getters and setters that
 * other screens read and write directly. The located city, latitude and longitude are
 * write-through: setters also store them in preferences via SpHelper, and getters reload them from
 * there on first read. Calling clearInstance drops the shared object, so the next getInstance
 * starts over with field defaults. requestTrystGifts loads the tryst present list from ApiClient
 * once and keeps it.
 */
package com.l99;

import android.graphics.drawable.BitmapDrawable;
import android.util.SparseArray;

import com.amap.api.location.AMapLocation;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.javabean.BeanTrystGiftListResponse;
import com.l99.api.javabean.CallGiftList;
import com.l99.api.javabean.ResponseCode;
import com.l99.api.nyx.data.AppConfigResponse;
import com.l99.api.nyx.data.BeanNotifyUnread;
import com.l99.api.nyx.data.GuideType;
import com.l99.api.nyx.data.NYXUser;
import com.l99.api.nyx.data.PersonalDressResponse;
import com.l99.api.nyx.data.Present;
import com.l99.api.nyx.data.SectionslistEntity;
import com.l99.bedutils.PrefKeys;
import com.l99.liveshow.LiveShowChatRoomView;
import com.l99.music.CSMusicPlayService;
import com.l99.prefs.SpHelper;
import com.l99.widget.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 保存用户当前使用上下文状态的Model。
 */
public class AppSessionState {

    /**
     * Creates the instance on the first call and returns that same object on every later call
     * until clearInstance runs. Each new instance starts from the field initialisers, for example
     * levels at -1 and sound enabled.
     */
    public static AppSessionState getInstance() {
        if (instance == null) {
            instance = new AppSessionState();
        }
        return instance;
    }

    /**
     * Only the static reference is cleared. Objects that already hold the old instance keep using
     * it. The next getInstance builds a fresh one, so counters, flags and caches reset, while the
     * located city and coordinates come back from preferences on their next read.
     */
    public void clearInstance() {
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * No setter exists for this list. Callers fill the returned list in place, and it starts empty
     * with each instance.
     */
    public List<GuideType> getGuideTypes() {
        return guideTypes;
    }

    public LiveShowChatRoomView getChatRoomView() {
        return chatRoomView;
    }

    public void setAutoPlay(boolean isAutoPlay) {
        this.isAutoPlay = isAutoPlay;
    }

    public boolean isNotifyEnabled() {
        return isNotifyEnabled;
    }

    public void setNotifyEnabled(boolean notifyEnable) {
        isNotifyEnabled = notifyEnable;
    }

    public boolean isShowReplyReleaseNotes() {
        return showReplyReleaseNotes;
    }

    public void setShowReplyReleaseNotes(boolean showReplyReleaseNotes) {
        this.showReplyReleaseNotes = showReplyReleaseNotes;
    }

    public boolean isRichRankRequested() {
        return isRichRankRequested;
    }

    public void setRichRankRequested(boolean isRichRankRequested) {
        this.isRichRankRequested = isRichRankRequested;
    }

    public boolean isCharmRankRequested() {
        return isCharmRankRequested;
    }

    public void setCharmRankRequested(boolean isCharmRankRequested) {
        this.isCharmRankRequested = isCharmRankRequested;
    }

    public boolean isSoundEnabled() {
        return isSoundEnabled;
    }

    public void setSoundEnabled(boolean isSoundEnabled) {
        this.isSoundEnabled = isSoundEnabled;
    }

    /**
     * Returns the field itself, so adding or removing entries changes the shared list that every
     * caller sees.
     */
    public List<com.facebook.common.references.CloseableReference> getImageRequests() {
        return imageRequests;
    }

    /**
     * Returns the live map rather than a copy. Entries stay for as long as this instance is kept.
     */
    public HashMap<String, BitmapDrawable> getDrawableCache() {
        return drawableCache;
    }

    @SuppressWarnings("unused")
    public void setReserved(boolean isReserved) {
    }

    public void setFloatingEnabled(boolean isFloatingEnable) {
        this.isFloatingEnabled = isFloatingEnable;
    }

    public boolean isOwnLive() {
        return isOwnLive;
    }

    public void setOwnLive(boolean isOwnLive) {
        this.isOwnLive = isOwnLive;
    }

    public String getLiveGroupId() {
        return liveGroupId;
    }

    public boolean isInLiveRoom() {
        return isInLiveRoom;
    }

    public void setInLiveRoom(boolean isInLiveRoom) {
        this.isInLiveRoom = isInLiveRoom;
    }

    public void setLiveGroupId(String liveGroupId) {
        this.liveGroupId = liveGroupId;
    }

    public long getLiveAnchorId() {
        return liveAnchorId;
    }

    public void setLiveAnchorId(long liveAnchorId) {
        this.liveAnchorId = liveAnchorId;
    }

    public void setCurrentUserName(String name) {
        this.currentUserName = name;
    }

    public boolean isRegistered() {
        return isRegistered;
    }

    public void setRegistered(boolean isRegistered) {
        this.isRegistered = isRegistered;
    }

    /**
     * 获得已经缓存的城市名称
     */
    public String getCachedCity() {
        // A null field means preferences have not been read yet for this instance. After the first
        // read the value is kept, so preferences are read once; a missing key yields an empty
        // string, which is non-null and so is not reread.
        if (cachedCity == null) {
            cachedCity = SpHelper.getString(PrefKeys.locatedCity, "");
        }
        return cachedCity;
    }

    /**
     * 缓存城市名称。
     */
    public void setCachedCity(String city) {
        // Memory and preferences are both updated, and commit runs right after the put, so the
        // city survives clearInstance and is found again by getCachedCity.
        this.cachedCity = city;
        SpHelper.putString(PrefKeys.locatedCity, city);
        SpHelper.commit();
    }

    public String getCachedLatitude() {
        // Same lazy pattern as the city: read once from preferences, with an empty string when
        // nothing was stored.
        if (cachedLatitude == null) {
            cachedLatitude = SpHelper.getString(PrefKeys.locatedLat, "");
        }
        return cachedLatitude;
    }

    public void setCachedLatitude(String latitude) {
        // Stored as text, as updateLocation passes it, and committed at once like the city.
        this.cachedLatitude = latitude;
        SpHelper.putString(PrefKeys.locatedLat, latitude);
        SpHelper.commit();
    }

    public String getCachedLongitude() {
        // Lazy load from preferences, with an empty string as the default when no longitude was
        // saved.
        if (cachedLongitude == null) {
            cachedLongitude = SpHelper.getString(PrefKeys.locatedLng, "");
        }
        return cachedLongitude;
    }

    public void setCachedLongitude(String longitude) {
        this.cachedLongitude = longitude;
        SpHelper.putString(PrefKeys.locatedLng, longitude);
        SpHelper.commit();
    }

    public String getPickedLocationName() {
        return pickedLocationName;
    }

    /**
     * The picked place, province and city live only in memory, unlike the located values, so they
     * are lost when the instance is cleared.
     */
    public void setPickedLocationName(String location) {
        this.pickedLocationName = location;
    }

    public String getPickedProvince() {
        return pickedProvince;
    }

    public void setPickedProvince(String pickedProvince) {
        this.pickedProvince = pickedProvince;
    }

    public String getPickedCity() {
        return pickedCity;
    }

    public void setPickedCity(String pickedCity) {
        this.pickedCity = pickedCity;
    }

    /**
     * 清除选择的位置数据
     */
    public void clearPickedLocation() {
        // Resets all three picked fields to null, so getPickedLocationName, getPickedProvince and
        // getPickedCity return null until a new pick is set.
        if (pickedLocationName != null) {
            pickedLocationName = null;
        }
        if (pickedProvince != null) {
            pickedProvince = null;
        }
        if (pickedCity != null) {
            pickedCity = null;
        }
    }

    /**
     * Starts at -1, not 0, in each new instance until a value is set.
     */
    public int getCharmLevel() {
        return charmLevel;
    }

    public void setCharmLevel(int charmLevel) {
        this.charmLevel = charmLevel;
    }

    /**
     * 获得财富等级
     */
    public int getWealthLevel() {
        return wealthLevel;
    }

    /**
     * 设定财富等级
     */
    public void setWealthLevel(int wealthLevel) {
        this.wealthLevel = wealthLevel;
    }

    /**
     * Stores an int under a string key; putting an existing key replaces its value.
     */
    public void putIntCache(String key, int value) {
        intCache.put(key, value);
    }

    /** The place shown as the user's location: the cached city. */
    public String getLocationText() {
        return getCachedCity();
    }

    /** How far the screen's content starts below the top of the display: the status bar. */
    public int getScreenTopOffset() {
        return DoveboxApp.statusBarHeight;
    }

    public boolean isBroadcastUnlocked() {
        return broadcastUnlocked;
    }

    public void setBroadcastUnlocked(boolean broadcastUnlocked) {
        this.broadcastUnlocked = broadcastUnlocked;
    }

    /** True until the release notes of the broadcast screen were shown once. */
    public boolean isShowReleaseNotes() {
        return showReleaseNotes;
    }

    public void setShowReleaseNotes(boolean showReleaseNotes) {
        this.showReleaseNotes = showReleaseNotes;
    }

    public void setWatcherTodayMoney(float watcherTodayMoney) {
        this.watcherTodayMoney = watcherTodayMoney;
    }

    /**
     * The containsKey test is needed because get on a missing key returns null, and unboxing null
     * into int would throw. The -1 fallback cannot be told apart from a stored -1. For example,
     * after putIntCache("a", 5), getIntCache("a") gives 5 and getIntCache("b") gives -1.
     */
    public int getIntCache(String key) {
        if (intCache.containsKey(key)) {
            return intCache.get(key);
        }
        return -1;
    }

    public void clearIntCache() {
        // Empties the map in place rather than replacing it, so later puts go into the same map.
        if (intCache != null) {
            intCache.clear();
        }
    }

    public void setInputText(String text) {
        this.inputText = text;
    }

    public String getInputText() {
        return inputText;
    }

    public void clearInputText() {
        // Resets to the empty string, the same as the initial value, rather than null.
        this.inputText = "";
    }

    public void setInputFocused(boolean isInputFocused) {
        this.isInputFocused = isInputFocused;
    }

    public void setHotTags(List<String> tags) {
        this.hotTags = tags;
    }

    public List<String> getHotTags() {
        return hotTags;
    }

    public void setChatRoomView(LiveShowChatRoomView chatRoomView) {
        this.chatRoomView = chatRoomView;
    }

    public void setScaleRatio(float scaleRatio) {
        this.scaleRatio = scaleRatio;
    }

    public float getScaleRatio() {
        return scaleRatio;
    }

    public void setPresentList(List<Present> presentList) {
        // Replaces the list that starts out empty with the instance. Passing null makes
        // getPresentList return null.
        this.presentList = presentList;
    }

    public List<Present> getPresentList() {
        return presentList;
    }

    public void setUnreadNotice(BeanNotifyUnread.NotifyUnread unreadNotice) {
        this.unreadNotice = unreadNotice;
    }

    public BeanNotifyUnread.NotifyUnread getUnreadNotice() {
        return unreadNotice;
    }

    /**
     * 设定当前用户信息
     */
    public void setCurrentUser(NYXUser currentUser) {
        this.currentUser = currentUser;
    }

    public NYXUser getCurrentUser() {
        return currentUser;
    }

    public void setNewPresentCount(int newPresentCount) {
        this.newPresentCount = newPresentCount;
    }

    public int getNewPresentCount() {
        return newPresentCount;
    }

    public void setListOffset(int listOffset) {
        this.listOffset = listOffset;
    }

    public int getListOffset() {
        return listOffset;
    }

    public void setListTotal(int listTotal) {
        this.listTotal = listTotal;
    }

    public int getListTotal() {
        return listTotal;
    }

    public void setListLimit(int listLimit) {
        this.listLimit = listLimit;
    }

    public int getListLimit() {
        return listLimit;
    }

    public void setScrollY(int scrollY) {
        this.scrollY = scrollY;
    }

    public int getScrollY() {
        return scrollY;
    }

    public void setSystemNoticeCount(int systemNoticeCount) {
        this.systemNoticeCount = systemNoticeCount;
    }

    public int getSystemNoticeCount() {
        return systemNoticeCount;
    }

    public void setNewVisitorCount(int newVisitorCount) {
        this.newVisitorCount = newVisitorCount;
    }

    public int getNewVisitorCount() {
        return newVisitorCount;
    }

    /**
     * 记录大厅的@我数
     */
    public void setAtMeCount(int atMeCount) {
        this.atMeCount = atMeCount;
    }

    public int getAtMeCount() {
        return atMeCount;
    }

    public void setPrivateUnreadCount(long privateUnreadCount) {
        this.privateUnreadCount = privateUnreadCount;
    }

    public long getPrivateUnreadCount() {
        return privateUnreadCount;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int getSequence() {
        return sequence;
    }

    /**
     * 更新定位信息
     */
    public void updateLocation(AMapLocation location) {
        // Each setter persists and commits on its own, so one update writes preferences three
        // times. Latitude and longitude are doubles turned into text with String.valueOf, for
        // example 31.2 becomes "31.2". The location argument must be non-null.
        setCachedCity(location.getCity());
        setCachedLatitude(String.valueOf(location.getLatitude()));
        setCachedLongitude(String.valueOf(location.getLongitude()));
    }

    public boolean isFloatingEnabled() {
        return isFloatingEnabled;
    }

    public CSMusicPlayService getMusicService() {
        return musicService;
    }

    public void setPlayState(int playState) {
        this.playState = playState;
    }

    public int getPlayState() {
        return playState;
    }

    public void setAppConfig(AppConfigResponse appConfig) {
        this.appConfig = appConfig;
    }

    public AppConfigResponse getAppConfig() {
        return appConfig;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getHallTab() {
        return hallTab;
    }

    public void setHallTab(String hallTab) {
        this.hallTab = hallTab;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setGroupUnreadCount(long groupUnreadCount) {
        this.groupUnreadCount = groupUnreadCount;
    }

    public long getGroupUnreadCount() {
        return groupUnreadCount;
    }

    public void setNewFansCount(int newFansCount) {
        this.newFansCount = newFansCount;
    }

    public int getNewFansCount() {
        return newFansCount;
    }

    public boolean hasLoaded() {
        return hasLoaded;
    }

    public void setHasLoaded(boolean hasLoaded) {
        this.hasLoaded = hasLoaded;
    }

    public void setHasShownGuide(boolean hasShownGuide) {
        this.hasShownGuide = hasShownGuide;
    }

    public boolean hasShownGuide() {
        return hasShownGuide;
    }

    public boolean isVipEnabled() {
        return isVipEnabled;
    }

    public void setVipEnabled(boolean isVipEnabled) {
        this.isVipEnabled = isVipEnabled;
    }

    public void setMuted(boolean isMuted) {
        this.isMuted = isMuted;
    }

    public boolean isMuted() {
        return isMuted;
    }

    public void setIntentTypeNames(Map<Integer, String> names) {
        this.intentTypeNames = names;
    }

    public Map<Integer, String> getIntentTypeNames() {
        return intentTypeNames;
    }

    public void setIntentGenderNames(Map<Integer, String> names) {
        this.intentGenderNames = names;
    }

    public Map<Integer, String> getIntentGenderNames() {
        return intentGenderNames;
    }

    public void setIntentPayNames(Map<Integer, String> names) {
        this.intentPayNames = names;
    }

    public Map<Integer, String> getIntentPayNames() {
        return intentPayNames;
    }

    /**
     * Synchronized on this instance; the result of requestTrystGifts is stored through this setter
     * from the network callback.
     */
    public synchronized void setTrystPresents(List<Present> presents) {
        this.trystPresents = presents;
    }

    public List<Present> getTrystPresents() {
        return trystPresents;
    }

    /**
     * Returns at once when a list is already stored, so after one successful load no further
     * requests are made. While the list is still null, every call sends a new request.
     */
    public void requestTrystGifts() {
        if (getTrystPresents() != null) return;

        ApiClient.getInstance()
                .fetchTrystGifts()
                .enqueue(new BaseApiCallback<BeanTrystGiftListResponse>() {
                    @Override
                    public void onResponse(Call<BeanTrystGiftListResponse> call,
                            Response<BeanTrystGiftListResponse> response) {
                        super.onResponse(call, response);
                        // A null response or body is ignored, which leaves the list null so a
                        // later call fetches again.
                        if (response != null && response.body() != null) {
                            BeanTrystGiftListResponse trystGiftList = response.body();
                            // Only a success code stores data. Any other code shows the server's
                            // message as a toast instead.
                            if (trystGiftList.getCode() == ResponseCode.NYX_CODE_SUCCESS) {
                                BeanTrystGiftListResponse.TrystPresentData data = trystGiftList.getData();
                                if (data != null) {
                                    List<Present> presents = data.getPresents();
                                    // An empty or missing list is not stored, so getTrystPresents
                                    // stays null and the next requestTrystGifts retries.
                                    if (presents != null && presents.size() > 0) {
                                        setTrystPresents(presents);
                                    }
                                }
                            } else {
                                ToastUtil.show(trystGiftList.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<BeanTrystGiftListResponse> call, Throwable t) {
                        // Nothing is stored on failure, so the early return in requestTrystGifts
                        // does not stop the next attempt.
                        super.onFailure(call, t);
                    }
                });
    }

    public int getRankOffset() {
        return rankOffset;
    }

    public void setRankOffset(int rankOffset) {
        this.rankOffset = rankOffset;
    }

    public void setFilterKeys(String keys) {
        this.filterKeys = keys;
    }

    public void setExtraParams(HashMap<String, String> extraMap) {
        this.extraParams = extraMap;
    }

    public void setFirstRun(boolean isFirstRun) {
        this.isFirstRun = isFirstRun;
    }

    public boolean isFirstRun() {
        return isFirstRun;
    }

    public int getGenderPosition(int gender) {
        // Returns -1 both when no position was ever put and when this gender has no entry. The
        // null check on get avoids unboxing a missing value.
        if (genderPositions == null) return -1;
        return genderPositions.get(gender) != null ? genderPositions.get(gender) : -1;
    }

    public void putGenderPosition(int gender, int position) {
        // The map is created on the first put. Putting the same gender again overwrites its
        // earlier position.
        if (genderPositions == null) {
            genderPositions = new HashMap<Integer, Integer>();
        }
        genderPositions.put(gender, position);
    }

    public void putPendant(PersonalDressResponse.Pendant pendant, int id) {
        // The cache is created even when the pendant is null. A null pendant is not stored, so an
        // existing entry for that id is left unchanged.
        if (pendantCache == null) {
            pendantCache = new SparseArray<PersonalDressResponse.Pendant>();
        }
        if (pendant != null) {
            pendantCache.put(id, pendant);
        }
    }

    public void clearPendants() {
        if (pendantCache != null) {
            pendantCache.clear();
        }
    }

    public PersonalDressResponse.Pendant getPendant(int id) {
        // Returns null when no pendant was ever put or when the id has no entry, through
        // SparseArray's default argument.
        if (pendantCache == null) return null;
        return pendantCache.get(id, null);
    }

    public void setLiveAdmin(boolean isLiveAdmin) {
        this.isLiveAdmin = isLiveAdmin;
    }

    public boolean isLiveAdmin() {
        return isLiveAdmin;
    }

    public void setUnreadBadge(int unreadBadge) {
        this.unreadBadge = unreadBadge;
    }

    public int getUnreadBadge() {
        return unreadBadge;
    }

    public void setSilentMode(boolean isSilentMode) {
        this.isSilentMode = isSilentMode;
    }

    public boolean isSilentMode() {
        return isSilentMode;
    }

    public int getRetryDelay() {
        return retryDelay;
    }

    public void setRetryDelay(int retryDelay) {
        this.retryDelay = retryDelay;
    }

    public int getRechargeClaimCount() {
        return rechargeClaimCount;
    }

    public void setRechargeClaimCount(int rechargeClaimCount) {
        this.rechargeClaimCount = rechargeClaimCount;
    }

    public void setBatchSize(int batchSize) {
        this.batchSize = batchSize;
    }

    public int getBatchSize() {
        return batchSize;
    }

    public void setBatchOffset(int batchOffset) {
        this.batchOffset = batchOffset;
    }

    public int getBatchOffset() {
        return batchOffset;
    }

    public void setOpenedDashboardId(long openedDashboardId) {
        this.openedDashboardId = openedDashboardId;
    }

    public long getOpenedDashboardId() {
        return openedDashboardId;
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    public void setPayTypeName(String payTypeName) {
        this.payTypeName = payTypeName;
    }

    public String getPayTypeName() {
        return payTypeName;
    }

    public void setNearbyUsers(List<NYXUser> nearbyUsers) {
        this.nearbyUsers = nearbyUsers;
    }

    public List<NYXUser> getNearbyUsers() {
        return nearbyUsers;
    }

    public void setPendantPhotoPath(String pendantPhotoPath) {
        this.pendantPhotoPath = pendantPhotoPath;
    }

    public String getPendantPhotoPath() {
        return pendantPhotoPath;
    }

    /**
     * Holds the single shared object; it is null before the first getInstance and again after
     * clearInstance.
     */
    private static AppSessionState instance;

    // 等级系列
    private int charmLevel = -1;
    private int wealthLevel = -1;

    public CallGiftList.CallGift giftItem;

    private int newPresentCount;

    // 通用分页系列
    private int listOffset;
    private int listLimit;
    private int listTotal;

    // 标签系列
    private List<String> hotTags = new ArrayList<String>();

    private int newVisitorCount;

    // 滑动布局系列
    private float scaleRatio;
    private int atMeCount;
    private int systemNoticeCount;
    private int scrollY;

    private long privateUnreadCount;
    private int sequence;

    // 定位系列
    private String cachedCity;
    private String cachedLatitude;
    private String cachedLongitude;

    // 输入系列
    private String inputText = "";
    private boolean isInputFocused;

    private boolean isRegistered;
    private String currentUserName;
    private long liveAnchorId;
    private boolean isOwnLive;
    public String registerPhone;

    // The register screen keeps the phone's ISO code and country code here.
    public String countryIso;

    public String countryCode;
    public String calledTopic;
    private String liveGroupId;
    private boolean isInLiveRoom;
    public String registerPassword;
    public String extraText;
    public boolean isLiveOverLogShowing;
    public String remark;

    // 选择的位置系列
    private String pickedLocationName;
    private String pickedProvince;
    private String pickedCity;

    private boolean isPendingLogin;
    private String filterKeys;

    private HashMap<String, String> extraParams;

    private boolean isFirstRun;
    private boolean isLiveAdmin;

    private boolean isSilentMode;
    private int retryDelay;
    private int rechargeClaimCount;
    private int batchSize;
    private int batchOffset;

    private long openedDashboardId;

    private Map<Integer, Integer> genderPositions;
    private SparseArray<PersonalDressResponse.Pendant> pendantCache;

    /**
     * Created with each instance and handed out by getDrawableCache, so all callers share one map.
     */
    private HashMap<String, BitmapDrawable> drawableCache = new HashMap<String, BitmapDrawable>();
    private List<com.facebook.common.references.CloseableReference> imageRequests = new ArrayList<com.facebook.common.references.CloseableReference>();

    private boolean isAutoPlay;
    private boolean isNotifyEnabled;
    /**
     * Sound and reply release notes start enabled in each new instance; the other flags start
     * false.
     */
    private boolean isSoundEnabled = true;
    private boolean showReplyReleaseNotes = true;
    private boolean isRichRankRequested;
    private boolean isCharmRankRequested;

    private CSMusicPlayService musicService;

    private List<Present> presentList = new ArrayList<Present>();

    private boolean isVipEnabled;
    private boolean isFloatingEnabled;

    private BeanNotifyUnread.NotifyUnread unreadNotice;

    private boolean isInitialized;
    private String payTypeName;
    private List<NYXUser> nearbyUsers;
    private String pendantPhotoPath;

    private AppConfigResponse appConfig;

    private List<GuideType> guideTypes = new ArrayList<GuideType>();

    private List<SectionslistEntity.ResourcelistEntity> sectionResources = new ArrayList<SectionslistEntity.ResourcelistEntity>();

    private Map<Integer, String> intentPayNames;

    private List<Present> trystPresents;

    private int rankOffset;

    /**
     * The initial value of inputSlogan.
     */
    private static final String defaultSlogan = "人生其实没那么无聊，来青葱期有很多事情可以做！";

    private String inputSlogan = defaultSlogan;

    private NYXUser currentUser;

    private int sortOrder;

    private String hallTab;

    private int playState;

    private int unreadCount;

    private long groupUnreadCount;

    private int newFansCount;

    private boolean hasLoaded;

    private boolean hasShownGuide;

    private boolean isMuted;

    private Map<Integer, String> intentTypeNames;

    private Map<Integer, String> intentGenderNames;

    private int unreadBadge;

    private LiveShowChatRoomView chatRoomView;

    /**
     * Backs putIntCache and getIntCache. It is created with the instance and is only ever cleared,
     * never replaced.
     */
    private Map<String, Integer> intCache = new HashMap<String, Integer>();

    private boolean broadcastUnlocked;

    private boolean showReleaseNotes = true;

    private float watcherTodayMoney;

    private AppSessionState() {
    }


}
