/*
 * Fetches system notifications from the API page by page and shows them in the refresh list that
 * the base activity provides. Building the adapter starts the first load. After that,
 * pull-to-refresh restarts from the first page and load-more continues from the cursor that the
 * server returned. Each response goes through handleNotifyList, which updates the shared notifies
 * list that the adapter renders. Each row is bound by its template id, which fills the text from a
 * template string and a JSON payload. Taps open a link, a user space or a dashboard page, and a
 * long press can delete the notification on the server.
 */
package com.l99.ui.newmessage;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.BaseResponse;
import com.l99.api.nyx.data.BeanNotifyList;
import com.l99.api.nyx.data.NYXUser;
import com.l99.api.nyx.data.Notifi;
import com.l99.base.BaseRefreshListAct;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.Navigator;
import com.l99.bedutils.SchemeRouter;
import com.l99.dashboard.activity.DashboardContent;
import com.l99.dialog_frag.CommonTwoBtnTipsDialogFragment;
import com.l99.dialog_frag.DialogFragmentHelper;
import com.l99.dovebox.common.data.dao.Dashboard;
import com.l99.interfaces.DialogClickListener;
import com.l99.prefs.ActivityNav;
import com.l99.smallfeature.ImageLoader;
import com.l99.widget.CSTagView;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ToastUtil;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 系统消息界面
 */
public class SystemMsgAct extends BaseRefreshListAct {

    /**
     * Paging cursor from the last response; -1 means no page has arrived yet, which makes the next
     * response replace the list instead of appending to it.
     */
    private long startId = -1;

    /**
     * Page size sent with every fetch. It starts at 10 and is raised to 20 once the first page
     * arrives. Because the field is static, the raised value carries over to later refreshes and
     * to later instances of this screen in the same process.
     */
    private static int pageSize = 10;
    /**
     * 通知列表
     */
    private List<Notifi> notifies = new ArrayList<>(pageSize);
    /**
     * Adapter built in setAdapter over the same notifies list, so changes to the list appear once
     * updateUI runs.
     */
    private CommonAdapter adapter;


    /**
     * Pass -1 to request the first page, or the cursor returned by the previous page to get the
     * next one. The request runs asynchronously, and both outcomes end in a method that stops the
     * refresh indicator.
     */
    public void loadNotifies(final long requestStartId) {
        ApiClient.getInstance().fetchNotifyList(requestStartId, pageSize, 0L).enqueue(new BaseApiCallback<BeanNotifyList>() {
            @Override
            public void onResponse(Call<BeanNotifyList> call, Response<BeanNotifyList> response) {
                // body() may be null on an HTTP error status; handleNotifyList treats that as the
                // end of the list.
                BeanNotifyList beanNotifyList = response.body();
                handleNotifyList(beanNotifyList, requestStartId);
            }

            @Override
            public void onFailure(Call<BeanNotifyList> call, Throwable e) {
                // Runs the base callback's failure handling first, then updates this screen's
                // refresh state.
                super.onFailure(call, e);
                onLoadFailed();
            }
        });
    }

