/*
 * Feeds a team's member list to a RecyclerView as two row kinds: member rows and one trailing
 * action row. Member rows show avatar, name and an owner badge; the kick button appears only when
 * setmIsOwner(true) was called and the row isn't the owner. The action row's member type picks
 * dissolve, leave or no button. Every kick, dissolve or leave first goes through confirm, and only
 * a positive answer sends the MQTTAgent call. The adapter keeps the caller's list by reference, so
 * later edits to it show after the caller notifies the adapter.
 */
package com.l99.im_mqtt.teammanage;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.bedchat.R;
import com.l99.im_mqtt.ui.MqDialogForGroupChat;
import com.l99.im_mqtt.utils.MqParamsUtil;
import com.l99.smallfeature.ImageLoader;
import com.calmeto.mqttsdk.core.MQTTAgent;
import com.calmeto.mqttsdk.dao.MemberInfo;

import java.util.List;

/**
 * Members of the team page. Member rows show avatar and name; the owner can kick anyone but
 * himself. The list's last entry is the action row added by MqGroupManagerAct (uid 0, member type
 * 1 owner, 2 member, 0 visitor): the owner dissolves the team, a member leaves it, a visitor sees
 * nothing.
 */
public class MqGroupManagerMemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types returned by getItemViewType and checked in onCreateViewHolder.
     */
    private static final int TYPE_MEMBER = 0;
    private static final int TYPE_ACTION = 1;

    private final Context mContext;
    private final List<MemberInfo> mList;
    /**
     * False until setmIsOwner is called. It only takes effect for rows bound afterwards, so
     * callers must notify the adapter after changing it.
     */
    private boolean mIsOwner;

    public MqGroupManagerMemberAdapter(Context context, List<MemberInfo> list) {
        mContext = context;
        mList = list;
    }

    public void setmIsOwner(boolean isOwner) {
        mIsOwner = isOwner;
    }

    @Override
    public int getItemViewType(int position) {
        // A row is the action row only if it is last and its uid is 0. With three entries and uid
        // 0 at index 2, position 2 is TYPE_ACTION and positions 0 and 1 are TYPE_MEMBER. A uid-0
        // entry anywhere else shows as a member.
        return position == mList.size() - 1 && mList.get(position).getUid() == 0 ? TYPE_ACTION : TYPE_MEMBER;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (viewType == TYPE_ACTION) {
            return new ActionHolder(inflater.inflate(R.layout.item_team_manage_action, parent, false));
        }
        return new MemberHolder(inflater.inflate(R.layout.item_team_membert, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The final copy is captured by the click listeners below, so each listener acts on the
        // member bound at this moment.
        final MemberInfo info = mList.get(position);
        if (holder instanceof ActionHolder) {
            bindAction((ActionHolder) holder, info);
            return;
        }
        MemberHolder h = (MemberHolder) holder;
        h.name.setText(info.getNickName());
        if (info.getUserAvatarPath() != null) {
            ImageLoader.displayServerImageD(h.avatar, info.getUserAvatarPath());
        } else {
            // Clears any image left by a recycled row. The cast picks the Uri overload of
            // setImageURI.
            h.avatar.setImageURI((Uri) null);
        }
        // The badge follows each row's own member type, while the kick button also needs mIsOwner,
        // which is about the viewer.
        boolean isCreator = info.getMemberType() == MqParamsUtil.TEAM_ROLE_TYPE_OWNER;
        h.creatorFlag.setVisibility(isCreator ? View.VISIBLE : View.GONE);
        if (mIsOwner && !isCreator) {
            h.kickOut.setVisibility(View.VISIBLE);
            h.kickOut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirm(mContext.getString(R.string.team_kick_confirm, info.getNickName()), new Runnable() {
                        @Override
                        public void run() {
                            // The team id comes from getTeamId, the last entry's group id, not
                            // from this member's entry.
                            MQTTAgent.getInstance().kickPeopleFromTeam(getTeamId(), info.getUid());
                        }
                    });
                }
            });
        } else {
            // Holders are reused, so hiding the button and dropping its listener keeps a kick
            // action bound for an earlier member off this row.
            h.kickOut.setVisibility(View.GONE);
            h.kickOut.setOnClickListener(null);
        }
    }

    private void bindAction(ActionHolder holder, final MemberInfo info) {
        final int type = info.getMemberType();
        // Only owner and member types get a button. Any other value, such as a visitor's 0, hides
        // it and leaves no visible action.
        if (type != MqParamsUtil.TEAM_ROLE_TYPE_OWNER && type != MqParamsUtil.TEAM_ROLE_TYPE_USER) {
            holder.button.setVisibility(View.GONE);
            return;
        }
        // Captured in the listener, so the text and the action always agree for this binding.
        final boolean owner = type == MqParamsUtil.TEAM_ROLE_TYPE_OWNER;
        holder.button.setVisibility(View.VISIBLE);
        holder.button.setText(owner ? R.string.dissolve_team : R.string.exit_team);
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm(mContext.getString(owner ? R.string.dissolve_team_confirm : R.string.exit_team_confirm), new Runnable() {
                    @Override
                    public void run() {
                        if (owner) {
                            // Dissolve and leave both take the team from this action row's own
                            // group id.
                            MQTTAgent.getInstance().dissolveTeam(info.getGroupId());
                        } else {
                            MQTTAgent.getInstance().wantToExitTeam(info.getGroupId());
                        }
                    }
                });
            }
        });
    }

    /** The team id, kept on the action row that MqGroupManagerAct appends. */
    private int getTeamId() {
        // An empty list gives 0. Otherwise it reads the last entry's group id whether or not that
        // entry is an action row.
        return mList.isEmpty() ? 0 : mList.get(mList.size() - 1).getGroupId();
    }

    /**
     * Shows a two-button dialog with no title and runs onConfirm on the positive answer.
     */
    private void confirm(String message, final Runnable onConfirm) {
        MqDialogForGroupChat.createTwoButtonDialog(mContext, null, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Any other button leaves onConfirm unrun, so nothing is sent.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    onConfirm.run();
                }
            }
        });
    }

    static class MemberHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView avatar;
        final TextView name;
        final TextView creatorFlag;
        final View kickOut;

        MemberHolder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.team_member_avatar);
            name = (TextView) itemView.findViewById(R.id.team_member_name);
            creatorFlag = (TextView) itemView.findViewById(R.id.team_creator_flag_text);
            kickOut = itemView.findViewById(R.id.kick_out_btn);
        }
    }

    static class ActionHolder extends RecyclerView.ViewHolder {
        final TextView button;

        ActionHolder(View itemView) {
            super(itemView);
            button = (TextView) itemView.findViewById(R.id.tv_team_action);
        }
    }
}
