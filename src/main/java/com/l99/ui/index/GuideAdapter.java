/*
 * Binds a list of GuideType entries to one-line navigation tabs in a RecyclerView. Each row shows
 * the entry's name, or its category name when the name is empty. The row whose index equals
 * selectedPosition is drawn bold in the header colour, and every other row is plain. A tap on a
 * row goes to the listener given to setOnItemClickListener, with the row view and its bound
 * position. A null list gives zero rows.
 */
package com.l99.ui.index;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.l99.api.nyx.data.GuideType;
import com.l99.bedchat.R;
import com.l99.interfaces.OnItemClickListener;

import java.util.List;

public class GuideAdapter extends RecyclerView.Adapter <GuideAdapter.GuideViewHolder>{

    /**
     * May be null: getItemCount then reports 0, and bindItem does nothing.
     */
    private List<GuideType> guides;
    private Activity activity;
    private OnItemClickListener listener;

    /**
     * Only stores the index; rows change their highlight when they are next bound, so already
     * visible rows keep their old style until refreshed.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Starts at 0, so the first tab is highlighted until a caller changes it.
     */
    private int selectedPosition = 0;

    public GuideAdapter(Activity activity,List<GuideType> guides){
        this.activity = activity;
        this.guides = guides;
    }

    @Override
    public void onBindViewHolder(GuideViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public GuideViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public GuideViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout whatever viewType is passed, inflated through the
        // activity's inflater.
        View view = LayoutInflater.from(activity).inflate(R.layout.video_lable,null);
        return new GuideViewHolder(view);
    }

    public void bindItem(GuideViewHolder holder, final int position) {            //绑定导航数据
        if(guides!=null){
            // A null entry clears the recycled holder's text, style and click listener, then returns.
            if(guides.get(position)==null){
                holder.titleView.setText(null);
                holder.titleView.getPaint().setFakeBoldText(false);
                holder.titleView.setTextColor(ActivityCompat.getColor(activity, R.color.titlebar_btn_text));
                holder.itemRoot.setOnClickListener(null);
                return;
            }else{
                final GuideType guideItem = guides.get(position);
                final View itemRoot = holder.itemRoot;
                // A new listener is set on each bind, so the position it reports is always the one
                // this holder was last bound to.
                itemRoot.setOnClickListener(new View.OnClickListener() {            //导航点击
                    @Override
                    public void onClick(View v) {
                        // The field is read at tap time, so a listener set after the rows were
                        // bound still receives clicks.
                        if (listener != null) {
                            listener.onItemClick(itemRoot, position);
                        }
                    }
                });

                String category;           //导航栏名字

                // Prefers name and falls back to getCategory_name(). If both are empty, the
                // text is cleared.
                if (!TextUtils.isEmpty(guideItem.name)) {
                    category = guideItem.name;
                } else {
                    category = guideItem.getCategory_name();
                }

                if (!TextUtils.isEmpty(category)) {
                    holder.titleView.setText(category);
                } else {
                    holder.titleView.setText(null);
                }

                // Both branches set weight and colour because recycled holders keep the previous
                // row's style; with selectedPosition 2, row 2 turns bold in bg_header while rows
                // 0, 1 and 3 are reset to plain titlebar_btn_text.
                if (selectedPosition == position) {
                    holder.titleView.getPaint().setFakeBoldText(true);
                    holder.titleView.setTextColor(ActivityCompat.getColor(activity,R.color.bg_header));
                } else {
                    holder.titleView.getPaint().setFakeBoldText(false);
                    holder.titleView.setTextColor(ActivityCompat.getColor(activity, R.color.titlebar_btn_text));
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return guides==null?0:guides.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }


    /**
     * Keeps the row root as the click target and the category_title text view that bindItem fills.
     */
    public class GuideViewHolder extends RecyclerView.ViewHolder{

        private final TextView titleView;         //每条导航文字view
        private final View itemRoot;

        public GuideViewHolder(View itemView) {
            super(itemView);
            itemRoot = itemView;
            titleView = (TextView) itemView.findViewById(R.id.category_title);      //每条导航的文字
        }
    }
}
