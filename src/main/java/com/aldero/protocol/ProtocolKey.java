/*
 * Header keys and values shared by the message classes: each carries version_code 1 and an
 * operation_code from 1 to 4 that names its type.
 */
package com.aldero.protocol;

public class ProtocolKey {
    public static final String VERSION_CODE = "version_code";
    public static final String OP_CODE = "operation_code";
    public static final int PROTOCOL_VERSION_1 = 1;
    public final static int THIRD_PART_APPINFO = 1;
    public final static int TOUCH_TREND_MOVEINFO = 2;
    public final static int MCU_GET_UPDATE_SLOT = 3;
    public final static int PROTOCOL_PRODUCT_ID_CONFIG = 4;
}
