// Stand-in for the JPush SDK (cn.jpush.android): no push is ever received. It keeps the alias and
// tags it is given and answers each setting with success.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

    private static Context appContext;
    private static boolean debugMode;
    private static boolean stopped;
    private static String alias;
    private static Set<String> tags = new LinkedHashSet<>();

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /** Asks nothing: the stand-in shows no notifications. */
    public static void requestPermission(Context context) {
    }

    /**
     * A null alias or null tags leave the stored value as it was; a given tag set replaces the
     * stored one. The callback gets 0 on the main thread.
     */
    public static void setAliasAndTags(Context context, final String newAlias, final Set<String> newTags,
                                       final TagAliasCallback callback) {
        synchronized (JPushInterface.class) {
            if (newAlias != null) {
                alias = newAlias;
            }
            if (newTags != null) {
                tags = new LinkedHashSet<>(newTags);
            }
        }
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(0, newAlias, newTags);
                }
            });
        }
    }

    public static void stopPush(Context context) {
        stopped = true;
    }

    public static void resumePush(Context context) {
        stopped = false;
    }

    public static boolean isPushStopped(Context context) {
        return stopped;
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    /** For tests: the alias last set. */
    public static synchronized String getTestAlias() {
        return alias;
    }

    /** For tests: the tags last set. */
    public static synchronized Set<String> getTestTags() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(tags));
    }
}
