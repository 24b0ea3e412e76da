/*
 * Holds app information (package, activity, action mode and run state) in fields that are mirrored
 * into a JSON message with version_code 1 and operation_code 1. Every setter and the parsing
 * constructor update the field and the JSON together, so the getters and toString agree. JSON
 * writes and toString are synchronized on the instance, because clearFlags resets the run state
 * from a timer thread while other threads may serialize.
 */
package com.aldero.protocol;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartApp {
    /**
     * Values for action_mode; ACTION_APP_INFO is the field default.
     */
    public final static int ACTION_APP_INFO = 1;
    public final static int ACTION_RUN_FLAG = 2;

    public static final String ACTION_MODE = "action_mode";
    public static final String RUN_STATE = "run_state";
    public static final String PACKAGE_NAME = "package_name";
    public static final String ACTIVITY_NAME = "activity_name";
    public static final String COUNTDOWN_STATE = "countdown_state";


    private int actionMode;
    private boolean isRunning;
    private String packageStr;
    private String activityStr;
    private JSONObject jsonObject;
    private Timer countDownTimer;

    /**
     * Only the header keys go into the JSON here; action_mode, run_state and the names stay absent
     * until they are set or parsed, even though the getters already return the defaults.
     */
    public ThirdPartApp() {
        actionMode = ACTION_APP_INFO;
        isRunning = false;
        packageStr = "";
        activityStr = "";
        jsonObject = null;
        countDownTimer = null;
        initJsonObj();
    }

    public ThirdPartApp(String jsonString) {
        actionMode = ACTION_APP_INFO;
        isRunning = false;
        packageStr = "";
        activityStr = "";
        jsonObject = null;
        countDownTimer = null;
        initJsonObj();
        parseJsonObj(jsonString);
    }


    public ThirdPartApp(String packageName, String activityName) {
        actionMode = ACTION_APP_INFO;
        isRunning = false;
        packageStr = packageName;
        activityStr = activityName;
        countDownTimer = null;
        jsonObject = null;
        initJsonObj();
        putValueToJson(PACKAGE_NAME, packageName);
        putValueToJson(ACTIVITY_NAME, activityName);
    }

    private void initJsonObj() {
        jsonObject = new JSONObject();
        putValueToJson(ProtocolKey.VERSION_CODE, ProtocolKey.PROTOCOL_VERSION_1);
        putValueToJson(ProtocolKey.OP_CODE, ProtocolKey.THIRD_PART_APPINFO);
    }

    public void setActionMode(int action) {
        actionMode = action;
        putValueToJson(ACTION_MODE, actionMode);
    }

    public int getActionMode() {
        return actionMode;
    }

    public void setPackageName(String packageName) {
        packageStr = packageName;
        putValueToJson(PACKAGE_NAME, packageName);
    }

    public String getPackageName() {
        return packageStr;
    }

    public void setRunState(boolean runFlag) {
        isRunning = runFlag;
        putValueToJson(RUN_STATE, runFlag);
    }

    public boolean getRunState() {
        return isRunning;
    }

    public void setActivityName(String activityName) {
        activityStr = activityName;
        putValueToJson(ACTIVITY_NAME, activityName);
    }

    public String getActivityName() {
        return activityStr;
    }

    /**
     * Shares the instance lock with toString, so a write from the timer thread and a serialization
     * never interleave on the shared JSONObject.
     */
    private synchronized void putValueToJson(String key, Object value) {

        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each key is copied only when it is present, so missing keys keep their defaults. A malformed
     * string is logged and the message keeps just its header. optInt and optBoolean give 0 and
     * false for values they cannot convert.
     */
    private void parseJsonObj(String jsonString) {
        try {
            JSONObject jsonObj = new JSONObject(jsonString);
            if (jsonObj.has(ACTION_MODE)) {
                actionMode = jsonObj.optInt(ACTION_MODE);
                putValueToJson(ACTION_MODE, actionMode);
            }
            if (jsonObj.has(PACKAGE_NAME)) {
                packageStr = jsonObj.optString(PACKAGE_NAME);
                putValueToJson(PACKAGE_NAME, packageStr);
            }
            if (jsonObj.has(ACTIVITY_NAME)) {
                activityStr = jsonObj.optString(ACTIVITY_NAME);
                putValueToJson(ACTIVITY_NAME, activityStr);
            }
            if (jsonObj.has(RUN_STATE)) {
                isRunning = jsonObj.optBoolean(RUN_STATE);
                putValueToJson(RUN_STATE, isRunning);
            }

        } catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the live JSON object, not a copy; changes made through it bypass both the fields and
     * the lock.
     */
    public JSONObject getJsonAppInfo() {
        return jsonObject;
    }


    public synchronized String toString() {
        return jsonObject.toString();
    }


    /**
     * Sets the run state back to false about 500 ms after the call, on a daemon timer thread that
     * will not keep the process alive. Calling again before it fires starts a second timer, and
     * each timer still runs once.
     */
    public void clearFlags() {

        final Timer timer = new Timer(true);
        countDownTimer = timer;
        countDownTimer.schedule(new TimerTask() {

            @Override
            public void run() {

                // Cancelling its own timer on the first run makes this one-shot, despite the
                // 500 ms period.
                timer.cancel();
                // Clears the field only if no later clearFlags call has replaced it with its own
                // timer.
                if (countDownTimer == timer) {
                    countDownTimer = null;
                }
                isRunning = false;
                putValueToJson(RUN_STATE, false);
            }
        }, 500, 500);
    }
}
