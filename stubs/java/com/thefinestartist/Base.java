// Stand-in for com.thefinestartist (FinestWebView utils): keeps the application context.
package com.thefinestartist;

import android.content.Context;

public class Base {
    private static volatile Context context;

    public static void initialize(Context context) {
        Base.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        if (context == null) {
            throw new IllegalStateException("Base.initialize(Context) has not been called.");
        }
        return context;
    }
}
