/*
 * Stand-in for the OAID SDK, which asks the device vendor's service for the device's ids. Here the
 * device has none until a test or script gives them with setIds.
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bun.miitmdid.supplier.IdSupplier;

public class MdidSdkHelper {
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;
    public static final int INIT_INFO_RESULT_DELAY = 1008614;

    private static String[] ids;

    /**
     * The device's ids; each may be empty. A null oaid leaves the device without ids.
     */
    public static void setIds(String oaid, String vaid, String aaid, String udid) {
        ids = oaid == null ? null : new String[]{oaid, vaid, aaid, udid};
    }

    public static int InitSdk(Context context, boolean isLogOn, final IIdentifierListener listener) {
        if (!JLibrary.initialized || ids == null) {
            return INIT_ERROR_DEVICE_NOSUPPORT;
        }
        final String[] deviceIds = ids;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.OnSupport(true, new IdSupplier() {
                    @Override
                    public String getOAID() {
                        return deviceIds[0];
                    }

                    @Override
                    public String getVAID() {
                        return deviceIds[1];
                    }

                    @Override
                    public String getAAID() {
                        return deviceIds[2];
                    }

                    @Override
                    public String getUDID() {
                        return deviceIds[3];
                    }

                    @Override
                    public void shutDown() {
                    }
                });
            }
        });
        return INIT_INFO_RESULT_DELAY;
    }
}
