package com.aldero.utils;

/**
 * the error code handle for put the sensor is unusual
 *
 */

public class DloErrorCode {
    /**
     * geomagnetic sensor is unusual
     */
    public static final int ERROR_GEOMAGNETIC = 1;
    /**
     * gravity sensor is unusual
     */
    public static final int ERROR_GRAVITY = 2;
    /**
     * angular sensor is unusual
     */
    public static final int ERROR_ANGULAR = 3;
    /**
     * usb has disconnected unusual
     */
    public static final int ERROR_USB_DISCONNECT = 5;
}
