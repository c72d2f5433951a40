/*
 * Connects the OPPO game center SDK to the shared Platform base used by the Unity bridge.
 * initDevInfo posts message 0 to a main-thread handler, which runs GameCenterSDK.init. After that,
 * login, token fetch and payment each run as chains of SDK callbacks. purchase stores the order in
 * a Bundle and posts message 1; if no user is logged in, login runs first, and the isPayment flag
 * makes the token success handler go on to doPay. The flags hasSDKinited, hasUserLogin, isPayment
 * and the counter loginCount are shared by these callbacks and gate exit, lifecycle forwarding and
 * role reporting.
 */
package meltavex.utils.sdk.platform.oppo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.callback.GameExitCallback;
import com.nearme.game.sdk.common.model.biz.PayInfo;
import com.nearme.game.sdk.common.model.biz.ReportUserGameInfoParam;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import meltavex.utils.sdk.ISDKResponseListener;
import meltavex.utils.sdk.engine.unity3d.UnitySDKUtilAction;
import meltavex.utils.sdk.platform.Platform;

public class OPPOPlatform extends Platform{
    
    /**
     * Returned by id() to identify this platform.
     */
    private static final int ID = 64;
    private String    appId;
    private String    appKey ;
    private String    appSecret;
    private boolean   hasUserLogin         = false; //登录成功后该值为true
    /**
     * Order data built by purchase and read by doPay. A later purchase replaces it, and the
     * handler reads the field only when message 1 is handled.
     */
    private Bundle          pay;
    /**
     * Set while a payment waits for login, so a successful token fetch calls doPay. It is cleared
     * on cancel, on the login retry limit, and on any payment outcome; while it is set, onPause
     * does not forward to the SDK.
     */
    private boolean   isPayment    = false;
    /**
     * Sent as the nickname by getUserInfor; it keeps its empty initial value unless something
     * assigns it.
     */
    private String   userName             ="";
    /**
     * Holds the ssoid from the token response. getUserInfor reports it as accountId.
     */
    private String account_id  ="";
    /**
     * Becomes true only after GameCenterSDK.init returns without throwing. Login, pay, exit,
     * onResume and onPause all check it first.
     */
    private Boolean hasSDKinited = false;
    /**
     * Counts sdkDoLogin calls in one retry chain. It is reset to 0 after a successful token fetch
     * or when the sixth call reports an error.
     */
    private int loginCount =0;

    public OPPOPlatform(Context context){
        super(context);
    }

    /**
     * Reads the credentials from the map. A missing key yields null, and a non-String value throws
     * ClassCastException. Initialization itself is posted to the main looper rather than run here.
     */
    public void initDevInfo(HashMap<String, Object> data) {
        UnitySDKUtilAction.instance.log("OPPO初始化准备开始");
        this.appId = (String) data.get("appId");
        this.appKey = (String) data.get("appKey");
        this.appSecret = (String) data.get("appSecret");
        UnitySDKUtilAction.instance.log("OPPO---C#返回的信息:"+data.keySet().toString());
        mainLoopHandler.sendEmptyMessage(0);
    }

    @Override
    protected boolean useSDKExit(HashMap<String, Object> params, ISDKResponseListener listener) {
        boolean isSuccess = super.useSDKExit(params, listener);
        if(isSuccess){
            doExit();
        }
        return isSuccess;
    }