    /**
     * requestStartId is the cursor this request was sent with, and -1 marks a fresh first-page
     * load.
     */
    private void handleNotifyList(BeanNotifyList beanNotifyList, long requestStartId) {

        // Stops the refresh spinner before any early return, so a bad or empty response never
        // leaves it spinning.
        setFinishRefresh();
        // The activity may have closed while the request was in flight; UI and list updates are
        // skipped then.
        if (isFinishing()) {
            return;
        }

        // 数据解析
        if (beanNotifyList == null || beanNotifyList.data == null || beanNotifyList.data.notifies == null) {
            // A missing body, data block or notification array is treated as the end of the list,
            // and nothing already shown is changed.
            setNotifyHasMore(false);
            return;
        }
        boolean isSuccess = beanNotifyList.isSuccess();
        if (!isSuccess) {
            setNotifyHasMore(false);
            return;
        }
        // The server's next cursor decides whether load-more stays on. For example, startId 0 or a
        // negative value turns it off, and 1234 keeps it on.
        if (beanNotifyList.data.startId > 0) {
            setNotifyHasMore(true);
        } else {
            setNotifyHasMore(false);
        }
        // Only a request sent with -1 (a refresh) drops the old rows; load-more keeps them and
        // appends.
        if (requestStartId == -1) {
            notifies.clear();
        }

        // The field is still -1 only before the first page of this load cycle is handled, so that
        // page goes to the head of the list, which is empty after the clear above.
        if (startId == -1) {
            // 第一页从头部插入
            notifies.addAll(0, beanNotifyList.data.notifies);
            startId = beanNotifyList.data.startId;
            // Later pages ask for 20 items instead of the initial 10.
            pageSize = 20;
        } else {
            notifies.addAll(beanNotifyList.data.notifies);
        }
        // Stores the cursor for every page, including the first, so onRefreshMore continues from
        // here.
        startId = beanNotifyList.data.startId;
        updateUI();

        // Clear the new system message number.
        sendBroadcast(new Intent().setAction("action_msg_new_system_off"));
        // Broadcasts on both actions so that other parts of the app can clear their unread
        // indicators for new system and new messages once the list has loaded.
        sendBroadcast(new Intent().setAction("action_msg_new_msg_off"));
        // An empty list after the merge turns load-more off. Otherwise the list is redrawn a
        // second time, after the broadcasts.
        if (notifies == null || notifies.size() == 0) {
            setNotifyHasMore(false);
        } else {
            updateUI();
        }
    }

    /**
     * The finishing check comes before setFinishRefresh here, unlike handleNotifyList, so a closed
     * screen's spinner is left alone.
     */
    private void onLoadFailed() {
        if (isFinishing()) {
            return;
        }
        // Stops the spinner and turns load-more off, so a failed page is retried only by
        // refreshing.
        setFinishRefresh();
        setNotifyHasMore(false);
    }

    @Override
    protected void onRefreshMore() {
        // Skips load-more while startId is -1, which covers the case where no first page has been
        // received.
        if (startId > -1) {
            loadNotifies(startId);
        }
    }

    @Override
    protected void onRefreshAgain() {
        // Resetting the cursor to -1 makes handleNotifyList clear the list and insert the new
        // first page.
        startId = -1;
        loadNotifies(startId);
    }

