/*
 * Sends progress steps, secondary step events and crash traces to a remote endpoint, each as a
 * DES-encrypted query string posted as "pack=<ciphertext>". All state is static. channelID and
 * launchCount are loaded by setChannelIDByTxtFile and put into every payload, so they stay 0 until
 * that call is made. triggerStep sends only steps above currentStep, and currentStep moves only
 * when parseResponse reads the server's reply. triggerStep_2 sends each secondary step at most
 * once per process, using one map for steps the server has acknowledged and one for requests still
 * in flight. When building or sending a step report throws, the exception goes out through
 * reportCrashInfo.
 */
package meltavex.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.loopj.android.http.TextHttpResponseHandler;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import meltavex.utils.sdk.tools.CommonTool;
import meltavex.utils.sdk.tools.DES;
import meltavex.utils.sdk.tools.NetClient;

public class UserLostAnalysis {

    private static final String TAG = "SDKUtilAction";
    /**
     * Both values are sent in every payload and stay 0 until setChannelIDByTxtFile runs.
     */
    public static int channelID = 0;
    public static long launchCount = 0;
    /**
     * Highest step confirmed by the server. It starts at -1 so that step 0 passes the first check.
     */
    private static int currentStep = -1;
    /**
     * Keys are step_2 values as decimal strings. The value is 1 once the server has answered
     * successfully, and entries are never removed.
     */
    private static HashMap<String, Integer> step_2_Count = new HashMap<String, Integer>();
    /**
     * 1 while a request for that step_2 is pending; reset to 0 on success or failure, so a failed
     * step can be retried.
     */
    private static HashMap<String, Integer> step_2_Status = new HashMap<String, Integer>();

    private static final String URL = "http://203.0.113.10:53288/index";
    private static final String ErrorURL = "http://203.0.113.10:53288/index";
    
    public static void setChannelIDByTxtFile(Context ctx){    
        channelID = CommonTool.getChannelID(ctx);
        launchCount = CommonTool.getLaunchCount(ctx);
    }  
    
