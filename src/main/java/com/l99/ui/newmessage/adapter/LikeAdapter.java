package com.l99.ui.newmessage.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.api.nyx.data.NYXUser;
import com.l99.interfaces.OnItemClickListener;
import com.l99.interfaces.OnItemLongClickListener;
import com.l99.smallfeature.ImageLoader;
import com.l99.widget.SwipeMenuLayout;

import java.util.List;

/**
 * Rows of the mutual / new-follow lists (CSLikeEachOtherFrag). Each row is a SwipeMenuLayout:
 * the user (avatar, name, signature) and, swiped open, a delete button that reports a long click
 * at the row's position. A tap on the user reports an item click.
 */
public class LikeAdapter extends RecyclerView.Adapter<LikeAdapter.LikeHolder> {

    private final Context context;
    private final List<NYXUser> users;
    private final int type;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    public LikeAdapter(Context context, List<NYXUser> users, int type) {
        this.context = context;
        this.users = users;
        this.type = type;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.onItemLongClickListener = listener;
    }

    @Override
    public LikeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LikeHolder(context);
    }

    @Override
    public void onBindViewHolder(final LikeHolder holder, int position) {
        NYXUser user = users.get(position);
        holder.name.setText(user.name);
        holder.desc.setText(user.manifesto != null ? user.manifesto : "");
        ImageLoader.displayServerImage(holder.avatar, user.photo_path);
        holder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemLongClickListener != null) {
                    onItemLongClickListener.onItemLongClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return users == null ? 0 : users.size();
    }

    public int getType() {
        return type;
    }

    static class LikeHolder extends RecyclerView.ViewHolder {
        final LinearLayout content;
        final SimpleDraweeView avatar;
        final TextView name;
        final TextView desc;
        final TextView delete;

        LikeHolder(Context context) {
            super(new SwipeMenuLayout(context));
            float density = context.getResources().getDisplayMetrics().density;
            int pad = (int) (12 * density);
            SwipeMenuLayout row = (SwipeMenuLayout) itemView;
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            content = new LinearLayout(context);
            content.setOrientation(LinearLayout.HORIZONTAL);
            content.setGravity(Gravity.CENTER_VERTICAL);
            content.setPadding(pad, pad, pad, pad);
            avatar = new SimpleDraweeView(context);
            int size = (int) (48 * density);
            content.addView(avatar, new LinearLayout.LayoutParams(size, size));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(pad, 0, 0, 0);
            name = new TextView(context);
            desc = new TextView(context);
            desc.setTextColor(Color.GRAY);
            desc.setSingleLine(true);
            texts.addView(name);
            texts.addView(desc);
            content.addView(texts);
            row.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            delete = new TextView(context);
            delete.setText("删除");
            delete.setTextColor(Color.WHITE);
            delete.setBackgroundColor(Color.RED);
            delete.setGravity(Gravity.CENTER);
            delete.setPadding(pad * 2, 0, pad * 2, 0);
            row.addView(delete, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}
