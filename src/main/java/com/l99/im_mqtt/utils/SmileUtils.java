/*
 * Defines the emoji codes of the expression panel and turns them into images inside text. A static
 * map, filled once when the class loads, links each code "[ee_N]" to the drawable name "new_ee_N"
 * for N from 1 to 110. getSmiledText scans the text for the code pattern, looks each match up in
 * the map, finds the drawable by name, sizes it, and sets a VerticalImageSpan over the code's
 * characters. Codes that aren't in the map, or have no drawable, stay as plain text.
 */
package com.l99.im_mqtt.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Emoji codes of the expression panel. Each public static field new_ee_N holds the code typed into
 * the text; getSmiledText shows each known code as the drawable named new_ee_N.
 */
public class SmileUtils {

    /**
     * The values run from new_ee_1 to new_ee_110 and match the keys the static block builds. A new
     * code needs a field here, a wider loop range and a drawable of the matching name.
     */
    public static final String new_ee_1 = "[ee_1]";
    public static final String new_ee_2 = "[ee_2]";
    public static final String new_ee_3 = "[ee_3]";
    public static final String new_ee_4 = "[ee_4]";
    public static final String new_ee_5 = "[ee_5]";
    public static final String new_ee_6 = "[ee_6]";
    public static final String new_ee_7 = "[ee_7]";
    public static final String new_ee_8 = "[ee_8]";
    public static final String new_ee_9 = "[ee_9]";
    public static final String new_ee_10 = "[ee_10]";
    public static final String new_ee_11 = "[ee_11]";
    public static final String new_ee_12 = "[ee_12]";
    public static final String new_ee_13 = "[ee_13]";
    public static final String new_ee_14 = "[ee_14]";
    public static final String new_ee_15 = "[ee_15]";
    public static final String new_ee_16 = "[ee_16]";
    public static final String new_ee_17 = "[ee_17]";
    public static final String new_ee_18 = "[ee_18]";
    public static final String new_ee_19 = "[ee_19]";
    public static final String new_ee_20 = "[ee_20]";
    public static final String new_ee_21 = "[ee_21]";
    public static final String new_ee_22 = "[ee_22]";
    public static final String new_ee_23 = "[ee_23]";
    public static final String new_ee_24 = "[ee_24]";
    public static final String new_ee_25 = "[ee_25]";
    public static final String new_ee_26 = "[ee_26]";
    public static final String new_ee_27 = "[ee_27]";
    public static final String new_ee_28 = "[ee_28]";
    public static final String new_ee_29 = "[ee_29]";
    public static final String new_ee_30 = "[ee_30]";
    public static final String new_ee_31 = "[ee_31]";
    public static final String new_ee_32 = "[ee_32]";
    public static final String new_ee_33 = "[ee_33]";
    public static final String new_ee_34 = "[ee_34]";
    public static final String new_ee_35 = "[ee_35]";
    public static final String new_ee_36 = "[ee_36]";
    public static final String new_ee_37 = "[ee_37]";
    public static final String new_ee_38 = "[ee_38]";
    public static final String new_ee_39 = "[ee_39]";
    public static final String new_ee_40 = "[ee_40]";
    public static final String new_ee_41 = "[ee_41]";
    public static final String new_ee_42 = "[ee_42]";
    public static final String new_ee_43 = "[ee_43]";
    public static final String new_ee_44 = "[ee_44]";
    public static final String new_ee_45 = "[ee_45]";
    public static final String new_ee_46 = "[ee_46]";
    public static final String new_ee_47 = "[ee_47]";
    public static final String new_ee_48 = "[ee_48]";
    public static final String new_ee_49 = "[ee_49]";
    public static final String new_ee_50 = "[ee_50]";
    public static final String new_ee_51 = "[ee_51]";
    public static final String new_ee_52 = "[ee_52]";
    public static final String new_ee_53 = "[ee_53]";
    public static final String new_ee_54 = "[ee_54]";
    public static final String new_ee_55 = "[ee_55]";
    public static final String new_ee_56 = "[ee_56]";
    public static final String new_ee_57 = "[ee_57]";
    public static final String new_ee_58 = "[ee_58]";
    public static final String new_ee_59 = "[ee_59]";
    public static final String new_ee_60 = "[ee_60]";
    public static final String new_ee_61 = "[ee_61]";
    public static final String new_ee_62 = "[ee_62]";
    public static final String new_ee_63 = "[ee_63]";
    public static final String new_ee_64 = "[ee_64]";
    public static final String new_ee_65 = "[ee_65]";
    public static final String new_ee_66 = "[ee_66]";
    public static final String new_ee_67 = "[ee_67]";
    public static final String new_ee_68 = "[ee_68]";
    public static final String new_ee_69 = "[ee_69]";
    public static final String new_ee_70 = "[ee_70]";
    public static final String new_ee_71 = "[ee_71]";
    public static final String new_ee_72 = "[ee_72]";
    public static final String new_ee_73 = "[ee_73]";
    public static final String new_ee_74 = "[ee_74]";
    public static final String new_ee_75 = "[ee_75]";
    public static final String new_ee_76 = "[ee_76]";
    public static final String new_ee_77 = "[ee_77]";
    public static final String new_ee_78 = "[ee_78]";
    public static final String new_ee_79 = "[ee_79]";
    public static final String new_ee_80 = "[ee_80]";
    public static final String new_ee_81 = "[ee_81]";
    public static final String new_ee_82 = "[ee_82]";
    public static final String new_ee_83 = "[ee_83]";
    public static final String new_ee_84 = "[ee_84]";
    public static final String new_ee_85 = "[ee_85]";
    public static final String new_ee_86 = "[ee_86]";
    public static final String new_ee_87 = "[ee_87]";
    public static final String new_ee_88 = "[ee_88]";
    public static final String new_ee_89 = "[ee_89]";
    public static final String new_ee_90 = "[ee_90]";
    public static final String new_ee_91 = "[ee_91]";
    public static final String new_ee_92 = "[ee_92]";
    public static final String new_ee_93 = "[ee_93]";
    public static final String new_ee_94 = "[ee_94]";
    public static final String new_ee_95 = "[ee_95]";
    public static final String new_ee_96 = "[ee_96]";
    public static final String new_ee_97 = "[ee_97]";
    public static final String new_ee_98 = "[ee_98]";
    public static final String new_ee_99 = "[ee_99]";
    public static final String new_ee_100 = "[ee_100]";
    public static final String new_ee_101 = "[ee_101]";
    public static final String new_ee_102 = "[ee_102]";
    public static final String new_ee_103 = "[ee_103]";
    public static final String new_ee_104 = "[ee_104]";
    public static final String new_ee_105 = "[ee_105]";
    public static final String new_ee_106 = "[ee_106]";
    public static final String new_ee_107 = "[ee_107]";
    public static final String new_ee_108 = "[ee_108]";
    public static final String new_ee_109 = "[ee_109]";
    public static final String new_ee_110 = "[ee_110]";

