/*
 * Binds followed contacts to the rows of a RecyclerView and supplies alphabetical section headers
 * to a wrapping SectionedRecyclerAdapter through getSections. The constructor copies the given
 * list, and rebuildSections sorts that copy in place, groups it by first letter and records where
 * each letter's run starts, so row positions in onBindViewHolder and section positions follow one
 * ordering. Depending on friendIds and selectMode, a row click either picks a user for the hosting
 * CSGoodFriendsAct or opens that user's space, so both must be set before rows bind. Unfollowing
 * goes through a confirm dialog, after which removeContact updates the sections, the list, the
 * local store and the server, in that order.
 */
package com.l99.ui.newmessage.focusperson;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.javabean.ResponseGift;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.Navigator;
import com.l99.dovebox.common.dialog.DialogHelper;
import com.l99.interfaces.ConfirmListener2;
import com.l99.smallfeature.ImageLoader;
import com.l99.ui.newmessage.focusperson.relation.RelationshipDao;
import com.l99.ui.personal.CSGoodFriendsAct;
import com.l99.widget.ToastUtil;
import com.rockerhieu.emojicon.EmojiconTextView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Response;

public class FocusContactAdapter extends RecyclerView.Adapter implements SectionedRecyclerAdapter.SectionedRecyclerDelegate{
    private final LayoutInflater inflater;

    /**
     * The adapter's own sorted copy of the rows; its order must match the section start positions
     * computed in rebuildSections.
     */
    private List<RelationshipDao.RelationshipEntry> contacts;
    private Context context;

    /**
     * Map from first letter to that letter's entries, cleared and refilled on every
     * rebuildSections call; sections are built from a separately sorted key array, not from this
     * map's insertion order.
     */
    private LinkedHashMap<String, List<RelationshipDao.RelationshipEntry>> sectionMap;
    private List<SectionedRecyclerAdapter.Section> sections = new ArrayList<>();

    private boolean selectMode;
    /**
     * When non-null, row clicks take the @-mention path; entries are parsed as longs and compared
     * with each row's user id.
     */
    private ArrayList<String> friendIds;//已经@过的用户ID
    private int initialSize = 1;
    /**
     * Row count reported to RecyclerView; only rebuildSections sets it, so it changes only when
     * sections are rebuilt.
     */
    private int itemCount = 0;

    public FocusContactAdapter(Context context, List<RelationshipDao.RelationshipEntry> list) {
        this.context = context;
        contacts = new ArrayList<>();
        // Because of this copy, sorting and removals in the adapter never change the caller's
        // list.
        contacts.addAll(list);
        inflater = LayoutInflater.from(context);
        sectionMap = new LinkedHashMap<>();
        updateContacts(contacts);
    }

    private void updateContacts(List<RelationshipDao.RelationshipEntry> list) {
        rebuildSections(list);
    }

