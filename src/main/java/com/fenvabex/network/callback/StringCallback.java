/*
 * Reads the whole response body into one string for subclasses, which then only implement
 * onSuccess and onFailure.
 */
package com.fenvabex.network.callback;

import java.io.IOException;

import okhttp3.ResponseBody;

/**
 * Reports the response body as text.
 */
public abstract class StringCallback extends BaseCallBack<String> {

    @Override
    public String parseResponse(ResponseBody body) throws IOException {
        // string() reads the body to the end and closes it, so nothing else can read this body
        // afterwards.
        return body.string();
    }
}
