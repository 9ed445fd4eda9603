/*
 * Lets the user choose up to four tags of one type, from a list fetched from the server, starting
 * from the tags held in AppSessionState. initData copies the stored tags and their count. The
 * adapter draws one row per TagItem. Row taps, the create button and results from the tag editor
 * all update the selected flags and the shared selectedCount. The save button in the header writes
 * the chosen names back to AppSessionState and finishes with RESULT_OK, and each place that adds a
 * selection checks the limit of four and switches the create icon.
 */
package com.l99.ui.userinfo.activity.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.l99.AppSessionState;
import com.l99.RecyclerViewConfigurator;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.javabean.ResponseCode;
import com.l99.api.nyx.data.UserTagResponse;
import com.l99.base.BaseAct;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.Navigator;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class CSSetUserTagActivity extends BaseAct {
    /**
     * Read from the "tag_type" extra and passed to the fetch; the value "all" stops the response
     * from being shown.
     */
    private String tagType = "temperament";
    private String title;
    /**
     * Rows shown in the list, in display order; shared with the adapter and grown only by
     * appending or by inserting at the front.
     */
    private List<TagItem> tagItems;
    /**
     * Tag names stored before this screen opened, copied from AppSessionState; rebuilt from the
     * rows on save.
     */
    private List<String> selectedTags;

    private XRecyclerView recyclerView;
    private TagAdapter adapter;
    private RelativeLayout createTagLayout;
    /**
     * Number of selected rows. It starts at the stored tag count and is kept in step by each
     * select or deselect; four or more blocks new selections.
     */
    private int selectedCount = 0;
    private ImageView createTagImage;

    public CSSetUserTagActivity() {
        tagItems = new ArrayList<TagItem>();
        selectedTags = new ArrayList<String>();
    }

    @Override
    protected View getContainerView() {
        // Data is read before the views so initViews can see selectedCount, and the list is
        // requested last, after the adapter exists, because handleTagResponse notifies it.
        View view = LayoutInflater.from(this).inflate(R.layout.set_user_tag_activity, null);
        initData();
        initViews(view);
        setCreateTagListener();
        loadUserTags();
        return view;
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                tagType = extras.getString("tag_type", "temperament");
            }
        }
        // The stored tags seed both the pre-selection of fetched rows and the starting count; for
        // example, three stored tags give selectedCount 3.
        selectedTags.addAll(AppSessionState.getInstance().getHotTags());
        selectedCount = selectedTags.size();
    }

    private void initViews(View view) {
        createTagLayout = (RelativeLayout) view.findViewById(R.id.create_my_tag);
        createTagImage = (ImageView) view.findViewById(R.id.tag_create);
        recyclerView = (XRecyclerView) view.findViewById(R.id.xrecyclerview);
        RecyclerViewConfigurator.setupRecyclerView(this, recyclerView, RecyclerViewConfigurator.LayoutType.LINER_LAYOUT, 1, 1);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
        adapter = new TagAdapter();
        recyclerView.setAdapter(adapter);
        // With four or more stored tags the create icon starts in its limit image.
        if (selectedCount >= 4) {
            createTagImage.setImageResource(R.drawable.create_tag_p);
        }
    }

    private void setCreateTagListener() {
        createTagLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor opens only while fewer than four are selected; its tag comes back
                // through onActivityResult.
                if (selectedCount < 4) {
                    Navigator.openEditTag(title, CSSetUserTagActivity.this, false);
                } else {
                    ToastUtil.showToastById(R.string.tag_selected_limited);
                }
            }
        });
    }

    private void loadUserTags() {
        ApiClient.getInstance().fetchTagsByType(tagType)
                .enqueue(new BaseApiCallback<UserTagResponse>() {

                    @Override
                    public void onResponse(Call<UserTagResponse> call, Response<UserTagResponse> response) {
                        // A null body is dropped by the null check in handleTagResponse.
                        handleTagResponse(response.body());
                    }
                });
    }

    /**
     * 处理返回
     */
    private void handleTagResponse(UserTagResponse data) {
        // Only a success code with at least one data entry is used, and only the first entry's
        // contents, a slash-separated string, become rows.
        if (data != null && data.getCode() == ResponseCode.NYX_CODE_SUCCESS) {
            if (data.getData() != null && data.getData().getDatas() != null && !data.getData().getDatas().isEmpty()) {
                if (isNotAllTagType()) {
                    String joinedTags = data.getData().getDatas().get(0).getContents();
                    if (!TextUtils.isEmpty(joinedTags) && selectedTags != null) {
                        // Empty pieces are skipped, so "A//B/" gives rows A and B, each marked
                        // selected when its name is among the stored tags.
                        String tags[] = joinedTags.split("/");
                        for (int i = 0; i < tags.length; i++) {
                            if (!TextUtils.isEmpty(tags[i])) {
                                TagItem tagItem = new TagItem();
                                tagItem.name = tags[i];
                                tagItem.selected = selectedTags.contains(tags[i]) ? true : false;
                                tagItems.add(tagItem);
                            }
                        }

                        // Stored tags missing from the fetched list are put at the front, walking
                        // backwards so they keep their stored order: with stored X, Y both
                        // missing, Y is inserted at 0 and then X at 0, giving X, Y, A, B.
                        for (int i = selectedTags.size() - 1; i >= 0; i--) {
                            boolean found = false;
                            for (int k = 0; k < tagItems.size(); k++) {
                                if (tagItems.get(k).name.equals(selectedTags.get(i))) {
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                TagItem tagItem = new TagItem();
                                tagItem.name = selectedTags.get(i);
                                tagItem.selected = true;
                                tagItems.add(0, tagItem);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    private boolean isNotAllTagType() {
        return !tagType.equals("all");
    }

    /**
     * True when some row has exactly this name.
     */
    private boolean hasTagItem(String name) {
        return findTagItem(name) != null;
    }

    /**
     * Linear search by exact name; returns the first matching row, or null when none matches.
     */
    private TagItem findTagItem(String name) {
        for (int k = 0; k < tagItems.size(); k++) {
            if (tagItems.get(k).name.equals(name)) {
                return tagItems.get(k);
            }
        }
        return null;
    }

    @Override
    protected void setTitleTop(HeaderBackTopView headview) {
        headview.setBackVisible(true);
        // Kept in the field because the create button passes it to the editor.
        title = getResources().getString(R.string.individual_tag);
        if (getIntent() != null && getIntent().getExtras() != null) {
            title = getIntent().getExtras().getString("tag_title", getResources().getString(R.string.individual_tag));
        }
        headview.setTitle(title);
        headview.setRightButton(getResources().getString(R.string.save),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rebuilds the selection from the list in display order, so tags added
                        // through the editor are saved too. Stored tags that are not in the list
                        // are kept.
                        List<String> storedTags = new ArrayList<String>(selectedTags);
                        // Example: stored X, Y, Z with rows A (selected), X (selected) and Y
                        // (unselected), and no row Z, gives A, X, Z; Y is dropped because its row
                        // was deselected.
                        selectedTags.clear();
                        for (int i = 0; i < tagItems.size(); i++) {
                            if (tagItems.get(i).selected) {
                                selectedTags.add(tagItems.get(i).name);
                            }
                        }
                        for (int i = 0; i < storedTags.size(); i++) {
                            if (!hasTagItem(storedTags.get(i))) {
                                selectedTags.add(storedTags.get(i));
                            }
                        }
                        // The chosen tags travel through AppSessionState; the result carries no
                        // intent data.
                        AppSessionState.getInstance().setHotTags(selectedTags);
                        setResult(Activity.RESULT_OK);
                        selectedTags = null;
                        finish();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with request code 83 is handled, reading the "tag" extra that
        // EditMyTagActivity puts in tag mode; other results are ignored.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 83:
                        // A tag already in the list is selected there instead of being added twice.
                        String tag = data.getStringExtra("tag");
                        TagItem tagItem = TextUtils.isEmpty(tag) ? null : findTagItem(tag);
                        // The count rises only when a row goes from unselected to selected, so an
                        // empty tag or one already selected leaves it unchanged.
                        if (!TextUtils.isEmpty(tag) && (tagItem == null || !tagItem.selected)) {
                            if (tagItem == null) {
                                tagItem = new TagItem();
                                tagItem.name = tag;
                                tagItems.add(0, tagItem);
                            }
                            tagItem.selected = true;
                            selectedCount = selectedCount + 1;
                            if (selectedCount >= 4) {
                                createTagImage.setImageResource(R.drawable.create_tag_p);
                            }
                            adapter.notifyDataSetChanged();
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Binds the rows of tagItems. Each tap changes the shared selectedCount, and the whole list is
     * redrawn because the colour of every unselected row depends on that count.
     */
    public class TagAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((TagViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return tagItems == null ? 0 : tagItems.size();
        }

        public TagViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(CSSetUserTagActivity.this).inflate(R.layout.item_user_tag, parent, false);
            return new TagViewHolder(view);
        }

        /**
         * Selected rows show the highlight colour and the tick; unselected rows turn a lighter
         * grey once four are selected.
         */
        public void bindViewHolder(TagViewHolder holder, int position) {
            final TagItem item;
            if (position < tagItems.size()) {
                item = tagItems.get(position);
                holder.nameView.setText(item.name);

                if (item.selected) {
                    holder.nameView.setTextColor(com.l99.bedutils.text.CommonUtils.getColorById(R.color.title_select));
                    holder.selectedIcon.setVisibility(View.VISIBLE);
                } else {
                    if (selectedCount >= 4) {
                        holder.nameView.setTextColor(Color.parseColor("#FFCACACA"));
                        holder.selectedIcon.setVisibility(View.GONE);
                    } else {
                        holder.nameView.setTextColor(Color.parseColor("#FF666666"));
                        holder.selectedIcon.setVisibility(View.GONE);
                    }
                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deselecting resets the create icon to its normal image whatever the new
                        // count is.
                        if (item.selected) {
                            item.selected = false;
                            selectedCount = selectedCount - 1;
                            createTagImage.setImageResource(R.drawable.create_tag_n);
                        } else {
                            // At the limit a tap only shows a toast and returns before the count
                            // or the list changes.
                            if (selectedCount < 4) {
                                CommonUtils.trackEventWithParam(item.name, "setTagsP_tags_choose");
                                item.selected = true;
                            } else {
                                ToastUtil.showToastById(R.string.tag_selected_limited);
                                return;
                            }
                            selectedCount = selectedCount + 1;
                            if (selectedCount >= 4) {
                                createTagImage.setImageResource(R.drawable.create_tag_p);
                            }
                        }
                        TagAdapter.this.notifyDataSetChanged();
                    }
                });
            }
        }

        public class TagViewHolder extends RecyclerView.ViewHolder {
            public TextView nameView;
            public ImageView selectedIcon;
            public RelativeLayout itemLayout;

            public TagViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.tag_name);
                selectedIcon = (ImageView) itemView.findViewById(R.id.tag_selected);
                itemLayout = (RelativeLayout) itemView.findViewById(R.id.tag_item_rl);
            }
        }
    }


    /**
     * One list row: the tag text and whether it is currently chosen; names are compared by exact
     * equality throughout.
     */
    public class TagItem {
        public String name;
        public boolean selected;
    }
}
