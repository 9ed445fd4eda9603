/*
 * Binds recommended teams to list rows. Each row shows the team avatar, name and member count,
 * plus the owner's display name and gender/age, wealth, charm and vip tags. Tapping a row opens
 * the team chat or the team manage page. Rows come from mTeamList: updateRefreshList replaces it
 * and updateMoreList appends to it. Both return early when Null.isEmpty reports the incoming list
 * empty, so an empty refresh leaves the earlier rows in place.
 */
package com.l99.im_mqtt.recommend;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.DoveboxApp;
import com.l99.bedchat.R;
import com.l99.bedutils.SchemeRouter;
import com.l99.im_mqtt.utils.PathUtil;
import com.l99.smallfeature.ImageLoader;
import com.l99.widget.CSTagView;
import com.calmeto.mqttsdk.utils.Null;

import java.util.ArrayList;
import java.util.List;

public class MqTeamListAdapter extends RecyclerView.Adapter<MqTeamListAdapter.TeamListHolder> {

    /**
     * A getIsMember value equal to this sends a tap to the team chat. Any other value opens the
     * manage page with 0 as its extra argument.
     */
    private static final int IS_MEMBER = 1;
    List<BeanRecommendTeamList.DataBean.TeamsBean> mTeamList = new ArrayList<>();
    Activity mActivity;

    public MqTeamListAdapter(Activity context) {
        mActivity = context;
    }

    @Override
    public TeamListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(DoveboxApp.getInstance()).inflate(R.layout.item_team_list_recommend, parent, false);
        TeamListHolder holder = new TeamListHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        return mTeamList.size();
    }

    @Override
    public void onBindViewHolder(TeamListHolder holder, int position) {
        final BeanRecommendTeamList.DataBean.TeamsBean bean = mTeamList.get(position);
        final BeanRecommendTeamList.DataBean.TeamsBean.CreaterBean creater = bean.creater;


        // The path is plain string concatenation, so a null pic ends up as the text null after the
        // prefix.
        ImageLoader.displayServerImage(holder.avatar, PathUtil.getChatImgPrefix() + bean.pic);
        setTextContent(holder.teamName, bean.name);
        // Member count is shown as current over maximum; for example, curNo 12 and maxNo 50 give
        // (12/50). The string is never empty, so this view is always shown.
        setTextContent(holder.teamPersonNum, "(" + bean.curNo + "/" + bean.maxNo + ")");

        String ownerName;
        // A non-empty remark name for the owner takes priority over the owner's own name. The
        // fixed caption prefix keeps the label non-empty, so it is always shown.
        if (TextUtils.isEmpty(creater.remark_name)) {
            ownerName = creater.name;
        }else{
            ownerName = creater.remark_name;
        }
        setTextContent(holder.name, "群主: " + ownerName);
        holder.gender.setGenderAndAge(creater.gender, creater.age);

        holder.money.setWealthLevel(creater.wealth_level);
        holder.charm.setCharmLevel(creater.charm_level);
        // Stays 0 when parsing fails. For example, vip_level "3" gives 3, while "abc" or null
        // leaves 0.
        int vipLevel = 0;
        try {
            vipLevel = Integer.parseInt(creater.vip_level);
        } catch (NumberFormatException e) {
            // null, empty or non-numeric level shows as no vip level
        }
        holder.vip.setVipLevel(vipLevel, creater.vip_flag, creater.vip_type);
        // A new listener is set on every bind so that a recycled row never keeps the previous
        // team's target. bean is final so the anonymous class can capture it.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // members go straight to the chat, others to the join page
                if (bean.getIsMember() == IS_MEMBER) {
                    SchemeRouter.openTeamChat(mActivity, bean.id);
                } else {
                    SchemeRouter.openTeamManage(mActivity, bean.id, 0);
                }
            }
        });
    }

    /**
     * Uses GONE when content is null or empty and VISIBLE otherwise. In the empty case the old
     * text stays set but cannot be seen. A null view is skipped entirely.
     */
    private void setTextContent(TextView view, String content) {
        if (view != null) {
            int visiable = View.GONE;
            if (!TextUtils.isEmpty(content)) {
                view.setText(content);
                visiable = View.VISIBLE;
            }
            view.setVisibility(visiable);
        }
    }

    public void updateRefreshList(List<BeanRecommendTeamList.DataBean.TeamsBean> list) {
        if (Null.isEmpty(list)) return;
        mTeamList.clear();
        mTeamList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Appends a page after the existing rows, then redraws the whole list rather than only the
     * inserted range.
     */
    public void updateMoreList(List<BeanRecommendTeamList.DataBean.TeamsBean> list) {
        if (Null.isEmpty(list)) return;
        mTeamList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Looks up each row view by id once, when the row is created, so binding only has to set
     * content.
     */
    public class TeamListHolder extends RecyclerView.ViewHolder{
        public SimpleDraweeView avatar;
        public LinearLayout teamInfo;
        public TextView teamName;
        public TextView teamPersonNum;
        public LinearLayout ownerInfo;
        public TextView name;
        public CSTagView gender;
        public CSTagView money;
        public CSTagView charm;
        public CSTagView vip;

        public TeamListHolder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
            teamInfo = (LinearLayout) itemView.findViewById(R.id.team_info);
            teamName = (TextView) itemView.findViewById(R.id.team_name);
            teamPersonNum = (TextView) itemView.findViewById(R.id.team_person_num);
            ownerInfo = (LinearLayout) itemView.findViewById(R.id.owner_info);
            name = (TextView) itemView.findViewById(R.id.name);
            gender = (CSTagView) itemView.findViewById(R.id.gender);
            money = (CSTagView) itemView.findViewById(R.id.money);
            charm = (CSTagView) itemView.findViewById(R.id.charm);
            vip = (CSTagView) itemView.findViewById(R.id.vip);
        }
    }
}
