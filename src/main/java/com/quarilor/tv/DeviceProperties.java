/*
 * Plain holder for device identity strings, each defaulting to empty.
 */
package com.quarilor.tv;

public class DeviceProperties {
    public String serialNumber = "";
    public String deviceInfo = "";
    public String deviceModel = "";
    public String macAddress = "";
    public String deviceFirmware  = "";
}
