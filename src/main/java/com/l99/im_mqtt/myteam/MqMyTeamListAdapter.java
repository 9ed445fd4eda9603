/*
 * RecyclerView adapter that renders the rows MqMyTeamListAct prepares: header rows, a create-team
 * prompt, owned teams and joined teams. It keeps its own copy of the rows, replaced in full by
 * updateData. Each row's view type is picked only from its position and myCreatTeams, not from the
 * row's tag flag, so the activity must order rows as header, owned teams, joined header, joined
 * teams. onBindViewHolder dispatches on the holder subclass to fill names, pictures, member counts
 * and creator badges; team rows open the team page through SchemeRouter. clickToCreateTeam checks
 * phone binding and wealth or charm level before launching MqCreateTeamAct with request code 86.
 */
package com.l99.im_mqtt.myteam;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.AppSessionState;
import com.l99.DoveboxApp;
import com.l99.api.nyx.data.MqTeamListResponse;
import com.l99.api.nyx.data.NYXUser;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.SchemeRouter;
import com.l99.bedutils.config.AppConfigManager;
import com.l99.bedutils.location.BindPhoneChecker;
import com.l99.image2.Logger;
import com.l99.prefs.ActivityNav;
import com.l99.im_mqtt.ui.MqCreateTeamAct;
import com.l99.im_mqtt.ui.MqDialogForGroupChat;
import com.l99.im_mqtt.utils.PathUtil;
import com.l99.smallfeature.ImageLoader;
import com.l99.widget.CSTagView;
import com.calmeto.mqttsdk.dao.TeamInfo;

import java.util.ArrayList;
import java.util.List;

public class MqMyTeamListAdapter extends RecyclerView.Adapter<MqMyTeamListAdapter.Holder> {


    /**
     * View type ids returned by getItemViewByCondition; these are separate numbers from the
     * activity's tag flags.
     */
    private static final int TAG_MY_CREAT_TEAM_TYPE = 0;
    private static final int NO_MY_CREAT_TEAM_TYPE = 1;
    private static final int MY_CREAT_TEAM_TYPE = 2;
    private static final int MY_JOINED_TEAMS_TYPE = 3;
    private static final int TAG_MY_JOINED_TEAM_TYPE = 4;
    /**
     * Cast to Activity for navigation and dialogs, so the adapter must be built with an Activity.
     */
    private Context context;
    /**
     * The adapter's own copy of the rows, filled by addAll in the constructor and in updateData;
     * it is never the caller's list object.
     */
    private List<MqTeamListResponse.DataBean.TeamsBean> mTempTeamInfoList;
    /**
     * Owned-team count supplied by the activity; it must match how mTempTeamInfoList is laid out,
     * or view types shift onto the wrong rows.
     */
    private int myCreatTeams;
    private TeamInfo mConverTeamInfo;

    /**
     * Common base type so onCreateViewHolder can return, and onBindViewHolder receive, every row
     * kind.
     */
    public class Holder extends RecyclerView.ViewHolder {

        public Holder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Takes effect only at the next notify, which updateData issues, so it is called before
     * updateData.
     */
    void  setMyCreatTeams(int myCreatTeams) {
        this.myCreatTeams = myCreatTeams;
    }

    MqMyTeamListAdapter (Context context , List<MqTeamListResponse.DataBean.TeamsBean> teams) {
        this.context = context;
        // The field is always null at this point in construction, so a new list is made each time
        // and the passed rows are copied into it.
        if(mTempTeamInfoList == null) {
            mTempTeamInfoList = new ArrayList<>();
        }
        mTempTeamInfoList.addAll(teams);

    }

