/*
 * Adapts Huawei HMS game and payment services to the Unity SDK bridge, so that requests from the
 * Unity side become HMS calls and HMS results go back through UnitySDKUtilAction. Public entry
 * points such as initDevInfo, authorize and purchase store their inputs in fields and post a
 * message code to mainLoopHandle, which runs DoSDKInit, DoSDKLogin or DoSDKPay on the main looper.
 * Login and payment share state through hasLogined, playerID, isPayAction and payInfo: a purchase
 * made before login first runs login, and the login callback then posts the pay message.
 * initDevInfo must run first, because payment signing and result checking read the RSA keys it
 * stores.
 */
package meltavex.utils.sdk.platform.huawei;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.game.handler.LoginHandler;
import com.huawei.android.hms.agent.game.handler.SaveInfoHandler;
import com.huawei.android.hms.agent.pay.PaySignUtil;
import com.huawei.android.hms.agent.pay.handler.PayHandler;
import com.huawei.hms.support.api.entity.game.GamePlayerInfo;
import com.huawei.hms.support.api.entity.game.GameUserData;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.pay.PayResultInfo;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import meltavex.utils.sdk.ISDKResponseListener;
import meltavex.utils.sdk.engine.unity3d.UnitySDKUtilAction;
import meltavex.utils.sdk.platform.Platform;

public class NewHUAWEIPlatform extends Platform {

    // C#传过来的参数
    private String APPID;
    private String CPID;
    private String PAYID;
    private String PAY_RSA_PUBLIC;
    private String PAY_RSA_PRIVATE;
    private String BUO_SECRET;

    // rsa公钥
    public static final String LOGIN_RSA_PUBLIC = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAmKLBMs2vXosqSR2rojMzioTRVt8oc1ox2uKjyZt6bHUK0u+OpantyFYwF3w1d0U3mCF6rGUnEADzXiX/2/RgLQDEXRD22er31ep3yevtL/r0qcO8GMDzy3RJexdLB6z20voNM551yhKhB18qyFesiPhcPKBQM5dnAOdZLSaLYHzQkQKANy9fYFJlLDo11I3AxefCBuoG+g7ilti5qgpbkm6rK2lLGWOeJMrF+Hu+cxd9H2y3cXWXxkwWM1OZZTgTq3Frlsv1fgkrByJotDpRe8SwkiVuRycR0AHsFfIsuZCFwZML16EGnHqm2jLJXMKIBgkZTzL8Z+201RmOheV4AQIDAQAB";

    // 标准参数
    public static final int ID = 62;

    /**
     * Set to true by the first successful login result and reset to false by the account-change
     * callback; purchase reads it to choose between paying at once and logging in first.
     */
    private boolean hasLogined = false;
    /**
     * Player id taken from the login result; getUserInfor reports it as accountId, so it stays
     * null until a login has succeeded.
     */
    private String playerID;
    /**
     * Payment parameters built by purchase and read by createPayReq; each purchase call replaces
     * the whole map, so only the latest order is kept for a delayed pay.
     */
    private Map<String, String> payInfo;
    /**
     * Marks a pending purchase so the login callback posts a pay message instead of reporting
     * authorization. It is cleared when the pay callback runs, when pay throws, and when a login
     * made for a purchase fails.
     */
    private boolean isPayAction = false;


    /**
     * 构造函数
     *
     * @param actContext 上下文
     */
    public NewHUAWEIPlatform(Context actContext) {
        super(actContext);
    }

    // 当传递过来渠道参数后
    public void initDevInfo(HashMap<String, Object> devInfo) {
        // Logs only the key set, so the key values passed in never reach the log.
        UnitySDKUtilAction.instance.log("C#传过来的渠道参数:" + devInfo.keySet());
        this.APPID = (String) devInfo.get("APP_ID");
        this.CPID = (String) devInfo.get("CPID");
        this.PAYID = (String) devInfo.get("PAY_ID");
        this.PAY_RSA_PUBLIC = (String) devInfo.get("PAY_RSA_PUBLIC");
        this.BUO_SECRET = (String) devInfo.get("BUO_SECRET");
        // Of these values, only the two payment RSA keys are read later, by DoSDKPay and
        // createPayReq; a missing key leaves its field null because the cast of a null value
        // succeeds.
        this.PAY_RSA_PRIVATE = (String) devInfo.get("PAY_RSA_PRIVATE");
        // 到下方统一执行函数内部
        mainLoopHandle.sendEmptyMessage(DO_HW_INIT);
    }

