package com.velteno.icycle.android.gplay.xwalkExtensions.common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message to JS, {"name": ..., "data": ...}, with no data key while data is null.
 */
public class MessageToJS {
    public String name;
    public String data;

    public MessageToJS(String name) {
        this.name = name;
    }

    public String toJSONString() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("name", name);
            jsonObj.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }
}
