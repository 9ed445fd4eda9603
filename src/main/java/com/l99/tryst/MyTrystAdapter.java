/*
 * Lists the user's own trysts and, on a row click, either opens that tryst's detail page or, in
 * select mode, cancels it on the server. Rows come from setData, which can clear the list first
 * and then appends. Row numbers are offset by one because a refresh header occupies row 0. The
 * host activity is taken from the parent's context when the first holder is created. It is later
 * used both to navigate and to close the screen once a cancel succeeds. setUserId must be called
 * before any cancel, since the request sends that id.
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
import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.javabean.BeanMyTrystList;
import com.l99.api.nyx.data.Present;
import com.l99.api.nyx.data.SimpleResponse;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.SchemeRouter;
import com.l99.bedutils.text.TimeUtils;
import com.l99.smallfeature.ImageLoader;
import com.l99.widget.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class MyTrystAdapter extends RecyclerView.Adapter<MyTrystAdapter.ViewHolder> {

    /**
     * Null until onCreateViewHolder sees an Activity context. After that it is kept for the
     * adapter's lifetime.
     */
    private Activity activity;

    private List<BeanMyTrystList.DataBean.ListBean> trysts = new ArrayList<>();

    /**
     * When true, a row click cancels that tryst instead of opening it.
     */
    private boolean selectMode;

    /**
     * Sent with every cancel request; it stays 0 until setUserId is called.
     */
    private long userId;


    @Override
    public MyTrystAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Context context = parent.getContext();
        if (context instanceof Activity && activity == null) {
            activity = (Activity) context;

        }

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_mytryst_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final BeanMyTrystList.DataBean.ListBean trystItem = trysts.get(position);

        ImageLoader.displayImage(holder.avatar, trystItem.intentTypeIcon);

        holder.subDoWhat.setText(trystItem.intentTypeName);

        holder.createTime.setText(TimeUtils.formatParsedDate(trystItem.createTime, "yyyy-MM-dd HH:mm"));

        // Shows the formatted start time, then a comma, then the raw intentTime value.
        holder.trystTime.setText("" + TimeUtils.formatParsedDate(trystItem.startTime, "yyyy-MM-dd HH:mm") + ", " + trystItem.intentTime + "");

        // City and area are joined with no separator between them.
        String address = "" + trystItem.intentCity + trystItem.intentArea;
        holder.trystLocation.setText(address);

        String text = "";
        // The default grey is reset on every bind because holders are reused. Only status 0
        // overrides it, so a recycled row never keeps the status-0 color.
        holder.statusView.setTextColor(DoveboxApp.instance.getResources().getColor(R.color.c4c4c4));
        int passive = trystItem.applyStatus;
        switch (trystItem.status) {
            case 0:
                // For status 0 the text depends on whether the tryst's account is the signed-in
                // user. Status 1 depends on applyStatus being 1, and statuses 2 and 3 have fixed
                // text. Any other status keeps the initial value of text.
                text = trystItem.accountId == DoveboxApp.getInstance().getCurrentUser().account_id ? "" : "";
                holder.statusView.setTextColor(DoveboxApp.instance.getResources().getColor(R.color.ff5ecfe9));
                break;
            case 1:
                text = (passive == 1 ? "" : "");
                break;
            case 2:
                text = "";
                break;
            case 3:
                text = "";
                break;
        }
        holder.statusView.setText(text);
        Present present = trystItem.present;
        // The gift block is shown only when the tryst carries a present, filled with its number
        // and image. Otherwise it is hidden, so a reused row drops the previous gift.
        if (present != null) {
            showView(holder.giftLayout);
            text = "" + present.getPresent_no();
            holder.giftText.setText(text);
            ImageLoader.displayGiftImage(holder.giftIcon, present.getPresent_photoPath());
        } else {
            hideView(holder.giftLayout);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In select mode the click only cancels and returns, so it neither navigates nor
                // tracks the click event.
                if (selectMode) {
                    cancelTryst(trystItem.id);
                    return;
                }
                if (activity != null) {
                    SchemeRouter.openTrystDetail(activity, trystItem.id);
                }
                CommonUtils.trackEvent("myDateP_dateItem_click");
            }
        });
    }

    /**
     * Sends a cancel for one tryst, and the base callback's onResponse runs first. An empty body
     * is then ignored, and a failure shows the server's message. A success shows a toast and
     * closes the host activity if it is still open.
     */
    private void cancelTryst(int trystId) {
        ApiClient.getInstance().cancelTryst(userId, trystId).enqueue(new BaseApiCallback<SimpleResponse>() {
            @Override
            public void onResponse(Call<SimpleResponse> call, Response<SimpleResponse> response) {
                super.onResponse(call, response);
                SimpleResponse body = response.body();
                if (body == null) {
                    return;
                }
                if (body.isSuccess()) {
                    ToastUtil.show("");
                    if (activity != null && !activity.isFinishing()) {
                        activity.finish();
                    }
                } else {
                    ToastUtil.show(body.getMsg());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return trysts.size();
    }

    /**
     * With refresh true, the current rows are removed before anything is added; for example, 5 old
     * items notify removal of rows 1 to 5. Null or empty data then leaves the list empty after a
     * refresh, or unchanged otherwise. Other data is appended, followed by a full change
     * notification.
     */
    public void setData(List<BeanMyTrystList.DataBean.ListBean> data, boolean refresh) {
        if (refresh) {
            int size = trysts.size();
            trysts.clear();
            // The list's row 0 is XRecyclerView's refresh header, so the trysts start at row 1.
            notifyItemRangeRemoved(1, size);
        }
        if (data == null) {
            return;
        }
        int count = data.size();
        if (count == 0) {
            return;
        }
        trysts.addAll(data);
        notifyDataSetChanged();

    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView avatar;
        private TextView subDoWhat;
        private TextView createTime;
        private TextView trystTime;
        private TextView trystLocation;
        private TextView giftText;
        private SimpleDraweeView giftIcon;
        private View giftLayout;

        private TextView statusView;


        public ViewHolder(View holder) {
            super(holder);
            avatar = (SimpleDraweeView) holder.findViewById(R.id.avatar);
            subDoWhat = (TextView) holder.findViewById(R.id.sub_dowhat);
            createTime = (TextView) holder.findViewById(R.id.create_time);
            trystTime = (TextView) holder.findViewById(R.id.tryst_time);
            trystLocation = (TextView) holder.findViewById(R.id.tryst_location);
            giftIcon = (SimpleDraweeView) holder.findViewById(R.id.tryst_gift_icon);
            giftLayout = holder.findViewById(R.id.tryst_gift_layout);
            giftText = (TextView) holder.findViewById(R.id.tryst_gift);
            statusView = (TextView) holder.findViewById(R.id.tryst_status);
        }

    }

    /**
     * Both visibility helpers ignore a null view.
     */
    private void hideView(View v) {
        if (v != null) {
            v.setVisibility(View.GONE);
        }
    }

    private void showView(View v) {
        if (v != null) {
            v.setVisibility(View.VISIBLE);
        }
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
