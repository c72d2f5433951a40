/*
 * Connects a Unity game to a handset vendor's offline game SDK for the floating window, payment
 * and the quit dialog. The Platform overrides do not call the SDK directly for setup and payment.
 * Instead, initDevInfo and purchase post messages to a Handler bound to the main looper, so those
 * SDK calls run on the main thread inside handleMessage. Message 0 starts the floating window.
 * Message 1 carries the order in a Bundle and starts payment, and its callback reports
 * ACTION_PURCHASE success or error back through UnitySDKUtilAction.
 */
package meltavex.utils.sdk.platform.jinli;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.gionee.game.offlinesdk.floatwindow.GamePlatform;
import com.gionee.game.offlinesdk.floatwindow.QuitGameCallback;
import com.gionee.game.offlinesdk.floatwindow.pay.GamePlayByTradeData;
import com.gionee.game.offlinesdk.floatwindow.pay.OrderInfo;
import com.gionee.game.offlinesdk.floatwindow.pay.PayGameCallback;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import meltavex.utils.sdk.ISDKResponseListener;
import meltavex.utils.sdk.engine.unity3d.UnitySDKUtilAction;
import meltavex.utils.sdk.platform.Platform;

public class JinLiPlatform extends Platform {

    /**
     * Returned by id() to tell this platform apart from others, such as the push platform, which
     * returns 54.
     */
    public static final int ID 					= 55;

    public static final String privateKey = "YOUR_PRIVATE_KEY";
    public static final String PublicKey = "YOUR_PUBLIC_KEY";

    public static final String SecretKey = "YOUR_SECRET_KEY";

    public static final String ipaKey = "YOUR_IPA_KEY";

