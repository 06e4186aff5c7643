/*
 * Collects one request's headers, query params and body parts, and builds the OkHttp RequestBody
 * only when getRequestBody is called. A direct body from any addBodyParams overload wins over form
 * and file params, and each later addBodyParams call replaces the earlier body. Files and byte
 * arrays become multipart parts; form params either join them as text parts or, with no parts at
 * all, make up a url-encoded form.
 */
package com.fenvabex.network.http;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * The parameters of one request: headers, url params and what its body is made of.
 */
public class RequestParams {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    /**
     * LinkedHashMap keeps the order in which params were added, so they are sent in that order;
     * adding a key again replaces its value but keeps its first position.
     */
    private final Map<String, String> headerParams = new LinkedHashMap<>();
    private final Map<String, String> urlParams = new LinkedHashMap<>();
    private final Map<String, String> formParams = new LinkedHashMap<>();
    /**
     * A list rather than a map, so two parts under the same name are both sent.
     */
    private final List<MultipartBody.Part> fileParts = new ArrayList<>();
    private RequestBody body;

    public void addHeaderParams(String key, String value) {
        headerParams.put(key, value);
    }

    public void addUrlParams(String key, String value) {
        urlParams.put(key, value);
    }

    public void addBodyParams(String body) {
        // The string is sent as a UTF-8 JSON body; its text is not checked to be JSON.
        this.body = RequestBody.create(JSON, body);
    }

    public void addBodyParams(RequestBody body) {
        this.body = body;
    }

    public void addBodyParams(File file) {
        this.body = RequestBody.create(OCTET_STREAM, file);
    }

    public void addFormParams(String key, String value) {
        formParams.put(key, value);
    }

    public void addFileParams(String name, String filename, String mediaUrl, File file) {
        fileParts.add(MultipartBody.Part.createFormData(name, filename, RequestBody.create(MediaType.parse(mediaUrl), file)));
    }

    public void addStreamParams(String name, String filename, String mediaUrl, byte[] bytes) {
        fileParts.add(MultipartBody.Part.createFormData(name, filename, RequestBody.create(MediaType.parse(mediaUrl), bytes)));
    }

    public Map<String, String> getHeaderParams() {
        return headerParams;
    }

    public Map<String, String> getUrlParams() {
        return urlParams;
    }

    /**
     * The body set directly; else the files and streams as multipart, with the form params beside
     * them; else the form params as a form; else an empty body.
     */
    public RequestBody getRequestBody() {
        if (body != null) {
            return body;
        }
        // Example: one file part plus form param a=1 gives a multipart body with the text part a
        // first, then the file.
        if (!fileParts.isEmpty()) {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> entry : formParams.entrySet()) {
                multipart.addFormDataPart(entry.getKey(), entry.getValue());
            }
            for (MultipartBody.Part part : fileParts) {
                multipart.addPart(part);
            }
            return multipart.build();
        }
        // With nothing added this still builds an empty form body rather than null, so a POST
        // always has a body.
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : formParams.entrySet()) {
            form.add(entry.getKey(), entry.getValue());
        }
        return form.build();
    }
}
