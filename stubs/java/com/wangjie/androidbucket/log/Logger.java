// Stand-in for AndroidBucket's logger (com.wangjie.androidbucket): writes to android.util.Log.
package com.wangjie.androidbucket.log;

import android.util.Log;

public class Logger {

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