    /**
     * Field initializers run after super(context) returns, so the inherited context can be used
     * here. The handler dispatches on msg.what and ignores any code other than 0 and 1.
     */
    private Handler mainLooperHandler = new Handler(context.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case 0:
                    // Runtime permission requests exist only from API 23, so older devices go
                    // straight to starting the service.
                    if (Build.VERSION.SDK_INT >= 23){
                        GamePlatform.requestFloatWindowsPermission(UnityPlayer.currentActivity);
                    }
                    GamePlatform.startFloatWindowsService(UnityPlayer.currentActivity);

                break;
                case 1:
                {
                    UnitySDKUtilAction.instance.log("调用支付了，欧耶！！！！！");
                    Bundle data = msg.getData();
                    if(data != null){
                        UnitySDKUtilAction.instance.log(data.toString());
                    }else {
                        UnitySDKUtilAction.instance.log("bundle是空的，走不下去了");
                    }

                    // These keys match the ones purchase puts into the Bundle, and all three
                    // values are strings.
                    String orderNum = data.getString("orderNum");
                    String productName = data.getString("productName");
                    String totalFee = data.getString("totalFee");
                    UnitySDKUtilAction.instance.log("７.订单信息：订单ID：" + orderNum + ",产品名称：" + productName + ",价格：" + totalFee);


                    OrderInfo orderInfo = new OrderInfo();
                    orderInfo.setCpOrderNum(orderNum);
                    orderInfo.setSubject(productName);
                    orderInfo.setTotalFee(totalFee);
                    // The same fee string is used as both total and deal price, so the two amounts
                    // are always equal.
                    orderInfo.setDealPrice(totalFee);
                    orderInfo.setProductName("满贯捕鱼");
                    orderInfo.setPayMethod(0);
                    UnitySDKUtilAction.instance.log("８.-－－－－－支付");
                    // The result arrives later through PayGameCallback, after purchase has already
                    // returned, so the outcome reaches the game only through actionForeignly or
                    // actionError.
                    GamePlayByTradeData.getInstance().pay(UnityPlayer.currentActivity, orderInfo, new PayGameCallback() {
                        @Override
                        public void onSuccess() {
                            UnitySDKUtilAction.instance.log( "支付成功");
                            //订单支付成功
                            HashMap<String, Object> params = new HashMap<String, Object>();
                            // The success report carries an empty parameter map.
                            UnitySDKUtilAction.instance.actionForeignly(JinLiPlatform.this, ACTION_PURCHASE, params);
                        }

                        @Override
                        public void onFail(String code, String msg) {
                            UnitySDKUtilAction.instance.log( "支付失败：code：" + code + "， des：" + msg);
                            //订单支付失败
                            UnitySDKUtilAction.instance.actionError(JinLiPlatform.this, ACTION_PURCHASE, new Throwable("支付失败：code：" + code + "， des：" + msg));
                        }
                    });

                }
                    break;
                default:
                    break;

            }
        }
    };

    public JinLiPlatform(Context context) {
        super(context);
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


    @Override
    public void initDevInfo(HashMap<String, Object> params) {
        UnitySDKUtilAction.instance.log("jinli----------------执行权限及悬浮球操作");
        // This only posts message 0; the permission request and the floating window start later on
        // the main thread.
        mainLooperHandler.sendEmptyMessage(0);
    }



    @Override
    public void onDestroy() {
        super.onDestroy();


    }

    @Override
    protected boolean enterGame(HashMap<String, Object> params, ISDKResponseListener listener)
    {
        return super.enterGame(params, listener);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean purchase(HashMap<String, Object> params, ISDKResponseListener listener) {
        Log.d("Jinli", "2————listenerParam不为空");
        // The superclass result becomes the return value unless a required field turns out to be
        // missing.
        boolean isSuccess = super.purchase(params, listener);
        UnitySDKUtilAction.instance.log("4.是否成功：" + isSuccess);
        // 订单ID
        String orderNum = (String)params.get("tradeNo");
        // 产品名称
        String productName = (String)params.get("productName");
        //产品价格
        String totalFee = (String)params.get("productPrice");
        // For example, tradeNo "A1", productName "Gold" and productPrice "" fail this check, so no
        // payment message is posted and an error is reported instead.
        if(TextUtils.isEmpty(orderNum) || TextUtils.isEmpty(productName) || TextUtils.isEmpty(totalFee)){
            isSuccess = false;
            UnitySDKUtilAction.instance.actionError(this, ACTION_PURCHASE, new Throwable("Error : some params ara empty!"));
        }else{
            Bundle bundle = new Bundle();
            bundle.putString("orderNum", orderNum);
            bundle.putString("productName", productName);
            bundle.putString("totalFee", totalFee);
            UnitySDKUtilAction.instance.log("--0---------------------开始向msg加东西了");
            // the actual payment call runs on the main looper
            Message msg = mainLooperHandler.obtainMessage(1);
            msg.setData(bundle);
            mainLooperHandler.sendMessage(msg);
            // The Bundle never receives an "mPayMethod" key, so getInt logs its default of 0.
            UnitySDKUtilAction.instance.log("5.订单信息：订单ID：" + bundle.getString("orderNum") + ",产品名称：" + bundle.getString("productName") + ",价格：" + bundle.getString("totalFee") + ",支付类型：" + bundle.getInt("mPayMethod"));
            UnitySDKUtilAction.instance.log("6.bundle的信息：" + bundle.toString());
            UnitySDKUtilAction.instance.log("Wechat purchase---- params: ");
        }
        return isSuccess;
    }

    @Override
    protected boolean useSDKExit(HashMap<String, Object> params, ISDKResponseListener listener) {
        // The SDK quit dialog is shown only when the superclass accepts the exit request.
        boolean isSuccess = super.useSDKExit(params, listener);
        if(isSuccess){
            GamePlatform.quitGame(UnityPlayer.currentActivity, new QuitGameCallback() {
                @Override
                public void onQuit() {


                    // Confirming the quit finishes the current Unity activity, while cancelling
                    // leaves the game running.
                    UnityPlayer.currentActivity.finish();
                }

                @Override
                public void onCancel() {}
            });
        }
        return isSuccess;
    }
}