    public static void triggerStep(Context ctx, int step) {

        Log.d(TAG, "UserLostAnalysis ---- triggerStep - 1 - step:" + step + ",lastStep:" + currentStep);

        // The comparison uses the server-confirmed step, so repeated calls with the same step all
        // post until a reply arrives. Example: with currentStep -1, triggerStep(3) posts; a reply
        // with type "3" sets currentStep to 3, and later calls with 2 or 3 are skipped.
        if (step > currentStep) { 

            try {
                String deviceID = CommonTool.getDeviceID(ctx);

                // KindID is always 8, TalkingDataID is always empty, and OpID carries launchCount.
                String postDataFinal = DES.encrypt(String.format("Action=setUserRunoffData&KindID=%d&ditch=%d&imei=%s&type=%d&TalkingDataID=%s&DeviceType=%s&OpID=%d", 8, channelID, deviceID, step, "", CommonTool.getDeviceMode(ctx), launchCount), "DES_KEY_");
                postDataFinal = "pack=" + postDataFinal;

                NetClient httpClient = new NetClient(NetClient.NetType.NetHttp, 10000);
                // The reply arrives asynchronously, and currentStep changes only inside
                // parseResponse.
                httpClient.post(CommonTool.serverUrl(URL), postDataFinal, new TextHttpResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
                                Log.d(TAG, "UserLostAnalysis ---- triggerStep - onFailure - " + responseString);
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                                Log.d(TAG, "UserLostAnalysis ---- triggerStep - onSuccess - " + responseString);
                                parseResponse(responseString);

                            }

                        });

            } catch (Exception e) {

                Log.d(TAG, "UserLostAnalysis ---- triggerStep - onFailure - " + e.getMessage());
                e.printStackTrace();
                 reportCrashInfo(e, ctx);
                
            }
        }
    }

    /**
     * Posts the caller's URL and body unchanged, with no encryption and no step check. A
     * successful reply still goes through parseResponse and can move currentStep.
     */
    public static void triggerStep(String postUrl, String postData) {

        Log.d(TAG, "UserLostAnalysis ---- triggerStep - 1 - url:" + postUrl + ",data:" + postData);

        try {

            NetClient httpClient = new NetClient(NetClient.NetType.NetHttp, 10000);
            httpClient.post(postUrl, postData, new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
                            Log.d(TAG, "UserLostAnalysis ---- triggerStep - onFailure - " + responseString);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {

                            Log.d(TAG, "UserLostAnalysis ---- triggerStep - onSuccess - " + responseString);
                            parseResponse(responseString);

                        }

                    });

        } catch (Exception e) {

            Log.d(TAG, "UserLostAnalysis ---- triggerStep - onFailure - " + e.getMessage());
            e.printStackTrace();
            
        }
    }
    
    public static void triggerStep_2(Context ctx, int step_2) {

        Log.d(TAG, "UserLostAnalysis ---- triggerStep_2 - step_2:" + step_2);

        // Returns when the step is already acknowledged or a request for it is pending; otherwise
        // it marks the step pending before posting.
        Integer val = step_2_Count.get(String.valueOf(step_2));
        if (val == null) {
            // skip while a report for this step is still in flight
            val = step_2_Status.get(String.valueOf(step_2));
            if (val != null && val == 1) {
                return;
            }
            step_2_Status.put(String.valueOf(step_2), 1);
        } else {
            return;
        }

        try {

            String deviceID = CommonTool.getDeviceID(ctx);
            // Same fields as triggerStep, except the value is sent as type2 and not type.
            String postDataFinal = DES.encrypt(String.format("Action=setUserRunoffData&KindID=%d&ditch=%d&imei=%s&type2=%d&TalkingDataID=%s&DeviceType=%s&OpID=%d", 8, channelID, deviceID, step_2, "", CommonTool.getDeviceMode(ctx), launchCount), "DES_KEY_");
            postDataFinal = "pack=" + postDataFinal;

            NetClient httpClient = new NetClient(NetClient.NetType.NetHttp, 10000);
            httpClient.post(CommonTool.serverUrl(URL), postDataFinal, new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
                            Log.d(TAG, "UserLostAnalysis ---- triggerStep_2 - onFailure - " + responseString);
                            // Clears only the pending flag, so a later call for this step_2 posts
                            // again.
                            step_2_Status.put(String.valueOf(step_2), 0);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {

                            Log.d(TAG, "UserLostAnalysis ---- triggerStep_2 - onSuccess - " + responseString);
                            // Any successful HTTP reply counts as acknowledged; the body is not
                            // checked.
                            step_2_Count.put(String.valueOf(step_2), 1);
                            step_2_Status.put(String.valueOf(step_2), 0);
                        }

                    });

        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "UserLostAnalysis ---- triggerStep_2 - onFailure - " + e.getMessage());
            reportCrashInfo(e, ctx);
        }
    }

    /**
     * The payload holds _time fixed at 1, KindID 8, GameID 0, the version name, a local timestamp
     * and the full stack trace. Errors while sending are only logged, so this method never calls
     * itself.
     */
    public static void reportCrashInfo(final Throwable ex, Context ctx) {
    	
    	Log.v(TAG, "UserLostAnalysis ---- crash report");

        try {
            String deviceID = CommonTool.getDeviceID(ctx);
            // The stack trace text is inserted raw into the query string before encryption.
            String postDataFinal =
                    DES.encrypt(String.format("Action=setGameError&_time=%d&KindID=%d&GameID=%d&ditch=%d&version=%s&sendTimes=%s&ErrorCon=%s&imei=%s", 
                    		1, 8, 0, channelID, UserLostAnalysis.getVersionName(ctx), UserLostAnalysis.getTime(), UserLostAnalysis.getStackInfo(ex), deviceID), "DES_KEY_");
			
			postDataFinal = "pack=" + postDataFinal;
			
            NetClient httpClient = new NetClient(NetClient.NetType.NetHttp, 3000);            
            httpClient.post(CommonTool.serverUrl(ErrorURL), postDataFinal, new TextHttpResponseHandler() {			
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					Log.v(TAG, "UserLostAnalysis ---- crash report success:" + responseString);
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
					Log.v(TAG, "UserLostAnalysis ---- crash report failure:" + responseString + " || " + e.getMessage());
				}
			});

        } catch (Exception e) {
            Log.v(TAG, "UserLostAnalysis ---- crash report error:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Current local time as 14 digits: year, month, day, hour, minute and second.
     */
    private static String getTime() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String time = sdf.format(date);
        return time;
    }

    /**
     * Returns "0.0.0" when the package lookup throws; a null versionName is returned as is and
     * formats as "null".
     */
    public static String getVersionName(Context ctx) {

        String version;

        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pInfo = pm.getPackageInfo(ctx.getPackageName(), 0);

            version = pInfo.versionName;

        } catch (Exception e) {
            e.printStackTrace();
            return "0.0.0";
        }

        return version;
    }

    /**
     * Prints the trace into a StringWriter; if that gives empty text or throws, it falls back to a
     * prefixed exception message.
     */
    private static String getStackInfo(Throwable ex) {
        String stack = null;

        try {
            Writer writer = new StringWriter();
            PrintWriter pw = new PrintWriter(writer);
            ex.printStackTrace(pw);
            pw.close();

            stack = writer.toString();

            if (stack == null || stack.equals("")) {
                stack = "Get stack trace had an error.This is simple info:" + ex.getMessage();
            }

        } catch (Exception e) {
            e.printStackTrace();
            stack = "Get stack trace had an error.This is simple info:" + ex.getMessage();
        }

        return stack;
    }

    /**
     * Expects a reply such as {"status":1,"data":{"type":"5"}}, which sets currentStep to 5. Any
     * other status leaves it unchanged, and the value is assigned directly, so a reply can also
     * lower it.
     */
    private static void parseResponse(String response) {

        JSONObject info;
        try {
            info = new JSONObject(response);

            int status = info.getInt("status");
            if (status == 1) {

                JSONObject data = info.getJSONObject("data");
                currentStep = Integer.parseInt(data.getString("type"));
                Log.d(TAG, "UserLostAnalysis ---- currentStep - " + currentStep);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
