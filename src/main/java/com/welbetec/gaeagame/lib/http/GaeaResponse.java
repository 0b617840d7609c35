/*
 * Parses a passport server reply once, in the constructor, and keeps the raw text for logging.
 */
package com.welbetec.gaeagame.lib.http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passport 服务器的应答 {"code":0,"message":"...","data":...}; code 为 0 即成功
 */
public class GaeaResponse {
    private final String responseString;
    private final int code;
    private final String messageCN;
    private final Object data;

    public GaeaResponse(String responseString) throws JSONException {
        this.responseString = responseString;
        JSONObject json = new JSONObject(responseString);
        // getInt throws JSONException when code is missing or not numeric, so a reply without it
        // cannot become a GaeaResponse. A missing message falls back to an empty string.
        this.code = json.getInt("code");
        this.messageCN = json.optString("message");
        // A JSON null in data comes back as JSONObject.NULL, not as Java null.
        this.data = json.opt("data");
    }

    public int getCode() {
        return code;
    }

    public String getMessageCN() {
        return messageCN;
    }

    /** JSONObject, JSONArray 或简单值; 没有 data 时为 null */
    public Object getData() {
        return data;
    }

    public String getResponseString() {
        return responseString;
    }

    public boolean getSuccess() {
        return code == 0;
    }
}
