/*
 * Shows a toast with the given text straight away, using the short duration when the caller gives
 * none.
 */
package net.calralix.wisdomcampus.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    public static void makeToast(Context context, String str){
        makeToast(context, str, Toast.LENGTH_SHORT);
    }

    public static void makeToast(Context context, String str, int duration){
        Toast.makeText(context, str, duration).show();
    }
}
