/*
 * Shows review comments in a RecyclerView, one row per comment. The adapter keeps the list
 * reference it is given and reads it on every bind, so a caller that changes that list must notify
 * the adapter itself. Each bind fills the avatar and name first, which depend on whether the
 * comment is anonymous. It then fills the formatted time, the star rating and the comment text,
 * and, when a meeting is attached, a line about that meeting.
 */
package com.l99.tryst;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.api.javabean.TrystEvaluationListResponse;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.SchemeRouter;
import com.l99.smallfeature.ImageLoader;
import com.l99.tryst.diyview.StarEvalutionView;
import com.l99.util.DateUtils;

import java.util.List;

class EvaluationAdapter extends RecyclerView.Adapter<EvaluationAdapter.ViewHolder> {

    /**
     * Used to inflate rows and, by the avatar click, cast to Activity, so it must be an Activity
     * whenever named accounts are shown.
     */
    private Context context;
    private List<TrystEvaluationListResponse.DataBean.CommentsBean> comments;

    EvaluationAdapter(Context context, List<TrystEvaluationListResponse.DataBean.CommentsBean> comments) {
        this.context = context;
        this.comments = comments;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_tryst_evaluation_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A null list or null entry returns early, leaving the row as it was last bound.
        if (comments == null) {
            return;
        }
        TrystEvaluationListResponse.DataBean.CommentsBean comment = comments.get(position);
        if (comment == null) {
            return;
        }
        bindComment(holder, comment);
    }

    private void bindComment(ViewHolder holder, TrystEvaluationListResponse.DataBean.CommentsBean bean) {
        // Anonymous comments remove the avatar click listener, so a recycled row cannot still open
        // the previous author's space. They also show a fixed local resource image in place of a
        // photo.
        if (bean.isAnonyFlag()) {
            holder.avatar.setOnClickListener(null);
            ImageLoader.displayServerImage(holder.avatar, "res:///2131233050");
            holder.name.setText("");
        } else {
            final TrystEvaluationListResponse.DataBean.CommentsBean.AccountBean account = bean.getAccount();
            if (account != null) {
                holder.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The account is captured final at bind time, so the click opens the space
                        // of the comment this row showed when it was bound.
                        SchemeRouter.openUserSpace((Activity)context, account.getAccount_id(), false);
                    }
                });
                ImageLoader.displayServerImage(holder.avatar, account.getPhoto_path());
                CommonUtils.setTextOrDefault(holder.name, account.getName(), account.getRemark_name());
            }
        }

        holder.time.setText(DateUtils.formatTimeOrDate(bean.getCreateTime()));
        holder.stars.setRating(bean.getStars());

        holder.content.setText(bean.getContent());

        TrystEvaluationListResponse.DataBean.CommentsBean.MeetBean meet = bean.getMeet();
        if (meet != null) {
            // The meet line joins the intent type name and the intent time with two spaces between
            // them.
            holder.trystContent.setText(meet.getIntentTypeName() + "  " + meet.getIntentTime() + "");
        }
    }

    @Override
    public int getItemCount() {
        if (comments == null) {
            return 0;
        }
        return comments.size();
    }

    /**
     * Looks up the six row views once per inflated row. The time view's id comes from a different
     * R class than the other five.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private final SimpleDraweeView avatar;
        private final TextView name;
        private final StarEvalutionView stars;
        private final TextView time;
        private final TextView content;
        private final TextView trystContent;

        ViewHolder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
            name = (TextView) itemView.findViewById(R.id.name);
            stars = (StarEvalutionView) itemView.findViewById(R.id.starEvalutionView);
            time = (TextView) itemView.findViewById(com.l99.R.id.time);
            content = (TextView) itemView.findViewById(R.id.evaluateContent);
            trystContent = (TextView) itemView.findViewById(R.id.trystContent);
        }
    }
}
