/*
 * Wraps a JSON message with version_code 1 and operation_code 4 that carries an integer under
 * product_id_change. Constructing from a string copies that key when it is present. setProductID
 * writes both the field and the JSON, and toString serializes the JSON.
 */
package com.aldero.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductionIdConfig {
    private JSONObject jsonObject;
    public static final String PRODUCT_ID_CHANGE = "product_id_change";
    /**
     * -1 means no id was given, and in that case the JSON has no product_id_change key.
     */
    private int mProductID;

    public ProductionIdConfig() {
        jsonObject = null;
        mProductID = -1;
        initJsonObj();
    }

    public ProductionIdConfig(String jsonString) {
        jsonObject = null;
        mProductID = -1;
        initJsonObj();
        parseJsonObj(jsonString);
    }

    private void initJsonObj() {
        jsonObject = new JSONObject();
        putValueToJson(ProtocolKey.VERSION_CODE, ProtocolKey.PROTOCOL_VERSION_1);
        putValueToJson(ProtocolKey.OP_CODE, ProtocolKey.PROTOCOL_PRODUCT_ID_CONFIG);
    }

    private void parseJsonObj(String jsonString) {
        try {
            JSONObject jsonObj = new JSONObject(jsonString);
            if (jsonObj.has(PRODUCT_ID_CHANGE)) {
                // optInt coerces a numeric string such as "7" to 7 and yields 0 for values it
                // cannot convert; malformed input is only logged.
                mProductID = jsonObj.optInt(PRODUCT_ID_CHANGE);
                putValueToJson(PRODUCT_ID_CHANGE, mProductID);
            }
        } catch (JSONException e){
            e.printStackTrace();
        }
    }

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

    public void setProductID(int id) {
        mProductID = id;
        putValueToJson(PRODUCT_ID_CHANGE, mProductID);
    }

    public int getProductID() {
        return mProductID;
    }
}
