/*
 * Lets the user pick one topic from a server-provided list and returns it to the caller as an
 * activity result. Building the container view binds the list, installs the click handler and
 * starts the fetch, in that order. The response is filtered into the shared topics list, which the
 * adapter then renders as rows. Tapping a row packs that topic's name and type id into the result
 * intent, then closes the screen with a slide animation.
 */
package com.l99.ui.post.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.GuideType;
import com.l99.api.nyx.data.GuideTypeListResponse;
import com.l99.base.BaseAct;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.config.AppConfigManager;
import com.l99.bedutils.media.NetworkUtils;
import com.l99.smallfeature.ImageLoader;
import com.l99.widget.HeaderBackTopView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class CSSelectTopicalAct extends BaseAct {

    /**
     * Stays null until bindViews finds it in the inflated layout, and both the click setup and
     * showTopics dereference it.
     */
    private ListView topicList = null;
    /**
     * Topics are only ever appended here. The same list instance is handed to the adapter, so
     * click positions index straight into it.
     */
    private List<GuideType> topics = new ArrayList<GuideType>();
    /**
     * Evaluated once at class load from the configured photo host; each topic's icon name is
     * appended to it to form the image URL.
     */
    public static final String COMMON_URL = AppConfigManager.getPhotoUrl() + "/common/";

    @Override
    protected View getContainerView() {
        View container = LayoutInflater.from(this).inflate(R.layout.activity_csselect_topical, null);
        // Order matters: setupItemClick needs topicList from bindViews, and loadTopics runs last
        // so the list already exists when the asynchronous response arrives.
        bindViews(container);
        setupItemClick();
        loadTopics();
        return container;
    }

    private void bindViews(View filter) {
        if (filter == null) {
            return;
        }
        topicList = (ListView) filter.findViewById(R.id.select_topic_list);
    }

    private void setupItemClick() {
        topicList.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps directly into topics because the adapter shows that exact list
                // in the same order.
                CommonUtils.trackEventWithParam(topics.get(position).name, "choose_topic");
                Intent intent = new Intent();
                intent.putExtra("topic_name", topics.get(position).name);
                intent.putExtra("type_id", topics.get(position).type_id);
                // The only extras the result carries are the topic name under "topic_name" and its
                // type id under "type_id".
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(com.l99.R.anim.slide_in_from_left, com.l99.R.anim.slide_out_to_right);

            }
        });

    }

    private void loadTopics() {
        // Only onResponse is overridden here; its body, which may be null, is passed to showTopics
        // to be checked.
        ApiClient.getInstance().fetchGuideTypes(5, false).enqueue(new BaseApiCallback<GuideTypeListResponse>() {
            @Override
            public void onResponse(Call<GuideTypeListResponse> call, Response<GuideTypeListResponse> response) {
                showTopics(response.body());
            }
        });
    }

    @Override
    protected void setTitleTop(HeaderBackTopView titleTop) {
        titleTop.setTitle("选择话题");
        titleTop.setBackVisible(true);
    }

    private void showTopics(GuideTypeListResponse listResponse) {
        // A missing body or a failed status shows the network error and leaves the list untouched.
        if (listResponse == null || !listResponse.isSuccess()) {
            NetworkUtils.showNetworkError();
            return;
        }
        if (listResponse.data == null || !listResponse.isSuccess()) {
            return;
        }
        List<GuideType> data = listResponse.data.types;
        if (data != null && data.size() > 0) {
            // Only the first five entries are considered, and any entry whose name equals the
            // literal below is skipped. For example, seven entries with the excluded one at index
            // 1 yield four topics (indices 0, 2, 3 and 4), while three entries yield at most
            // three.
            for (int index = 0; index < 5; ++index) {
                if (index < data.size() && (!data.get(index).name.equals("精选"))) {
                    topics.add(data.get(index));
                }
            }
        }
        // When nothing was kept, no adapter is set and the list stays blank.
        if (topics.size() > 0) {
            TopicAdapter adapter = new TopicAdapter(topics);
            topicList.setAdapter(adapter);
        }

    }

    public class TopicHolder {
        public SimpleDraweeView image;
        public TextView title;
        public TextView desc;
    }

    public class TopicAdapter extends BaseAdapter {

        private List<GuideType> types;

        /**
         * Keeps the caller's list reference rather than a copy, so it reflects whatever has been
         * added to topics.
         */
        public TopicAdapter(List<GuideType> types) {
            this.types = types;
        }

        @Override
        public int getCount() {
            return types.size();
        }

        @Override
        public Object getItem(int position) {
            return types.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GuideType item = types.get(position);
            TopicHolder holder = new TopicHolder();
            if (convertView == null) {
                convertView = LayoutInflater.from(CSSelectTopicalAct.this).inflate(R.layout.item_topic, null);
                holder.image = (SimpleDraweeView) convertView.findViewById(R.id.topic_icon);
                holder.title = (TextView) convertView.findViewById(R.id.topic_name);
                holder.desc = (TextView) convertView.findViewById(R.id.topic_des);

                convertView.setTag(holder);
            }
            // The holder is read back from the row's tag, so a recycled row reuses the views found
            // when it was first inflated.
            holder = (TopicHolder) convertView.getTag();
            holder.title.setText(item.name);
            holder.desc.setText(item.desc);

            // A topic with no icon name loads no image; otherwise the name is joined onto
            // COMMON_URL.
            if (!TextUtils.isEmpty(item.icon)) {
                String path = COMMON_URL + item.icon;
                ImageLoader.displayImageOrGif(holder.image, path);
            }
            return convertView;
        }
    }


}
