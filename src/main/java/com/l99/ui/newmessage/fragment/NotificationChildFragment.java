/*
 * Shows a paged list of notifications in a pull-to-refresh fragment. Pages of up to twenty are
 * fetched by cursor, filtered by a type taken from the arguments. Each response goes through
 * handleResponse, which merges it into the shared notifies list, reorders the list so type-4
 * entries come first, flags newer entries and then redraws; the adapter is built on that same list
 * instance. Each row's layout follows its template_id: likes get a praise icon and joined names,
 * comments and replies get the actor's avatar, name and text, and any other id is hidden. Page
 * type 20 also gets a header action that clears all notifications after the user confirms.
 */
package com.l99.ui.newmessage.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.BeanNotifyList;
import com.l99.api.nyx.data.NYXResponse;
import com.l99.api.nyx.data.Notifi;
import com.l99.base.BaseRefreshListFragWithEmpty;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.Navigator;
import com.l99.dashboard.activity.DashboardContent;
import com.l99.dovebox.common.contant.LinkTextParser;
import com.l99.dovebox.common.dialog.DialogHelper;
import com.l99.dovebox.common.httpclient.ImageUrls;
import com.l99.im_mqtt.utils.SmileUtils;
import com.l99.interfaces.ConfirmListener2;
import com.l99.prefs.ActivityNav;
import com.l99.smallfeature.ImageLoader;
import com.l99.widget.CSTagView;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ToastUtil;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class NotificationChildFragment extends BaseRefreshListFragWithEmpty {

    private com.zhy.adapter.recyclerview.CommonAdapter adapter;
    private final List<Notifi> notifies = new ArrayList<>();
    /**
     * -1 means no page has loaded yet or a refresh is pending; otherwise it holds the startId of
     * the last successful response, which loadPage sends to fetch the next page.
     */
    private long cursor = -1;
    private Long pageType;
    /**
     * Number of entries flagged right after the type-4 block on every successful page; it comes
     * from the arguments and is reset to 0 on a refresh once a first page has loaded.
     */
    private int commentNum;
    /**
     * Later of the two group heads' create_time from the last split, in milliseconds; a refresh
     * compares entries against it to flag newer ones, and it is 0 until the first split.
     */
    private long lastReadTime;
    /**
     * awaitingFirstPage stays true until the first successful page. firstLoad keeps the first split from
     * flagging anything as new.
     */
    private boolean refreshed, awaitingFirstPage = true, firstLoad;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments leave pageType null; a missing type key gives -1, widened to long.
        Bundle args = getArguments();
        if (args != null) {
            pageType = (long) args.getInt("type", -1);
            commentNum = args.getInt("comment_num", 0);
        }
        firstLoad = true;
    }

    @Override
    protected void setHeaderTop(HeaderBackTopView headerTop) {
        // Only page type 20 gets the title and the clear action; every other type hides the
        // header.
        if (pageType.longValue() == 20L) {
            headerTop.setTitle("关于我");
            addClearAction(headerTop);
        } else {
            headerTop.setVisibility(View.GONE);
        }
        headerTop.setBackVisible(true);
    }

    /**
     * set clear
     */
    private void addClearAction(HeaderBackTopView headerTop) {
        headerTop.setRightTextAction("清空", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete request is sent only after the user confirms in the dialog.
                DialogHelper.showConfirmCancelDialog(getActivity(), null, getString(R.string.clear_all_msg), 0, new ConfirmListener2() {
                    @Override
                    public void confirmListener() {
                        CommonUtils.trackEvent("aboutMeP_clear_click");
                        ApiClient.getInstance().deleteNotify().enqueue(new BaseApiCallback<NYXResponse>() {
                            @Override
                            public void onResponse(Call<NYXResponse> call, Response<NYXResponse> response) {
                                // On response the local list is emptied; the redraw is skipped if
                                // no adapter exists yet, and the empty view is skipped once the
                                // fragment has no activity.
                                notifies.clear();
                                if (adapter != null) {
                                    updateUI();
                                }
                                if(getActivity() != null){
                                    showEmptyView();
                                }
                            }

                            @Override
                            public void onFailure(Call<NYXResponse> call, Throwable t) {
                                super.onFailure(call, t);
                                // isAdded guards getString, which needs an attached fragment.
                                if (isAdded()) {
                                    ToastUtil.show(getString(R.string.clear_fail));
                                }
                            }
                        });
                    }
                }, null);
            }
        });
    }

    /**
     * Requests up to 20 notifications from cursor, filtered by pageType. Whether the result
     * replaces or extends the list depends on the cursor field when the response arrives, not on
     * this parameter, which shadows it.
     */
    public void loadPage(final long cursor) {
        ApiClient.getInstance().fetchNotifyList(cursor, 20, pageType).enqueue(new BaseApiCallback<BeanNotifyList>() {
            @Override
            public void onResponse(Call<BeanNotifyList> call, Response<BeanNotifyList> response) {
                handleResponse(response.body());
            }

            @Override
            public void onFailure(Call<BeanNotifyList> call, Throwable t) {
                super.onFailure(call, t);
                onLoadFailed();
            }
        });
    }

    private void onLoadFailed() {
        // A detached fragment has no activity, so all view work is skipped.
        if(getActivity() == null) {
            return;
        }
        setFinishRefresh();
        showEmptyView();
    }

    private void handleResponse(BeanNotifyList response) {
        if(getActivity() == null) {
            return;
        }
        // A response missing the body, data or notifies list takes the last branch, which stops
        // paging and shows the empty view.
        if (response != null && response.data != null && response.data.notifies != null) {
            // A non-success response with data leaves the list unchanged but still runs the empty
            // check below and ends the refresh.
            if (response.isSuccess()) {
                awaitingFirstPage = false;
                // A startId above 0 means more pages exist; 0 or below ends paging.
                setNotifyHasMore(response.data.startId > 0);
                // cursor -1 marks a first page or a refresh, so the list is replaced and refreshed
                // is set; any other value appends the page.
                if (cursor == -1) {
                    notifies.clear();
                    notifies.addAll(response.data.notifies);
                    cursor = response.data.startId;
                    refreshed = true;
                }else {
                    refreshed = false;
                    notifies.addAll(response.data.notifies);
                }
                // Both groups are built fresh on each response; splitNotifies fills them and
                // rewrites notifies as type-4 entries first, then the rest.
                List<Notifi> typeFourNotifies = new CopyOnWriteArrayList<>();
                List<Notifi> otherNotifies = new CopyOnWriteArrayList<>();
                splitNotifies(typeFourNotifies, otherNotifies);
                // Must run after splitNotifies: the split compares against the previous
                // lastReadTime, which this call then overwrites.
                updateLastReadTime(typeFourNotifies, otherNotifies);
                // Flags the first commentNum entries after the type-4 block. Example: with 3
                // type-4 entries and commentNum 2, indices 3 and 4 get read_flag true; the size
                // check skips any index past the end.
                if (commentNum != 0) {
                    for (int i = 0; i < commentNum; i++) {
                        if (notifies.size() > (typeFourNotifies.size() + i)) {
                            notifies.get(typeFourNotifies.size() + i).read_flag = true;
                        }
                    }
                }
                // Stores the next cursor; the same startId decided hasMore above.
                cursor = response.data.startId;
                updateUI();
            }

            // Reached for success and non-success bodies alike.
            if (notifies.size() == 0) {
                if(!isAdded()){
                    return;
                }
                setNotifyHasMore(false);
                showEmptyView();
            } else {
                hideEmptyView();
            }
            setFinishRefresh();
        } else {
            if(!isAdded()){
                return;
            }
            setNotifyHasMore(false);
            showEmptyView();
        }
    }

    // Puts type-4 notifications before all others; after a refresh, newer entries are flagged.
    private void splitNotifies(List<Notifi> typeFourNotifies, List<Notifi> otherNotifies) {
        // Flagging happens only on a refresh after the first split. Example: with lastReadTime
        // 1500, a non-type-4 entry created at 1600 gets read_flag true and one at 1500 does not;
        // type-4 entries are never flagged here.
        if (!firstLoad && refreshed) {
            for (Notifi notifi : notifies) {
                if (notifi.type == 4) {
                    typeFourNotifies.add(notifi);
                } else {
                    // create_time is parsed with Date(String), which throws
                    // IllegalArgumentException for text it cannot parse.
                    if (new Date(notifi.create_time).getTime() > lastReadTime) {
                        notifi.read_flag = true;
                    }
                    otherNotifies.add(notifi);
                }
            }
        } else {
            // Load-more pages also take this branch, so they never flag entries, and they clear
            // firstLoad as well.
            for (Notifi notifi : notifies) {
                if (notifi.type == 4) {
                    typeFourNotifies.add(notifi);
                } else {
                    otherNotifies.add(notifi);
                }
            }
            firstLoad = false;
        }
        // Rewrites the whole list, earlier pages included, so a type-4 entry from a later page
        // moves above older non-type-4 ones; order inside each group is kept.
        notifies.clear();
        notifies.addAll(typeFourNotifies);
        notifies.addAll(otherNotifies);
    }

    /**
     * Uses each group's first entry in list order. Example: a type-4 head at 1000 and another head
     * at 1500 give 1500; with both groups empty the result is 0.
     */
    private void updateLastReadTime(List<Notifi> typeFourNotifies, List<Notifi> otherNotifies) {
        long time1 = 0, time2 = 0;
        if (typeFourNotifies.size() > 0) {
            time1 = new Date(typeFourNotifies.get(0).create_time).getTime();
        }
        if (otherNotifies.size() > 0) {
            time2 = new Date(otherNotifies.get(0).create_time).getTime();
        }
        if (time1 > time2) {
            lastReadTime = time1;
        }else {
            lastReadTime = time2;
        }
    }

    @Override
    protected void onRefreshMore() {
        // No load-more runs until a first page has set the cursor.
        if (cursor > -1)
            loadPage(cursor);
    }

    @Override
    protected void onRefreshAgain() {
        // commentNum is dropped only after a first page has succeeded, so retrying a failed first
        // load keeps the count from the arguments.
        if (!awaitingFirstPage) {
            commentNum = 0;
        }
        if(getActivity() == null) {
            return;
        }
        hideEmptyView();
        // Resetting cursor to -1 makes handleResponse replace the list instead of appending to it.
        cursor = -1;
        loadPage(cursor);
    }

    @Override
    public void showEmptyView() {
        // The empty text is set before the base class shows the view.
        setEmptyViewText(getResources().getString(R.string.warm_no_more_message));
        super.showEmptyView();
    }

    @Override
    protected com.zhy.adapter.recyclerview.MultiItemTypeAdapter setAdapter() {
        // The adapter wraps the same notifies list instance, so rows follow that list's contents
        // whenever the adapter redraws.
        adapter = new com.zhy.adapter.recyclerview.CommonAdapter(mActivity, R.layout.message_item_aboutme, notifies) {
            @Override
            protected void convert(ViewHolder holder, Object o, int position) {
                bindNotifi(holder, (Notifi) o, position);
            }

            protected void bindNotifi(final ViewHolder holder, final Notifi notifi, final int position) {
                final int type = (int) notifi.template_id;
                // 1: comment, 2: reply, 4: like
                switch (type) {
                    case 1:
                    case 2:
                    case 4: {
                        bindItem(holder, type, notifi);
                        holder.itemView.setVisibility(View.VISIBLE);
                    }
                    break;
                    default:
                        // Rows with other ids keep their adapter position but are hidden.
                        holder.itemView.setVisibility(View.GONE);
                        break;
                }
            }
        };
        return adapter;
    }

    private void bindItem(final ViewHolder holder, final int type, final Notifi notifi) {
        bindTime(holder, notifi);
        String template_data = notifi.template_data;
        long dashboard_id = 0;
        try {
            // A JSONException anywhere in binding is logged, leaves dashboard_id at 0 and keeps
            // whatever was bound before the failure.
            JSONObject jsonObject = new JSONObject(template_data);
            if (type == 4) {
                bindLikeItem(holder, jsonObject, notifi);
            } else {
                bindCommentItem(holder, type, jsonObject, notifi);
            }
            if (jsonObject.isNull("dashboard_id") == false)
                dashboard_id = jsonObject.getLong("dashboard_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The id rides on the avatar's tag, so the row click reads the value from this recycled
        // view's current binding.
        holder.getView(R.id.avatar).setTag(dashboard_id);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.trackEvent("aboutMeP_item_click");
                openDashboard((Long) v.findViewById(R.id.avatar).getTag());
                // The two binders read read_flag oppositely: likes show the new icon while it is
                // false, comments and replies while it is true, so each click sets the value that
                // hides it and hides the icon at once.
                if (type == 4) {
                    notifi.read_flag = true;
                }else if (type == 2 || type == 1) {
                    notifi.read_flag = false;
                }
                v.findViewById(R.id.icon_new).setVisibility(View.GONE);
            }
        });
    }

    private void bindTime(final ViewHolder holder, final Notifi notifi) {
        String time = notifi.create_time;
        // An empty time leaves the text view as it was.
        if (!TextUtils.isEmpty(time)) {
            final TextView contentCreateTime = (TextView) holder.getView(com.l99.R.id.time);
            // A time equal to the just_now string is shown as is; any other value goes through
            // formatTimeAgo.
            if (TextUtils.equals(time, mActivity.getResources().getString(R.string.just_now))) {
                contentCreateTime.setText(time);
            } else {
                contentCreateTime.setText(com.l99.image2.TimeFormatUtils.formatTimeAgo(mActivity, time));
            }
        }
    }

    private void bindLikeItem(final ViewHolder holder, JSONObject jsonObject, Notifi notifi) throws JSONException {
        CSTagView tagView = (CSTagView) holder.getView(R.id.gender);
        ImageView vip = (ImageView) holder.getView(R.id.avatar_vip_flag);
        EmojiconTextView contentName = (EmojiconTextView) holder.getView(R.id.username);
        TextView text_title = (TextView) holder.getView(com.l99.R.id.title);
        TextView text_base_comment = (TextView) holder.getView(R.id.reply_content);

        EmojiconTextView textview_names = (EmojiconTextView) holder.getView(R.id.usernames);
        ImageView icon_new = (ImageView) holder.getView(R.id.icon_new);
        SimpleDraweeView contentPhoto = (SimpleDraweeView) holder.getView(R.id.avatar);
        ImageView certif = (ImageView) holder.getView(R.id.certif);
        final TextView txt_content = (TextView) holder.getView(R.id.tv_content);
        SimpleDraweeView imgview_content = (SimpleDraweeView) holder.getView(R.id.iv_content_pic);
        // Like rows hide the actor's own widgets; the avatar becomes a fixed praise icon below.
        tagView.setVisibility(View.GONE);
        vip.setVisibility(View.GONE);
        contentName.setVisibility(View.GONE);
        text_title.setVisibility(View.GONE);
        text_base_comment.setVisibility(View.GONE);
        if (!notifi.read_flag) {
            icon_new.setVisibility(View.VISIBLE);
        } else {
            icon_new.setVisibility(View.GONE);
        }
        String words = "觉得很赞";
        String usernames;
        // usernames takes priority over username; with neither, the names view keeps its prior
        // visibility and text.
        if (jsonObject.isNull("usernames") == false) {
            textview_names.setVisibility(View.VISIBLE);
            usernames = jsonObject.getString("usernames");
            if (usernames != null) {
                // Colors the names before the last "等" and leaves the rest plain; without that
                // character all of it is names.
                int namesEnd = usernames.lastIndexOf("等");
                // Example: for a 10-character value whose last 等 sits at index 6, characters 0 to
                // 5 are colored.
                CharSequence _usernames = usernames.subSequence(0, namesEnd < 0 ? usernames.length() : namesEnd);
                SpannableString ss = new SpannableString(usernames);
                ss.setSpan(new ForegroundColorSpan(com.l99.bedutils.text.CommonUtils.getColorById(R.color.title_select)), 0, _usernames.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                textview_names.setText(ss, TextView.BufferType.SPANNABLE);
            }
        } else if (jsonObject.isNull("username") == false) {
            usernames = jsonObject.getString("username");
            // The name and its trailing space are colored and the fixed words follow uncolored; a
            // 3-character name gives a span of 0 to 4.
            usernames += " ";
            textview_names.setVisibility(View.VISIBLE);
            SpannableString ss = new SpannableString(usernames + words);
            ss.setSpan(new ForegroundColorSpan(com.l99.bedutils.text.CommonUtils.getColorById(R.color.title_select)), 0, usernames.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            textview_names.setText(ss, TextView.BufferType.SPANNABLE);
        }
        contentPhoto.setImageResource(R.drawable.icon_message_aboutme_praise);
        certif.setVisibility(View.GONE);
        // An images value takes the content slot; the text is made INVISIBLE so it keeps its
        // layout space while the thumbnail shows.
        if (jsonObject.isNull("images") == false) {
            txt_content.setVisibility(View.INVISIBLE);
            imgview_content.setVisibility(View.VISIBLE);
            String content_photo = jsonObject.getString("images");
            ImageLoader.displayImageOrGif(imgview_content, ImageUrls.getThumbnailUrl(content_photo));
        } else {
            imgview_content.setVisibility(View.GONE);
            // The title is shown only when it is non-empty after cleanText; otherwise the slot is
            // blank but keeps its size.
            if (jsonObject.isNull("title") == false && !LinkTextParser.cleanText(jsonObject.getString("title")).equals("")) {
                if (LinkTextParser.cleanText(jsonObject.getString("title")) != null) {
                    txt_content.setVisibility(View.VISIBLE);
                    txt_content.setText(SmileUtils.getSmiledText(mActivity, LinkTextParser.cleanText(jsonObject.getString("title"))), TextView.BufferType.SPANNABLE);
                }
            } else {
                txt_content.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void bindCommentItem(final ViewHolder holder, final int type, JSONObject jsonObject, final Notifi notifi) throws JSONException {
        CSTagView tagView = (CSTagView) holder.getView(R.id.gender);
        ImageView vip = (ImageView) holder.getView(R.id.avatar_vip_flag);
        EmojiconTextView contentName = (EmojiconTextView) holder.getView(R.id.username);
        TextView text_title = (TextView) holder.getView(com.l99.R.id.title);
        TextView text_base_comment = (TextView) holder.getView(R.id.reply_content);
        EmojiconTextView textview_names = (EmojiconTextView) holder.getView(R.id.usernames);
        ImageView icon_new = (ImageView) holder.getView(R.id.icon_new);
        SimpleDraweeView contentPhoto = (SimpleDraweeView) holder.getView(R.id.avatar);
        ImageView certif = (ImageView) holder.getView(R.id.certif);
        final TextView txt_content = (TextView) holder.getView(R.id.tv_content);
        SimpleDraweeView imgview_content = (SimpleDraweeView) holder.getView(R.id.iv_content_pic);

        // Here the new icon shows while read_flag is true, the opposite of like rows.
        if (notifi.read_flag) {
            icon_new.setVisibility(View.VISIBLE);
        } else {
            icon_new.setVisibility(View.GONE);
        }
        contentPhoto.setVisibility(View.VISIBLE);
        text_title.setVisibility(View.VISIBLE);
        // The joined-names line is only used by like rows.
        textview_names.setVisibility(View.GONE);

        final long account_id;
        Notifi.Actor actor_account = notifi.actor_account;
        // The actor's views, the content slot and the avatar click are set only when actor_account
        // is present; without it they keep what the recycled view last held.
        if (actor_account != null) {
            tagView.setVisibility(View.VISIBLE);
            text_base_comment.setVisibility(View.GONE);
            tagView.setGender(actor_account.gender);
            // The name is shown only when non-empty; setTextOrDefault receives both the nickname
            // and the remark name.
            if (TextUtils.isEmpty(actor_account.name) == false) {
                String nick_name = actor_account.name;
                String remark_name = actor_account.remark_name;
                contentName.setVisibility(View.VISIBLE);
                CommonUtils.setTextOrDefault(contentName, nick_name, remark_name);
                CommonUtils.setVipTextColor(actor_account.vip_flag, contentName);
            }
            CommonUtils.hideView(vip);
            if (actor_account != null) {
                ImageLoader.displayServerImage(contentPhoto, actor_account.photo_path);
            }
            account_id = actor_account.account_id;
            if (actor_account != null) {
                CommonUtils.setCertifIcon(actor_account.certif, certif);
            }

            if (jsonObject.isNull("images") == false) {
                txt_content.setVisibility(View.INVISIBLE);
                imgview_content.setVisibility(View.VISIBLE);
                String content_photo = jsonObject.getString("images");
                ImageLoader.displayImageOrGif(imgview_content, ImageUrls.getThumbnailUrl(content_photo));
            } else {
                imgview_content.setVisibility(View.GONE);
                if (jsonObject.isNull("title") == false && !LinkTextParser.cleanText(jsonObject.getString("title")).equals("")) {
                    txt_content.setVisibility(View.VISIBLE);
                    txt_content.setText(SmileUtils.getSmiledText(mActivity, LinkTextParser.cleanText(jsonObject.getString("title"))), TextView.BufferType.SPANNABLE);
                } else {
                    txt_content.setVisibility(View.INVISIBLE);
                }
            }
            // A non-positive id removes the listener, so a recycled row cannot open a previous
            // user's space.
            if (account_id > 0) {
                contentPhoto.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Navigator.openUserSpace(mActivity, Long.valueOf(account_id));
                            }
                        }
                );
            } else {
                contentPhoto.setOnClickListener(null);
            }
        }

        // Replies show a prefix in #333333 before the comment and the original comment below it; a
        // missing comment leaves the title blank but sized.
        if (type == 2) {
            text_title.setVisibility(View.VISIBLE);
            String name = "回复了我:  ";
            if (jsonObject.isNull("comment") == false) {
                SpannableString ss = new SpannableString(name + jsonObject.getString("comment"));
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, name.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                text_title.setText(ss, TextView.BufferType.SPANNABLE);
            } else {
                text_title.setText("");
                text_title.setVisibility(View.INVISIBLE);
            }
            String base_comment;
            if (jsonObject.isNull("base_comment") == false) {
                text_base_comment.setVisibility(View.VISIBLE);
                base_comment = jsonObject.getString("base_comment");
            } else {
                text_base_comment.setVisibility(View.GONE);
                base_comment = "";
            }
            text_base_comment.setText(base_comment);
        }
        // Plain comments show only the comment text and hide the base-comment line.
        if (type == 1) {
            text_title.setVisibility(View.VISIBLE);
            text_base_comment.setVisibility(View.GONE);
            String comment;
            if (jsonObject.isNull("comment") == false) {
                comment = jsonObject.getString("comment");
            } else {
                comment = "";
            }
            text_title.setText(comment);
        }
    }

    /**
     * Opens the dashboard screen with the given id and a fixed key_from of 3, sliding in from the
     * right.
     */
    private void openDashboard(Long dashboard_id) {
        Bundle bundle = new Bundle();
        bundle.putLong("dashboard_id", dashboard_id);
        bundle.putInt("key_from", 3);
        ActivityNav.startActivity(mActivity, DashboardContent.class, bundle, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
    }
}
