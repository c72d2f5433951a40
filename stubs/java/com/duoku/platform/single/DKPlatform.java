// Stand-in for the Baidu (Duoku) single-game SDK's DKPlatform: init (function_code 5001), the floating-ball
// init, the pay center (paid only when a test sets stubs.StandIn.paid: 3010 with the order passed in; else
// 3014, the player closed the pay center), the exit dialog's answer, and the statistics hooks (logged).
// Answers come through the IDKSDKCallBack passed, on the main looper.
package com.duoku.platform.single;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.duoku.platform.single.callback.IDKSDKCallBack;
import com.duoku.platform.single.item.GamePropsInfo;

import org.json.JSONObject;

import stubs.StandIn;

public class DKPlatform {
    private static final String TAG = "DKPlatform";
    private static DKPlatform instance;
    private boolean initialised;

    public static DKPlatform getInstance() {
        if (instance == null) {
            instance = new DKPlatform();
        }
        return instance;
    }

    private static void answer(final IDKSDKCallBack cb, final JSONObject json) {
        if (cb == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                cb.onResponse(json.toString());
            }
        });
    }

    public void init(Activity activity, boolean landscape, DKPlatformSettings.SdkMode mode, Object gameCategory,
            Object gameId, Object extra, IDKSDKCallBack callBack) {
        try {
            initialised = activity != null && mode != null;
            answer(callBack, new JSONObject().put("function_code", initialised ? 5001 : 5002)
                    .put("sdk_mode", String.valueOf(mode)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void bdgameInit(Activity activity, IDKSDKCallBack callBack) {
        try {
            answer(callBack, new JSONObject().put("function_code", initialised ? 5001 : 5002));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void invokePayCenterActivity(Activity activity, GamePropsInfo props, Object a, Object b, Object c,
            Object d, Object e, IDKSDKCallBack callBack) {
        try {
            JSONObject r = new JSONObject();
            if (!initialised) {
                r.put("function_status_code", 3013);
            } else if (!StandIn.paid) {
                r.put("function_status_code", 3014);
            } else {
                r.put("function_status_code", 3010);
                r.put("bd_order_id", "DK" + props.userData);
                r.put("bd_order_status", "1");
                r.put("bd_order_product_id", props.propsId);
                r.put("bd_order_price", props.price);
                r.put("bd_order_price_original", props.price);
            }
            answer(callBack, r);
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Unlike the Duoku SDK, which shows its exit dialog first, this stub shows no dialog and
     * always answers exit true at once.
     */
    public void bdgameExit(Activity activity, IDKSDKCallBack callBack) {
        try {
            answer(callBack, new JSONObject().put("exit", true));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void resumeBaiduMobileStatistic(Activity activity) {
        Log.i(TAG, "resumeBaiduMobileStatistic");
    }

    public void pauseBaiduMobileStatistic(Activity activity) {
        Log.i(TAG, "pauseBaiduMobileStatistic");
    }
}
