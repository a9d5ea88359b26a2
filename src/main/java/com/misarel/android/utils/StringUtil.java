/*
 * Small string helpers that accept null arguments.
 */
package com.misarel.android.utils;

public class StringUtil {
    /**
     * Null-safe: two nulls are equal.
     */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * True for null and for a zero-length string; a string of spaces counts as non-empty.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
