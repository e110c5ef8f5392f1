// Stand-in for Banner (com.youth.banner): option values.
package com.youth.banner;

public class BannerConfig {
    /** Indicator gravity: centred. */
    public static final int CENTER = 6;
}
