/*
 * Carries one integer move-trend type in a JSON message with version_code 1 and operation_code 2.
 * The String constructor copies move_trend_type when it is present, and setEventTypeValue updates
 * the field and the JSON together. toString serializes the JSON.
 */
package com.aldero.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class TouchTrendMoveEvent {
    private JSONObject jsonObject;
    public static final String MOVE_TREND_TYPE = "move_trend_type";
    /**
     * Defaults to 0, but the JSON gets move_trend_type only after a set or a successful parse, so
     * a default object's getter returns 0 while its JSON lacks the key.
     */
    private int eventTypeValue;

    public TouchTrendMoveEvent() {
        jsonObject = null;
        eventTypeValue = 0;
        initJsonObj();
    }

    public TouchTrendMoveEvent(String jsonString) {
        jsonObject = null;
        eventTypeValue = 0;
        initJsonObj();
        parseJsonObj(jsonString);
    }

    private void initJsonObj() {
        jsonObject = new JSONObject();
        putValueToJson(ProtocolKey.VERSION_CODE, ProtocolKey.PROTOCOL_VERSION_1);
        putValueToJson(ProtocolKey.OP_CODE, ProtocolKey.TOUCH_TREND_MOVEINFO);
    }

    /**
     * Malformed input is only logged; optInt returns 0 for values it cannot convert.
     */
    private void parseJsonObj(String jsonString) {
        try {
            JSONObject jsonObj = new JSONObject(jsonString);
            if (jsonObj.has(MOVE_TREND_TYPE)) {
                eventTypeValue = jsonObj.optInt(MOVE_TREND_TYPE);
                putValueToJson(MOVE_TREND_TYPE, eventTypeValue);
            }
        } catch (JSONException e){
            e.printStackTrace();
        }
    }

    public JSONObject getJsonAppInfo() {
        return jsonObject;
    }


    public String toString() {
        return jsonObject.toString();
    }

    private void putValueToJson(String key, Object value) {

        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setEventTypeValue(int eventType_) {
        eventTypeValue = eventType_;
        putValueToJson(MOVE_TREND_TYPE, eventType_);
    }

    public int getEventTypeValue() {
        return eventTypeValue;
    }
}
