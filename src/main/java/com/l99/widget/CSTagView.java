/*
 * Renders one user attribute at a time as a pill with white text. Each public setter either hides
 * the view or calls show, which builds a new rounded background in the setter's color and makes
 * the view visible. Because every setter sets both text and visibility, a reused view shows only
 * the last call's result. The String overloads go through toInt, and the many VIP method names all
 * end in setVipLevel with a level and a flag.
 */
package com.l99.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A small rounded label for a user: gender and age, charm or wealth level, or VIP level. A level
 * of 0 or less (or a VIP flag other than 1) hides the label.
 */
public class CSTagView extends TextView {

    private static final int COLOR_MALE = Color.rgb(0x4a, 0xa8, 0xf0);
    private static final int COLOR_FEMALE = Color.rgb(0xff, 0x6f, 0x9c);
    private static final int COLOR_CHARM = Color.rgb(0xff, 0x5a, 0x7e);
    private static final int COLOR_WEALTH = Color.rgb(0xff, 0xa7, 0x26);
    private static final int COLOR_VIP = Color.rgb(0xe4, 0x50, 0x48);

    public CSTagView(Context context) {
        this(context, null);
    }

    public CSTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setSingleLine(true);
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
    }

    private void show(String text, int color) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(6 * getResources().getDisplayMetrics().density);
        setBackground(background);
        setText(text);
        setVisibility(VISIBLE);
    }

    /**
     * Blank or unparsable text counts as 0, which the level setters hide. " 5 " is trimmed and
     * parses as 5.
     */
    private static int toInt(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Gender 1 is male, anything else female. */
    public void setGender(int gender) {
        show(gender == 1 ? "\u2642" : "\u2640", gender == 1 ? COLOR_MALE : COLOR_FEMALE);
    }

    /** An age of 0 or less shows the gender only. */
    public void setGenderAge(int gender, int age) {
        setGender(gender);
        if (age > 0) {
            // The age is appended to the gender mark. For example, gender 2 with age 20 shows the
            // female mark, a space and 20.
            setText(getText() + " " + age);
        }
    }

    public void setGenderAndAge(int gender, int age) {
        setGenderAge(gender, age);
    }

    public void showGenderAge(int gender, int age) {
        setGenderAge(gender, age);
    }

    public void setCharmLevel(int level) {
        // A level of 0 or less hides the view. Any positive level shows one fixed character
        // followed by the number, such as 3.
        if (level <= 0) {
            setVisibility(GONE);
            return;
        }
        show("\u9b45" + level, COLOR_CHARM);
    }

    public void setCharmLevel(String level) {
        setCharmLevel(toInt(level));
    }

    public void setWealthLevel(int level) {
        // This follows the same rule as the charm level, with its own character and color.
        if (level <= 0) {
            setVisibility(GONE);
            return;
        }
        show("\u8d22" + level, COLOR_WEALTH);
    }

    public void setWealthLevel(String level) {
        setWealthLevel(toInt(level));
    }

    /** Shown only for a VIP user (flag 1); the type picks nothing more than the text here. */
    public void setVipLevel(int level, int vipFlag, int vipType) {
        if (vipFlag != 1) {
            setVisibility(GONE);
            return;
        }
        // Flag 1 with level 0 shows plain "VIP", and level 5 shows "VIP5".
        show("VIP" + (level > 0 ? level : ""), COLOR_VIP);
    }

    public void setVipLevel(int level) {
        // The flag is derived from the level, so level 0 hides the view and any positive level
        // shows it.
        setVipLevel(level, level > 0 ? 1 : 0, 0);
    }

    public void setVipInfo(int level, int vipFlag, int vipType) {
        setVipLevel(level, vipFlag, vipType);
    }

    public void setVipInfo(String level, int vipFlag, int vipType) {
        // A level string that does not parse still shows "VIP" when the flag is 1.
        setVipLevel(toInt(level), vipFlag, vipType);
    }

    public void setVip(int level, int vipFlag, int vipType) {
        setVipLevel(level, vipFlag, vipType);
    }

    public void setVip(int level, int vipFlag) {
        setVipLevel(level, vipFlag, 0);
    }

    public void setVip(String level, int vipFlag) {
        setVipLevel(toInt(level), vipFlag, 0);
    }

    public void showVip(int level, int vipFlag, int vipType) {
        setVipLevel(level, vipFlag, vipType);
    }

    public void showVip(String level, int vipFlag, int vipType) {
        setVipLevel(toInt(level), vipFlag, vipType);
    }

    public void showVipLevel(String level, int vipFlag) {
        setVipLevel(toInt(level), vipFlag, 0);
    }
}
