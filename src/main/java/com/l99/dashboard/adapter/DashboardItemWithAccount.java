/*
 * Renders the detail view of one dashboard post, with its author header, title, body, media and
 * the row of users who pinned it. setDashboard stores the post and runs bindContent, which picks
 * how to show the author, sets the title and description by dashboard_type, and then calls
 * bindPhotos to fill photoRootLayout with text, photo, photo-list, video or advert children.
 * setPinsData and addPinUser keep pinUsers, pinsCount and sameBedCount, which the pin counter
 * label and the counter click read. Clicks go through onClick, and a positive dialog button calls
 * delete, whose successful response sends broadcasts and finishes the hosting Activity. The
 * context must be an Activity, because initViews casts it when the view is built.
 */
package com.l99.dashboard.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.NYXUser;
import com.l99.base.BaseAct;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.Navigator;
import com.l99.bedutils.SchemeRouter;
import com.l99.bedutils.account.OfficialAccounts;
import com.l99.bedutils.view.ViewUtil;
import com.l99.dashboard.activity.CSSameBedPersons;
import com.l99.dashboard.activity.ShowPinUserListActivity;
import com.l99.dashboard.activity.DashboardContent;
import com.l99.dashboard.activity.fragment.DashboardcontentFragment;
import com.l99.dovebox.common.contant.LinkTextParser;
import com.l99.dovebox.common.contant.ListConstants;
import com.l99.dovebox.common.contant.RichTextSegment;
import com.l99.dovebox.common.data.dao.Dashboard;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.httpclient.ImageUrls;
import com.l99.model.Photo;
import com.l99.model.StatusDispatcher;
import com.l99.notify.counter.IndexedTimer;
import com.l99.prefs.ActivityNav;
import com.l99.im_mqtt.utils.PathUtil;
import com.l99.im_mqtt.utils.SmileUtils;
import com.l99.time.TimeFormatter;
import com.l99.widget.AvatarDressView;
import com.l99.widget.CSTagView;
import com.l99.widget.HorizontalListView;
import com.l99.widget.ToastUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class DashboardItemWithAccount extends LinearLayout implements DialogInterface.OnClickListener, View.OnClickListener {
    /**
     * Kept from the constructor and cast to Activity, BaseAct or DashboardContent in different
     * paths, so the host must be of the type each path needs.
     */
    private final Context context;
    /**
     * Null until setDashboard runs; bindContent, updateTime, onClick, openUserProfile and delete
     * each check for null before using it.
     */
    private Dashboard dashboard;

    private HorizontalListView pinsList;
    private PinUserAdapter pinsAdapter;
    private TextView pinsNumView;
    private RelativeLayout pinsLayout;
    private RelativeLayout userInfoLayout;

    private AvatarDressView avatarView;

    private TextView userNameView, doveTitleView;

    private TextView placeView, doveContentView, timeView;
    private ImageView experienceIcon;
    private CSTagView genderTag;

    private MPDashboardLayout photoRootLayout;
    private View doveTitleLayout;
    private String secretBackgroundColor;// 小秘密背景色
    private String text;
    private float density = 1;
    private View contentView, oneKeyLookLayout;

    /**
     * Either the list given to setPinsData or one created by addPinUser; the adapter receives this
     * same list, so item positions in pinsList index straight into it.
     */
    private List<UserFull> pinUsers;
    /**
     * pinsCount is the total passed to the pin list screen; a positive sameBedCount switches the
     * label to the "阅读" form and the screen to the same-bed readers list.
     */
    private int pinsCount, sameBedCount;

    /**
     * sourceType and isSelf only pick the tracking events for the counter click, and sourceType
     * also goes into the IndexedTimer event posted after a delete.
     */
    private int sourceType;
    private boolean isSelf;
    private NYXUser nyxUser;

    /**
     * Inflation from XML also runs initViews, which casts the context to Activity, so this view
     * must be inflated inside an Activity.
     */
    public DashboardItemWithAccount(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * Built in code; the same Activity rule applies, since initViews runs here as well.
     */
    public DashboardItemWithAccount(Context context, String text) {
        super(context);
        this.context = context;
        this.text = text;
        initViews();
    }

    /**
     * Nothing is rebound here; both values are read only when the counter is clicked or a delete
     * succeeds, so they can be set at any time before that.
     */
    public void setSourceInfo(int sourceType, boolean isSelf) {
        this.sourceType = sourceType;
        this.isSelf = isSelf;
    }

    //设置小秘密背景
    public void setSecretBackgroundColor(String secretBackgroundColor) {
        // An empty color is ignored and the earlier one stays. bindContent only checks for a
        // non-empty value to hide the header, so the color must be set before setDashboard to take
        // effect.
        if (TextUtils.isEmpty(secretBackgroundColor)) return;
        this.secretBackgroundColor = secretBackgroundColor;
    }

    private void initViews() {
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_dashboard_content_with_account, null);
        addView(contentView);

        timeView = (TextView) contentView.findViewById(com.l99.R.id.time);
        placeView = (TextView) contentView.findViewById(R.id.place);
        experienceIcon = (ImageView) contentView.findViewById(R.id.experience);
        genderTag = (CSTagView) contentView.findViewById(R.id.gender);
        doveTitleView = (TextView) contentView.findViewById(R.id.dove_title);
        doveContentView = (TextView) contentView.findViewById(R.id.dove_content);
        doveTitleLayout = contentView.findViewById(R.id.layout_dove_title);
        // Web URLs in the description become links on their own, apart from the HTML links that
        // setLinkedText adds.
        doveContentView.setAutoLinkMask(Linkify.WEB_URLS);
        photoRootLayout = (MPDashboardLayout) contentView.findViewById(R.id.dashboard_photo_root);
        oneKeyLookLayout = contentView.findViewById(R.id.layout_one_key_look);
        // The "one key look" button is handled by this class's onClick.
        oneKeyLookLayout.findViewById(R.id.one_key_look).setOnClickListener(this);

        pinsLayout = (RelativeLayout) findViewById(R.id.dashboard_pins);
        pinsList = (HorizontalListView) findViewById(R.id.hlv);
        pinsList.setmIsDispatch(false);
        pinsNumView = (TextView) findViewById(R.id.pins_num);
        pinsNumView.setOnClickListener(this);
        // Taps need a logged-in user. The position indexes pinUsers directly, which works because
        // the adapter was given that same list.
        pinsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (DoveboxApp.getInstance().getCurrentUser() == null) {
                    ToastUtil.show(DoveboxApp.instance.getResources().getString(R.string.unlogin_can_not_do));
                    return;
                }
                if (pinUsers == null) return;
                if (pinUsers.size() <= 0) return;
                final Activity activity = (Activity) context;
                if (pinUsers.get(position) != null) {
                    //点击头像查看user信息
                    Navigator.openUserSpace(activity, pinUsers.get(position).account_id);
                }
            }
        });
        avatarView = (AvatarDressView) findViewById(R.id.avatarView);
        userNameView = (TextView) findViewById(R.id.content_user_name);
        userInfoLayout = (RelativeLayout) findViewById(R.id.content_user_info);

        // Reads the density of the host window's default display, which again requires the context
        // to be an Activity.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        density = dm.density;
    }

    /**
     * A non-empty title is cleaned, parsed for emoji and shown; an empty one clears the text and
     * hides the whole title row. bindContent calls this first and may then set the title again by
     * type.
     */
    private void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            doveTitleView.setText(SmileUtils.parseEmojiTextForDash(context, LinkTextParser.cleanText(title)), TextView.BufferType.SPANNABLE);
            doveTitleLayout.setVisibility(View.VISIBLE);
        } else {
            doveTitleView.setText("");
            doveTitleLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A null user returns at once and leaves the header as it was. Otherwise the place (followed
     * by two spaces), official flag, gender, VIP color, name or remark name and a 36dp avatar are
     * filled, and the header is shown and made clickable.
     */
    private void bindUser(NYXUser nyxUser) {
        if (nyxUser == null) {
            return;
        }
        this.nyxUser = nyxUser;
        if (!TextUtils.isEmpty(dashboard.local_name)) {
            placeView.setText(dashboard.local_name + "  ");
            placeView.setVisibility(View.VISIBLE);
        } else {
            placeView.setVisibility(View.GONE);
        }
        CommonUtils.setOfficialFlag(experienceIcon, nyxUser.account_id);
        genderTag.setGender(nyxUser.gender);
        CommonUtils.setVipTextColor(nyxUser.vip_flag, userNameView);
        CommonUtils.setTextOrDefault(userNameView, nyxUser.name, nyxUser.getRemarkName());
        avatarView.loadAvatarWithSize(nyxUser.photo_path, ViewUtil.dpToPx(36.0F))
                .loadPendantPic(nyxUser.getPendantPath())
                .setCertifLevel(nyxUser.getCertif());

        userInfoLayout.setVisibility(VISIBLE);
        avatarView.setOnClickListener(this);
        userInfoLayout.setOnClickListener(this);
    }

    /**
     * Needs dashboard to be set. It binds the author, then the title and description by type, then
     * the media, and finally hides the header when a secret background is set.
     */
    private void bindContent() {
        if (dashboard == null) {
            return;
        }

        // An own anonymous post is one whose author id matches the current user while account is
        // null; it shows the current user with the anonymous flag. Any other post without an
        // account gets a fixed name and a resource avatar, and no click listeners are attached.
        if (DoveboxApp.getInstance().getCurrentUser() != null && DoveboxApp.getInstance().getCurrentUser().account_id == dashboard.account_id &&
                dashboard.account == null) {
            bindUser(DoveboxApp.getInstance().getCurrentUser());
            contentView.findViewById(R.id.anony_flag_icon).setVisibility(VISIBLE);
        } else if (dashboard.account == null) {
            userNameView.setText("匿名用户");
            avatarView.loadAvatar("res:///2131232694")
                    .loadPendantPic(null);
            // With no place or user flags beside it, the time loses its padding.
            timeView.setPadding(0, 0, 0, 0);
        } else {
            bindUser(dashboard.account);
        }

        setTitle(dashboard.text_title);
        // For text posts (type 10) a non-empty title is set again, in red when the author is an
        // official account.
        if (dashboard.dashboard_type == 10) {
            if (!TextUtils.isEmpty(dashboard.text_title)) {
                //官方账号标题为红色
                if (OfficialAccounts.isOfficial(dashboard.account_id)) {
                    doveTitleView.setTextColor(resolveColor(R.color.official_color_red));
                }
                doveTitleView.setVisibility(VISIBLE);
                doveTitleView.setText(SmileUtils.parseEmojiTextForDash(context, LinkTextParser.cleanText(dashboard.text_title)), TextView.BufferType.SPANNABLE);
            }
        } else if (dashboard.dashboard_type == 30) {
            if (!TextUtils.isEmpty(dashboard.video_name)) {
                doveTitleView.setVisibility(VISIBLE);
                doveTitleView.setText(SmileUtils.parseEmojiTextForDash(context, LinkTextParser.cleanText(dashboard.video_name)), TextView.BufferType.SPANNABLE);
            }
        } else {//图片和连拍
            String text = "";
            String desc = "";
            // Type 20 takes the photo name as title and the photo description as body; type 21 has
            // only a body, taken from array_content; any other type leaves both empty.
            switch (dashboard.dashboard_type) {
                case 20:
                    text = dashboard.photo_name;
                    desc = dashboard.photo_desc;
                    break;
                case 21:
                    desc = dashboard.array_content;
                    break;
                case 30:
                    text = dashboard.video_name;
                    desc = dashboard.video_desc;
                    break;
                default:
                    break;
            }

            if (!TextUtils.isEmpty(text)) {
                doveTitleView.setVisibility(VISIBLE);
                doveTitleView.setText(SmileUtils.parseEmojiTextForDash(context, LinkTextParser.cleanText(text)), TextView.BufferType.SPANNABLE);
            }
            // The body row is hidden unless there is a description. With hrefs the links are
            // applied to it and it is shown as clickable HTML; otherwise it is only parsed for
            // emoji.
            doveContentView.setVisibility(GONE);
            if (!TextUtils.isEmpty(desc)) {
                doveContentView.setVisibility(VISIBLE);
                if (dashboard.hrefs != null) {
                    String content = LinkTextParser.cleanText(LinkTextParser.applyLinks(desc, dashboard.hrefs));
                    setLinkedText(doveContentView, content);
                } else {
                    String cleanedDesc = LinkTextParser.cleanText(desc);
                    doveContentView.setText(SmileUtils.parseEmojiTextForDash(context, cleanedDesc), TextView.BufferType.SPANNABLE);
                }
            }
        }
        // Runs for every type, after the title and body, so the media always reflect the current
        // dashboard.
        bindPhotos(dashboard);

        // Secret posts hide the author header and its divider, even when bindUser has just shown
        // them.
        if (!TextUtils.isEmpty(secretBackgroundColor)) {
            userInfoLayout.setVisibility(GONE);
            findViewById(R.id.divider).setVisibility(GONE);
        }
    }

    /**
     * Resolves the color through the application instance rather than this view's context.
     */
    private int resolveColor(int resId) {
        return ActivityCompat.getColor(DoveboxApp.instance, resId);
    }

    /**
     * A null or empty list returns without changing the row's visibility. Each call builds a new
     * adapter, so repeated calls never share one.
     */
    private void showPins() {
        if (pinUsers == null) return;
        if (pinUsers.size() <= 0)
            return;
        pinsLayout.setVisibility(View.VISIBLE);
        pinsAdapter = new PinUserAdapter(getContext());
        pinsList.setAdapter(pinsAdapter);
        pinsAdapter.setItems(pinUsers);
    }

    /**
     * The label is "阅读" plus sameBedCount when that is positive, else pinsCount: for example,
     * sameBedCount 5 gives "阅读5", and 0 with pinsCount 12 gives "12". An empty list hides the
     * label even when pinsCount is above zero.
     */
    private void updatePinsCount() {
        if (pinUsers != null && pinUsers.size() > 0) {
            pinsNumView.setText(sameBedCount > 0 ? "阅读" + String.valueOf(sameBedCount) : String.valueOf(pinsCount));
        } else {
            this.pinsNumView.setVisibility(View.GONE);
            return;
        }
    }

    /**
     * Adds the current user's own pin on the spot. When no list exists, a new list and adapter are
     * created; the user is placed first in the visible row only when there is no same-bed count.
     */
    public void addPinUser(UserFull myUserInfo) {
        pinsLayout.setVisibility(View.VISIBLE);
        if (pinUsers == null || pinUsers.size() <= 0) {
            pinUsers = new ArrayList<>();
            pinsAdapter = new PinUserAdapter(getContext());
            pinsList.setAdapter(pinsAdapter);
        }
        if (sameBedCount <= 0) {
            pinUsers.add(0, myUserInfo);
            pinsAdapter.setItems(pinUsers);
        }
        // The first pin on an empty row shows "1".
        if (pinUsers.size() == 1 && sameBedCount <= 0) {
            pinsNumView.setText("1");
        } else {
            // With a same-bed count the label shows the "阅读" same-bed form, whose number does not
            // change, and only pinsCount grows, so a later detail screen still gets the new count.
            if (sameBedCount > 0 || (!TextUtils.isEmpty(pinsNumView.getText().toString()) && pinsNumView.getText().toString().startsWith("阅读"))) {
                pinsNumView.setText("阅读" + String.valueOf(sameBedCount));
                pinsCount++;
            } else {
                // The label must hold a plain number here, since it is parsed. The addition runs
                // before the string join, so "12" becomes 13 and is shown as "13".
                pinsNumView.setText(1 + Integer.valueOf(pinsNumView.getText().toString()) + "");
            }
        }
        this.pinsNumView.setVisibility(View.VISIBLE);
    }

    /**
     * May be called again for a new post, because bindPhotos clears the media area first.
     * setSecretBackgroundColor must come before this call.
     */
    public void setDashboard(Dashboard dashboard) {
        this.dashboard = dashboard;
        bindContent();
        updateTime();
    }

    /**
     * Works apart from setDashboard and can run in either order, since it only touches the pin row
     * and counter.
     */
    public void setPinsData(List<UserFull> pinUsers, int pinsCount, int sameBedCount) {
        this.pinUsers = pinUsers;
        this.pinsCount = pinsCount;
        this.sameBedCount = sameBedCount;
        //pinsCount为0时使用列表大小
        if (pinsCount == 0 && this.pinUsers != null) {
            this.pinsCount = this.pinUsers.size();
        }
        showPins();
        updatePinsCount();
    }

    /**
     * An empty time leaves the time view as it was; otherwise the time is formatted and the view
     * made visible.
     */
    private void updateTime() {
        if (dashboard == null) return;
        if (!TextUtils.isEmpty(dashboard.dashboard_time)) {
            if (timeView.getVisibility() != VISIBLE) timeView.setVisibility(VISIBLE);
            timeView.setText(TimeFormatter.formatTimeOrDate(dashboard.dashboard_time));
        }
    }


    /**
     * Clears old children first so that rebinding does not stack media. Type 10 and unknown types
     * go through addTextContent; type 21 with no photos adds nothing. The area is then hidden
     * exactly when it has no children.
     */
    private void bindPhotos(Dashboard dashboard) {
        photoRootLayout.removeAllViews();
        if (dashboard.dashboard_type == 10) {
            addTextContent(dashboard);
        } else if (dashboard.dashboard_type == 20) {
            addSinglePhoto(dashboard);
        } else if (dashboard.dashboard_type == 21) {
            if (dashboard.photos == null)
                return;
            if (dashboard.photos.isEmpty())
                return;
            addPhotoList(dashboard);
        } else if (dashboard.dashboard_type == 30) {
            addVideo(dashboard);
        } else {
            addTextContent(dashboard);
        }
        int visibility = photoRootLayout.getChildCount() > 0 ? View.VISIBLE : View.GONE;
        photoRootLayout.setVisibility(visibility);
    }

    /**
     * Does nothing without a video object. The segments are always parsed with the video flag set,
     * and the links are applied only when hrefs is non-empty.
     */
    private void addVideo(Dashboard dashboard) {
        if (dashboard.video != null) {
            String linkedText = dashboard.text_content;
            Boolean hasVideo = true;
            if (dashboard.hrefs != null && dashboard.hrefs.size() != 0) {
                linkedText = LinkTextParser.applyLinks(dashboard.text_content, dashboard.hrefs);
            }
            ArrayList<RichTextSegment> richTexts = LinkTextParser.parseSegments(hasVideo, linkedText, dashboard.text_images, dashboard);
            addMediaViews(richTexts, dashboard);
        }
    }

    /**
     * 添加普通文字帖
     */
    private void addTextContent(Dashboard dashboard) {
        // With no text and no video, the post falls back to a single image from dashboard_image.
        if (TextUtils.isEmpty(dashboard.text_content) && dashboard.video == null) {
            addPhoto(dashboard, dashboard.dashboard_image);
            return;
        }

        String linkedText = dashboard.text_content;
        // The flag stays true when links exist or a video is present, and becomes false only when
        // both are missing: for example, no hrefs and no video give false.
        Boolean hasVideo = true;
        if (dashboard.hrefs != null && dashboard.hrefs.size() != 0) {
            linkedText = LinkTextParser.applyLinks(dashboard.text_content, dashboard.hrefs);
        } else if (dashboard.video == null) {
            hasVideo = false;
        }
        ArrayList<RichTextSegment> richTexts = LinkTextParser.parseSegments(hasVideo, linkedText, dashboard.text_images, dashboard);
        addMediaViews(richTexts, dashboard);
    }

    /**
     * 添加混合视图: 文字链接、图片链接等
     */
    private void addMediaViews(ArrayList<RichTextSegment> richTexts, Dashboard dashboard) {
        // Null segments return before the "one key look" button's visibility is touched. Any
        // adverts list, even an empty one, shows the button.
        if (richTexts == null) {
            return;
        }
        if (dashboard.adverts != null) {
            oneKeyLookLayout.setVisibility(View.VISIBLE);
        } else {
            oneKeyLookLayout.setVisibility(View.GONE);
        }
        int photoCount = 0;
        List<String> images = dashboard.text_images;
        List<String> urls = dashboard.hrefs;
        if (images != null && images.size() > 0) {
            photoCount = images.size();
            // Each text image URL is replaced in place by the form the segments carry (the bigger
            // one, the common one on mobile networks and small screens). This writes into
            // dashboard.text_images itself, and the position lookup below searches the rewritten
            // list.
            for (int x = 0; x < photoCount; x++) {
                String temp = ImageUrls.getImageUrl(images.get(x), true);
                images.remove(x);
                images.add(x, temp);
            }
        }

        // Segments are handled in order. An advert segment becomes an advert view; any other
        // segment first adds its text, then an image or video item if it has one.
        int size = richTexts.size();
        for (int i = 0; i < size; i++) {
            RichTextSegment richText = richTexts.get(i);
            if (richText.getAdvert() != null) {
                ViewItemDashAdvert advert = new ViewItemDashAdvert(getContext());
                photoRootLayout.addView(advert);
                advert.bindAdvert(richText.getAdvert());
                setChildViewTopMargin(advert);
            } else {
                addTextItem(urls, richText);
                boolean hasImagPath = !TextUtils.isEmpty(richText.getImagePath());
                if (!richText.isVideo()) {
                    if (!hasImagPath) {
                        continue;
                    }
                }

                // position stays -1 when the segment has no image or its path is not in the
                // rewritten list. A non-video segment whose path is not found is skipped, while
                // video items keep -1.
                int position = -1;
                if (hasImagPath && images != null) {
                    position = images.indexOf(richText.getImagePath());
                }

                if (!richText.isVideo() && hasImagPath && position == -1) {
                    continue;
                }
                PhotosItemDashboard photoItem = new PhotosItemDashboard(getContext());
                // The list is cast to ArrayList, so text_images must be an ArrayList or null for
                // this cast to succeed.
                photoItem.setPhotosUrl((ArrayList<String>) images);
                photoItem.setPosition(position);
                photoItem.setLink(richText.getUrl());
                if (richText.isVideo()) {
                    photoItem.setIsVideo(true);
                    // A video segment reads dashboard.video.img, so a post that yields video
                    // segments must carry a video with an image size.
                    photoItem.bindMedia(dashboard.video.img.w, dashboard.video.img.h,
                            richText.getImagePath(), true);
                } else {
                    int width = dashboard.width;
                    int height = dashboard.height;
                    // use the size of this image when known, else the dashboard size
                    if (dashboard.size_images != null && position < dashboard.size_images.size()) {
                        width = dashboard.size_images.get(position).w;
                        height = dashboard.size_images.get(position).h;
                    }

                    photoItem.bindMedia(
                            width,
                            height,
                            richText.getImagePath(), false);
                }
                setChildViewTopMargin(photoItem);
                photoRootLayout.addView(photoItem);
            }
        }
        // The user's own video is always added last, after every segment, using the chat prefixes
        // for the link and the cover and no known size.
        if (dashboard.user_video != null && !TextUtils.isEmpty(dashboard.user_video.url)) {
            PhotosItemDashboard videoItem = new PhotosItemDashboard(getContext());
            videoItem.setIsVideo(true);
            videoItem.setDuration(dashboard.user_video.duration);
            videoItem.setLink(PathUtil.getChatVideoPrefix() + dashboard.user_video.url);
            videoItem.bindMedia(0, 0, PathUtil.getChatImgPrefix() + dashboard.user_video.icon, true);
            setChildViewTopMargin(videoItem);
            photoRootLayout.addView(videoItem);
        }
    }

    /**
     * Replaces any earlier layout params with full width, wrapped height and a 12dp top margin;
     * this applies to each child of the media area.
     */
    private void setChildViewTopMargin(View photoItem) {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = ViewUtil.dpToPx(12.0F);
        photoItem.setLayoutParams(params);
    }

    /**
     * 添加文字
     */
    private void addTextItem(List<String> urls, RichTextSegment richText) {
        // Null or empty text adds no view. One leading blank-line pair and the last trailing pair
        // are removed, so "\n\nhi\n\n" becomes "hi".
        CharSequence text = richText.getText();
        String textString = null;
        if (text != null) {
            textString = text.toString();
        }
        if (TextUtils.isEmpty(textString)) {
            return;
        }
        if (textString.startsWith("\n\n")) {
            textString = textString.substring(2, textString.length());
        }
        if (textString.endsWith("\n\n")) {
            textString = textString.substring(0, textString.lastIndexOf("\n\n"));
        }

        TextView textView = new TextView(getContext());
        textView.setTextColor(resolveColor(R.color.normal_black));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setLineSpacing(ViewUtil.dpToPx(8.0F), 1);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        // Clickable HTML is used whenever the post has any hrefs, even if this segment contains no
        // link.
        if (urls != null && urls.size() != 0) {
            setLinkedText(textView, textString);
        } else {
            textView.setText(SmileUtils.parseEmojiTextForDash(context, textString), TextView.BufferType.SPANNABLE);
        }
        setChildViewTopMargin(textView);
        photoRootLayout.addView(textView);
    }


    /**
     * The text is parsed as HTML, so any tags in it are rendered, and links are made to react to
     * taps.
     */
    private void setLinkedText(TextView textView, String text) {
        textView.setClickable(true);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(makeClickable(text));
    }

    /**
     * An empty big_path after URL mapping adds no photo.
     */
    private void addSinglePhoto(Dashboard dashboard) {
        String path = getBigPath(dashboard);
        if (TextUtils.isEmpty(path)) return;
        addPhoto(dashboard, path);
    }

    private String getBigPath(Dashboard dashboard) {
        return ImageUrls.getImageUrl(dashboard.big_path, true);
    }

    /**
     * The viewer list holds the bigger URL form, while the item itself displays the getImageUrl
     * form of the same path.
     */
    private void addPhoto(Dashboard dashboard, String bigPath) {
        if (TextUtils.isEmpty(bigPath)) {
            return;
        }
        String url = ImageUrls.getImageUrl(bigPath, true);
        if (url == null) {
            return;
        }
        url = ImageUrls.getImageUrl(bigPath, true);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        PhotosItemDashboard photoItem = new PhotosItemDashboard(getContext());
        ArrayList<String> url_list = new ArrayList<>(1);
        String big_url = ImageUrls.getBiggerUrl(bigPath);
        url_list.add(big_url);
        photoItem.setPhotosUrl(url_list);
        // Type 30 uses bindMedia with the flag off; every other type uses bindImage. Both
        // use the dashboard's own width and height.
        if (dashboard.dashboard_type == 30) {
            photoItem.bindMedia(dashboard.width, dashboard.height, ImageUrls.getImageUrl(bigPath,
                    true), false);
        } else {
            photoItem.bindImage(dashboard.width, dashboard.height, ImageUrls.getImageUrl(bigPath,
                    true));
        }
        photoRootLayout.addView(photoItem);
    }

    /**
     * Builds two parallel lists, one of display URLs and one of bigger URLs for the viewer, both
     * with one entry for every photo.
     */
    private void addPhotoList(Dashboard dashboard) {
        if (dashboard == null) {
            return;
        }
        if (dashboard.photos == null)
            return;
        if (dashboard.photos.isEmpty())
            return;
        ArrayList<String> imageUrls = new ArrayList<String>(dashboard.photos.size());
        for (Photo p : dashboard.photos) {
            imageUrls.add(ImageUrls.getImageUrl(p.big_path, true));
        }
        ArrayList<String> urls = new ArrayList<>(dashboard.photos.size());
        for (Photo p : dashboard.photos) {
            String url = ImageUrls.getBiggerUrl(p.big_path);
            urls.add(url);
        }
        // i advances even for skipped photos, so each item's position still matches its entry in
        // the full viewer list.
        int i = 0;
        for (Photo p : dashboard.photos) {
            if (TextUtils.isEmpty(imageUrls.get(i))) {
                i++;
                continue;
            }
            PhotosItemsDashboard photoItem = new PhotosItemsDashboard(getContext());
            photoItem.photoItem.setPosition(i);
            photoItem.photoItem.setPhotosUrl(urls);
            photoItem.photoItem.setLayoutParams(p);
            // The last flag is true only when cs_content_type is 2.
            photoItem.photoItem.bindMedia(p.width, p.height, imageUrls.get(i), dashboard.cs_content_type == 2);
            photoItem.bindPhotos(dashboard, i);
            photoRootLayout.addView(photoItem);

            // After each photo comes a 10-pixel spacer, sized in raw pixels rather than dp.
            View view = new View(getContext());
            view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 10));
            photoRootLayout.addView(view);
            i++;
        }
    }

    /**
     * Parses the HTML, then swaps each URLSpan for a ClickableSpan over the same range. A tap
     * sends the URL through SchemeRouter, which needs the context to be a BaseAct.
     */
    private SpannableStringBuilder makeClickable(String s) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(Html.fromHtml(s));
        int count = builder.length();
        URLSpan[] spans = builder.getSpans(0, count, URLSpan.class);
        for (final URLSpan span : spans) {
            int start = builder.getSpanStart(span);
            int end = builder.getSpanEnd(span);
            builder.removeSpan(span);
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View v) {
                    String url = span.getURL();
                    BaseAct act = (BaseAct) getContext();
                    SchemeRouter.routeUrl(act, url);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * Anonymous posts have no account, so nothing opens, even for an own anonymous post whose
     * header shows the current user.
     */
    private void openUserProfile() {
        if (dashboard == null)
            return;
        if (dashboard.account == null)
            return;
        long account_id = dashboard.account.account_id;
        Navigator.openUserSpace((Activity) getContext(), account_id);
    }

    @Override
    public void onClick(View v) {
        // A repeated tap is dropped before any branch runs.
        if (ViewUtil.isRepeatTapOne()) {
            return;
        }
        switch (v.getId()) {
            case R.id.avatarView:
            case R.id.content_user_info:
                CommonUtils.trackEvent("articleP_avatar_click");
                openUserProfile();
                break;
            case R.id.pins_num:
                // Opening the pin list needs a logged-in user; the tracking events depend on
                // isSelf and sourceType.
                if (DoveboxApp.getInstance().getCurrentUser() == null) {
                    ToastUtil.show(DoveboxApp.instance.getResources().getString(R.string.unlogin_can_not_do));
                    return;
                }
                if (isSelf && sourceType == ListConstants.typeFirst) {
                    CommonUtils.trackEvent("moodDetailP_likeList_click");
                }
                if (!isSelf && sourceType == ListConstants.typeFirst) {
                    CommonUtils.trackEvent("othersMoodDetailP_likeList_click");
                }
                if (dashboard == null) return;
                if (sameBedCount > 0) {
                    CommonUtils.trackEvent("articleP_sameBed_click");
                }
                Bundle bundle = new Bundle();
                bundle.putLong("dashboard_id", dashboard.dashboard_id);
                bundle.putInt("pinNum", pinsCount);
                bundle.putInt("same_bed", sameBedCount);
                // The pin list can only be opened from a DashboardContent host, because the cast
                // requires it. Readers of the same bed are listed when counted, else the likers.
                ActivityNav.startActivity((DashboardContent) context, sameBedCount > 0 ? CSSameBedPersons.class : ShowPinUserListActivity.class, bundle
                        , com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);

                break;
            // Passes the whole dashboard as the "dash" extra and opens the advert list through
            // SchemeRouter's transition.
            case R.id.one_key_look:
                CommonUtils.trackEvent("articleP_viewAllLink_click");
                Intent intent = new Intent(context, AllAdvertInDashActivity.class);
                intent.putExtra("dash", dashboard);
                SchemeRouter.startWithTransition((Activity) context, intent);
                break;
            default:
                break;
        }
    }

    /**
     * A null or failed response does nothing. On success it refreshes the level, dispatches a
     * status, posts an IndexedTimer event with the given index, broadcasts the deleted post's ids,
     * then returns RESULT_OK with the fragment's current index and finishes the host Activity.
     */
    private void handleDeleteResponse(Response response, int index) {
        if (response == null) {
            return;
        }
        if (response.isSuccess()) {
            Intent intentRefillLevel = new Intent("action_refill_level");
            DoveboxApp.getInstance().sendBroadcast(intentRefillLevel);

            StatusDispatcher.dispatchStatus(1, true);

            Intent intent = new Intent();
            intent.setAction("com.l99.bed.delete.dashboardContent.success");
            intent.putExtra("dashboard_id", dashboard.dashboard_id);
            intent.putExtra("account_id", dashboard.account_id);

            EventBus.getDefault().post(new IndexedTimer(index, sourceType, dashboard.dashboard_id));

            context.sendBroadcast(intent);
            Intent intentCon = new Intent();
            intentCon.putExtra("index", DashboardcontentFragment.currentIndex);
            ((Activity) context).setResult(Activity.RESULT_OK, intentCon);
            ((Activity) context).finish();
        }
    }

    /**
     * Without a dashboard no request is sent. Only onResponse is overridden here, and it hands the
     * body, which may be null, to handleDeleteResponse.
     */
    public void delete(final int index) {
        if (dashboard != null) {
            ApiClient.getInstance().deleteDovebox(dashboard.dashboard_id, dashboard.dashboard_type, dashboard.dashboard_data)
                    .enqueue(new BaseApiCallback<Response>() {
                        @Override
                        public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                            handleDeleteResponse(response.body(), index);
                        }
                    });
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button deletes, and it passes -1 as the index of the IndexedTimer
        // event.
        if (which != DialogInterface.BUTTON_POSITIVE) {
            return;
        }
        delete(-1);
    }

}
