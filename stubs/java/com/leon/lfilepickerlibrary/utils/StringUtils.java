// Stand-in for LFilePicker (com.leon.lfilepickerlibrary): string helpers.
package com.leon.lfilepickerlibrary.utils;

public class StringUtils {
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
