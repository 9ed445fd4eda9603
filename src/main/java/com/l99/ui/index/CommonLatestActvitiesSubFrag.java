/*
 * Shows the "index" value from its arguments in a text view; initState does nothing yet.
 */
package com.l99.ui.index;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.l99.bedchat.R;

public class CommonLatestActvitiesSubFrag extends  Fragment {
    private Activity activity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();

        // With a null root, the layout params of the XML root are not applied when it is inflated.
        View view=inflater.inflate(R.layout.common_latest_activities_sub_frag,null);

        showIndex(view);

        initState();

        return view;
    }

    private void showIndex( View view) {
        TextView index = ((TextView) view.findViewById(R.id.index));
        Bundle arguments = getArguments();
        if (arguments != null) {
            // A missing "index" key shows 0; with null arguments the text keeps its layout value.
            index.setText("index:"+arguments.getInt("index",0));
        }
    }

    private void initState() {

    }

}
