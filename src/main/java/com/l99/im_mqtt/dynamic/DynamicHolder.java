/*
 * Holds the views of one team-notice row. They are looked up once when the holder is created, so
 * the adapter can reuse them on every bind without searching the layout again. The fields are
 * final and are set only here.
 */
package com.l99.im_mqtt.dynamic;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.bedchat.R;

class DynamicHolder extends RecyclerView.ViewHolder {

    public final RelativeLayout mItemLayout;
    public final TextView mContentText;
    public final TextView mTeamNameText;
    public final TextView mTimeText;
    public final SimpleDraweeView mTeamImg;
    /**
     * The accept and reject controls are plain Views, since the adapter only changes their
     * visibility and click listeners.
     */
    public final View agreeJoinImg;
    public final View disagreeJoinImg;
    public final TextView operateResutlText;

    public DynamicHolder(View itemView) {
        super(itemView);
        mItemLayout = ((RelativeLayout) itemView.findViewById(R.id.item_team_dynamic_layout));
        mContentText = ((TextView) itemView.findViewById(R.id.content_text));
        mTeamNameText = ((TextView) itemView.findViewById(R.id.team_name_text));
        mTimeText = ((TextView) itemView.findViewById(R.id.time_text));
        mTeamImg = ((SimpleDraweeView) itemView.findViewById(R.id.team_img));
        agreeJoinImg = itemView.findViewById(R.id.agree_join_img);
        disagreeJoinImg = itemView.findViewById(R.id.disagree_join_img);
        // Shows the text for a decided join request in place of the two buttons.
        operateResutlText = ((TextView) itemView.findViewById(R.id.operate_result_text));
    }
}
