/*
 * A clickable entry row that opens the current user's tryst list and tracks the click.
 */
package com.l99.tryst.diyview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.SchemeRouter;

public class ViewEnterMyTryst extends RelativeLayout {
    public ViewEnterMyTryst(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    private void setup(final Context context){
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without attaching and then added, so the click listener sits on the inflated
        // row.
        View itemView = inflater.inflate(R.layout.item_my_tryst_enter,this,false);
        addView(itemView);
        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires this view to have been inflated with an Activity context. The
                // false flag is the same value ViewSpaceTrystPanel passes when host is true.
                SchemeRouter.openMyTryst((Activity) context, false, 0);
                CommonUtils.trackEventWithParam("约会","meP_item_click");
            }
        });
    }
}