    @Override
    public boolean authorize(HashMap<String, Object> params, ISDKResponseListener listener) {
        // Only when the superclass accepts the request is the login posted; the result is returned
        // at once and the outcome arrives later through the login callback.
        boolean isSuccess = super.authorize(params, listener);
        if (isSuccess) {
            mainLoopHandle.sendEmptyMessage(DO_HW_LOGIN);
        }
        return isSuccess;
    }

    @Override
    public boolean getUserInfor(String userId, ISDKResponseListener listener) {
        // Answers synchronously with the cached playerID and empty strings for the other profile
        // fields, since no profile lookup is made here.
        boolean isSuccess = super.getUserInfor(userId, listener);
        if (isSuccess) {
            HashMap<String, Object> extra = new HashMap<>();
            extra.put("accountId", playerID);
            extra.put("nickname", "");
            extra.put("city", "");
            extra.put("figureurl_1", "");
            extra.put("figureurl_2", "");
            extra.put("gender", "");
            UnitySDKUtilAction.instance.actionForeignly(this, ACTION_USER_INFOR, extra);
        }

        return isSuccess;
    }

    @Override
    protected boolean enterGame(HashMap<String, Object> params, ISDKResponseListener listener) {
        // Maps Unity's nickName, channel and level values onto the role, area and rank of the HMS
        // player info; the save result is only logged and never changes the return value.
        boolean isSuccess = super.enterGame(params, listener);
        if (isSuccess) {
            GamePlayerInfo info = new GamePlayerInfo();
            info.role = (String) params.get("nickName");
            info.area = (String) params.get("channel");
            info.rank = (String) params.get("level");
            info.sociaty = "";
            DoSDKSaveInfo(info);
        }
        return isSuccess;
    }

    @Override
    public boolean purchase(HashMap<String, Object> params,
                            ISDKResponseListener listener) {
        // The superclass decides whether the purchase is accepted; if it is not, no state changes
        // and nothing is posted.
        boolean isSuccess = super.purchase(params, listener);
        if (isSuccess) {
            UnitySDKUtilAction.instance.log("--------进入支付，开始获取参数，准备支付:" + params.toString());
            // 接收参数，开始支付，由于U3D传递过来的是string 类型但是要设置double而且还是2位小数，特此处理一下
            double amount = Double.parseDouble((String) params.get("Money"));
            // Locale.US keeps a dot as the decimal separator; for example "6" becomes 6.0 and then
            // "6.00", and "9.999" rounds to "10.00".
            String strAmount = String.format(Locale.US, "%.2f", amount);
            payInfo = new HashMap<>();
            payInfo.put("amount", strAmount);
            payInfo.put("productName", (String) params.get("productName"));
            payInfo.put("requestId", (String) params.get("OrderNo"));
            payInfo.put("productDesc", (String) params.get("productDesc"));
            payInfo.put("userName", (String) params.get("userName"));
            payInfo.put("applicationID", (String) params.get("applicationID"));
            // The Unity key UserId is stored as userID, which createPayReq later uses as the
            // merchant id.
            payInfo.put("userID", (String) params.get("UserId"));
            payInfo.put("serviceCatalog", (String) params.get("serviceCatalog"));
            // Set before either message is posted so that, on the login path, the login callback
            // already sees a pending purchase.
            isPayAction = true;

            // 判断是否已经登陆，如果登陆，直接拉取支付，
            if (hasLogined) {
                UnitySDKUtilAction.instance.log("已登录，直接拉取支付");
                mainLoopHandle.sendEmptyMessage(DO_HW_PAY);
            } else {
                UnitySDKUtilAction.instance.log("未登陆，先执行登录");
                mainLoopHandle.sendEmptyMessage(DO_HW_LOGIN);
            }

        }

        return isSuccess;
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
    public void onResume() {
        super.onResume();
        // Shows the HMS floating window again each time the activity resumes; onPause hides it, so
        // the two calls stay paired.
        HMSAgent.Game.showFloatWindow(UnityPlayer.currentActivity);
    }

    @Override
    public void onPause() {
        super.onPause();
        HMSAgent.Game.hideFloatWindow(UnityPlayer.currentActivity);
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////主循环//////////////////////////////////////////
    private static final int DO_HW_INIT = 1;
    /**
     * Codes carried in Message.what; they only need to differ from one another for the switch in
     * mainLoopHandle.
     */
    private static final int DO_HW_LOGIN = 2;
    private static final int DO_HW_PAY = 0;

    /**
     * Built in a field initializer, which runs after the superclass constructor has returned, so
     * the context it uses must already be set by then. Every SDK step runs on the main looper in
     * the order its message was posted.
     */
    private Handler mainLoopHandle = new Handler(context.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DO_HW_INIT:
                    DoSDKInit();
                    break;
                case DO_HW_PAY:
                    DoSDKPay();
                    break;
                case DO_HW_LOGIN:
                    // The value 1 is passed unchanged to HMSAgent.Game.login as the login type.
                    DoSDKLogin(1);
                    break;
            }

        }
    };