    /**
     * Matches a bracketed ee_ code with any digits, e.g. "[ee_7]" or "[ee_999]". Only codes that
     * are also map keys get an image.
     */
    private static final Pattern CODE = Pattern.compile("\\[ee_(\\d+)\\]");
    /**
     * Code to drawable name. It is written only in the static block, so reads afterwards see a
     * fixed map.
     */
    private static final Map<String, String> emoticons = new HashMap<String, String>();

    static {
        // The range 1 to 110 must stay equal to the new_ee_N fields above.
        for (int i = 1; i <= 110; i++) {
            emoticons.put("[ee_" + i + "]", "new_ee_" + i);
        }
    }

    /**
     * Exact match on the whole code, so "[ee_5]" is true and "ee_5" or "[ee_05]" is false.
     */
    public static boolean containsKey(String key) {
        return emoticons.containsKey(key);
    }

    public static Spannable getSmiledText(Context context, CharSequence text) {
        // Draws each emoji at its own width, scale 1.0.
        return getSmiledText(context, text, 1.0f);
    }

    /**
     * Replaces each known code with its drawable, scaled by scale from its own size.
     */
    public static Spannable getSmiledText(Context context, CharSequence text, float scale) {
        // Null text becomes an empty spannable, so a null argument gives an empty result instead
        // of failing. The spans go onto this new SpannableString, not onto the caller's text.
        Spannable spannable = new SpannableString(text == null ? "" : text);
        Matcher matcher = CODE.matcher(spannable);
        while (matcher.find()) {
            String name = emoticons.get(matcher.group());
            // A code outside the map, like "[ee_111]" or "[ee_01]", stays as typed text.
            if (name == null) {
                continue;
            }
            // getIdentifier returns 0 when no drawable has that name; such a code stays as text.
            int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
            if (resId == 0) {
                continue;
            }
            Drawable drawable = context.getResources().getDrawable(resId);
            // Width falls back to 24dp when the drawable reports none. At density 2.0 that is 48
            // pixels.
            int size = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth()
                    : (int) (context.getResources().getDisplayMetrics().density * 24);
            // The size is scaled and kept at least 1: 48 at scale 0.5 gives 24, and scale 0 gives
            // 1. Bounds are square and built from the width, so a non-square drawable is drawn
            // square.
            size = Math.max(1, (int) (size * scale));
            drawable.setBounds(0, 0, size, size);
            // Exclusive on both ends, so text typed next to the code doesn't join the span.
            spannable.setSpan(new VerticalImageSpan(drawable), matcher.start(), matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * Same result as getSmiledText at scale 1.0.
     */
    public static Spannable parseEmojiTextForDash(Context context, CharSequence text) {
        return getSmiledText(context, text, 1.0f);
    }

    public static Spannable parseEmojiTextForDash(Context context, CharSequence text, float scale) {
        // Forwards to getSmiledText with the given scale.
        return getSmiledText(context, text, scale);
    }

    /**
     * An ImageSpan drawn centred on the text line instead of on the baseline.
     */
    public static class VerticalImageSpan extends ImageSpan {

        public VerticalImageSpan(Drawable drawable) {
            super(drawable);
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            // Width and height come from the bounds set in getSmiledText.
            Drawable d = getDrawable();
            android.graphics.Rect rect = d.getBounds();
            // fm is null when only the width is asked for; the line metrics are changed only when
            // they are given.
            if (fm != null) {
                Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
                int fontHeight = pfm.bottom - pfm.top;
                int drHeight = rect.bottom - rect.top;
                // Splits the line around the drawable's middle. For a font height of 40 and a
                // drawable of 48: top = 24 − 10 = 14 and bottom = 24 + 10 = 34. That gives ascent
                // −34 and descent 14, so the line holds 48, the drawable's height, less 1 when
                // that height is odd.
                int top = drHeight / 2 - fontHeight / 4;
                int bottom = drHeight / 2 + fontHeight / 4;
                fm.ascent = -bottom;
                fm.top = -bottom;
                fm.bottom = top;
                fm.descent = top;
            }
            // The bounds start at 0, so right is the drawable's width, which the span takes in the
            // line.
            return rect.right;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                         int bottom, Paint paint) {
            Drawable d = getDrawable();
            canvas.save();
            // Centres the drawable in the line's box. With top 100, bottom 160 and a drawable 48
            // high: (60 − 48) / 2 + 100 = 106.
            int transY = ((bottom - top) - d.getBounds().bottom) / 2 + top;
            canvas.translate(x, transY);
            d.draw(canvas);
            // Restores the canvas saved above, so the translate doesn't move whatever is drawn
            // after this span.
            canvas.restore();
        }
    }
}
