/*
 * Shows the users of one tryst in a RecyclerView list, or a tips block when a non-owner has no
 * users to see. The panel layout is inflated on the first setData. That call also creates one
 * UserListAdapter and pushes the mode, tryst id, users and any stored select callback into it.
 * getSelectUsers reads the selected flags back from the adapter's data.
 */
package com.l99.tryst.diyview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.l99.api.javabean.BeanDetailTryst;
import com.l99.bedchat.R;

import java.util.ArrayList;
import java.util.List;

public class ViewTrystDetailPanel extends FrameLayout {
    private LayoutInflater inflater;
    private RecyclerView listView;
    private LinearLayout tipsLayout;
    List<BeanDetailTryst.DataBean.ListBean> users;
    private UserListAdapter adapter;
    /**
     * Stored so that a callback set before the adapter exists is applied when setData creates it.
     */
    private UserListAdapter.SelectCallback callback;
    private TextView titleView;

    private long trystId;
    /**
     * Boxed, and null until the first setData.
     */
    private Boolean selectable;

    /**
     * This constructor does not run init, so inflater stays null.
     */
    public ViewTrystDetailPanel(Context context) {
        super(context, null);
    }

    public ViewTrystDetailPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context){
        inflater = LayoutInflater.from(context);
    }

    public void setData(boolean mine, boolean selectable, long trystId, List<BeanDetailTryst.DataBean.ListBean> users){
        this.selectable = selectable;
        this.users = users;
        this.trystId = trystId;
        // listView acts as the inflated-yet flag. Later calls reuse the same views and adapter.
        if(listView == null){
            View panel = inflater.inflate(R.layout.view_tryst_detail_panel, this, false);
            addView(panel);
            listView = (RecyclerView) panel.findViewById(R.id.list);
            tipsLayout = (LinearLayout) panel.findViewById(R.id.tips);
            // The title id comes from com.l99.R, not this module's R.
            titleView = (TextView) panel.findViewById(com.l99.R.id.title);
            listView.setLayoutManager(new LinearLayoutManager(getContext()));
        }

        // Only a non-owner in selectable mode gets the first title. Every other combination of
        // mine and selectable gets the second.
        if(!mine && selectable)
            titleView.setText("选择约会对象");
        else
            titleView.setText("同行");

        // Tips show only for a non-owner with null or empty users. An owner with no users still
        // gets the list, with that empty data.
        boolean showTips = !mine && (this.users == null || this.users.size() == 0);
        if(showTips){
            show(tipsLayout);
            hide(listView);
        }else{
            show(listView);
            hide(tipsLayout);
        }
        // In the tips case the adapter may never be created, and the methods below then return
        // early or return null.
        if(!showTips){//只有符合条件的时候才给adpter
            if (adapter == null) {
                adapter = new UserListAdapter();
                listView.setAdapter(adapter);
            }
            if(callback != null)
                adapter.setSelectCallback(callback);
            adapter.setMode(mine, selectable);
            adapter.setTrystId(trystId);
            adapter.setData(users);
        }
    }

    /**
     * Switches the adapter to owner mode with the last selectable value. It needs an earlier
     * setData to have created the adapter.
     */
    public void refresh(){
        adapter.setMode(true,selectable);
    }

    /**
     * Returns null when there is no adapter or no data, but an empty list when data exists and
     * nothing is selected.
     */
    public List<BeanDetailTryst.DataBean.ListBean> getSelectUsers(){
        if(adapter == null)
            return null;
        List<BeanDetailTryst.DataBean.ListBean> datas = adapter.getData();
        if(datas == null || datas.size() <=0)
            return null;
        List<BeanDetailTryst.DataBean.ListBean> selected = new ArrayList<>();
        for(BeanDetailTryst.DataBean.ListBean bean: datas){
            if(bean.selected)
                selected.add(bean);
        }
        return selected;
    }

    private void hide(View view){
        if(view != null)
            view.setVisibility(GONE);
    }

    private void show(View view){
        if(view != null)
            view.setVisibility(VISIBLE);
    }

    public void setUserSelectCallBack(UserListAdapter.SelectCallback callback){
        this.callback = callback;
        if(adapter != null)
            adapter.setSelectCallback(callback);
    }

    /**
     * Ignored until setData has created the adapter.
     */
    public void setOrderInfo(BeanDetailTryst.DataBean info){
        if(adapter == null)
            return;
        adapter.setOrderInfo(info);
    }
}
