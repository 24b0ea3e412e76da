/*
 * Builds and reads a JSON message that carries a byte string, with version_code 1 and
 * operation_code 3 set at construction. The String constructor copies byte_array from the given
 * JSON when it is present. setByteString updates the field and the JSON together, and toString
 * serializes the JSON.
 */
package com.aldero.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class McuConfigProtocol {
    private JSONObject jsonObject;
    public static final String BYTE_ARRAY = "byte_array";
    private String mByteString;

    public McuConfigProtocol() {
        jsonObject = null;
        mByteString = null;
        initJsonObj();
    }

    public McuConfigProtocol(String jsonString) {
        jsonObject = null;
        mByteString = null;
        initJsonObj();
        parseJsonObj(jsonString);
    }

    private void initJsonObj() {
        jsonObject = new JSONObject();
        putValueToJson(ProtocolKey.VERSION_CODE, ProtocolKey.PROTOCOL_VERSION_1);
        putValueToJson(ProtocolKey.OP_CODE, ProtocolKey.MCU_GET_UPDATE_SLOT);
    }

    /**
     * A malformed string is only logged, leaving the message with just its header; optString turns
     * a non-string value such as 12 into "12".
     */
    private void parseJsonObj(String jsonString) {
        try {
            JSONObject jsonObj = new JSONObject(jsonString);
            if (jsonObj.has(BYTE_ARRAY)) {
                mByteString = jsonObj.optString(BYTE_ARRAY);
                putValueToJson(BYTE_ARRAY, mByteString);
            }
        } catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the live object rather than a copy, so caller edits change what toString produces.
     */
    public JSONObject getJsonObject() {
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

    public void setByteString(String byteString_) {
        mByteString = byteString_;
        putValueToJson(BYTE_ARRAY, mByteString);
    }

    public String getByteString() {
        return mByteString;
    }
}
