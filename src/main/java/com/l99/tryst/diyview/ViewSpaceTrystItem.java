/*
 * One tryst tag row: an icon, the intent type name, and an enter button that opens that tryst's
 * detail page. Views are looked up once in init. setMeetData stores the bean and rebinds. bindData
 * does nothing until both the views and the data exist.
 */
package com.l99.tryst.diyview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.api.nyx.data.LatestMeetsBean;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.SchemeRouter;
import com.l99.smallfeature.ImageLoader;

/**
 * Space中的 - 用户约会标签 - View.
 */

public class ViewSpaceTrystItem extends FrameLayout {
    /**
     * Set only when the context is an Activity. Otherwise the enter button's click does nothing.
     */
    private Activity activity;
    private TextView enterButton;
    private TextView contentText;
    private SimpleDraweeView icon;
    private LatestMeetsBean meet;

    public ViewSpaceTrystItem(Context context) {
        super(context);
        init(context);
    }

    public ViewSpaceTrystItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context){
        // A null context builds no views, so icon stays null and every later bindData returns
        // early.
        if(context == null)
            return;
        if(context instanceof Activity)
            activity = (Activity) context;
        View contentView = LayoutInflater.from(context).inflate(R.layout.view_space_tryst_item,this,false);
        icon = (SimpleDraweeView) contentView.findViewById(R.id.tryst_icon);
        contentText = (TextView) contentView.findViewById(R.id.tryst_content);
        enterButton = (TextView) contentView.findViewById(R.id.enter_tryst);
        addView(contentView);
        // meet is still null at this point, so this call returns at once. Real binding happens in
        // setMeetData.
        bindData();
    }

    /**
     * Passing null keeps the previously bound icon, text and listener, because bindData returns
     * early.
     */
    public void setMeetData(LatestMeetsBean meet){
        this.meet = meet;
        bindData();
    }

    private void bindData(){
        if(meet == null)
            return;
        if(icon == null)
            return;
        ImageLoader.displayImage(icon, meet.intentTypeIcon);
        contentText.setText(meet.intentTypeName);
        // Each bind replaces the listener. The listener reads the meet field when clicked, so it
        // opens whichever tryst was bound last.
        enterButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(activity != null){
                    SchemeRouter.openTrystDetail(activity, meet.id);
                    CommonUtils.trackEventWithParam("客","othersHomeP_date_join_click");
                }
            }
        });
    }
}
