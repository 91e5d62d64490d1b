/*
 * Bridges the Crosswalk JS side and MainActivity. Each string message is parsed by MessageFromJS,
 * and its name selects an activity call, with data converted to an int or read from JSON as
 * needed. Binary messages are routed by their first four bytes, and sync messages hand a String
 * back to JS. The outgoing methods wrap a name and optional data in MessageToJS and post it to the
 * instance id recorded by the last incoming message. No outgoing call has a real target until JS
 * has sent something.
 */
package com.velteno.icycle.android.gplay.xwalkExtensions;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.velteno.icycle.android.gplay.MainActivity;
import com.velteno.icycle.android.gplay.xwalkExtensions.common.MessageFromJS;
import com.velteno.icycle.android.gplay.xwalkExtensions.common.MessageToJS;

import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.XWalkExtension;

/**
 * Handles messages between the JS code and the activity
 */
public class LoaderHandlerExtension extends XWalkExtension {
    /**
     * Every incoming handler overwrites this field, so replies go to whichever instance spoke
     * last. Until the first message arrives it is 0.
     */
    private int _extensionInstanceId;
    private MainActivity _activity;

    /**
     * Registers under the extension name "LoaderHandler", with jsApi as the JS source that is
     * exposed to pages.
     */
    public LoaderHandlerExtension(String jsApi, MainActivity activity) {
        super("LoaderHandler", jsApi);
        _activity = activity;
    }

