/*
 * Feeds the team-notice list of MqTeamDynamicListActivity from one list of TeamDynamic.
 * addNewestData puts items at the front and addData appends them at the end. getLastItemTime reads
 * the send time of the current last item. Each row's text comes from a string array indexed by
 * notice type. Type 7 join requests get accept and reject buttons that send the decision through
 * MQTTAgent and record it locally, type 1 rows open the team chat, and any other type has no click
 * action.
 */
package com.l99.im_mqtt.dynamic;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.SchemeRouter;
import com.l99.im_mqtt.utils.DateUtil;
import com.l99.im_mqtt.utils.PathUtil;
import com.l99.smallfeature.ImageLoader;
import com.calmeto.mqttsdk.core.MQTTAgent;
import com.calmeto.mqttsdk.dao.TeamDynamic;
import com.calmeto.mqttsdk.utils.Null;

import java.util.ArrayList;
import java.util.List;

class DynamicAdapter extends RecyclerView.Adapter<DynamicHolder> {

    private List<TeamDynamic> mTeamDynamicList = new ArrayList<>();
    private MqTeamDynamicListActivity mDynamicListActivity;

    /**
     * Entry type − 1 holds a notice type's text, and a type must not exceed the array's length.
     */
    private String[] mDynamicTypes;

    public DynamicAdapter(MqTeamDynamicListActivity dicActivity) {
        mDynamicListActivity = dicActivity;
        mDynamicTypes = mDynamicListActivity.getResources().getStringArray(R.array.mqtt_team_dynamic_type);
    }


    @Override
    public DynamicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mDynamicListActivity).inflate(R.layout.item_team_dynamic, parent, false);
        return new DynamicHolder(view);
    }

    @Override
    public void onBindViewHolder(DynamicHolder holder, int position) {

        final TeamDynamic teamDynamic = mTeamDynamicList.get(position);

        // Types of 0 or below show empty text. Example: type 7 reads element 6, and a "%s" in it
        // is replaced with the sender's name.
        if((teamDynamic.getType()-1 >= 0)){
            String content = mDynamicTypes[teamDynamic.getType() - 1];
            if(content.contains("%s")){
                content = String.format(content, teamDynamic.getSendName());
            }
            holder.mContentText.setText(content);
        }else{
            holder.mContentText.setText("");
        }

        //0正在验证 1已同意 2已拒绝
        holder.mTeamNameText.setText(teamDynamic.getTeamName());
        String dicc = DateUtil.getMillon(teamDynamic.getSendTime());

        holder.mTimeText.setText(dicc);

        // The stored avatar is a relative path, completed with the chat image prefix.
        ImageLoader.displayImageOrGif(holder.mTeamImg, PathUtil.getChatImgPrefix() + teamDynamic.getTeamAvatar());

        // 7: 入群申请
        if(teamDynamic.getType() == 7){
            final long sendUid = teamDynamic.getSendUid();
            // Tapping a join request row opens the requesting user's space.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SchemeRouter.openUserSpace(mDynamicListActivity,sendUid,false);
                }
            });
            // A pending request (0) shows the two buttons and hides the result text.
            if(teamDynamic.getOperateJoin() == 0){

                holder.operateResutlText.setVisibility(View.GONE);
                holder.agreeJoinImg.setVisibility(View.VISIBLE);
                holder.disagreeJoinImg.setVisibility(View.VISIBLE);

                holder.agreeJoinImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mobclick("groupMessageP_accept_click");
                        operateMemberIn(teamDynamic,1);
                        // The row is bound again at once, so it shows the result text and the
                        // buttons cannot send a second decision.
                        teamDynamic.setOperateJoin(1);
                        notifyDataSetChanged();
                    }
                });

                holder.disagreeJoinImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mobclick("groupMessageP_reject_click");
                        // Rejecting sends 0 to the server but stores 2 locally, which the bind
                        // code shows as rejected.
                        operateMemberIn(teamDynamic,0);
                        teamDynamic.setOperateJoin(2);
                        notifyDataSetChanged();
                    }
                });
            }else {

                if(teamDynamic.getOperateJoin() == 1) {
                    holder.agreeJoinImg.setVisibility(View.GONE);
                    holder.disagreeJoinImg.setVisibility(View.GONE);

                    holder.operateResutlText.setVisibility(View.VISIBLE);
                    holder.operateResutlText.setText("已同意");
                }else if(teamDynamic.getOperateJoin() == 2){
                    holder.agreeJoinImg.setVisibility(View.GONE);
                    holder.disagreeJoinImg.setVisibility(View.GONE);

                    holder.operateResutlText.setVisibility(View.VISIBLE);
                    holder.operateResutlText.setText("已拒绝");
                }
            }

        }else if(teamDynamic.getType() == 1){
            // 点击进入群聊
            final int teamid = teamDynamic.getTeamId();
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SchemeRouter.openTeamChat(mDynamicListActivity,teamid);
                }
            });
            holder.operateResutlText.setVisibility(View.GONE);
            holder.agreeJoinImg.setVisibility(View.GONE);
            holder.disagreeJoinImg.setVisibility(View.GONE);
        }else{
            // The listener is cleared because holders are reused, and a recycled row could keep
            // the listener of an earlier type 1 or type 7 row.
            holder.itemView.setOnClickListener(null);
            holder.operateResutlText.setVisibility(View.GONE);
            holder.agreeJoinImg.setVisibility(View.GONE);
            holder.disagreeJoinImg.setVisibility(View.GONE);
        }
    }

    private void mobclick(String eventName) {
        CommonUtils.trackEvent(eventName);
    }

    /**
     *
     * @param operate 0 拒绝 1 同意
     */
    private void operateMemberIn(TeamDynamic teamDynamic, int operate) {
        // The decision is sent together with the team id and the requesting user's id.
        MQTTAgent.getInstance().operateJoinTeamEntry(teamDynamic.getTeamId(),operate,teamDynamic.getSendUid());
    }

    @Override
    public int getItemCount() {
        if(!Null.isEmpty(mTeamDynamicList)){
            return mTeamDynamicList.size();
        }
        return 0;
    }

    public void addData(List<TeamDynamic> teamDynamics) {
        // Appends after the current items and rebinds every row.
        mTeamDynamicList.addAll(teamDynamics);
        notifyDataSetChanged();
    }

    public void addNewestData(List<TeamDynamic> teamDynamicList) {
        if(!Null.isEmpty(teamDynamicList)){
            // Inserts the new items at the front, ahead of the existing ones, keeping their own
            // order.
            mTeamDynamicList.addAll(0,teamDynamicList);
            notifyDataSetChanged();
        }
    }

    public long getLastItemTime(){
        if(!Null.isEmpty(mTeamDynamicList)){
            // Returns the send time of the item now at the end, or 0 when the list is empty.
            return mTeamDynamicList.get(mTeamDynamicList.size()-1).getSendTime();
        }
        return 0;
    }

}
