/*
 * Spreads out short labels by placing one space between neighbouring characters, as in the example
 * below.
 */
package com.lorrato.guide.util;

public class StringUtil {

    /**
     * "接机" gives "接 机"; null gives "".
     */
    public static String addSpaceBetweenChars(String text) {
        if (text == null) return "";
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            // A space goes before every character but the first, so there is no leading or
            // trailing space and "" stays "".
            if (i > 0) builder.append(' ');
            builder.append(text.charAt(i));
        }
        return builder.toString();
    }
}