    /**
     * Sorts the given list in place by the entries' natural order and groups it by
     * LetterUtils.getFirstLetter of each name. It then creates one Section per letter, whose start
     * is the running total of earlier group sizes: groups A of 2 and C of 3 give sections at 0 and
     * 2 and an item count of 5. These positions match rows only when the sort leaves each letter's
     * entries contiguous and in the same order as the sorted letters.
     */
    private void rebuildSections(List<RelationshipDao.RelationshipEntry> list) {
        sections.clear();
        sectionMap.clear();

        // A null or empty list yields no sections and zero rows.
        if (list == null || list.size() <= 0) {
            itemCount = 0;
            return;
        }

        try {
            Collections.sort(list);
        } catch (Exception e) {
            e.printStackTrace();
            // If sorting throws, the sections stay cleared and itemCount keeps its previous value.
            return;
        }

        for (int i = 0; i < list.size(); i++) {
            String currentLetter = LetterUtils.getFirstLetter(list.get(i).getName());
            List<RelationshipDao.RelationshipEntry> group = sectionMap.get(currentLetter);
            if (group == null) {
                group = new ArrayList<>();
            }

            group.add(list.get(i));
            // For a letter already in the map this puts back the same group, so only the first put
            // for each letter changes the map.
            sectionMap.put(currentLetter, group);
        }

        Set<String> keySet = sectionMap.keySet();
        String[] letters = new String[keySet.size()];
        keySet.toArray(letters);
        // The sorted letters, not the map's insertion order, decide the order of the sections.
        Arrays.sort(letters);

        int sectionFirstPosition = 0;
        for (String lTitle : letters) {
            SectionedRecyclerAdapter.Section section = new SectionedRecyclerAdapter.Section(sectionFirstPosition, lTitle);

            sections.add(section);

            sectionFirstPosition += sectionMap.get(lTitle).size();
        }

        itemCount = sectionFirstPosition;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ContactViewHolder(inflater.inflate(R.layout.item_contact_friend_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Skips binding when the position is past the end of contacts, which can happen if
        // itemCount and contacts disagree.
        if (contacts.size() <= position) {
            return;
        }

        final RelationshipDao.RelationshipEntry entry = contacts.get(position);
        ContactViewHolder viewHolder = (ContactViewHolder) holder;

        viewHolder.nameView.setText(entry.getName());//用户名称

        ImageLoader.displayServerImage(viewHolder.avatar, entry.getAvatarPath());//用户头像

        // Gender 1 picks the male icon; any other value shows the female icon.
        if (entry.getGender() == 1) {
            viewHolder.genderIcon.setImageResource(R.drawable.universal_male);
            viewHolder.genderIcon.setBackgroundResource(R.drawable.universal_male_background);
        } else {
            viewHolder.genderIcon.setImageResource(R.drawable.universal_femal);
            viewHolder.genderIcon.setBackgroundResource(R.drawable.universal_female_background);
        }

        // These views belong to the shared row layout and are hidden in every row of this list.
        viewHolder.locationView.setVisibility(View.GONE);
        viewHolder.timeView.setVisibility(View.GONE);
        viewHolder.newFansIcon.setVisibility(View.GONE);

        // The entry is stored on the button so removeContact can find the row's current position.
        viewHolder.followButton.setTag(entry);
        bindFollowButton(entry, viewHolder.followButton);//关注按钮

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long userId = entry.getUserId();

                // With friendIds set, only a CSGoodFriendsAct host reacts: a user already in
                // friendIds gets a toast, and otherwise the name plus a trailing space is handed
                // back as an @-mention. Other hosts ignore the click in this mode.
                if(friendIds != null) {
                    if (context instanceof CSGoodFriendsAct) {
                        if (friendIds.size() > 0) {
                            for (int i = 0; i < friendIds.size(); i++) {
                                // Empty ids are skipped, so parseLong only receives non-empty
                                // strings.
                                if (!TextUtils.isEmpty(friendIds.get(i)) &&
                                        ((Long.parseLong(friendIds.get(i))) == userId)) {
                                    ToastUtil.show("你已经@过该用户了");
                                    return;
                                }
                            }
                        }

                        ((CSGoodFriendsAct)context).finishWithAtName(userId, entry.getName() + " ");

                        return;
                    }
                } else {
                    // In select mode the host receives the chosen user's id, name and avatar path
                    // instead of navigating.
                    if(selectMode) {
                        ((CSGoodFriendsAct)context).finishWithUser(userId, entry.getName(), entry.getAvatarPath());

                        return;
                    }

                    // Outside both modes a click is tracked and opens the user's space.
                    CommonUtils.trackEvent("focusP_item_click");
                    Navigator.openUserSpace((Activity) context, userId);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }


    @Override
    public List<SectionedRecyclerAdapter.Section> getSections() {
        return sections;
    }


    public void setFriendIds(ArrayList<String> friendIds) {
        this.friendIds = friendIds;
    }

    class ContactViewHolder extends RecyclerView.ViewHolder {
        public final SimpleDraweeView avatar;
        public final EmojiconTextView nameView;
        public final TextView followButton;
        private final TextView locationView;
        private final TextView timeView;
        public final ImageView genderIcon;
        public final ImageView newFansIcon;
        private final ImageView certifIcon;

        public ContactViewHolder(View itemView) {
            super(itemView);

            avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
            nameView = (EmojiconTextView) itemView.findViewById(R.id.name);
            followButton = (TextView) itemView.findViewById(R.id.follow);
            genderIcon = (ImageView) itemView.findViewById(R.id.gender);
            newFansIcon = (ImageView) itemView.findViewById(R.id.iv_new_fans);
            locationView = (TextView) itemView.findViewById(R.id.location);
            timeView = (TextView) itemView.findViewById(com.l99.R.id.time);
            certifIcon = (ImageView) itemView.findViewById(R.id.certif);
        }
    }

    /**
     * Runs after the user confirms unfollowing, and finds the row through the entry in the
     * button's tag rather than through userId. Sections and itemCount are rebuilt from a copy
     * without that row before notifyItemRemoved, so the count RecyclerView reads afterwards
     * already excludes it. contacts is then trimmed at the same index, which still matches because
     * contacts was already sorted. A failed server call only shows a toast; the local removal
     * stays in place.
     */
    private void removeContact(TextView followButton, long userId) {
        if (followButton.getTag() instanceof RelationshipDao.RelationshipEntry) {
            int position = contacts.indexOf(followButton.getTag());
            if (position >= 0 && contacts.size() > position) {
                List<RelationshipDao.RelationshipEntry> list = new ArrayList<>();
                list.addAll(contacts);
                list.remove(position);
                updateContacts(list);

                notifyItemRemoved(position);
                contacts.remove(position);
                RelationshipDao.getInstance().deleteUser(userId);

                ApiClient.getInstance().deleteRelationship("" + userId).enqueue(new BaseApiCallback<ResponseGift>() {
                    @Override
                    public void onResponse(Call<ResponseGift> call, Response<ResponseGift> response) {
                        CommonUtils.trackEvent("focusP_cancel_click");
                        ResponseGift responseGift = response.body();
                        if (responseGift == null || !responseGift.isSuccess()) {
                            ToastUtil.show(responseGift != null && !TextUtils.isEmpty(responseGift.getMsg()) ? responseGift.getMsg() : "操作失败");
                        }
                    }
                });

                // Posted with true so that subscribers can tell the adapter has already applied
                // this change.
                EventBus.getDefault().post(new FocusChangedEvent(true));
            }
        }
    }

    /**
     * Resets the reused button to a blank, transparent, disabled state and attaches an unfollow
     * click handler bound to this row's entry. The button is hidden only when friendIds is set and
     * select mode is on together.
     */
    public void bindFollowButton(final RelationshipDao.RelationshipEntry entry, final TextView followButton) {

        followButton.setEnabled(true);
        followButton.setBackgroundResource(R.drawable.transparent_bg);
        followButton.setText("");
        followButton.setEnabled(false);
        followButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmCancelFollow(followButton, entry.getUserId());
            }
        });


        if(friendIds != null && selectMode) {
            followButton.setVisibility(View.GONE);
        } else {
            followButton.setVisibility(View.VISIBLE);
        }
    }

    private void confirmCancelFollow(final TextView followButton, final long userId) {
        // Only the confirm callback removes the contact; the listener passed for the other choice
        // is null.
        DialogHelper.showConfirmCancelDialog(context, context.getString(R.string.add_button_cancel_attention), context.getString(R.string.unbind_following), android.R.drawable.ic_dialog_alert, new ConfirmListener2() {

            @Override
            public void confirmListener() {
                removeContact(followButton, userId);
            }
        }, null);
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }
}
