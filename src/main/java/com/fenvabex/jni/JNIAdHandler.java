package com.fenvabex.jni;

/**
 * Handles the ads the game asks for through {@link AdUtils}.
 */
public interface JNIAdHandler {
    void showChartboost(ChartboostLevel chartboostLevel);
}