    @Override
    public MqMyTeamListAdapter.Holder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View inflate ;
        // Both header types share the tag layout, and unknown types fall back to the same layout
        // and TagHolder.
        switch (viewType) {
            case TAG_MY_CREAT_TEAM_TYPE:
            case TAG_MY_JOINED_TEAM_TYPE://标签
                inflate = LayoutInflater.from(context).inflate(R.layout.item_mqmytemlist_tagholder, parent, false);
                return new MqMyTeamListAdapter.TagHolder(inflate);
            case MY_CREAT_TEAM_TYPE://我创建的群
                inflate = LayoutInflater.from(context).inflate(R.layout.item_mqmytemlist_mycreatteamholder, parent, false);
                return new MqMyTeamListAdapter.MyCreatTeamHolder(inflate);
            case MY_JOINED_TEAMS_TYPE://我加入的群
                inflate = LayoutInflater.from(context).inflate(R.layout.item_mqmytemlist_myjoinedteamholder, parent, false);
                return new MqMyTeamListAdapter.MyJoinTeamHolder(inflate);
            case NO_MY_CREAT_TEAM_TYPE:
                inflate = LayoutInflater.from(context).inflate(R.layout.item_mqmytemlist_nocreatteamholder, parent, false);
                return new MqMyTeamListAdapter.NoCreatTeamHolder(inflate);
            default:
                inflate = LayoutInflater.from(context).inflate(R.layout.item_mqmytemlist_tagholder, parent, false);
                return new MqMyTeamListAdapter.TagHolder(inflate);
        }
    }

    @Override
    public void onBindViewHolder(MqMyTeamListAdapter.Holder holder, final int position) {
        MqTeamListResponse.DataBean.TeamsBean teamsBean = mTempTeamInfoList.get(position);
        if(mTempTeamInfoList == null){
            return;
        }
        if(teamsBean == null){
            return;
        }
        // Dispatch goes by holder class, which onCreateViewHolder chose from the position-based
        // view type, so the binder is set by position rather than by the row's content.
        if(holder instanceof TagHolder) {
            setTagView(((TagHolder)holder),teamsBean);
        } else if(holder instanceof NoCreatTeamHolder){
            setNoCreatTeamView((NoCreatTeamHolder)holder);
        } else if(holder instanceof MyCreatTeamHolder){
            setMyCreatTeamView((MyCreatTeamHolder)holder,teamsBean);
        } else if(holder instanceof MyJoinTeamHolder){
            setMyJoinTeamView((MyJoinTeamHolder)holder,teamsBean);
        }
    }

