/*
 * Builds a full-screen ListView without dividers in code, fills it from one asynchronous
 * fetchActivityList request, and shows each Activiti as a row with its picture and a coloured
 * state badge. The request callback passes the body to showActivities, which replaces the
 * adapter's items only on a successful response that has a non-null list. Otherwise the list stays
 * as it was. Rows keep a ViewHolder as the view tag so recycled views skip the findViewById
 * lookups.
 */
package com.l99.ui.index;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.Activiti;
import com.l99.api.nyx.data.NYXResponse;
import com.l99.base.BaseAct;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.SchemeRouter;
import com.l99.prefs.ActivityNav;
import com.l99.smallfeature.ImageLoader;
import com.l99.ui.image.adapter.ListDataAdapter;
import com.l99.ui.login.Login;
import com.l99.widget.HeaderBackTopView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Lists the activities returned by fetchActivityList. Tapping a row opens its link, or the login
 * screen when no user is signed in.
 */
public class NiceActivitiesActivity extends BaseAct {
    private ListView listView;
    private ActivitiesAdapter adapter;
    private LayoutInflater inflater;
    private List<Activiti> activities;
    /**
     * dateTimeFormat parses start_time and end_time in year-month-day hour:minute:second form, and
     * dayFormat renders only the month and day for the badge's date range.
     */
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat dayFormat = new SimpleDateFormat("MM月dd");

    @Override
    protected View getContainerView() {
        setBackground();
        if (listView == null) {
            listView = new ListView(this);
        }
        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setBackgroundColor(getResources().getColor(R.color.main_bg_color));
        initList();
        return listView;
    }

    @Override
    protected void setTitleTop(HeaderBackTopView headerView) {
        headerView.setBackVisible(true);
        headerView.setTitle(getString(R.string.title_category_good_events));
        headerView.getViewTopBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String event_name  = "activitiesP_back_click";
                CommonUtils.trackEvent(event_name);
                onBackPressed();
            }
        });
    }

    private void initList() {
        // getView inflates rows with this inflater, so it must be set before the adapter is
        // attached.
        inflater = LayoutInflater.from(this);
        adapter = new ActivitiesAdapter(this);
        listView.setAdapter(adapter);
        loadActivities();
    }

    private void loadActivities() {
        // Retrofit's enqueue runs the request off the main thread and delivers the callback later.
        // A null body, such as on an error response, leaves the list unchanged.
        ApiClient.getInstance().fetchActivityList().enqueue(new BaseApiCallback<NYXResponse>() {
            @Override
            public void onResponse(Call<NYXResponse> call, Response<NYXResponse> response) {
                super.onResponse(call, response);
                NYXResponse res = response.body();
                if (res == null) {
                    return;
                }
                showActivities(res);
            }
        });
    }

    private void showActivities(NYXResponse res) {
        // Requires a successful response whose data object and activities list are both present,
        // and otherwise keeps the current items.
        if (res != null && res.isSuccess() && res.data != null) {
            activities = res.data.activities;
            if (activities != null) {
                adapter.setItems(activities);
            }
        }
    }

    private class ActivitiesAdapter extends ListDataAdapter<Activiti> {

        public ActivitiesAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Activiti activiti = getItems().get(position);
            ViewHolder holder = null;
            // A new row finds its views once, and a recycled row takes the holder stored in its
            // tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_activities_activity, parent, false);
                holder = new ViewHolder();
                holder.picture = (SimpleDraweeView) convertView.findViewById(R.id.iv_background);
                holder.stateView = (TextView) convertView.findViewById(R.id.tv_state);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The badge's background must be a GradientDrawable, or the cast fails, because
            // setColor below recolours that drawable for each state.
            GradientDrawable stateDrawable = (GradientDrawable) holder.stateView.getBackground();
            ImageLoader.displayImageOrGif(holder.picture, activiti.picture);

            String deadline = "";
            // The range is shown only when both times are present and parse. If either is empty or
            // unparsable, deadline stays empty, and an upcoming or running badge then shows the
            // state followed by one space.
            if (!TextUtils.isEmpty(activiti.start_time) && !TextUtils.isEmpty(activiti.end_time)) {
                try {
                    Date startTime = dateTimeFormat.parse(activiti.start_time);
                    Date endTime = dateTimeFormat.parse(activiti.end_time);
                    String startDay = dayFormat.format(startTime);
                    String endDay = dayFormat.format(endTime);
                    deadline = startDay + " - " + endDay;
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            // The badge starts hidden so that a recycled row doesn't keep the previous item's
            // badge. The substring checks run in order and the first match wins. A state matching
            // none of them stays hidden, and the third (ended) case shows no date range.
            holder.stateView.setVisibility(View.INVISIBLE);
            if (!TextUtils.isEmpty(activiti.state)) {
                if (activiti.state.contains("未")) {
                    stateDrawable.setColor(ActivityCompat.getColor(NiceActivitiesActivity.this, R.color.ffbd48));
                    holder.stateView.setText(activiti.state + " " + deadline);
                    holder.stateView.setVisibility(View.VISIBLE);
                } else if (activiti.state.contains("进行")) {
                    stateDrawable.setColor(ActivityCompat.getColor(NiceActivitiesActivity.this, R.color.points_color));
                    holder.stateView.setText(activiti.state + " " + deadline);
                    holder.stateView.setVisibility(View.VISIBLE);
                } else if (activiti.state.contains("结束")) {
                    stateDrawable.setColor(ActivityCompat.getColor(NiceActivitiesActivity.this, R.color.bg_select_item_press));
                    holder.stateView.setText(activiti.state);
                    holder.stateView.setVisibility(View.VISIBLE);
                }
            }

            convertView.setTag(holder);

            // A new listener is set on every bind so that a recycled row opens its current item
            // rather than the one it showed before. The click is tracked only when activ_desc is
            // non-empty.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TextUtils.isEmpty(activiti.activ_desc)) {
                        CommonUtils.trackEventWithParam(activiti.activ_desc,"activitiesP_item_click");
                    }
                    if (DoveboxApp.getInstance().getCurrentUser() == null) {
                        ActivityNav.startActivity(NiceActivitiesActivity.this, Login.class, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
                    } else {
                        SchemeRouter.routeUrl(NiceActivitiesActivity.this, activiti.link);
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Caches the picture and badge views of one row.
     */
    public class ViewHolder {
        public SimpleDraweeView picture;
        public TextView stateView;
    }
}
