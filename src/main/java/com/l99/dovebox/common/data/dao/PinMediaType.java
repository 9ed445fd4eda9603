/*
 * A selectable media category with an id, display name, color string and show type. S_ALL is the
 * built-in entry with id 21, selected by default, built during class initialization from a string
 * resource of the application instance.
 */
package com.l99.dovebox.common.data.dao;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.l99.DoveboxApp;
import com.l99.bedchat.R;
import com.l99.prefs.SpHelper;

public class PinMediaType {

    public static final int TYPE_INVALID = -1;
    public static final int TYPE_ALL = 21;

    public static PinMediaType S_ALL = new PinMediaType(TYPE_ALL, DoveboxApp.getInstance().getString(R.string.title_toutiao),
            "#aa694d", 1, true);

    public final int media_type_id;
    public final String media_type_name;
    public String media_type_color;
    public int media_show_type;
    private boolean mSelected;

    public PinMediaType(int media_type_id, String media_type_name, String media_type_color, int media_show_type) {
        this.media_type_id = media_type_id;
        this.media_type_name = media_type_name;
        this.media_type_color = media_type_color;
        this.media_show_type = media_show_type;
    }

    public PinMediaType(int mediaTypeId, String mediaTypeName, String mediaTypeColor, int mediaShowType, boolean selected) {
        this(mediaTypeId, mediaTypeName, mediaTypeColor, mediaShowType);
        this.mSelected = selected;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    /**
     * SharePreference存取
     */
    public static PinMediaType getALLMediaType() {
        // A missing key falls back to an empty string and, like a stored empty one, returns the
        // shared S_ALL, so setSelected on that result affects every caller; non-empty text is
        // parsed by Gson into a new object on each call.
        String pincat = SpHelper.getString("pinmediatype", "");
        if (TextUtils.isEmpty(pincat)) {
            return S_ALL;
        }
        return new Gson().fromJson(pincat, PinMediaType.class);
    }
}
