package com.fenvabex.jni;

/**
 * The level of the ad the game asks for.
 */
public class ChartboostLevel {
    public final int level;

    public ChartboostLevel(int level) {
        this.level = level;
    }
}