    /**
     * Fire-and-forget dispatch with no reply. An unknown name matches no case and is ignored.
     */
    @Override
    public void onMessage(int instanceId, String message) {
        _extensionInstanceId = instanceId;
        MessageFromJS parse = new MessageFromJS(message);
        JSONObject jsonObj;
        switch (parse.name) {
            case "setReadyState":
                _activity.setReadyState();
                break;
            case "signIn":
                _activity.signIn();
                break;
            case "signOut":
                _activity.signOut();
                break;
            case "submitAchievement":
                // The data must be a plain integer string. Integer.parseInt throws
                // NumberFormatException otherwise, and only JSONException is caught in this
                // method.
                _activity.submitAchievement(Integer.parseInt(parse.data));
                break;
            case "submitScore":
                _activity.submitScore(Integer.parseInt(parse.data));
                break;
            case "viewLeaderboard":
                _activity.viewLeaderboard();
                break;
            case "openAchievements":
                _activity.openAchievements();
                break;
            case "ShowIAP":
                _activity.ShowIAP();
                break;
            case "mute":
                _activity.mute();
                break;
            case "unmute":
                _activity.unmute();
                break;
            case "preventScreenDimming":
                // Calls the same activity method as the "introHasFinished" case.
                _activity.introHasFinished();
                break;
            case "submitStat":
                try {
                    // The data must be a JSON object with string fields event, param and value. If
                    // any is missing, the raw data is logged and submitStat is skipped.
                    jsonObj = new JSONObject(parse.data);
                    String event = jsonObj.getString("event");
                    String param = jsonObj.getString("param");
                    String value = jsonObj.getString("value");
                    _activity.submitStat(event, param, value);
                } catch (JSONException e) {
                    Log.e("Extension", parse.data);
                    e.printStackTrace();
                }
                break;
            case "loadAdditionalFont":
                _activity.loadAdditionalFont(parse.data);
                break;
            case "loadAdditionalFontLanguageSwitch":
                _activity.loadAdditionalFontLanguageSwitch(parse.data);
                break;
            case "introHasFinished":
                _activity.introHasFinished();
                break;
            case "updateLocale":
                Log.e("Extension", "updateLocale " + parse.data);
                // Same integer rule as submitAchievement, and the id is mapped to a Locale as in
                // LocalizationHelper.
                _activity.updateLocale(Integer.parseInt(parse.data));
                break;
            case "startIcycle1":
                _activity.startIcycle1();
                break;
            case "restoreIcycle1":
                break;
            case "startIcycle2":
                _activity.startIcycle2();
                break;
            case "saveprogress":
                break;
            case "stopSound":
                try {
                    jsonObj = new JSONObject(parse.data);
                    int id = jsonObj.getInt("id");
                    _activity.stopSound(id);
                } catch (JSONException e) {
                    Log.e("Extension", parse.data);
                    e.printStackTrace();
                }
                break;
            case "updateSound":
                try {
                    jsonObj = new JSONObject(parse.data);
                    int id = jsonObj.getInt("id");
                    // JSON numbers arrive as double, so the volume is narrowed to float.
                    float volume = (float) jsonObj.getDouble("volume");
                    boolean loop = jsonObj.getBoolean("loop");
                    _activity.updateSound(id, volume, loop);
                } catch (JSONException e) {
                    Log.e("Extension", parse.data);
                    e.printStackTrace();
                }
                break;
            case "playSound":
                try {
                    jsonObj = new JSONObject(parse.data);
                    String name = jsonObj.getString("name");
                    int id = jsonObj.getInt("id");
                    float volume = (float) jsonObj.getDouble("volume");
                    boolean loop = jsonObj.getBoolean("loop");
                    _activity.playSound(name, id, volume, loop);
                } catch (JSONException e) {
                    Log.e("Extension", parse.data);
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Every binary message needs at least four bytes, because bytes 0 to 3 are read for the header
     * without a length check.
     */
    @Override
    public void onBinaryMessage(int instanceId, byte[] binaryMessage) {
        _extensionInstanceId = instanceId;
        // Header 0,0,0,0 queues draw data and requests a frame, 1,0,0,0 queues resource creation,
        // and 100,0,0,0 goes to sound parsing. The whole array, header included, is passed on.
        if (binaryMessage[0] == 0 && binaryMessage[1] == 0 && binaryMessage[2] == 0 && binaryMessage[3] == 0) {
            // RESPONDS FOR RENDERING;
            _activity.addGLESDrawBytes(binaryMessage, binaryMessage.length);
            // Only draw data triggers a redraw, so resource creation waits for the next render
            // request.
            _activity.mGLSurfaceView.requestRender();

        } else if (binaryMessage[0] == 1 && binaryMessage[1] == 0 && binaryMessage[2] == 0 && binaryMessage[3] == 0) {
            // RESPONDS FOR GL RESOURCE CREATION
            _activity.addGLESCreateBytes(binaryMessage, binaryMessage.length);
        } else if (binaryMessage[0] == 100 && binaryMessage[1] == 0 && binaryMessage[2] == 0 && binaryMessage[3] == 0) {
            _activity.parseSoundCommands(binaryMessage);
        } else {
            Log.d("main", "ERROR. recieved invalid binary message from js");
        }
    }

    /**
     * Blocking call whose return value goes back to JS.
     */
    @Override
    public String onSyncMessage(int instanceId, String message) {
        _extensionInstanceId = instanceId;
        MessageFromJS parse = new MessageFromJS(message);
        // Names without a result, and unknown names, return "".
        String result = "";
        switch (parse.name) {
            case "setInitState":
                result = _activity.setInitState();
                break;
            case "showTermsOfService":
                _activity.showTermsOfService();
                break;
            case "showPrivacyPolicy":
                _activity.showPrivacyPolicy();
                break;
            case "showEndUserLicenseAgreement":
                _activity.showEndUserLicenseAgreement();
                break;
            case "showUrl":
                // The data is parsed as a URI and opened with whatever app handles ACTION_VIEW.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(parse.data));
                _activity.startActivity(i);
                break;
            case "releaseSounds":
                _activity.releaseSounds();
                // The fixed "done" tells the waiting JS caller that the release has finished.
                result = "done";
                break;
            case "requestPurchase":
                result = _activity.requestPurchase(parse.data);
                break;
        }
        return result;
    }

    /*
     * Messages sent to JS
     */
    public void onBackPressed() {
        // Outgoing messages with no data set only the name.
        MessageToJS message = new MessageToJS("onBackPressed");
        postMessage(_extensionInstanceId, message.toJSONString());
    }

    public void setAgeNotPassed() {
        MessageToJS message = new MessageToJS("setAgeNotPassed");
        postMessage(_extensionInstanceId, message.toJSONString());
    }

    public void openIAP() {
        MessageToJS message = new MessageToJS("openIAP");
        postMessage(_extensionInstanceId, message.toJSONString());
    }

    public void disableSound() {
        MessageToJS message = new MessageToJS("disableSound");
        postMessage(_extensionInstanceId, message.toJSONString());
    }

    public void enableSound() {
        MessageToJS message = new MessageToJS("enableSound");
        postMessage(_extensionInstanceId, message.toJSONString());
    }

    public void startTimer() {
        MessageToJS message = new MessageToJS("startTimer");
        postMessage(_extensionInstanceId, message.toJSONString());
    }


    public void updatePrices(String data) {
        MessageToJS message = new MessageToJS("updatePrices");
        // The data string is passed through unchanged.
        message.data = data;
        postMessage(_extensionInstanceId, message.toJSONString());
    }

    public void updateSize(int width, int height) {
        MessageToJS message = new MessageToJS("updateSize");
        // The size is packed as "width;height", so 1080 by 1920 sends "1080;1920".
        message.data = width + ";" + height;
        postMessage(_extensionInstanceId, message.toJSONString());
    }

    public void sendPurchaseResult(String data) {
        MessageToJS message = new MessageToJS("purchaseResult");
        message.data = data;
        postMessage(_extensionInstanceId, message.toJSONString());
    }

    public void render() {
        MessageToJS message = new MessageToJS("render");
        postMessage(_extensionInstanceId, message.toJSONString());
    }

    public void additionalTextureIsFinished() {
        MessageToJS message = new MessageToJS("additionalTextureIsFinished");
        postMessage(_extensionInstanceId, message.toJSONString());
    }

    public void additionalTextureIsFinishedLanguageSwitch() {
        MessageToJS message = new MessageToJS("additionalTextureIsFinishedLanguageSwitch");
        postMessage(_extensionInstanceId, message.toJSONString());
    }

    public void sendTouchEvent(byte[] binaryMessage) {
        // The bytes are posted unchanged as a binary message, unlike the JSON-wrapped messages in
        // the other methods.
        postBinaryMessage(_extensionInstanceId, binaryMessage);
    }

    public void onDisconnect() {
        MessageToJS message = new MessageToJS("onDisconnect");
        postMessage(_extensionInstanceId, message.toJSONString());
    }

    public void onConnected() {
        MessageToJS message = new MessageToJS("onConnected");
        postMessage(_extensionInstanceId, message.toJSONString());
    }
}
