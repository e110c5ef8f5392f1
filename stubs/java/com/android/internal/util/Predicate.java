// Stand-in for the platform interface com.android.internal.util.Predicate, which Fresco 1.5 uses
// and which the Android 15 framework no longer holds.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
