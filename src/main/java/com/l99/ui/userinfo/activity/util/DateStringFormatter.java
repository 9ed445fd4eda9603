/*
 * Rewrites a dash-separated year-month-day string so that month and day have two digits.
 */
package com.l99.ui.userinfo.activity.util;

import android.content.Context;

public class DateStringFormatter {

    private Context context;

    public DateStringFormatter(Context context) {
        this.context = context;
    }

    /**
     * Drops at most one leading zero before parsing, so "07" gives 7; a non-numeric string throws
     * NumberFormatException.
     */
    public int parseNumber(String str) {
        int result;
        if (str.startsWith("0")) {
            result = Integer.parseInt(str.substring(1));
        } else {
            result = Integer.parseInt(str);
        }
        return result;
    }

    public String formatDate(String str) {
        StringBuilder builder = new StringBuilder();
        // Anything other than exactly three segments yields an empty string.
        String[] dateSegments = str.split("-");
        if (dateSegments == null || dateSegments.length != 3)
            return builder.toString();

        builder.append(dateSegments[0]);
        int month = parseNumber(dateSegments[1]);
        int day = parseNumber(dateSegments[2]);

        // Zero-pads only values 1 to 9, so "3" becomes "-03", while 0 and 12 are written as "-0"
        // and "-12".
        builder.append(((month > 0 && month < 10) ? "-0" : "-") + month);

        builder.append(((day > 0 && day < 10) ? "-0" : "-") + day);

        return builder.toString();
    }

}
