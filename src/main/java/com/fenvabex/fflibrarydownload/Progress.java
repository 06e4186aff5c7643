/*
 * Holds a download's progress as two string lengths, current and total, which are filled in
 * through setters and then turned into a JSON object by toJson.
 */
package com.fenvabex.fflibrarydownload;

import org.json.JSONException;
import org.json.JSONObject;

public class Progress {
    private String currentLength;
    private String totalLength;

    public Progress(){
    }

    public String getCurrentLength() {
        return currentLength;
    }

    public void setCurrentLength(String currentLength) {
        this.currentLength = currentLength;
    }

    public String getTotalLength() {
        return totalLength;
    }

    public void setTotalLength(String totalLength) {
        this.totalLength = totalLength;
    }

    /**
     * A field that is still null is left out of the result, because JSONObject.put with a null
     * value removes that key.
     */
    public JSONObject toJson() throws JSONException{
        JSONObject jsonObject=new JSONObject();
        jsonObject.put("currentLength",currentLength);
        jsonObject.put("totalLength",totalLength);
        return jsonObject;
    }


}
