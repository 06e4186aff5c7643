package com.fenvabex.fflibrarydownload;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * A download result for the game: a code from {@link ResponseCode}, a message and its data (the
 * file or the {@link Progress}). Keys whose value is null are left out of the JSON.
 */
public class Response {
    private int code;
    private String message;
    private Object data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code", code);
        jsonObject.put("message", message);
        if (data instanceof File) {
            jsonObject.put("data", ((File) data).getAbsolutePath());
        } else if (data instanceof Progress) {
            jsonObject.put("data", ((Progress) data).toJson());
        }
        return jsonObject.toString();
    }
}
