/*
 * Shows and hides the soft keyboard through the InputMethodManager system service.
 */
package net.calralix.wisdomcampus.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘的打开与关闭
 */
public class KeyBoardUtils {

    /**
     * 让输入框获得焦点并打开软键盘
     */
    public static void openKeybord(EditText editText, Context context) {
        // showSoftInput acts on the focused view, so the field takes focus first or the request
        // may be ignored.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * 关闭 view 所在窗口的软键盘
     */
    public static void closeKeybord(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view in the window works, since only its window token is used.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
