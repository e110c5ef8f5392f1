// Stand-in for com.thefinestartist.utils: context helpers over the context given to Base.initialize.
package com.thefinestartist.utils.content;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.thefinestartist.Base;

public class ContextUtil {

    public static Context getApplicationContext() {
        return Base.getContext();
    }

    public static Resources getResources() {
        return Base.getContext().getResources();
    }

    /**
     * Starts from the application context, so the activity goes into a new task.
     */
    public static void startActivity(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Base.getContext().startActivity(intent);
    }
}
