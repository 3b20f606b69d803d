// Stand-in for youth banner's BannerConfig: the style and indicator-gravity values the code sets.
package com.youth.banner;

public class BannerConfig {
    public static final int CIRCLE_INDICATOR = 1;
    public static final int CENTER = 6;
}
