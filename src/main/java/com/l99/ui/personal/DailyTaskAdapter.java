/*
 * Shows a list of daily tasks followed by one footer row in a RecyclerView. getItemCount reserves
 * one slot past the task list, and getItemViewType maps that slot to type 2, as it does every
 * position when the list is null or empty. onCreateViewHolder turns type 2 into a holder around
 * the view given to setFooterView and type 1 into an inflated task row. onBindViewHolder fills
 * task rows with icon, title, optional description and progress, and makes only unfinished tasks
 * clickable.
 */
package com.l99.ui.personal;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.DoveboxApp;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.SchemeRouter;
import com.l99.bedutils.config.AppConfigManager;
import com.l99.bedutils.text.SpanHelper;
import com.l99.dovebox.common.data.dto.DailyTask;
import com.l99.smallfeature.ImageLoader;

import java.util.List;

class DailyTaskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private List<DailyTask.DailyTaskDetail> tasks;
    private View footerView;

    /**
     * Task icon names are appended to this prefix, built once from the static URL when the class
     * loads, so an icon "a.png" is loaded from the static URL plus "/task/a.png".
     */
    private static final String TASK_URL_PREFIX = AppConfigManager.getStaticUrl() + "/task/";

    DailyTaskAdapter(Activity context, List<DailyTask.DailyTaskDetail> list) {
        activity = context;
        tasks = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 comes only from positions inside a non-empty task list. Every other position
        // falls to the footer branch, which wraps the view stored by setFooterView, so that view
        // must be set before the footer row is first created.
        if (viewType == 1) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_unlocked_hall, null, false);
            return new TaskViewHolder(view);
        } else {
            return new FooterViewHolder(footerView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 tasks the count is 4: positions 0 to 2 give type 1, and position 3, equal to the
        // size, gives footer type 2. With a null or empty list the single row is the footer.
        return tasks == null || tasks.size() == 0 || tasks.size() == position ? 2 : 1;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holderBase, int position) {
        if (holderBase instanceof TaskViewHolder) {
            TaskViewHolder taskHolder = (TaskViewHolder) holderBase;
            // Returning early leaves the row showing whatever it was last bound with when the list
            // or the entry is null.
            if (tasks == null) return;
            if (tasks.get(position) == null) return;
            final DailyTask.DailyTaskDetail task = tasks.get(position);

            //图标
            ImageLoader.displayImageOrGif(taskHolder.icon, TASK_URL_PREFIX + task.icon);
            //任务名字
            taskHolder.titleView.setText(task.title);
            //任务描述
            if (TextUtils.isEmpty(task.desc)) {
                // GONE rather than INVISIBLE lets the row collapse when there is no description;
                // both branches set visibility because rows are recycled.
                taskHolder.descView.setVisibility(View.GONE);
            } else {
                taskHolder.descView.setVisibility(View.VISIBLE);
                taskHolder.descView.setText(task.desc);
            }
            //任务完成情况
            if (task.flag) {
                // Finished tasks hide the counter but keep its space, and show the completed label
                // in the header colour.
                taskHolder.numView.setVisibility(View.INVISIBLE);
                taskHolder.statusView.setTextColor(ActivityCompat.getColor(DoveboxApp.getInstance(),R.color.bg_header));
                taskHolder.statusView.setText("已完成");
            } else {
                taskHolder.numView.setVisibility(View.VISIBLE);
                // The counter reads completed/target, so 3 of 5 gives "3/5", with the completed
                // part "3" passed as the piece to style at size 15.
                SpanHelper.boldAndResizeText(taskHolder.numView, task.completed + "",
                        task.completed + "/" + task.target, 15);
                taskHolder.statusView.setTextColor(ActivityCompat.getColor(DoveboxApp.getInstance(),R.color.text_gray_color));
                taskHolder.statusView.setText("进行中");
            }

            // Only unfinished tasks open their link and log their title. The else branch clears
            // both the listener and clickability, because a recycled row may still hold the
            // listener of an earlier unfinished task.
            if (!task.flag) {
                taskHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SchemeRouter.routeUrl(activity, task.link);
                        if(!TextUtils.isEmpty(task.title))
                            CommonUtils.trackEventWithParam(task.title,"unlockHallTaskP_taskItem_click");
                    }
                });
            } else {
                taskHolder.itemView.setOnClickListener(null);
                taskHolder.itemView.setClickable(false);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra row is kept for the footer, so a null list still yields the footer alone.
        return tasks == null ? 1 : 1 + tasks.size();
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    class TaskViewHolder extends RecyclerView.ViewHolder {

        private final SimpleDraweeView icon;
        private final TextView titleView;
        private final TextView descView;
        private final TextView numView;
        private final TextView statusView;

        public TaskViewHolder(View itemView) {
            super(itemView);

            icon = (SimpleDraweeView) itemView.findViewById(com.l99.R.id.icon);
            titleView = (TextView) itemView.findViewById(R.id.titleDes);
            descView = (TextView) itemView.findViewById(R.id.titleSubDes);
            numView = (TextView) itemView.findViewById(R.id.num);
            statusView = (TextView) itemView.findViewById(R.id.doingDes);
        }
    }
}
