package com.beldarex.distortion.photoswrap.constants;

/**
 * Tags of MainWrapActivity: which panel is open and which direction each tool distorts in.
 */
public class Constants {
    /**
     * TAG_NULL holds the four-letter text "null", not a null reference.
     */
    public static final String TAG_NULL = "null";
    public static final String TAG_FUNCTION = "function";
    public static final String TAG_BULGE = "bulge";
    public static final String TAG_SWIRL = "swirl";
    public static final String TAG_BULGE_OUT = "bulge_out";
    public static final String TAG_BULGE_IN = "bulge_in";
    public static final String TAG_SWIRL_LEFT = "swirl_left";
    public static final String TAG_SWIRL_RIGHT = "swirl_right";
}
