/*
 * Holds app-wide static settings and builds the device-identification payload sent to the server.
 * In getDeviceParamsJSON, getDeviceProperties gathers Build fields plus getMac and
 * getSerialNumber, then addAPIKeys stamps the object with the checkNewDevice action and the device
 * fields are added. The pk and ps credentials are shared mutable statics that addAPIKeys reads on
 * every call, so whatever value other code assigned last is what gets sent.
 */
package com.quarilor.tv;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class Common {

    private static Common instance = new Common();
    public static String BannerAdID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static String InterstitialAdID = "ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY";
    public static String adTagURL = "https://googleads.g.doubleclick.net/pagead/ads?ad_type=video&client=ca-video-pub-XXXXXXXXXXXXXXXX&description_url=http%3A%2F%2Fwww.site.example&channel=XXXXXXXXXX&videoad_start_delay=0&hl=en";
    public static String appName = "SampleApp";
    public static String appVersion = "10.1";
    /**
     * API credentials read by addAPIKeys; they start empty and are reassigned at runtime, for
     * example cleared by GLActivity when a server error mentions connect.
     */
    public static String pk = "";
    public static String ps = "";
    public static int applicationType = 5;
    public static int deviceType = 7;
    public static String fileKey = "mfksystem";
    public static String filePass = "mfpsystem";
    public static String fileSaveTime = "mfsavetime";
    public static String fileMac = "mfmacsystem";
    public static String fileSerial = "mfserialsystem";
    public static String fileIPs = "fileips";
    public static String fileIPStatus = "fileipstatus";
    public static String[] arIPs =  {
    "https://www.server.example",
    "https://203.0.113.1",
    "https://203.0.113.2",
    "https://203.0.113.3",
    "https://203.0.113.4",
    "0"
};
    public static String[] arIPStatus = {
        "yes",
        "yes",
        "yes",
        "yes",
        "yes"
    };

    private Common() {

    }

    /**
     * Writes the credential, action, version, device type and app name keys into the given object
     * and returns that same object; existing keys with these names are overwritten, and a
     * JSONException is only printed, keeping the keys added before it.
     */
    public static JSONObject addAPIKeys(JSONObject jsonObject, String action) {
        try {
            jsonObject.put("APIKey", pk);
            jsonObject.put("APIPassword", ps);
            jsonObject.put("action", action);
            jsonObject.put("appVersion", appVersion);
            jsonObject.put("deviceType", deviceType);
            jsonObject.put("appName", appName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Returns the default zone's offset from UTC in seconds at the current instant, daylight
     * saving included; a zone at UTC+05:30 gives 19800000 ms, divided to 19800. Any failure yields
     * 0.
     */
    public static int getTimeZoneOffset() {
        int offset = 0;
        try {
            TimeZone tz = TimeZone.getDefault();
            Date dt = Calendar.getInstance().getTime();
            offset = tz.getOffset(dt.getTime()) / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return offset;
    }

    public static Common getInstance() {
        return instance;
    }

    /**
     * Each of the 20 characters is 32 plus nextInt(96), so codes run from 32 through 127.
     */
    public static String getRandomString() {
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            char ch = (char) (32 + random.nextInt(128 - 32));
            sb.append(ch);
        }
        return sb.toString();
    }

    public static DeviceProperties getDeviceProperties(Context mContext) {
        DeviceProperties dp = new DeviceProperties();
        dp.deviceFirmware = Build.VERSION.RELEASE;
        // Joins brand, device, hardware and the SDK string with dashes into one descriptor.
        dp.deviceInfo = Build.BRAND + "-" + Build.DEVICE + "-" + Build.HARDWARE + "-" + Build.VERSION.SDK;
        dp.deviceModel = Build.MODEL;
        dp.macAddress = getMac(mContext);
        dp.serialNumber = getSerialNumber(mContext);

        return dp;
    }

    public static String getSerialNumber(Context mContext) {
        String serial = android.provider.Settings.System.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        String deviceModel = Build.MODEL;
        // Models whose name contains "Box HD300" or "HD500", matched case-sensitively as in
        // isBoxHD300, report Build.SERIAL instead of the ANDROID_ID setting.
        if (deviceModel.indexOf("Box HD300") >= 0 || deviceModel.indexOf("HD500") >= 0) {
            serial = Build.SERIAL;
        }
        return serial;
    }

    /**
     * Tries eth0 from sysfs first, then Wi-Fi; each read has its own catch, so a missing interface
     * or null WifiInfo leaves that value as the empty literal, and the Wi-Fi value has its colons
     * stripped to match the readSysFile format.
     */
    public static String getMac(Context mContext) {
        String eth0Mac = "";
        try{
            eth0Mac = getMacAddr("eth0");
        }catch(Exception e){}

        String wifiMac = "";
        try{
            WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            wifiMac = info.getMacAddress().replaceAll(":","");
        }catch(Exception e){}

        String finalMac = "";
        if(eth0Mac != "") {
            finalMac = eth0Mac;
        } else {
            finalMac = wifiMac;
        }
        return finalMac;
    }

    private static String getMacAddr(String interfaceName) {
        String fileAddress = "/sys/class/net/" + interfaceName + "/address";
        return readSysFile(fileAddress);
    }

    public static String readSysFile(String fileAddress) {
        //read file
        StringBuffer fileData = new StringBuffer(1000);
        String fileText = "";

        try {
            BufferedReader reader = new BufferedReader(new FileReader(fileAddress));
            char[] buf = new char[1024];
            int numRead = 0;
            while ((numRead = reader.read(buf)) != -1) {
                String readData = String.valueOf(buf, 0, numRead);
                fileData.append(readData);
            }
            reader.close();
            fileText = fileData.toString().replace(":","").replace("\n","");
            return fileText;
        } catch (IOException e) {

        }
        return fileText;
    }

    /**
     * True when the model contains "Box HD300" or "HD500" case-sensitively; isBoxHD500 instead
     * lowercases the model and checks only hd500.
     */
    public static boolean isBoxHD300( ) {
        boolean isBox = false;
        String deviceModel = Build.MODEL;
        if (deviceModel.indexOf("Box HD300") >= 0 || deviceModel.indexOf("HD500") >= 0) {
            isBox = true;
        }
        return isBox;
    }

    public static boolean isBoxHD500( ) {
        boolean isBox = false;
        String deviceModel = Build.MODEL;
        deviceModel = deviceModel.toLowerCase();
        if (deviceModel.indexOf("hd500") >= 0) {
            isBox = true;
        }
        return isBox;
    }

    /**
     * addAPIKeys runs first, so its int deviceType and its appVersion are then replaced here, with
     * deviceType and applicationType sent as strings and gmt as the seconds offset in text.
     */
    public static JSONObject getDeviceParamsJSON(Context mContext) {
        DeviceProperties dp = Common.getDeviceProperties(mContext);
        JSONObject jObjTableParams = new JSONObject();
        jObjTableParams = Common.addAPIKeys(jObjTableParams, "checkNewDevice");
        try {
            jObjTableParams.put("applicationType", ""+applicationType);
            jObjTableParams.put("deviceType", ""+deviceType);
            jObjTableParams.put("appVersion", appVersion);
            jObjTableParams.put("gmt", "" + getTimeZoneOffset());
            jObjTableParams.put("deviceFirmware", dp.deviceFirmware);
            jObjTableParams.put("deviceInfo", dp.deviceInfo);
            jObjTableParams.put("deviceModel", dp.deviceModel);
            jObjTableParams.put("macAddress", dp.macAddress);
            jObjTableParams.put("serialNumber", dp.serialNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jObjTableParams;
    }

    /**
     * Logs at info level, prefixing the message with six dashes.
     */
    public static void Log(String tag, String msg) {
        Log.i(tag, "------ "+msg);
    }
}
