/*
 * Obtains one device identifier through the MdidSdk. getDeviceIds starts the SDK with this object
 * as its listener and turns its known failure codes into onError calls on the supplied
 * AppIdsUpdater. OnSupport, the listener callback, takes the first non-empty id among OAID, VAID,
 * AAID and UDID, in that order. It shuts the supplier down and passes that id to onIdsAvalid, or
 * it reports code 100 when there is no supplier and 101 when all ids are empty.
 */
package com.fenvabex.utils.ff;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.MdidSdk;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;

public class MiitHelper implements IIdentifierListener {

    private AppIdsUpdater _listener;

    public MiitHelper(AppIdsUpdater callback)
    {
        _listener = callback;
    }

    /**
     * Code 1008614 and any unlisted code make no onError call; every code is logged.
     */
    public void getDeviceIds(Context cxt) {
        int nres = CallFromReflect(cxt);

        if (nres == 1008612) {
            _listener.onError(nres, "不支持的设备");
        } else if (nres == 1008613) {
            _listener.onError(nres, "加载配置文件出错");
        } else if (nres == 1008611) {
            _listener.onError(nres, "不支持的设备厂商");
        } else if (nres == 1008614) {
        } else if (nres == 1008615) {
            _listener.onError(nres, "反射调用出错");
        }
        Log.d(getClass().getSimpleName(), "return value: " + nres);
    }

    private int CallFromReflect(Context cxt) {
        return MdidSdkHelper.InitSdk(cxt, true, this);
    }

    private int DirectCall(Context cxt) {
        MdidSdk sdk = new MdidSdk();
        return sdk.InitSdk(cxt, this);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier _supplier) {
        // With no supplier there is nothing to shut down, so only error 100 is reported.
        if (_supplier == null) {
            if (_listener != null) {
                _listener.onError(100,"supplier is null");
            }
            return;
        }


        {
            String oaid = _supplier.getOAID();
            if (oaid != null && !TextUtils.isEmpty(oaid)) {
                getDeviceId(_supplier, oaid);
                return;
            }
        }
        {
            String vaid = _supplier.getVAID();
            if (vaid != null && !TextUtils.isEmpty(vaid)) {
                getDeviceId(_supplier, vaid);
                return;
            }
        }
        {
            String aaid = _supplier.getAAID();
            if (aaid != null && !TextUtils.isEmpty(aaid)) {
                getDeviceId(_supplier, aaid);
                return;
            }
        }
        {
            String udid = _supplier.getUDID();
            if (udid != null && !TextUtils.isEmpty(udid)) {
                getDeviceId(_supplier, udid);
                return;
            }
        }
        // The supplier is shut down on this failure path too, as getDeviceId does before it
        // reports an id.
        _supplier.shutDown();
        if (_listener != null) {
            _listener.onError(101,"get deviceId error");
        }
    }

    /**
     * With a null listener the id is dropped after the shutdown.
     */
    private void getDeviceId(IdSupplier _supplier, String devicesId) {
        _supplier.shutDown();
        if (_listener != null)
            _listener.onIdsAvalid(devicesId);
    }

    public interface AppIdsUpdater {

        void onIdsAvalid(@NonNull String ids);
        void onError(int errorCode, String msg);
    }
}