    ///////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////初始化//////////////////////////////////////////
    private void DoSDKInit() {
        try {
            // Stores the init result in the inherited isSDKInitialized flag; connect is attempted
            // whatever that result is.
            isSDKInitialized = HMSAgent.init(UnityPlayer.currentActivity.getApplication(), UnityPlayer.currentActivity);
            UnitySDKUtilAction.instance.log("HMSAgent  init callback:" + isSDKInitialized);
            HMSAgent.connect(UnityPlayer.currentActivity, new ConnectHandler() {
                @Override
                public void onConnect(int rst) {
                    UnitySDKUtilAction.instance.log("HMSAgent  connect callback:" + rst);
                    // The update check runs after every connect callback, whatever the rst code,
                    // since the code is only logged.
                    DoSDKCheckUpdate();
                }
            });
        } catch (Exception e) {
            UnitySDKUtilAction.instance.log("初始化失败:" + e.getMessage());
        }
    }

    private void DoSDKCheckUpdate() {
        try {
            HMSAgent.checkUpdate(UnityPlayer.currentActivity);
            // Shows the floating window once init has finished, in addition to the show done on
            // every onResume.
            HMSAgent.Game.showFloatWindow(UnityPlayer.currentActivity);
        } catch (Exception e) {
            UnitySDKUtilAction.instance.log("初始化失败:" + e.getMessage());
        }
    }


