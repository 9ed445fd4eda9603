/*
 * Formats a count for display. Negatives give 0 and values up to 9999 print as they are. Values up
 * to 999998 become ten-thousands with split decimals (clamped to 0..15) plus 万, and anything
 * larger becomes 100万+.
 */
package com.l99.bedutils.text;

public class NumberFormatUtils {
    public static String formatTenThousand(int num, int split, boolean toZero) {
        if (split < 0) {
            split = 0;
        }
        if (split > 15) {
            split = 15;
        }
        String result;

        if (num < 0)
            result = String.valueOf(0);
        else if (num >= 0 && num <= 9999)
            result = String.valueOf(num);
        else if (num > 9999 && num < 999999) {
            double scale = Math.pow(10, split);
            double tenThousands = (double) num / 10000D;
            // Adding 0.5 at this scale and cutting to split digits below rounds half up: 12560
            // with split 1 gives about 1.306, shown as 1.3.
            double rounded = (tenThousands * scale + 0.5D) / scale;
            String roundedText = String.valueOf(rounded);
            int pointI = roundedText.indexOf(".");

            String decimal = "";
            String[] parts = roundedText.split("\\.");
            if (parts[1].length() < split) {
                for (int i = 0; i < (split - parts[1].length()); i++) {
                    roundedText = roundedText + "0";
                }
            }

            decimal = String.valueOf(roundedText.subSequence(pointI + 1, pointI + 1 + split));

            if (split == 0) {
                decimal = "0";
            }

            // With toZero false, a zero fraction drops the point, so 10000 with split 1 gives 1万,
            // and other fractions lose trailing zeros. With toZero true, 10000 stays 1.0万.
            if (!toZero) {
                long decimalValue = Long.parseLong(decimal);
                if (decimalValue == 0)
                    result = roundedText.subSequence(0, pointI) + "万";
                else {
                    String temp = (String) roundedText.subSequence(0, pointI + 1 + split);
                    if (pointI > 0)
                        temp = temp.replaceAll("0+?$", "");// 去掉后面无用的零
                    result = temp + "万";
                }
            } else {
                result = roundedText.subSequence(0, split == 0 ? pointI : pointI + 1 + split) + "万";
            }
        } else {
            result = "100万+";
        }
        return result;
    }
}
