/*
 * Binds Guide entries into cards laid out as two columns: even positions get left-column margins,
 * odd positions get right-column margins, and the first two also get a top margin. Each card shows
 * a cover image, title, relative time, and like and comment counts. A like tap sends
 * ApiClient.likeDashboard asynchronously. On success it updates the Guide model, and it also
 * updates the button if the holder still shows that guide. Reply and card taps both open the guide
 * dashboard through Navigator with the bound position, differing only in the final flag.
 */
package com.l99.ui.index.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.Guide;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.Navigator;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.httpclient.ImageUrls;
import com.l99.smallfeature.ImageLoader;
import com.l99.widget.ToastUtil;

import java.util.List;

import retrofit2.Call;

public class GuideCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<Object> items;
    private int imageWidth;
    private int imageHeight;

    /**
     * Pixel margins are computed once when the adapter is constructed. outerMargin sits on the
     * left column's outer side and above the first row, edgeMargin on the right column's outer
     * side, and innerMargin on each side of the gap between columns.
     */
    int innerMargin = com.l99.bedutils.text.CommonUtils.dpToPx(4.0F);
    int zeroMargin = com.l99.bedutils.text.CommonUtils.dpToPx(0.0F);
    int outerMargin = com.l99.bedutils.text.CommonUtils.dpToPx(12.0F);
    int edgeMargin = com.l99.bedutils.text.CommonUtils.dpToPx(12.0F);


    public GuideCardAdapter(Context context, List<Object> items) {
        this.context = context;
        this.items = items;
    }

    public GuideViewHolder newViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.select_video_layout, parent, false);
        return new GuideViewHolder(view);
    }

    public void bindItem(final GuideViewHolder holder, final int position) {
        // Positions 0 and 1 form the first row and get outerMargin on top. Later rows get no top
        // margin. Because of the inner margins, the two columns end up 2 × innerMargin apart. The
        // cast needs the item's LayoutParams to be MarginLayoutParams; these come from inflating
        // against the parent in newViewHolder.
        if (position == 0) {
            ((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams()).setMargins(outerMargin, outerMargin, innerMargin, 0);
            holder.itemView.requestLayout();
        } else if (position == 1) {
            ((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams()).setMargins(innerMargin, outerMargin, edgeMargin, 0);
            holder.itemView.requestLayout();
        } else if (position % 2 == 0) {
            ((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams()).setMargins(outerMargin, 0, innerMargin, 0);
            holder.itemView.requestLayout();
        } else {
            ((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams()).setMargins(innerMargin, 0, edgeMargin, 0);
            holder.itemView.requestLayout();
        }

        // Every entry in items must be a Guide, or this cast throws ClassCastException.
        final Guide guide = (Guide) items.get(position);
        // The video cover is preferred and is shown without sizing. Once video is non-null, its
        // img must be non-null as well for the path to be read.
        if (guide.dashboard != null && guide.dashboard.video != null &&
                !TextUtils.isEmpty(guide.dashboard.video.img.path)) {
            ImageLoader.displayImageOrGif(holder.coverImage, guide.dashboard.video.img.path);
        } else if (guide.images != null && guide.images.size() > 0) {
            String path = guide.images.get(0).path;

            // Width and height are computed on the first bind that reaches this branch and are
            // reused for all later cards. For example, margins of 36, 36 and 12 px on a 1080 px
            // screen give (1080 - 36 - 36 - 12) / 2 = 498.
            if (imageWidth == 0) {
                imageWidth = (DoveboxApp.screenWidth - outerMargin - edgeMargin - innerMargin) / 2;
            }

            if (imageHeight == 0) {
                imageHeight = com.l99.bedutils.text.CommonUtils.dpToPx(105.0F);
            }
            if (path.startsWith("http://") && path.contains("pstatp.com")) {
                ImageLoader.displayImageOrGif(holder.coverImage, path);
            } else {
                if (path.startsWith("http")) {
                    path = ImageUrls.getRelativePath(path);
                    ImageLoader.displaySizedImage(holder.coverImage, path, imageWidth, imageHeight);
                } else {
                    ImageLoader.displaySizedImage(holder.coverImage, path, imageWidth, imageHeight);
                }
            }
        }
        holder.contentView.setText(guide.title);
        holder.timeView.setText(com.l99.image2.CommonUtils.formatTimeAgo(context, guide.time));

        // A zero count shows empty text, which onLikeResponse later reads as 0.
        holder.likeButton.setText(guide.likeNum > 0 ? String.valueOf(guide.likeNum) : "");

        // Liked guides show the filled icon and get a null listener, which also clears any
        // listener left on this holder by an earlier guide.
        if (guide.like_flag) {
            holder.likeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_love_p, 0, 0, 0);
            holder.likeButton.setOnClickListener(null);
        } else {
            holder.likeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_love_n, 0, 0, 0);
            holder.likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap is ignored when the helper reports a repeat tap, or when an earlier
                    // response has already marked the guide liked.
                    if (com.l99.bedutils.text.CommonUtils.isRepeatTapOne()) {
                        return;
                    }
                    if (guide.like_flag) {
                        return;
                    }
                    ApiClient.getInstance().likeDashboard(String.valueOf(guide.dashboard_id), String.valueOf(guide.account_id)).enqueue(new BaseApiCallback<Response>() {
                        @Override
                        public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                            Response body = response.body();
                            // The holder may be recycled while the request runs. The button is
                            // therefore touched only if the holder still shows this exact Guide
                            // object, compared by identity. Otherwise only the model is updated,
                            // so the next bind shows the like.
                            int current = holder.getAdapterPosition();
                            if (current != RecyclerView.NO_POSITION && items.get(current) == guide) {
                                onLikeResponse(body, holder.likeButton, guide);
                            } else if (body != null && body.isSuccess()) {
                                guide.likeNum++;
                                guide.like_flag = true;
                            } else if (body != null) {
                                ToastUtil.show(body.getMsg());
                            }
                        }
                    });
                }
            });
        }

        // The reply tap passes true as the last argument and the card tap passes false. Both pass
        // the position captured at bind.
        holder.replyButton.setText(guide.commentNum > 0 ? String.valueOf(guide.commentNum) : "");
        holder.replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openGuideDashboard(((Activity) context), guide, position, true);
            }

        });

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.trackEventWithParam(guide.type_name, "readP_cell_click");
                Navigator.openGuideDashboard(((Activity) context), guide, position, false);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((GuideViewHolder) holder, position);
    }

    public class GuideViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView coverImage;
        private TextView contentView;
        private TextView timeView;
        private TextView replyButton;
        private TextView likeButton;
        private View container;

        public GuideViewHolder(View itemView) {
            super(itemView);
            coverImage = (SimpleDraweeView) itemView.findViewById(R.id.img);
            contentView = (TextView) itemView.findViewById(R.id.simple_content);
            timeView = (TextView) itemView.findViewById(com.l99.R.id.time);
            replyButton = (TextView) itemView.findViewById(R.id.rl_btn_reply);
            likeButton = (TextView) itemView.findViewById(R.id.rl_btn_good);
            container = itemView.findViewById(R.id.rl);
        }
    }


    /**
     * A null or unsuccessful result only toasts the server message, when there is one, and leaves
     * the button and model unchanged. On success the shown count is parsed and incremented: "7"
     * becomes "8" and empty text becomes "1". The listener is removed and the model is marked
     * liked so a later rebind agrees. The icon switches only when the result carries data.
     */
    private void onLikeResponse(com.l99.dovebox.common.data.dto.Response serverResult, TextView likeButton, Guide guide) {
        if (serverResult == null || !serverResult.isSuccess()) {
            if (serverResult != null) {
                ToastUtil.show(serverResult.getMsg());
            }
            return;
        }
        if (serverResult.data != null) {
            likeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_love_p, 0, 0, 0);
        }
        String comment = likeButton.getText().toString();
        likeButton.setText("" + (!TextUtils.isEmpty(comment) ? (Integer.parseInt(comment) + 1) : 1));
        likeButton.setOnClickListener(null);
        guide.likeNum++;
        guide.like_flag = true;
    }
}
