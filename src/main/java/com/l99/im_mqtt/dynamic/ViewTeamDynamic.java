/*
 * Adds a tappable group-notification entry that inflates view_teamdynamic into itself. A tap
 * records a tracking event, opens the team-notification screen through SchemeRouter and posts
 * CLEAR_GROUPNOTI so the badge is cleared.
 */
package com.l99.im_mqtt.dynamic;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.SchemeRouter;
import com.l99.notify.feed.ClearFlags;
import com.l99.notify.feed.ShowFilter;

import org.greenrobot.eventbus.EventBus;

public class ViewTeamDynamic extends FrameLayout{
    public ViewTeamDynamic(Context context ,AttributeSet attributeSet){
        super(context,attributeSet);
        initView(context);
    }
    public ViewTeamDynamic(Context context){
        super(context);
        initView(context);
    }

    private void initView(final Context context){
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot set to true, the returned view is this FrameLayout itself, so the
        // click listener covers the whole entry.
        View view = inflater.inflate(R.layout.view_teamdynamic,this,true);
        view.setOnClickListener(new OnClickListener(){
           @Override
            public void onClick(View v){
               CommonUtils.trackEventWithParam("群主通知","messageP_item_click");
               if(context instanceof Activity){
                   toTeamDynamic((Activity)context);
                   EventBus.getDefault().post(new ShowFilter(ClearFlags.CLEAR_GROUPNOTI));
               }else{
                  // When the view was built with a themed wrapper, its base context is unwrapped
                  // one level. If that is still not an Activity, the tap neither navigates nor
                  // clears the badge.
                  Context ctx = ((ContextThemeWrapper)context).getBaseContext();
                   if(ctx instanceof Activity){
                       toTeamDynamic((Activity)ctx);
                       EventBus.getDefault().post(new ShowFilter(ClearFlags.CLEAR_GROUPNOTI));
                   }
               }
           }
        });
    }

    private void toTeamDynamic(Activity activity){
        SchemeRouter.openTeamDynamic(activity);
    }
}
