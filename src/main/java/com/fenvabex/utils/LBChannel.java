package com.fenvabex.utils;

/**
 * Distribution channels; the app's own one is read by {@link AppInfoUtils#getFenvabexChannel()}.
 */
public class LBChannel {
    public enum Channel {
        GOOGLEPLAY
    }
}
