package com.velteno.icycle.android.gplay.xwalkExtensions.common;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message from JS, {"name": ..., "data": ...}. Bad JSON or a missing name leaves name empty,
 * and a missing data is empty.
 */
public class MessageFromJS {
    public String name = "";
    public String data = "";

    public MessageFromJS(String json) {
        try {
            JSONObject jsonObj = new JSONObject(json);
            name = jsonObj.getString("name");
            data = jsonObj.optString("data", "");
        } catch (JSONException e) {
            Log.e("MessageFromJS", "unreadable message: " + json);
        }
    }
}
