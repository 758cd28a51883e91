/*
 * Reports viewing activity to the server as start, periodic update and end posts. The JSInterface
 * constructor reads delay settings from the device JSON; init copies content and device fields,
 * scheduleStart posts sendStartActivity after a content-type delay, and each post response reaches
 * onPostResult, which re-arms sendUpdateActivity at the heartbeat interval. sendEndActivity
 * cancels both runnables and sends one final update if a start was sent. All timing runs through
 * one Handler bound to the constructing thread's Looper.
 */
package com.quarilor.tv;

import android.os.Handler;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GLActivity implements OnPostResult {

    public JSInterface jsInterface = null;
    public String DeviceType_ID = "8";
    public String U_ID = "0";
    public String BoxID = "";
    public String DeviceID = "";
    public String PackageID = "";
    public String content_ID = "";
    public String content_Name = "";
    public String ContentType_ID = "";

    public String StartFirstTime = "10";
    public String IPADD = "";
    public String Stream_IP = "";
    public String User_Country = "";
    public String User_Province = "";
    public String User_City = "";
    public String deviceModel = "";

    public String hardwareID = "";

    public String streamType = "";

    /**
     * Handler() binds to the Looper of the thread running the constructor and throws if that
     * thread has none; both runnables run on that thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Both flags are set by sendStartActivity and cleared by sendEndActivity; they decide whether
     * the end post is sent.
     */
    private boolean isStarted = false;
    private boolean hasLoggedStart = false;

    /**
     * Defaults in milliseconds, replaced from the server Settings object when the JSInterface
     * constructor parses them.
     */
    private int ActivityDelayRadio = 20000;
    private int ActivityDelayVOD = 10000;
    private int ActivityDelayEPG = 60000;
    private int ActivityDelayLiveTV = 60000;
    private int ActivityHeartBeat = 300000;

    /**
     * Marks the session started, then posts New_InsertStartTime built from the current fields; its
     * response reaches onPostResult, which starts the heartbeat.
     */
    Runnable sendStartActivity = new Runnable() {
        @Override
        public void run() {
            isStarted = true;
            hasLoggedStart = true;
            String query = "?f=New_InsertStartTime&DeviceType_ID=" + DeviceType_ID + "&U_ID=" + U_ID + "&BoxID=" + BoxID + "&DeviceID=" + DeviceID + "&PackageID=" + PackageID
                    + "&content_ID=" + content_ID + "&content_Name=" + content_Name + "&ContentType_ID=" + ContentType_ID + "&StartFirstTime=" + StartFirstTime + "&IPADD=&Stream_IP="+Stream_IP+"&User_Country="+User_Country+"&User_Province="+User_Province+
                    "&User_City="+User_City+"&deviceModel=" + deviceModel;
            Log.i("sendStartActivity",query+" --------");
            JSONObject jsonParams = jsInterface.getJSONFromQuery(query);
            JsonPostParams jpp = new JsonPostParams(10000, jsInterface.strURL, jsonParams, "sendStartActivity");
            new JsonPost(mGLActivity).execute(jpp);
        }
    };

    Runnable sendUpdateActivity = new Runnable() {
        @Override
        public void run() {
            // Drops any still-pending start so a late start post cannot follow an update.
            mHandler.removeCallbacks(sendStartActivity);
            String query = "?f=New_UpdateTime&DeviceType_ID=" + DeviceType_ID + "&U_ID=" + U_ID + "&BoxID=" + BoxID + "&DeviceID=" + DeviceID + "&PackageID=" + PackageID
                    + "&content_ID=" + content_ID+ "&ContentType_ID=" + ContentType_ID;
            JSONObject jsonParams = jsInterface.getJSONFromQuery(query);
            JsonPostParams jpp = new JsonPostParams(10000, jsInterface.strURL, jsonParams, "sendUpdateActivity");
            new JsonPost(mGLActivity).execute(jpp);
        }
    };


    GLActivity mGLActivity;

    public GLActivity(){
        mGLActivity = this;
    }

    /**
     * The settings are parsed in order inside one try, so a missing key or non-numeric value keeps
     * the default for it and every later setting, while earlier ones keep their parsed values.
     */
    public GLActivity(JSInterface jsInterface){
        mGLActivity = this;
        this.jsInterface = jsInterface;

        try {
            String strDeviceParams = this.jsInterface.getDevice();
            JSONObject jsonDeviceParams = new JSONObject(strDeviceParams);
            JSONObject jsonDeviceBox = jsonDeviceParams.getJSONObject("devicebox");
            JSONObject jsonSettings = jsonDeviceBox.getJSONObject("Settings");
            ActivityDelayRadio = Integer.parseInt(jsonSettings.getString("ActivityDelayRadio"));
            ActivityDelayVOD = Integer.parseInt(jsonSettings.getString("ActivityDelayVOD"));
            ActivityDelayEPG = Integer.parseInt(jsonSettings.getString("ActivityDelayEPG"));
            ActivityDelayLiveTV = Integer.parseInt(jsonSettings.getString("ActivityDelayLiveTV"));
            ActivityHeartBeat = Integer.parseInt(jsonSettings.getString("ActivityHeartBeat"));
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies content fields from the parsed query, with content_Name taken from the channelName
     * key, then device and location fields from devicebox. Each key has its own catch, so a
     * missing one keeps the earlier value; only a failure parsing the device JSON or finding
     * devicebox reaches the outer catch, skipping the remaining device fields.
     */
    public void init(String query) {
        try {
            JSONObject jsonResult =  this.jsInterface.getJSONFromQuery(query);
            try {
                this.ContentType_ID = jsonResult.getString("ContentType_ID");
            } catch (Exception e) {
            }
            try {
                this.content_ID = jsonResult.getString("content_ID");
            } catch (Exception e) {
            }
            try {
                this.PackageID = jsonResult.getString("PackageID");
            } catch (Exception e) {
            }
            try {
                this.content_Name = jsonResult.getString("channelName");
            } catch (Exception e) {
            }
            try {
                this.streamType = jsonResult.getString("streamType");
            } catch (Exception e) {
            }

            String strDeviceParams = this.jsInterface.getDevice();
            JSONObject jsonDeviceParams = new JSONObject(strDeviceParams);
            JSONObject jsonDeviceBox = jsonDeviceParams.getJSONObject("devicebox");
            this.StartFirstTime = "10";
            try {
                this.User_City = jsonDeviceBox.getString("city");
            } catch (Exception e) {
            }


            try {
                this.deviceModel = jsonDeviceBox.getString("deviceModel");
            } catch (Exception e) {
            }
            try {
                this.User_Country = jsonDeviceBox.getString("country");
            } catch (Exception e) {
            }
            try {
                this.User_Province = jsonDeviceBox.getString("Province");
            } catch (Exception e) {
            }

            try {
                this.DeviceID = jsonDeviceBox.getString("deviceID");
            } catch (Exception e) {
            }

            try {
                this.BoxID = jsonDeviceBox.getString("BoxID");
            } catch (Exception e) {
            }


            try {
                this.hardwareID = jsonDeviceBox.getString("HardwareID");
            } catch (Exception e) {
            }

        } catch (JSONException e) {
            Common.Log("Activityinit", "error:"+e.getMessage());
        }
    }

    /**
     * ContentType_ID "2" picks ActivityDelayVOD, anything else ActivityDelayLiveTV: 10000 versus
     * 60000 ms by default. Removing before posting makes repeated calls restart the countdown
     * instead of queuing several starts.
     */
    public void scheduleStart() {
        Common.Log("scheduleStart", "Activity scheduleStart");
        int delay = 60000;
        try {
            delay = "2".equals(ContentType_ID) ? ActivityDelayVOD : ActivityDelayLiveTV;
        } catch (Exception e) {
            e.printStackTrace();
        }
        mHandler.removeCallbacks(sendStartActivity);
        mHandler.postDelayed(sendStartActivity, delay);

    }

    /**
     * Cancels pending start and update posts first, so ending before the start delay elapses sends
     * nothing; otherwise both flags are cleared and one New_UpdateTime post is sent, whose
     * response makes onPostResult cancel the heartbeat.
     */
    public void sendEndActivity() {
        mHandler.removeCallbacks(sendStartActivity);
        mHandler.removeCallbacks(sendUpdateActivity);
        if(!isStarted) {
            return;
        }
        isStarted = false;
        Log.i("hasLoggedStart",hasLoggedStart+" ----------------------");
        if(!hasLoggedStart) {
            return;
        }
        hasLoggedStart = false;
        String query = "?f=New_UpdateTime&DeviceType_ID=" + DeviceType_ID + "&U_ID=" + U_ID + "&BoxID=" + BoxID + "&DeviceID=" + DeviceID + "&PackageID=" + PackageID
                + "&content_ID=" + content_ID+"&ContentType_ID=" + ContentType_ID;
        JSONObject jsonParams = jsInterface.getJSONFromQuery(query);
        JsonPostParams jpp = new JsonPostParams(10000, jsInterface.strURL, jsonParams, "sendEndActivity");
        new JsonPost(this).execute(jpp);
    }

    /**
     * Runs for each start, update and end post, told apart by the onSuccessJava tag given to
     * JsonPostParams.
     */
    @Override
    public void onPostResult(String response, JsonPostParams jPostParams) {
        try {
            String strParams = jPostParams.onSuccessJava;
            try {
                JSONObject jsonResult = new JSONObject(response);
                // An Error text containing connect clears the shared credentials and asks
                // JSInterface for new auth keys; a missing Error key or non-JSON body is ignored
                // here.
                String strError = jsonResult.getString("Error");
                if (strError.indexOf("connect") >= 0) {
                    Log.i("onPostResult Activity",strParams+" "+response);
                    Common.pk = "";
                    Common.ps = "";
                    jsInterface.getAuthKeys("getOnlyAuthKeys");
                }
            } catch (Exception e) {

            }

            // Non-end responses re-queue sendUpdateActivity ActivityHeartBeat ms later, 300000 by
            // default, so each update response schedules the next; the end response only cancels
            // it.
            if (strParams != "sendEndActivity") {
                mHandler.removeCallbacks(sendUpdateActivity);
                mHandler.postDelayed(sendUpdateActivity, ActivityHeartBeat);
            } else {
                mHandler.removeCallbacks(sendUpdateActivity);
            }

            JSONObject jsonResult = new JSONObject(response);

        } catch (JSONException e) {

        }
    }
}