    @Override
    protected CommonAdapter setAdapter() {
        // Row layout message_item_notification is shared by every template, and each bind must
        // reset any state a recycled row may carry.
        adapter = new CommonAdapter(this, R.layout.message_item_notification, notifies) {
            @Override
            protected void convert(ViewHolder holder, Object o, int position) {
                // Items in notifies are always Notifi, so the cast holds for every row the adapter
                // binds.
                bindItem(holder, (Notifi) o, position);
            }

            protected void bindItem(ViewHolder holder, Notifi item, int position) {
                Notifi notify = item;
                Notifi.Actor actorAccount = notify.actor_account;
                // Rows are recycled: the row click routes the link again and the dashboard tag is
                // cleared, until a system row with a dashboard sets its own.
                holder.getView(R.id.avatar).setTag(null);
                // The row click routes this notification's link, if it has one. bindSystemItem
                // replaces this listener with a dashboard opener when the payload has a positive
                // dashboard_id.
                final String link = notify.link;
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(link)) {
                            SchemeRouter.routeUrl(SystemMsgAct.this, link);
                        }
                    }
                });
                // Ids 1 to 8, 10 and 11 are system templates, and 9 is a level notice. Any other
                // id gets only the reset row click and avatar tag above.
                int templateId = (int) notify.template_id;
                switch (templateId) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 10:
                    case 11:
                        bindSystemItem(notify, holder, templateId);
                        break;
                    case 9:
                        bindLevelItem(notify, holder);
                        break;
                }

            }

        };
        // Item callbacks from the adapter. They index notifies by adapter position, so the list
        // and the adapter must stay in step.
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                String link = notifies.get(position).link;
                if (link == null) {
                    return;
                }
                if (link.isEmpty()){
                    return;
                }
                SchemeRouter.routeUrl(SystemMsgAct.this, link);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, final int position) {
                // The item is captured now so that the delete removes this notification even if
                // rows shift while the dialog is open.
                final Notifi target = notifies.get(position);
                // Shows a two-button confirm dialog, and the delete request is sent only from its
                // confirm callback.
                CommonTwoBtnTipsDialogFragment fragment = (CommonTwoBtnTipsDialogFragment) DialogFragmentHelper.showFragment(getFragmentManager(), CommonTwoBtnTipsDialogFragment.class);
                fragment.setMessage("是否删除此条系统消息?");
                fragment.setConfirmText("删除");
                fragment.setListener(new DialogClickListener() {
                    @Override
                    public void onCancelClick() {

                    }

                    @Override
                    public void onConfirmClick() {
                        // dismissNotify uses the captured item's notify_id. The local list changes
                        // only after the server reports success.
                        if (target == null) {
                            return;
                        }
                        // The base callback's onResponse runs first, then a null response or body
                        // ends the handling without touching the list.
                        ApiClient.getInstance().dismissNotify(target.notify_id).enqueue(new BaseApiCallback<BaseResponse>() {
                            @Override
                            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                                super.onResponse(call, response);
                                if (response == null || response.body() == null) {
                                    return;
                                }
                                // On failure the list is kept and the server's message is shown as
                                // a toast.
                                if (response.body().isSuccess()) {
                                    // The object overload of List.remove, so the item captured
                                    // at long-click time is removed wherever it now is.
                                    notifies.remove(target);
                                    updateUI();
                                } else
                                    ToastUtil.showToast(response.body().getMessage());
                            }
                        });
                    }
                });

                // Returning true consumes the long press, so no click is delivered after it.
                return true;
            }
        });
        // Building the adapter also triggers the first page load through the same path as
        // pull-to-refresh.
        onRefreshAgain();
        return adapter;
    }

    @Override
    protected void setTitleTop(HeaderBackTopView topView) {
        topView.setTitle("系统通知");
        topView.setBackVisible(true);
    }

    /**
     * Fills a system-template row. It parses template_data once, sets the sender name and the
     * title text, then sets the avatar, reply button and row click from the actor and the ids in
     * the payload.
     */
    private void bindSystemItem(Notifi notify, ViewHolder holder, int templateId) {
        View convertView = holder.itemView;
        SimpleDraweeView avatarSdraweeview = (SimpleDraweeView) holder.getView(R.id.avatar);
        ImageView vipFlag = (ImageView) holder.getView(R.id.avatar_vip_flag);
        CSTagView genderImageView = (CSTagView) holder.getView(R.id.gender);
        TextView username = (TextView) holder.getView(R.id.username);
        TextView title = (TextView) holder.getView(com.l99.R.id.title);
        TextView commentContentTextView = (TextView) holder.getView(R.id.reply_content);
        TextView create_time = (TextView) holder.getView(com.l99.R.id.time);
        TextView replyTextView = (TextView) holder.getView(R.id.reply);
        // The time is set before parsing, so it shows even when template_data fails to parse.
        setCreateTime(notify, holder);

        long dashboard_id = 0;
        String titleStr = "";

        String json_str = notify.template_data;
        Notifi.Actor actorAccount = notify.actor_account;
        JSONObject dataJson = null;
        try {
            // If this throws, dataJson stays null, the name and title are left as they were, and
            // the reply button is hidden further down.
            dataJson = new JSONObject(json_str);
            if (!dataJson.isNull("username")) {
                username.setText(dataJson.getString("username"));
            } else {
                // No username in the payload means the app's own name is shown as the sender.
                username.setText(com.l99.R.string.app_name);
            }
            if (templateId == 11) {
                if (!TextUtils.isEmpty(notify.template)) {
                    title.setText(dataJson.getString("reason"));
                }
                commentContentTextView.setVisibility(View.GONE);
            }
            if (templateId == 10) {
                if (!TextUtils.isEmpty(notify.template)) {
                    title.setText(dataJson.getString("reason"));
                }
                commentContentTextView.setVisibility(View.GONE);
            }
            if (templateId == 8) {
                String noti_source = notify.template;
                if (!TextUtils.isEmpty(noti_source) && !dataJson.isNull("title")) {
                    title.setText(noti_source.replace("#{title}", dataJson.getString("title")));
                }
                commentContentTextView.setVisibility(View.GONE);
            }
            if (templateId == 7) {
                String noti_source = notify.template;
                if (!TextUtils.isEmpty(noti_source) && !dataJson.isNull("title")) {
                    title.setText(noti_source.replace("#{title}", dataJson.getString("title")));
                }
                commentContentTextView.setVisibility(View.GONE);
            }

            if (templateId == 6) {
                String noti_source = notify.template;
                if (!TextUtils.isEmpty(noti_source)) {
                    if (!dataJson.isNull("title") && !dataJson.isNull("type_name")) {
                        // Both placeholders are filled only when title and type_name are both
                        // present; otherwise the title view keeps its previous text.
                        title.setText(noti_source.replace("#{title}", dataJson.getString("title")).replace("#{type_name}", dataJson.getString("type_name")));
                    }
                }
                commentContentTextView.setVisibility(View.GONE);
            }
            if (templateId == 5) {
                String noti_source = notify.template;
                if (!TextUtils.isEmpty(noti_source)) {
                    if (!dataJson.isNull("username") && !dataJson.isNull("present_name") && !dataJson.isNull("present_count")) {
                        // Fills the username, gift-name and count placeholders. For example, with
                        // "#{username} sent #{present_count} #{present_name}" and data username
                        // "A", present_name "rose", present_count "3", the result is "A sent 3
                        // rose".
                        title.setText(noti_source
                                .replace("#{username}", dataJson.getString("username"))
                                .replace("#{present_name}", dataJson.getString("present_name"))
                                .replace("#{present_count}", dataJson.getString("present_count")));
                    }
                }
                commentContentTextView.setVisibility(View.GONE);
            }
            if (templateId == 4) {
                String noti_source = notify.template;
                boolean is_noti_source_empty = TextUtils.isEmpty(noti_source);

                if (!is_noti_source_empty) {
                    // With title null or absent, the quoted placeholder "\"#{title}\"" is removed
                    // along with its quotes. getString throws JSONException when a key is absent,
                    // so a missing username or title jumps to the catch and skips the dashboard_id
                    // read below.
                    if (dataJson.isNull("username") || dataJson.isNull("title")) {
                        title.setText(noti_source.replace("#{username}", dataJson.getString("username")).replace("\"#{title}\"", ""));
                    } else {
                        // An empty title is also stripped with its quotes. For example, with the
                        // template "#{username} liked \"#{title}\"" and data username "A", title
                        // "", the result is "A liked ".
                        if (TextUtils.isEmpty(dataJson.getString("title"))) {
                            title.setText(noti_source.replace("#{username}", dataJson.getString("username")).replace("\"#{title}\"", ""));
                        } else {
                            title.setText(noti_source.replace("#{username}", dataJson.getString("username")).replace("#{title}", dataJson.getString("title")));
                        }
                    }
                }
                commentContentTextView.setVisibility(View.GONE);


            }
            if (templateId == 3) {
                String noti_source = notify.template;
                boolean is_noti_source_empty = TextUtils.isEmpty(noti_source);
                if (!is_noti_source_empty) {
                    // On this branch getString is called on a key that is null or absent. An
                    // absent key throws JSONException, and a JSON null is read as text and
                    // substituted.
                    if (dataJson.isNull("title") || dataJson.isNull("username")) {
                        title.setText(noti_source.replace("#{username}", dataJson.getString("username")).replace("\"#{title}\"", dataJson.getString("title")));
                    } else {
                        title.setText(noti_source.replace("#{username}", dataJson.getString("username")).replace("#{title}", dataJson.getString("title")));
                    }
                }
                commentContentTextView.setVisibility(View.GONE);
            }

            if (templateId == 2) {
                // Template 2 takes the sender name from the actor account instead of the payload,
                // with "默认" when there is none.
                String user_name_true = actorAccount != null ? actorAccount.name : null;
                username.setText(!TextUtils.isEmpty(user_name_true) ? user_name_true : "默认");
                // The literal "comment" is shown when the payload has no comment.
                title.setText(!dataJson.isNull("comment") ? dataJson.getString("comment") : "comment");
                if (!dataJson.isNull("base_comment")) {
                    commentContentTextView.setVisibility(View.VISIBLE);
                    commentContentTextView.setText("我的评论:" + dataJson.getString("base_comment"));
                } else {
                    commentContentTextView.setVisibility(View.GONE);
                    commentContentTextView.setText("base_comment");
                }
            }
            if (templateId == 1) {
                String noti_source = notify.template;
                boolean is_noti_source_empty = TextUtils.isEmpty(noti_source);
                if (!is_noti_source_empty) {
                    // If any of title, username or comment is null, the quoted title is dropped.
                    // An absent username or comment throws before the text is set.
                    if (dataJson.isNull("title") || dataJson.isNull("username") || dataJson.isNull("comment")) {
                        title.setText(noti_source.replace("#{username}", dataJson.getString("username")).replace("\"#{title}\"", "").replace("#{comment}", dataJson.getString("comment")));
                    } else {

                        title.setText(noti_source.replace("#{username}", dataJson.getString("username"))
                                .replace("#{title}", dataJson.getString("title"))
                                .replace("#{comment}", dataJson.getString("comment")));
                    }

                }
                commentContentTextView.setVisibility(View.GONE);
            }
            // titleStr and dashboard_id are read after the template branch, so an exception thrown
            // in that branch leaves them as "" and 0.
            titleStr = !dataJson.isNull("title") ? dataJson.getString("title") : "";
            // dashboard_id controls both the reply button and the dashboard row click below; 0
            // means neither is set up.
            if (!dataJson.isNull("dashboard_id")) {
                dashboard_id = dataJson.getLong("dashboard_id");
            }


        } catch (JSONException jsonException) {
            // Parsing errors are only logged, and the row is still bound with whatever values were
            // set before the exception.
            jsonException.printStackTrace();
        }

        //set the default color for textview
        String resourceColor = getResources().getString(R.string.message_normal_color);
        // With an actor, the gender tag, the name colour (VIP colour only when vip_flag is exactly
        // 1), the avatar and the user-space tap are set. Without one, every one of these is reset
        // to the defaults.
        if (actorAccount != null) {
            genderImageView.setVisibility(View.VISIBLE);
            genderImageView.setGender(actorAccount.gender);
            if (actorAccount.vip_flag > 0) {
                if (actorAccount.vip_flag == 1) {
                    resourceColor = getResources().getString(R.string.message_vip_color);
                }
            }
            username.setTextColor(Color.parseColor(resourceColor));
            // CommonUtils.hideView is called on the VIP badge in every actor case; the flag
            // affects only the name colour.
            CommonUtils.hideView(vipFlag);
            if (actorAccount != null && !TextUtils.isEmpty(actorAccount.photo_path)) {
                ImageLoader.displayImageDefaultSize(avatarSdraweeview, actorAccount.photo_path);
            } else {
                avatarSdraweeview.setImageResource(R.drawable.ic_launcher);
            }
            // A positive account id is needed for the avatar tap; otherwise the listener is
            // cleared so a recycled row can't open another user.
            final long accountId = actorAccount.account_id;
            if (accountId > 0) {
                avatarSdraweeview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // isRepeatTapOne is checked first so that a tap it reports as repeated
                        // does nothing.
                        if (com.l99.bedutils.text.CommonUtils.isRepeatTapOne()) {
                            return;
                        }
                        Navigator.openUserSpace(SystemMsgAct.this, accountId);
                    }
                });
            } else
                avatarSdraweeview.setOnClickListener(null);
        } else {
            genderImageView.setVisibility(View.GONE);
            username.setTextColor(Color.parseColor(getResources().getString(R.string.message_normal_color)));
            vipFlag.setVisibility(View.GONE);
            avatarSdraweeview.setImageResource(R.drawable.ic_launcher);
            avatarSdraweeview.setOnClickListener(null);
        }
        if (dataJson != null) {
            String commentIdStr = "";
            try {
                if (!dataJson.isNull("comment_id")) {
                    commentIdStr = dataJson.getString("comment_id");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            View.OnClickListener onClickListener = null;
            // The reply button is shown only when the payload has both a comment_id and a positive
            // dashboard_id; otherwise it is hidden and its listener cleared.
            if (!TextUtils.isEmpty(commentIdStr) && dashboard_id > 0) {

                replyTextView.setVisibility(View.VISIBLE);
                // comment_id must be a decimal integer string, because Long.valueOf parses it
                // here. The ids are stored as view tags so the listener reads the values of the
                // row's current binding.
                replyTextView.setTag(Long.valueOf(commentIdStr));
                replyTextView.setTag(com.l99.R.id.first_tag, Long.valueOf(dashboard_id));
                replyTextView.setTag(com.l99.R.id.second_tag, titleStr);
                // third_tag is null when there is no actor, and the click handler returns early
                // then.
                replyTextView.setTag(com.l99.R.id.third_tag, actorAccount);
                replyTextView.setTag(com.l99.R.id.fourth_tag, notify.template_id);
                onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (com.l99.bedutils.text.CommonUtils.isRepeatTapOne()) {
                            return;
                        }

                        // Reads back the five tags set above: comment id, dashboard id, title,
                        // actor and template id.
                        long commentIdValue = (Long) v.getTag();
                        long dashboardId = (Long) v.getTag(com.l99.R.id.first_tag);
                        String titleStr = (String) v.getTag(com.l99.R.id.second_tag);
                        Notifi.Actor actor = (Notifi.Actor) v.getTag(com.l99.R.id.third_tag);
                        long templateId_child = (Long) v.getTag(com.l99.R.id.fourth_tag);

                        // With no actor there is no name for the dashboard page, so the tap does
                        // nothing.
                        if (actor == null) {
                            return;
                        }
                        Dashboard dashboard = new Dashboard();
                        dashboard.dashboard_id = dashboardId;
                        if (actor != null) {
                            dashboard.account = new NYXUser();
                            dashboard.account.name = actor.name;
                            dashboard.account.photo_path = actor.photo_path;
                        }
                        dashboard.dashboard_title = titleStr;
                        // Comment templates 1 and 2 open the dashboard in reply mode aimed at the
                        // commenter's comment. Other templates open the dashboard with the actor's
                        // name, avatar and the title.
                        if (templateId_child == 2 || templateId_child == 1) {
                            openDashboardReply(dashboardId, actor.account_id,
                                    commentIdValue, actor.name);
                        } else {
                            openDashboard(dashboard);
                        }
                    }
                };
                replyTextView.setOnClickListener(onClickListener);
            } else {
                replyTextView.setVisibility(View.GONE);
                replyTextView.setOnClickListener(null);
            }
        } else {
            replyTextView.setVisibility(View.GONE);
            replyTextView.setOnClickListener(null);
        }

        // The dashboard id is kept in the avatar's tag because the row listener finds it from the
        // clicked row view. bindItem clears that tag on every bind, so only rows with a positive
        // id carry one.
        if (dashboard_id > 0) {
            holder.getView(R.id.avatar).setTag(Long.valueOf(dashboard_id));
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (com.l99.bedutils.text.CommonUtils.isRepeatTapOne()) {
                        return;
                    }
                    // v is the row view, so findViewById reaches this row's avatar and the tag set
                    // for its latest bind.
                    long dashboardId = (Long) v.findViewById(R.id.avatar).getTag();
                    openDashboardById(dashboardId);
                }
            });
        }


    }

    /**
     * Binds a level notice (template 9) as coming from the app itself: no actor, no reply and no
     * avatar tap.
     */
    private void bindLevelItem(Notifi notify, ViewHolder holder) {
        SimpleDraweeView avatarSdraweeview = (SimpleDraweeView) holder.getView(R.id.avatar);
        ImageView vipFlag = (ImageView) holder.getView(R.id.avatar_vip_flag);
        ImageView genderImageView = (ImageView) holder.getView(R.id.gender);
        TextView username = (TextView) holder.getView(R.id.username);
        TextView title = (TextView) holder.getView(com.l99.R.id.title);
        TextView commentContentTextView = (TextView) holder.getView(R.id.reply_content);
        TextView create_time = (TextView) holder.getView(com.l99.R.id.time);
        TextView replyTextView = (TextView) holder.getView(R.id.reply);
        // Nothing is bound when getCurrentUser returns null, so the row keeps what a recycled view
        // showed.
        if (DoveboxApp.getInstance().getCurrentUser() != null) {
            username.setText(com.l99.R.string.app_name);
            String resourceColor = getResources().getString(R.string.message_normal_color);
            username.setTextColor(Color.parseColor(resourceColor));
            vipFlag.setVisibility(View.GONE);
            String template = notify.template;
            String template_data_str = notify.template_data;
            try {
                JSONObject json_obj = new JSONObject(template_data_str);
                // With level or level_desc missing or null, the title is cleared instead of
                // showing unfilled placeholders.
                if (json_obj.isNull("level") || json_obj.isNull("level_desc")) {
                    title.setText("");
                } else {
                    String level = json_obj.getString("level");
                    String level_desc = json_obj.getString("level_desc");
                    // The quotes around the description placeholder are replaced too. For example,
                    // "Reached #{level} \"#{level_desc}\"" with level "5" and level_desc "Gold"
                    // gives "Reached 5 Gold".
                    title.setText(template.replace("#{level}", level).replace("\"#{level_desc}\"", level_desc));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            setCreateTime(notify, holder);
            commentContentTextView.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the reply button's space in the layout.
            replyTextView.setVisibility(View.INVISIBLE);
            avatarSdraweeview.setImageResource(R.drawable.ic_launcher);
            avatarSdraweeview.setOnClickListener(null);
            genderImageView.setVisibility(View.GONE);
        }
    }

    /**
     * dashboard.account must be non-null; the reply listener always sets it before calling this.
     */
    private void openDashboard(Dashboard dashboard) {
        if (dashboard != null) {
            Bundle bundle = new Bundle();
            bundle.putLong("dashboard_id", dashboard.dashboard_id);
            bundle.putString("dashboard_account_name", dashboard.account.name);
            bundle.putString("dashboard_account_avatar", dashboard.account.photo_path);
            bundle.putString("dashboard_title", dashboard.dashboard_title);
            bundle.putBoolean("isClickReply", true);
            openDashboardPage(bundle);
        }
    }

    /**
     * Every dashboard route adds key_from 3 and opens DashboardContent with a slide-in-from-right
     * transition.
     */
    private void openDashboardPage(Bundle bundle) {
        bundle.putInt("key_from", 3);
        ActivityNav.startActivity(this, DashboardContent.class, bundle, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
    }

    /**
     * Bundle for reply mode. target_id is the commenter's account id, and comment_id and name
     * identify the comment being answered.
     */
    private void openDashboardReply(long dashboardId, long key_user_id, long comment_id, String user_name) {
        Bundle bundle = new Bundle();
        bundle.putLong("dashboard_id", dashboardId);
        bundle.putLong("target_id", key_user_id);
        bundle.putLong("comment_id", comment_id);
        bundle.putString("name", user_name);
        bundle.putBoolean("isClickReply", true);
        openDashboardPage(bundle);
    }

    /**
     * Only the id is passed; the row click does not mark it as a reply.
     */
    private void openDashboardById(Long dashboardId) {
        Bundle bundle = new Bundle();
        bundle.putLong("dashboard_id", dashboardId);
        openDashboardPage(bundle);
    }

    /**
     * Formats the server's create_time for display. When it is empty the view keeps the text it
     * already had.
     */
    private void setCreateTime(Notifi notify, ViewHolder holder) {
        TextView create_time = (TextView) holder.getView(com.l99.R.id.time);
        String create_time1 = notify.create_time;
        if (!TextUtils.isEmpty(create_time1)) {
            create_time.setText(com.l99.image2.CommonUtils.formatTimeOrDate(create_time1));
        }
    }
}
