package com.fenvabex.network.callback;

import java.io.IOException;

import okhttp3.ResponseBody;

/**
 * Turns a response body into a result off the UI thread, then reports it.
 */
public abstract class BaseCallBack<T> {

    public abstract T parseResponse(ResponseBody body) throws IOException;

    public abstract void onSuccess(T result);

    public abstract void onFailure(Throwable throwable);
}
