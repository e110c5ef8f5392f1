/*
 * Singleton that looks for the text notExist in an HTTP response and, if found, opens the login
 * screen and swallows the result.
 */
package net.calralix.wisdomcampus.utils;

import android.content.Context;
import android.content.Intent;

import net.calralix.wisdomcampus.activity.LoginActivity;

public class UrlResultFilter {
    private static Context context;

    static class SingleHolder{
        private static final UrlResultFilter instance=new UrlResultFilter();
    }
    private UrlResultFilter(){}

    /**
     * Each call overwrites the shared static context, so the next redirect uses the context from
     * the latest call.
     */
    public static UrlResultFilter getInstance(Context context) {
        UrlResultFilter.context = context;
        return SingleHolder.instance;
    }

    /**
     * 过滤http请求返回结果
     * 1 判断是否需要重新登录
     * @param result
     * @return
     */
    public String filterResult(String result){
        // NEW_TASK lets a non-Activity context start the screen. Callers must read a null return
        // as "sent to login".
        if(result.indexOf("notExist") > -1){
            Intent intent = new Intent(context, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return null;
        }
        return result;
    }
}
