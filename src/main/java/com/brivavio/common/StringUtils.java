package com.brivavio.common;

public class StringUtils {

    /**
     * Joins the items' text with the separator between them.
     */
    public static String join(Object[] array, char separator) {
        // An empty array gives an empty string; a null item is appended as "null".
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            if (i > 0) {
                builder.append(separator);
            }
            builder.append(array[i]);
        }
        return builder.toString();
    }
}