    /**
     * 主线程消息：0 初始化SDK，1 发起支付（未登录时先登录）
     */
    private Handler mainLoopHandler = new Handler(context.getMainLooper()){
        // Runs on the main looper. Message 0 initializes the SDK and message 1 starts the stored
        // payment; any other value is ignored.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    UnitySDKUtilAction.instance.log("OPPO初始化开始");
                    // A null or empty secret stops initialization with only a log line, so
                    // hasSDKinited stays false and later login attempts show the failure toast.
                    if(appSecret==null||appSecret.length()==0){
                        UnitySDKUtilAction.instance.log("OPPO初始化失败,appSecret错误:"+appSecret);
                        return;
                    }
                    try {
                        GameCenterSDK.init(appSecret, UnityPlayer.currentActivity);
                        UnitySDKUtilAction.instance.log("OPPO初始化成功");
                        hasSDKinited = true;
                    } catch (Exception e) {
                        UnitySDKUtilAction.instance.log("OPPO初始化失败" + e.toString());
                    }
                    break;
                case 1:
                    // Returns without notifying the listener if no Bundle has been stored.
                    if(pay==null){
                        UnitySDKUtilAction.instance.log("支付无法完成,bundle为空,已停止支付");
                        return;
                    }
                    // Without a logged-in user, isPayment is set so that doGetTokenAndSsoid
                    // resumes the payment once login finishes.
                    if(hasUserLogin){
                        doPay(pay);
                    }else{
                        isPayment = true;
                        sdkDoLogin();
                    }
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * Starts the SDK login only when the base class accepts the authorize request.
     */
    public boolean authorize(HashMap<String, Object> data, ISDKResponseListener listener) {
        boolean isSuccess = super.authorize(data, listener);
        if (isSuccess) {
            sdkDoLogin();
        }
        return isSuccess;
    }
    
    /**
     * Each call increments loginCount. Calls 1 to 5 attempt a login, and the 6th reports an error
     * and resets the count, so one chain makes at most five SDK login attempts. If the SDK is not
     * initialized, only a toast is shown and no listener callback is made.
     */
    private void sdkDoLogin(){
        loginCount++;
        if (!hasSDKinited) {
            Toast.makeText(UnityPlayer.currentActivity, "未知错误，相关模块加载失败，请尝试重启游戏", Toast.LENGTH_LONG).show();
        } else if (loginCount >= 6) {
            Throwable errorThrowable = new Throwable("登录重试次数大于5次，不再重试登录");
            UnitySDKUtilAction.instance.actionError(this, ACTION_AUTHORIZING, errorThrowable);
            loginCount = 0;
            isPayment = false;
        } else {
            UnitySDKUtilAction.instance.log("OPPO登录开始");
            GameCenterSDK.getInstance().doLogin(UnityPlayer.currentActivity, new ApiCallback() {
                public void onSuccess(String resultMsg) {
                    UnitySDKUtilAction.instance.log("OPPO登录成功");
                    doGetTokenAndSsoid();
                }

                public void onFailure(String resultMsg, int resultCode) {
                    UnitySDKUtilAction.instance.log("OPPO登录异常:" + resultCode + "\n" + resultMsg);
                    // The code treats code 1004 as a user cancel and stops retrying. Any other
                    // failure calls sdkDoLogin again, which counts toward the limit.
                    if (resultCode == 1004) {
                        isPayment = false;
                        UnitySDKUtilAction.instance.actionCancel(OPPOPlatform.this, ACTION_AUTHORIZING);
                    } else {
                        sdkDoLogin();
                    }
                }
            });
        }
    }
    
    /**
     * Fetches the token and ssoid after login. Success reports the account and may continue a
     * pending payment; failure either cancels or retries login, using the same 1004 rule as
     * sdkDoLogin.
     */
    private void doGetTokenAndSsoid(){
        UnitySDKUtilAction.instance.log("OPPO获取标识开始");
        GameCenterSDK.getInstance().doGetTokenAndSsoid(new ApiCallback() {
            public void onSuccess(String resultMsg) {
                UnitySDKUtilAction.instance.log("OPPO获取标识成功");
                try {
                    JSONObject json = new JSONObject(resultMsg);
                    String token= json.getString("token");
                    // getString throws JSONException if either key is missing. The catch below
                    // then starts another login attempt, which counts toward the retry limit.
                    account_id = json.getString("ssoid");
                    UnitySDKUtilAction.instance.log("OPPO标识:"+"token长度"+token.length()+",ssoid:"+account_id);
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("accountId", account_id);
                    // The account is reported before hasUserLogin is set, and the pending payment,
                    // if any, starts right after.
                    UnitySDKUtilAction.instance.actionForeignly(OPPOPlatform.this, ACTION_AUTHORIZING, params);
                    loginCount = 0;
                    hasUserLogin = true;
                    if(isPayment){
                        doPay(pay);
                    }
                } catch (JSONException e) {
                    UnitySDKUtilAction.instance.log("OPPO获取标识失败"+e.getMessage());
                    sdkDoLogin();
                }
            }

            public void onFailure(String resultMsg, int resultCode) {
                UnitySDKUtilAction.instance.log("OPPO获取标识异常:"+resultCode+"\n"+resultMsg);
                if(resultCode==1004){
                    isPayment = false;
                    UnitySDKUtilAction.instance.actionCancel(OPPOPlatform.this,ACTION_AUTHORIZING);
                }else{
                    sdkDoLogin();
                }
            }
        });
    }

    public int id() {
        return ID;
    }

    public int version() {
        return 1;
    }

    /**
     * Reports the SDK as present without checking the device.
     */
    public boolean isInstalled() {
        return true;
    }

    /**
     * Completes the request from stored fields. Profile fields the SDK does not supply are sent as
     * empty strings, and the listener is cleared after onComplete.
     */
    public boolean getUserInfor(String accid, ISDKResponseListener listener) {
        boolean isSuccess = super.getUserInfor(accid, listener);
        UnitySDKUtilAction.instance.log("向服务器发送信息数据开始:"+isSuccess);
        if (isSuccess){
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("accountId", account_id);
            params.put("nickname", userName);
            params.put("city", "");
            params.put("figureurl_1", "");
            params.put("figureurl_2", "");
            params.put("gender", "");
            responseListener.onComplete(this, curAction, params);
            UnitySDKUtilAction.instance.log("向服务器发送信息数据成功");
            clearResponseListener();
        }
        return isSuccess;
    }

    /**
     * The amount is kept as a string and parsed in doPay(). For example, "600" becomes 600. A
     * value that is not an integer throws there and is reported as an error.
     */
    public boolean purchase(HashMap<String, Object> data, ISDKResponseListener listener) {
        // Copies the order fields into a new Bundle, storing notifyUrl under the key callbackUrl.
        // Each value is cast to String, so a non-String value throws ClassCastException here.
        boolean isSuccess = super.purchase(data, listener);
        if (isSuccess) {
            UnitySDKUtilAction.instance.log("开始支付前数据准备工作:支付数据:"+data.toString());
            pay = new Bundle();
            String order = (String) data.get("order");
            UnitySDKUtilAction.instance.log("order:"+order);
            pay.putString("order",order);
            pay.putString("amount",(String)data.get("amount"));
            pay.putString("productName",(String)data.get("productName"));
            pay.putString("productDesc",(String)data.get("productDesc"));
            pay.putString("callbackUrl",(String)data.get("notifyUrl"));
            // The payment is started on the main looper; see the handling of message 1.
            mainLoopHandler.sendEmptyMessage(1);
        }
        return isSuccess;
    }

    /**
     * Reports the role with appId as the game id. The result is only logged, and no listener is
     * called.
     */
    private void reportUserGameInfo(HashMap<String, Object> data) {
        UnitySDKUtilAction.instance.log("向OPPO上传用户角色信息");
        final String channel = (String) data.get("channel");
        final String gameRoleName = (String) data.get("nickName");
        final String level = (String) data.get("level");
        ReportUserGameInfoParam param = new ReportUserGameInfoParam(
                appId,   //gameId
                channel,
                gameRoleName,
                level
                );
        GameCenterSDK.getInstance().doReportUserGameInfoData(param,
                new ApiCallback() {
                    public void onSuccess(String resultMsg) {
                        UnitySDKUtilAction.instance.log("向OPPO上传用户角色信息成功");
                    }
                    public void onFailure(String resultMsg, int resultCode) {
                        UnitySDKUtilAction.instance.log("向OPPO上传用户角色信息失败:"+resultCode+"\n"+resultMsg);
                    }
        });
    }
    
    /**
     * The whole body is inside the try, so a bad amount is reported through onError. If
     * hasSDKinited is false, nothing is called and the listener stays set.
     */
    private void doPay(Bundle bundle){
        try {
            if(hasSDKinited){
                UnitySDKUtilAction.instance.log("再次开始支付前数据准备工作:支付数据:"+bundle.toString());
                final String order = bundle.getString("order");
                // A null or non-integer amount throws NumberFormatException, which the catch below
                // reports.
                final int amount = Integer.valueOf(bundle.getString("amount"));
                final String productName = bundle.getString("productName");
                final String productDesc = bundle.getString("productDesc");
                final String callbackUrl = bundle.getString("callbackUrl");
                UnitySDKUtilAction.instance.log("填充OPPOpayinfo:支付数据:"+bundle.toString());
                PayInfo payInfo = new PayInfo(order,"", amount);
                payInfo.setCallbackUrl(callbackUrl);
                payInfo.setProductName(productName);
                payInfo.setProductDesc(productDesc);
                UnitySDKUtilAction.instance.log("支付前数据准备完成,开始调用OPPOSDK支付:"+payInfo.getOrder()+payInfo.getAmount()+payInfo.getCallbackUrl()+payInfo.getProductName()+payInfo.getProductDesc());
                // Every outcome clears the listener and isPayment. Success completes with an empty
                // map, code 1004 is reported as a cancel, and any other code is reported as an
                // error that carries the code and message.
                GameCenterSDK.getInstance().doPay(UnityPlayer.currentActivity, payInfo, new ApiCallback() {
                    public void onSuccess(String resultMsg){
                        UnitySDKUtilAction.instance.log("调用OPPOSDK支付成功咯"+resultMsg);
                        Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
                        if(responseListener != null){
                            HashMap<String, Object> params = new HashMap<String, Object>();
                            responseListener.onComplete(OPPOPlatform.this, curAction, params);
                        }
                        clearResponseListener();
                        UnitySDKUtilAction.instance.log("调用OPPOSDK支付成功咯"+resultMsg);
                        isPayment = false;
                    }
                    public void onFailure(String resultMsg, int resultCode){
                    
                        if(resultCode==1004){
                            UnitySDKUtilAction.instance.log("支付取消:"+resultCode+"\n"+resultMsg);
                            Toast.makeText(context, "支付取消", Toast.LENGTH_SHORT).show();
                            if(responseListener != null){
                                responseListener.onCancel(OPPOPlatform.this, curAction);
                            }
                            clearResponseListener();
                            isPayment = false;
                        }else{
                            UnitySDKUtilAction.instance.log("支付失败:"+resultCode+"\n"+resultMsg);
                            Toast.makeText(context, "支付失败，错误代号:"+resultCode, Toast.LENGTH_LONG).show();
                            if (responseListener != null) {
                                responseListener.onError(OPPOPlatform.this, curAction, new Exception("BaseResp.errorCode = "+ resultCode+ "errorMsg:" + resultMsg));
                            }
                            clearResponseListener();
                            isPayment = false;
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Handles exceptions thrown while building or starting the payment, such as a bad
            // amount, in the same way as a payment failure.
            UnitySDKUtilAction.instance.log("dopay失败:"+e.toString());
            if (responseListener != null) {
                responseListener.onError(OPPOPlatform.this, curAction, e);
            }
            clearResponseListener();
            isPayment = false;
        }
    }

    /**
     * Role data is sent to OPPO only after a successful login.
     */
    protected boolean enterGame(HashMap<String, Object> data,
            ISDKResponseListener listener) {
        boolean isSuccess = super.enterGame(data, listener);
        if (isSuccess && hasUserLogin) {
            reportUserGameInfo(data);
        }
        return isSuccess;
    }
    
    /**
     * Clearing the flag makes the next purchase log in first and stops enterGame from reporting
     * roles.
     */
    protected boolean leaveGame(HashMap<String, Object> data,
            ISDKResponseListener listener) {
        boolean isSuccess = super.leaveGame(data, listener);
        if (isSuccess) {
            hasUserLogin = false;
        }
        return isSuccess;
    }

    /**
     * Shows the SDK's exit flow, whose exitGame callback finishes the current activity. Before
     * initialization it does nothing.
     */
    private void doExit(){
        if(hasSDKinited){
            GameCenterSDK.getInstance().onExit(UnityPlayer.currentActivity, new GameExitCallback() {
            
                public void exitGame() {
                    UnitySDKUtilAction.instance.log("OPPO 退出");
                    UnityPlayer.currentActivity.finish();
                }
            });
        }
    }

    public void onResume() {
        super.onResume();
        // Lifecycle calls reach the SDK only after a successful init.
        if(hasSDKinited){
            GameCenterSDK.getInstance().onResume(UnityPlayer.currentActivity);
            UnitySDKUtilAction.instance.log("1---"+UnityPlayer.currentActivity.getLocalClassName() + " --- " + UnityPlayer.currentActivity.getTaskId());
            UnitySDKUtilAction.instance.log("OPPO onResume");
        }
    }
    
    public void onPause() {
        super.onPause();
        if(hasSDKinited){
            // The SDK's onPause is skipped while a payment is pending or in progress.
            if(!isPayment){
                GameCenterSDK.getInstance().onPause();
            }
            UnitySDKUtilAction.instance.log("OPPO onPause");
        }
    }

    /**
     * Returns whether the package manager reports the named system feature.
     */
    public boolean isIphoneX(){
        return UnityPlayer.currentActivity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }
}