    private void setMyJoinTeamView(MyJoinTeamHolder holder, final MqTeamListResponse.DataBean.TeamsBean teamInfo) {
        // The picture URL is the chat image prefix followed by the team's pic path.
        ImageLoader.displayImageOrGif(holder.teamPic,PathUtil.getChatImgPrefix()+teamInfo.getPic());
        setTeamTeamName(holder.teamName,teamInfo.getName());
        setMemberCount(holder.teamMemberCount,teamInfo.getCurNo(),teamInfo.getMaxNo());

        // Creator name and badges are set only when a creator is present; otherwise a recycled
        // holder keeps the values it showed before.
        if(teamInfo.getCreater()!=null){
            MqTeamListResponse.DataBean.TeamsBean.CreaterBean creater = teamInfo.getCreater();
            setTeamCreatorName(holder.teamCreator,""+creater.getName());
            holder.gender.setGenderAndAge(creater.getGender(),creater.getAge());
            holder.charmRank.setCharmLevel(creater.getCharm_level());
            holder.moneyRank.setWealthLevel(creater.getWealth_level());
            // vip_level is parsed with Integer.parseInt, which throws NumberFormatException for a
            // null or non-numeric value.
            holder.vipRank.setVipInfo(Integer.parseInt(creater.getVip_level()),creater.getVip_flag(), creater.getVip_type());
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toMqTeamActivity(teamInfo);
            }
        });
    }

    /**
     * Owned-team rows show only picture, name and member count, with no creator badges.
     */
    private void setMyCreatTeamView(MyCreatTeamHolder holder, final MqTeamListResponse.DataBean.TeamsBean teamInfo) {
        ImageLoader.displayImageOrGif(holder.teamPic,PathUtil.getChatImgPrefix()+teamInfo.getPic());
        setTeamTeamName(holder.teamName,teamInfo.getName());
        setMemberCount(holder.teamMemberCount,teamInfo.getCurNo(),teamInfo.getMaxNo());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toMqTeamActivity(teamInfo);
            }
        });
    }

    /**
     * Opens the team page only for a positive id and a non-empty name; the long id is narrowed to
     * int for SchemeRouter.
     */
    private void toMqTeamActivity(MqTeamListResponse.DataBean.TeamsBean teamInfo) {
        Activity activity = (Activity)context;
        long teamId = teamInfo.getId();
        String name = teamInfo.getName();
        if(teamId > 0 && !TextUtils.isEmpty(name)){
            SchemeRouter.openTeamInfo(activity,(int) teamId);
        }
    }

    private void setTeamCreatorName(TextView teamCreatorName, String creatorName) {
        settext(teamCreatorName,creatorName);
    }

    private void setTeamTeamName(TextView teamTeamName, String teamName) {
        settext(teamTeamName,teamName);
    }

    /**
     * Null or empty text clears the view, so a recycled row never keeps an old name.
     */
    private void settext(TextView textView,String string) {
        if(!TextUtils.isEmpty(string)) {
            textView.setText(string);
        } else {
            textView.setText("");//默认显示
        }
    }

    /**
     * Copies the given rows and redraws every row; later changes to the caller's list do not show
     * until the next call.
     */
    public void updateData(List<MqTeamListResponse.DataBean.TeamsBean> teamInfoList) {
        mTempTeamInfoList.clear();
        mTempTeamInfoList.addAll(teamInfoList);
        notifyDataSetChanged();
    }

    /**
     *  设置群人数，如果已满，群人数字体显示灰色
     * @param teamMemberCount
     * @param i
     * @param maxNo
     */
    private void setMemberCount(TextView teamMemberCount, int i, int maxNo) {
        // A count at or above the maximum counts as full. For example, 50 of 50 shows a gray
        // "(50/50)", while 49 of 50 stays dark gray.
        if(i >= maxNo) {
            teamMemberCount.setTextColor(ActivityCompat.getColor(context,R.color.grouplist_text_gray));
        } else {
            teamMemberCount.setTextColor(ActivityCompat.getColor(context,R.color.darkgray));
        }
        teamMemberCount.setText("("+i+"/"+maxNo+")");
    }

    /**
     * Only the create button is wired; this row carries no team data.
     */
    private void setNoCreatTeamView(NoCreatTeamHolder holder) {
        holder.creatTeam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is tracked before the login, phone and level checks run.
                mobclick("myGroupP_create_click");
                clickToCreateTeam((Activity) context);
            }
        });
    }

    /**
     * The tag layout's root is expected to be a TextView, because setTagView casts itemView
     * directly.
     */
    private class TagHolder extends Holder{
        TagHolder(View itemView) {
            super(itemView);
        }
    }
    private class NoCreatTeamHolder extends Holder{
        private final View creatTeam;

        NoCreatTeamHolder(View itemView) {
            super(itemView);
            creatTeam = itemView.findViewById(R.id.creatTeam);
        }
    }

    private class MyCreatTeamHolder extends  Holder{
        private final SimpleDraweeView teamPic;
        private final TextView teamName;
        private final TextView teamMemberCount;

        MyCreatTeamHolder(View itemView) {
            super(itemView);
            teamPic = (SimpleDraweeView) itemView.findViewById(R.id.teamPic);
            teamName = (TextView) itemView.findViewById(R.id.teamName);
            teamMemberCount = (TextView) itemView.findViewById(R.id.teamMemberCount);
        }
    }

    private class MyJoinTeamHolder extends Holder{
        private final SimpleDraweeView teamPic;
        private final TextView teamMemberCount;
        private final TextView teamCreator;
        private final TextView teamName;
        private final CSTagView gender;
        private final CSTagView charmRank;
        private final CSTagView moneyRank;
        private final CSTagView vipRank;

        MyJoinTeamHolder(View itemView) {
            super(itemView);
            teamPic = (SimpleDraweeView) itemView.findViewById(R.id.teamPic);
            teamMemberCount = (TextView) itemView.findViewById(R.id.teamMemberCount);
            teamCreator = (TextView) itemView.findViewById(R.id.teamCreator);
            teamName = (TextView) itemView.findViewById(R.id.teamName);
            gender = (CSTagView) itemView.findViewById(R.id.gender);
            charmRank = (CSTagView) itemView.findViewById(R.id.iv_charm_rank);
            moneyRank = (CSTagView) itemView.findViewById(R.id.iv_money_rank);
            vipRank = (CSTagView) itemView.findViewById(R.id.iv_vip_rank);
        }
    }

    @Override
    public int getItemViewType(int position ) {
        return getItemViewByCondition(position);
    }

    private int getItemViewByCondition(int position) {
        // Worked layout with myCreatTeams 2 and 7 rows: position 0 is the header, 1–2 are owned, 3
        // is the joined header, and 4–6 are joined. With no owned teams, 0 is the create prompt, 1
        // the joined header and the rest joined. A list of one row is always the create prompt.
        if(mTempTeamInfoList.size()>1){
            if(myCreatTeams > 0){
                if(position == 0){//需要处理标题我创建得群组,避免第一位置重复添加
                    return TAG_MY_CREAT_TEAM_TYPE;
                }
                // Position 0 has already returned, so this covers positions 1 through
                // myCreatTeams.
                if(myCreatTeams >= position ){
                    return MY_CREAT_TEAM_TYPE;
                }
                if(position == (myCreatTeams + 1)) {
                    return TAG_MY_JOINED_TEAM_TYPE;
                }
            } else {
                if(position == 0){
                    return NO_MY_CREAT_TEAM_TYPE;
                }
                if(position == 1){
                    return TAG_MY_JOINED_TEAM_TYPE;
                }
            }
            return MY_JOINED_TEAMS_TYPE;
        } else {
            return NO_MY_CREAT_TEAM_TYPE;
        }
    }
    @Override
    public int getItemCount() {
        if(mTempTeamInfoList == null) {
            return 0;
        }
        return mTempTeamInfoList.size();
    }



    private void setTagView(TagHolder holder,MqTeamListResponse.DataBean.TeamsBean bean) {
        // Flag 1 is the activity's created-teams tag; every other flag, including the joined tag
        // 2, gets the joined-teams title.
        if(bean.getTagFlag() == 1) {
            ((TextView)holder.itemView).setText("我创建的群组");
        } else {
            ((TextView)holder.itemView).setText("我加入的群组");
        }
    }

    /**
     * Static and needs only an Activity, so it uses no adapter state.
     */
    public static void clickToCreateTeam(final Activity context) {
        Logger.i("199","wealthLevel==="+ AppSessionState.getInstance().getWealthLevel()+"======="+AppSessionState.getInstance().getCharmLevel());
        NYXUser user = DoveboxApp.getInstance().getCurrentUser();
        // With no logged-in user this does nothing and shows nothing.
        if(user==null)return;
        // Without a bound phone, only a tracking event is sent from here.
        if(BindPhoneChecker.isPhoneBound(context.getFragmentManager())){
            int wealthLevel = user.getWealth_level();
            // The charm level goes through string concatenation before parsing, so a non-numeric
            // value throws NumberFormatException.
            int charmLevel = Integer.parseInt("" + user.getCharm_level());
            // Creation is refused only when both levels are below their limits; reaching either
            // one is enough. For example, wealth 3 against limit 5 but charm 6 against limit 5
            // passes.
            if(!(wealthLevel >= AppConfigManager.getWealthLevelLimit()) && !(charmLevel >= AppConfigManager.getCharmLevelLimit())){
                CommonUtils.trackEvent("myGroupP_create_levelError");
                MqDialogForGroupChat.createTwoButtonDialog(context,null, "未达到魅力/财富"+AppConfigManager.getWealthLevelLimit() + "级，暂时还不能创建，再接再厉", "", "好吧，我努力", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            // Only the positive button is handled: it resets the hall tab, opens
                            // the team list and closes this screen with a slide-back animation.
                            case DialogInterface.BUTTON_POSITIVE:
                                AppSessionState.getInstance().setHallTab("");
                                SchemeRouter.openTeamList(context);
                                context.finish();
                                context.overridePendingTransition(com.l99.R.anim.slide_in_from_left,com.l99.R.anim.slide_out_to_right);
                                break;
                        }
                    }
                });
            }else {
                // Request code 86 is what MqMyTeamListAct.onActivityResult checks when this is
                // launched from that screen.
                ActivityNav.startActivity(context, MqCreateTeamAct.class, 86, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
            }
        }else{
            CommonUtils.trackEvent("myGroupP_create_needPhone");
        }

    }


    private void mobclick(String attrName) {
        CommonUtils.trackEvent(attrName);
    }
}
