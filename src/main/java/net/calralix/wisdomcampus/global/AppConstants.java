/*
 * Two string constants, a key and a file name, with identical text.
 */
package net.calralix.wisdomcampus.global;

public class AppConstants {
    public static final String KEY_IS_FIRST_OPEN = "is_first_open";
    public static final String FILE_NAME_IS_FIRST_OPEN = "is_first_open";
}