    ///////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////登录//////////////////////////////////////////
    private void DoSDKLogin(final int type) {
        try {
            HMSAgent.Game.login(new LoginHandler() {
                @Override
                public void onResult(int retCode, GameUserData userData) {
                    UnitySDKUtilAction.instance.log("登录完毕回调,retcode:" + retCode);
                    // The null check only guards the log; the success path below calls userData
                    // methods and depends on HMS giving non-null data when retCode is 0.
                    if (userData != null) {
                        UnitySDKUtilAction.instance.log("登录完毕回调,userdata:" + userData.toString());
                    }

                    if (retCode == 0) {
                        // When getIsAuth is 1, a result that arrives while hasLogined is already
                        // true is ignored; otherwise it is handled like a normal login.
                        if (userData.getIsAuth() == 1) {
                            if (hasLogined) {
                                UnitySDKUtilAction.instance.log("登录完毕第二次回调，不予采用");
                                return;
                            } else {
                                UnitySDKUtilAction.instance.log("第一次回调没有正常触发，只能采用第二次回调的相关信息");
                                hasLogined = true;
                                playerID = userData.getPlayerId();
                                // A pending purchase goes on to pay without telling Unity about
                                // authorization; isPayAction stays true until the pay callback
                                // clears it.
                                if (isPayAction) {
                                    mainLoopHandle.sendEmptyMessage(DO_HW_PAY);
                                } else {
                                    HashMap<String, Object> extra = new HashMap<>();
                                    extra.put("accountId", playerID);
                                    UnitySDKUtilAction.instance.actionForeignly(NewHUAWEIPlatform.this, ACTION_AUTHORIZING, extra);
                                }
                            }
                        } else {
                            UnitySDKUtilAction.instance.log("登录成功:" + userData.getPlayerId());
                            // This branch sets the login state even if hasLogined is already true,
                            // then continues to pay or to the authorization report.
                            hasLogined = true;
                            playerID = userData.getPlayerId();
                            if (isPayAction) {
                                UnitySDKUtilAction.instance.log("登录完毕，开始拉取支付");
                                mainLoopHandle.sendEmptyMessage(DO_HW_PAY);
                            } else {
                                HashMap<String, Object> extra = new HashMap<>();
                                extra.put("accountId", playerID);
                                UnitySDKUtilAction.instance.actionForeignly(NewHUAWEIPlatform.this, ACTION_AUTHORIZING, extra);
                            }
                        }
                    } else {
                        UnitySDKUtilAction.instance.log("登录失败:" + retCode);
                        // A login started by purchase reports the failure as a purchase error and
                        // drops the pending purchase, so a later login will not pay by mistake.
                        if (isPayAction) {
                            isPayAction = false;
                            UnitySDKUtilAction.instance.actionError(NewHUAWEIPlatform.this, ACTION_PURCHASE, new Throwable("登录失败:" + retCode));
                        } else {
                            UnitySDKUtilAction.instance.actionError(NewHUAWEIPlatform.this, ACTION_AUTHORIZING, new Throwable("登录失败:" + retCode));
                        }
                    }

                }

                @Override
                public void onChange() {
                    // Clearing hasLogined makes the next purchase log in again before paying;
                    // Unity gets ACTION_BACKTOGAMEENTER with an empty map.
                    hasLogined = false;
                    UnitySDKUtilAction.instance.log("游戏账号发生变动，返回登录界面");
                    HashMap<String, Object> extra = new HashMap<>();
                    UnitySDKUtilAction.instance.actionForeignly(NewHUAWEIPlatform.this, ACTION_BACKTOGAMEENTER, extra);
                }

            }, type);
        } catch (Exception e) {
            UnitySDKUtilAction.instance.log("登录失败:" + e.getMessage());
            // Exceptions thrown while starting login are reported the same way as a failed login
            // result.
            if (isPayAction) {
                isPayAction = false;
                UnitySDKUtilAction.instance.actionError(NewHUAWEIPlatform.this, ACTION_PURCHASE, new Throwable("登录失败:" + e.getMessage()));
            } else {
                UnitySDKUtilAction.instance.actionError(NewHUAWEIPlatform.this, ACTION_AUTHORIZING, new Throwable("登录失败:" + e.getMessage()));
            }

        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////存储信息//////////////////////////////////////////
    private void DoSDKSaveInfo(GamePlayerInfo info) {
        try {
            HMSAgent.Game.savePlayerInfo(info, new SaveInfoHandler() {
                @Override
                public void onResult(int retCode) {
                    // The save result is only logged and never reported back to Unity.
                    UnitySDKUtilAction.instance.log("存储用户信息:retCode" + retCode);
                }
            });
        } catch (Exception e) {
            UnitySDKUtilAction.instance.log("存储用户信息失败:" + e.getMessage());
        }
    }


    ///////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////支付//////////////////////////////////////////
    private void DoSDKPay() {
        try {
            UnitySDKUtilAction.instance.log("拉取支付,最终支付数据:" + payInfo);
            // createPayReq reads the payInfo map field; inside the callback below, payInfo is the
            // PayResultInfo parameter, which shadows that field.
            PayReq payReq = createPayReq();
            UnitySDKUtilAction.instance.log("拉取支付,最终支付数据payReq:" + payReq.toString());
            HMSAgent.Pay.pay(payReq, new PayHandler() {
                @Override
                public void onResult(int retCode, PayResultInfo payInfo) {
                    // Cleared first so that every result branch below ends the pending purchase
                    // before it reports to Unity.
                    isPayAction = false;
                    UnitySDKUtilAction.instance.log("支付回调:retCode" + retCode);
                    if (payInfo != null) {
                        UnitySDKUtilAction.instance.log("支付回调:errMsg" + payInfo.getErrMsg());
                    }
                    if (retCode == 0 && payInfo != null) {
                        // Checks the result signature against PAY_RSA_PUBLIC. Both outcomes report
                        // action code 10 with an empty map, and the log line is the only thing
                        // that tells them apart.
                        boolean checkRst = PaySignUtil.checkSign(payInfo, PAY_RSA_PUBLIC);
                        if (checkRst) {
                            UnitySDKUtilAction.instance.log("支付成功,验签成功");
                            HashMap<String, Object> extra = new HashMap<>();
                            UnitySDKUtilAction.instance.actionForeignly(NewHUAWEIPlatform.this, 10, extra);
                        } else {
                            UnitySDKUtilAction.instance.log("支付成功,验签失败,需要向服务器查询订单");
                            HashMap<String, Object> extra = new HashMap<>();
                            UnitySDKUtilAction.instance.actionForeignly(NewHUAWEIPlatform.this, 10, extra);
                        }
                    } else if ((retCode == -1005)
                            || (retCode == 30002)
                            || (retCode == 30005)) {
                        UnitySDKUtilAction.instance.log("支付出现异常，但该异常需要向服务器查询订单情况");
                        HashMap<String, Object> extra = new HashMap<>();
                        UnitySDKUtilAction.instance.actionForeignly(NewHUAWEIPlatform.this, ACTION_PURCHASE, extra);
                    } else if (retCode == 30000) {
                        UnitySDKUtilAction.instance.log("支付取消");
                        UnitySDKUtilAction.instance.actionCancel(NewHUAWEIPlatform.this, ACTION_PURCHASE);
                    } else {
                        UnitySDKUtilAction.instance.log("支付失败");
                        // Every other non-zero code, and a zero code with null result info, ends
                        // up here.
                        UnitySDKUtilAction.instance.actionError(NewHUAWEIPlatform.this, ACTION_PURCHASE, new Throwable());
                    }
                }
            });
        } catch (Exception e) {
            UnitySDKUtilAction.instance.log("支付失败:" + e.getMessage());
            // The error goes to Unity before the flag is cleared; both happen here because the pay
            // callback never runs when pay throws.
            UnitySDKUtilAction.instance.actionError(NewHUAWEIPlatform.this, ACTION_PURCHASE, new Throwable(e.getMessage()));
            isPayAction = false;
        }
    }

    /**
     * Builds the HMS pay request from payInfo, so it must only be called after purchase has filled
     * that map.
     */
    private PayReq createPayReq() {
        PayReq payReq = new PayReq();
        payReq.productName = payInfo.get("productName");
        payReq.productDesc = payInfo.get("productDesc");
        payReq.merchantId = payInfo.get("userID");
        payReq.applicationID = payInfo.get("applicationID");
        payReq.amount = payInfo.get("amount");
        payReq.requestId = payInfo.get("requestId");
        // Country and currency are fixed, so every amount is read as CNY whatever the caller
        // sends.
        payReq.country = "CN";
        payReq.currency = "CNY";
        payReq.sdkChannel = 3;
        payReq.urlVer = "2";
        payReq.merchantName = payInfo.get("userName");
        payReq.serviceCatalog = payInfo.get("serviceCatalog");
        // extReserved repeats the order number, which puts the requestId into this extra field as
        // well.
        payReq.extReserved = payInfo.get("requestId");
        // The signature must be computed last, after every field is set, because it covers the
        // request's fields; a field changed after this line would not match the signature.
        payReq.sign = PaySignUtil.calculateSignString(payReq, PAY_RSA_PRIVATE);
        return payReq;
    }
}
