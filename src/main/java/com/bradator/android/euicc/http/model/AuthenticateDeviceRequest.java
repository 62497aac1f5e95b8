/*
 * Request body carrying the device identity strings eid, imei, manufacturer, product and serial.
 * It has no accessors, so the field names act as the serialized keys.
 */
package com.bradator.android.euicc.http.model;

/**
 * 描述: 用于启动认证操作
 */
public class AuthenticateDeviceRequest {
    private String eid;
    private String imei;
    private String manufacturer;
    private String product;
    private String serial;

    public AuthenticateDeviceRequest(String eid, String imei,
            String manufacturer, String product, String serial) {
        this.eid = eid;
        this.imei = imei;
        this.manufacturer = manufacturer;
        this.product = product;
        this.serial = serial;
    }
}
