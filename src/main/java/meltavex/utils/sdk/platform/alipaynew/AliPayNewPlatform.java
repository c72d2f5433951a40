/*
 * Runs an Alipay payment from an order string the caller supplies whole, using PayTask.payV2,
 * which returns its result as a map. purchase checks that the string is non-empty, calls payV2 on
 * a new thread, and posts the map to a Handler on the main looper. The handler maps the status to
 * onComplete, onCancel or onError on the response listener and then clears it. No partner ids are
 * kept, and initDevInfo ignores its input.
 */
package meltavex.utils.sdk.platform.alipaynew;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

import java.util.HashMap;
import java.util.Map;

import meltavex.utils.sdk.ISDKResponseListener;
import meltavex.utils.sdk.SDKUtilAction;
import meltavex.utils.sdk.platform.Platform;

public class AliPayNewPlatform extends Platform {

    /**
     * Identifier returned by id(), distinct from AliPayPlatform's 50.
     */
    public static final int ID = 68;
    private static final int HANDLER_PAY_RESULT = 0;

    /**
     * Main-looper handler, so listener callbacks run on the UI thread; the inherited context is
     * read only after super(context) has returned.
     */
    private Handler mainLooperHandler = new Handler(context.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
            case HANDLER_PAY_RESULT:
                // msg.obj is the map returned by payV2; the unchecked cast relies on purchase
                // being the only sender of this what value.
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                // Both 9000 and 8000 complete with an empty map, 6001 cancels, and a null or any
                // other status reaches onError as resultStatus:<value>.
                String resultStatus = payResult.getResultStatus();
                SDKUtilAction.getInstance().log("Alipay handleMessage ---- 1 - " + payResult.toString());

                // 判断resultStatus 为9000或8000则视为支付成功
                if (TextUtils.equals(resultStatus, "9000") || TextUtils.equals(resultStatus, "8000")) {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    responseListener.onComplete(AliPayNewPlatform.this, curAction, params);
                } else {
                    // 判断resultStatus 为非9000则代表可能支付失败
                    if (TextUtils.equals(resultStatus, "6001")) {
                        responseListener.onCancel(AliPayNewPlatform.this, curAction);
                    } else {
                        responseListener.onError(AliPayNewPlatform.this, curAction,
                                new Exception(("resultStatus:" + resultStatus)));
                    }
                }
                // Cleared after every outcome, so the listener sees at most one result per
                // purchase.
                clearResponseListener();
                break;

            default:
                break;
            }
        };

    };

    public AliPayNewPlatform(Context context) {
        super(context);
    }

    /**
     * Ignores info, since this platform needs nothing beyond the orderInfo passed to purchase.
     */
    @Override
    public void initDevInfo(HashMap<String, Object> info) {

    }

    @Override
    public int id() {
        return ID;
    }

    @Override
    public int version() {
        return 1;
    }

    @Override
    public boolean isInstalled() {
        return true;
    }

    /**
     * 
     * @param params
     *            key="orderInfo":订单信息
     */
    @Override
    public boolean purchase(HashMap<String, Object> params, ISDKResponseListener listener) {
        // Proceeds only when the base purchase returns true; otherwise that false is returned.
        boolean isSuccess = super.purchase(params, listener);
        if (isSuccess) {
            SDKUtilAction.getInstance().log((("Alipay purchase ---- 1 - " + params.toString())));
            final String orderInfo = (String) params.get("orderInfo");
            // A null or empty orderInfo is reported to the listener and returned as false without
            // starting a thread.
            if (TextUtils.isEmpty(orderInfo)) {
                responseListener.onError(this, curAction,
                        new Exception("Alipay purchase ----- error : some params ara empty!"));
                clearResponseListener();
                isSuccess = false;
            } else {
                Runnable payRunnable = new Runnable() {

                    @Override
                    public void run() {
                        // context must be an Activity for this cast; payV2 blocks until the flow
                        // ends, which is why it runs on a worker thread.
                        PayTask alipay = new PayTask((Activity) context);
                        Map<String, String> result = alipay.payV2(orderInfo, true);
                        // Same what value the handler switches on, with obj carrying the result
                        // map.
                        Message msg = new Message();
                        msg.what = HANDLER_PAY_RESULT;
                        msg.obj = result;
                        mainLooperHandler.sendMessage(msg);
                    }
                };

                Thread payThread = new Thread(payRunnable);
                // purchase returns true at once, and the outcome arrives later through the
                // handler.
                payThread.start();
            }

        }
        return isSuccess;
    }

}
