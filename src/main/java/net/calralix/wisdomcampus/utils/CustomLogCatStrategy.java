/*
 * Writes each logger message to Logcat with a one-digit prefix added to its tag. The digit is
 * drawn at random but always differs from the previous call's digit.
 */
package net.calralix.wisdomcampus.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.orhanobut.logger.LogStrategy;

/**
 * 自定义的打印策略，为了更好的显示，在每条log的tag前加上一个随机数字
 */
public class CustomLogCatStrategy implements LogStrategy {

    /**
     * log
     * @param priority log等级
     * @param tag  tag用于标志一组log
     * @param message 日志内容
     */
    @Override
    public void log(int priority, @Nullable String tag, @NonNull String message) {

        Log.println(priority, randomKey() + tag, message);
    }


    private int last;

    private String randomKey() {
        int random = (int) (10 * Math.random());
        if (random == last) {
            // A repeated digit moves up by one, wrapping 9 to 0. Since last starts at 0, the first
            // prefix is never 0.
            random = (random + 1) % 10;
        }
        last = random;
        return String.valueOf(random);
    }
}
