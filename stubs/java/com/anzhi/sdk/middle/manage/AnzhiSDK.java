// Stand-in for the AnZhi game SDK's AnzhiSDK: init, login (signed in as stubs.StandIn.account(), else the
// SDK's login failure), pay (reads the 3DES order with the AppSecret given at init; paid only when a test
// sets stubs.StandIn.paid, else the pay-cancel code), the exit dialog, and the lifecycle hooks (logged).
// Answers come through the GameCallBack given at init, on the main looper.
package com.anzhi.sdk.middle.manage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.anzhi.sdk.middle.util.MD5;

import org.json.JSONObject;

import java.util.UUID;

import meltavex.utils.sdk.tools.Des3Util;
import stubs.StandIn;

public class AnzhiSDK {
    private static final String TAG = "AnzhiSDK";
    private static AnzhiSDK instance;
    private GameCallBack callBack;
    private String appSecret;
    private String deviceId;

    public static AnzhiSDK getInstance() {
        if (instance == null) {
            instance = new AnzhiSDK();
        }
        return instance;
    }

    private void answer(final int code, final String result) {
        final GameCallBack cb = callBack;
        if (cb == null) {
            Log.w(TAG, "no callback, not initialised: " + code);
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                cb.callBack(code, result);
            }
        });
    }

    private static String json(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) {
                o.put((String) kv[i], kv[i + 1]);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return o.toString();
    }

    public void init(Activity activity, String appKey, String appSecret, GameCallBack callBack) {
        this.callBack = callBack;
        this.appSecret = appSecret;
        String id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        this.deviceId = id != null ? id : UUID.randomUUID().toString();
        Log.i(TAG, "init " + appKey);
        answer(3, json("code", 200, "appKey", appKey));
    }

    public void login(Activity activity) {
        String account = StandIn.account();
        if (account == null || account.length() == 0) {
            answer(0, json("code", 0, "codeDesc", "login not completed"));
        } else {
            answer(0, json("code", 200, "cptoken", account, "deviceId", deviceId,
                    "requestUrl", "https://anzhi.example/user/check"));
        }
    }

    public void addPop(Activity activity) {
        Log.i(TAG, "addPop");
    }

    /** orderData: the order JSON in 3DES with the AppSecret; secretMd5: MD5 of the AppSecret. */
    public void pay(String orderData, String secretMd5) {
        JSONObject order;
        try {
            if (appSecret == null || !MD5.encodeToString(appSecret).equals(secretMd5)) {
                throw new IllegalArgumentException("AppSecret does not match");
            }
            order = new JSONObject(Des3Util.decrypt(orderData, appSecret));
        } catch (Exception e) {
            answer(2, json("payStatus", 0, "desc", "bad order: " + e.getMessage()));
            return;
        }
        if (!StandIn.paid) {
            answer(6, json("cpOrderId", order.optString("cpOrderId")));
            return;
        }
        answer(2, json("payStatus", 1, "orderId", "AZ" + order.optString("cpOrderId"),
                "cpOrderId", order.optString("cpOrderId"), "cpCustomInfo", order.optString("cpCustomInfo"),
                "amount", order.optString("amount")));
    }

    public void subGameInfo(String gameInfo) {
        Log.i(TAG, "subGameInfo " + gameInfo);
    }

    /** Shows the exit dialog; confirming answers code 4. */
    public void exitGame(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage("Exit the game?")
                .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answer(4, json("code", 200));
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    public void closeSDKActivity() {
        Log.i(TAG, "closeSDKActivity");
    }

    public void onNewIntentInvoked(Intent intent) {
        Log.i(TAG, "onNewIntentInvoked");
    }

    public void onResumeInvoked() {
        Log.i(TAG, "onResumeInvoked");
    }

    public void onPauseInvoked() {
        Log.i(TAG, "onPauseInvoked");
    }

    public void onStartInvoked() {
        Log.i(TAG, "onStartInvoked");
    }

    public void onStopInvoked() {
        Log.i(TAG, "onStopInvoked");
    }

    public void onDestoryInvoked() {
        Log.i(TAG, "onDestoryInvoked");
    }

    public void onActivityResultInvoked(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResultInvoked " + requestCode + " " + resultCode);
    }
}
