/*
 * Bridges a Unity game to the Downjoy SDK, turning the game's generic Platform calls into SDK
 * dialogs and reporting results back through UnitySDKUtilAction. Calls from the game are turned
 * into Handler messages, so every SDK call happens on the main looper in the order the messages
 * were posted. initDevInfo must run first, because message 0 is what creates the Downjoy instance
 * that the login, exit, pay, role-submit and logout paths use. A successful login starts a
 * background GET that checks the token; only when that request returns a body is the game told the
 * user is authorized.
 */
package meltavex.utils.sdk.platform.dlw;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.downjoy.CallbackListener;
import com.downjoy.Downjoy;
import com.downjoy.LoginInfo;
import com.downjoy.LogoutListener;
import com.downjoy.ResultListener;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.HashMap;

import meltavex.utils.sdk.ISDKResponseListener;
import meltavex.utils.sdk.SDKUtilAction;
import meltavex.utils.sdk.engine.unity3d.UnitySDKUtilAction;
import meltavex.utils.sdk.platform.Platform;

public class DangLeWangPlatform extends Platform {
    private String APP_ID;
    private String APP_KEY;
    private String PAYMENT_KEY;
    private String MERCHANT_ID;
    private String accountId;
    private String nickName;
    private static final int ID = 79;
    private Downjoy downjoy;
    /**
     * Read by the logout listener: true means the logout started inside the SDK, false means
     * leaveGame started it.
     */
    private boolean isExit = true;
    /**
     * The field initializer runs after super(context) returns, so the inherited context is read at
     * that point. Messages 0 to 3 select init, login, exit dialog and payment; each case then runs
     * on the UI thread.
     */
    private Handler mainLooperHandler = new Handler(context.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://初始化
                {
                    SDKUtilAction.getInstance().log("初始化开始");
                    downjoy = Downjoy.getInstance();
                    downjoy.showDownjoyIconAfterLogined(true);
                    downjoy.setInitLocation(1);
                    downjoy.setLogoutListener(mLogoutListener);
                    SDKUtilAction.getInstance().log("初始化完成");
                }
                break;
                case 1://登录
                {
                    // downjoy stays null until message 0 has been handled, and is null again after
                    // onDestroy, so this case logs and returns without showing a dialog.
                    if (downjoy == null) {
                        SDKUtilAction.getInstance().log("当乐网---登录失败--downjoy==null");
                        return;
                    }
                    downjoy.openLoginDialog(UnityPlayer.currentActivity,
                            new CallbackListener<LoginInfo>() {

                                @Override
                                public void callback(int requestCode, LoginInfo info) {
                                    // 2000 is handled as success, 2001 as failure and 2002 as
                                    // cancel; any other code, or a null info, reports nothing to
                                    // the game.
                                    if (requestCode == 2000 && info != null) {
                                        SDKUtilAction.getInstance().log("当乐网---登录成功");
                                        accountId = info.getUmid();
                                        nickName = info.getNickName();
                                        // The account id and nickname are stored here and read
                                        // later by getUserInfor and the verification runnable.
                                        checkTokenByGet(info.getUmid(), info.getToken(), info.getCheckTokenUrl());
                                    } else if (requestCode == 2001 && info != null) {
                                        SDKUtilAction.getInstance().log("当乐网---登录失败:");
                                        UnitySDKUtilAction.instance.actionError(DangLeWangPlatform.this, ACTION_AUTHORIZING, new Exception("登录失败"));
                                    } else if (requestCode == 2002 && info != null) {
                                        SDKUtilAction.getInstance().log("当乐网---登录取消");
                                        UnitySDKUtilAction.instance.actionError(DangLeWangPlatform.this, ACTION_AUTHORIZING, new Exception("登录取消"));
                                    }
                                }
                            }
                    );
                }
                break;
                case 2: { // 登出
                    if (downjoy == null) {
                        SDKUtilAction.getInstance().log("当乐网---登出失败--downjoy==null");
                        return;
                    }
                    downjoy.openExitDialog(UnityPlayer.currentActivity, new CallbackListener<String>() {

                        @Override
                        public void callback(int requestCode, String info) {
                        }
                    });
                }
                break;
                case 3: {
                    // The payment fields are carried in the message Bundle that purchase filled,
                    // so nothing else is shared between the two threads for this step.
                    Bundle paybundle = msg.getData();
                    if (paybundle == null) {
                        SDKUtilAction.getInstance().log("支付无法完成,bundle为空,已停止支付");
                        return;
                    }
                    doSDKPay(paybundle);
                }
                break;
            }
        }
    };

    public DangLeWangPlatform(Context context) {
        super(context);
    }

    @Override
    public void initDevInfo(HashMap<String, Object> devInfo) {
        SDKUtilAction.getInstance().log("进入初始化准备工作");
        APP_ID = (String) devInfo.get("APP_ID");
        APP_KEY = (String) devInfo.get("APP_KEY");
        PAYMENT_KEY = (String) devInfo.get("PAYMENT_KEY");
        MERCHANT_ID = (String) devInfo.get("MERCHANT_ID");
        SDKUtilAction.getInstance().log("C#传递来的相关参数为appId:=" + APP_ID);
        // Queues SDK setup on the main looper rather than doing it in the caller's thread; the
        // credentials have to be stored before checkTokenByGet signs a request.
        mainLooperHandler.sendEmptyMessage(0);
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
    public boolean authorize(HashMap<String, Object> params, ISDKResponseListener listener) {
        // Only when the base class accepts the request is the login dialog queued; the boolean
        // result goes back to the caller unchanged.
        boolean isSuccess = super.authorize(params, listener);
        if (isSuccess) {
            mainLooperHandler.sendEmptyMessage(1);
        }
        return isSuccess;
    }

    @Override
    public boolean purchase(HashMap<String, Object> params, ISDKResponseListener listener) {
        boolean isSuccess = super.purchase(params, listener);
        if (isSuccess) {
            SDKUtilAction.getInstance().log("开始支付前数据准备工作:支付数据:" + params.toString());
            Bundle bundle = new Bundle();
            bundle.putString("transNo", (String) params.get("transNo"));
            // price must be a numeric string: a missing value or one that will not parse throws
            // here, before any message is posted.
            bundle.putFloat("price", Float.valueOf((String) params.get("price")));
            bundle.putString("productName", (String) params.get("productName"));
            // The game's productDesc is stored under the key body, which is the key doSDKPay
            // reads.
            bundle.putString("body", (String) params.get("productDesc"));
            bundle.putString("roleId", (String) params.get("roleId"));
            bundle.putString("roleName", (String) params.get("roleName"));
            Message msg = mainLooperHandler.obtainMessage(3);
            msg.setData(bundle);
            mainLooperHandler.sendMessage(msg);
        }
        return isSuccess;
    }

    @Override
    public boolean getUserInfor(String gameID, ISDKResponseListener listener) {
        boolean isSuccess = super.getUserInfor(gameID, listener);
        if (isSuccess) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            // accountId and nickName stay null until a login callback has set them, so a call made
            // before login sends null values.
            params.put("accountId", accountId);
            params.put("nickname", nickName);
            params.put("city", "");
            params.put("figureurl_1", "");
            params.put("figureurl_2", "");
            params.put("gender", "");
            UnitySDKUtilAction.instance.actionForeignly(this, ACTION_USER_INFOR, params);
            SDKUtilAction.getInstance().log("向服务器发送信息数据成功");
        }
        return isSuccess;
    }

    @Override
    protected boolean enterGame(HashMap<String, Object> params, ISDKResponseListener listener) {
        boolean isSuccess = super.enterGame(params, listener);
        if (isSuccess) {
            // Zone id, zone name and both timestamps are fixed literals; only the role id, name
            // and level come from params.
            String zoneId = "158";
            String zoneName = "001";
            String roleId = (String) params.get("gameID");
            String roleName = (String) params.get("nickName");
            String roleCTime = "1480747870001";
            String roleLevelMTime = "1480747870001";
            String roleLevel = (String) params.get("level");
            SDKUtilAction.getInstance().log("当乐网--数据提交:" + roleId + " | " + roleName + " | " + roleLevel + " | " + zoneId);
            // Uses downjoy directly, so message 0 must already have run; the result object is only
            // logged.
            this.downjoy.submitGameRoleData(zoneId, zoneName, roleId, roleName, roleCTime, roleLevelMTime, roleLevel, new ResultListener() {

                @Override
                public void onResult(Object object) {
                    SDKUtilAction.getInstance().log("当乐网--数据提交:" + object.toString());
                }
            });
        }
        return isSuccess;
    }

    @Override
    protected boolean leaveGame(HashMap<String, Object> params,
                                ISDKResponseListener listener) {
        boolean isSuccess = super.leaveGame(params, listener);
        if (isSuccess) {
            SDKUtilAction.getInstance().log("当乐网---退出登录");
            // Clearing the flag before logout lets the logout listener know the game asked for it,
            // so it skips the back-to-game-enter report.
            this.isExit = false;
            this.downjoy.logout(UnityPlayer.currentActivity);
        }
        return isSuccess;
    }

    /**
     * Runs only from handler case 3 on the main looper, and uses the downjoy created by case 0.
     */
    private void doSDKPay(Bundle payBundle) {
        SDKUtilAction.getInstance().log("当乐网开始支付前数据准备工作");
        String body = payBundle.getString("body");
        String productName = payBundle.getString("productName");
        String transNo = payBundle.getString("transNo");
        // A missing price key comes back as 0, because getFloat returns its default.
        Float price = payBundle.getFloat("price");
        String ext = "";
        String zoneId = "158";
        String zoneName = "001";
        String roleId = payBundle.getString("roleId");
        String roleName = payBundle.getString("roleName");

        SDKUtilAction.getInstance().log("支付数据:" + body + " || " + productName + " | " + transNo + " | " + price + " | " + zoneId + " | " + roleId + " | " + roleName);

        // ext is always empty here, and zoneId and zoneName are the same literals used in
        // enterGame.
        downjoy.openPaymentDialog(UnityPlayer.currentActivity, price, productName, body, transNo, ext, zoneId, zoneName, roleId, roleName, new CallbackListener<String>() {

            @Override
            public void callback(int requestCode, String info) {
                SDKUtilAction.getInstance().log("当乐网---充值过程 " + requestCode + "," + info);
                // Code 2000 reports a purchase with an empty params map. 2001 and 2002 are both
                // reported as a cancel. Each of these three branches clears the listener; any
                // other code leaves it in place.
                if (requestCode == 2000) {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    UnitySDKUtilAction.instance.actionForeignly(DangLeWangPlatform.this, ACTION_PURCHASE, params);
                    if (responseListener != null) {
                        clearResponseListener();
                    }
                } else if (requestCode == 2001) {
                    UnitySDKUtilAction.instance.actionCancel(DangLeWangPlatform.this, ACTION_PURCHASE);
                    if (responseListener != null) {
                        clearResponseListener();
                    }
                } else if (requestCode == 2002) {
                    UnitySDKUtilAction.instance.actionCancel(DangLeWangPlatform.this, ACTION_PURCHASE);
                    if (responseListener != null) {
                        clearResponseListener();
                    }
                }
            }

        });
        SDKUtilAction.getInstance().log("当乐网唤起支付完成");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every lifecycle hook forwards to the SDK only while downjoy exists; before init or after
        // destroy it just calls super.
        if (null != downjoy) {
            downjoy.resume(UnityPlayer.currentActivity);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != downjoy) {
            downjoy.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != downjoy) {
            downjoy.destroy();
            // Nulling the field makes the null checks in handler cases 1 and 2 stop those dialogs
            // after destroy.
            downjoy = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (null != downjoy) {
            downjoy.onConfigurationChanged(newConfig);
        }
    }

    private LogoutListener mLogoutListener = new LogoutListener() {
        public void onLogoutSuccess() {
            // With isExit true, the logout came from the SDK's own UI, so the game is sent
            // ACTION_BACKTOGAMEENTER.
            if (isExit) {
                SDKUtilAction.getInstance().log("当乐网个人中心点击退出---退出登录");
                HashMap<String, Object> params = new HashMap<String, Object>();
                UnitySDKUtilAction.instance.actionForeignly(DangLeWangPlatform.this, ACTION_BACKTOGAMEENTER, params);
            } else {
                SDKUtilAction.getInstance().log("点击退出---退出登录");
                // Sets the flag back so the next logout started in the SDK is reported again.
                isExit = true;
            }
        }

        public void onLogoutError(String errMsg) {
        }
    };

    private void checkTokenByGet(String in_umid, String in_token, String in_checkTokenUrl) {
        final String umid = in_umid;
        final String token = in_token;
        final String checkTokenUrl = in_checkTokenUrl;
        url = "";

        SDKUtilAction.getInstance().log(umid + " | " + checkTokenUrl);

        // The signature is the MD5 hex of APP_ID, APP_KEY, token and umid joined by "|", e.g.
        // parts a, k, t, u give the string "a|k|t|u".
        String sig = getDigest(String.format("%s|%s|%s|%s", APP_ID, APP_KEY, token, umid));
        // The values are joined into the query without URL encoding, so they are sent exactly as
        // the SDK gave them.
        url = checkTokenUrl + "?appid=" + APP_ID + "&umid=" + umid + "&token=" + token + "&sig=" + sig;
        SDKUtilAction.getInstance().log("开始GET请求:" + checkTokenUrl);

        // The request runs off the main thread. The runnable reads the url field when it starts,
        // so the field has to be set before this line.
        new Thread(runnable).start();
    }

    /**
     * Holds the URL from checkTokenByGet to the worker thread; it is overwritten on every login.
     */
    String url;

    Runnable runnable = new Runnable() {//网络请求过程
        @Override
        public void run() {
            // doGet blocks this worker thread until the server answers, the connect times out or
            // an exception is caught.
            String getResult = doGet(url);
            SDKUtilAction.getInstance().log("GET请求完毕:" + getResult);
            // Any non-null body counts as verified, including an empty string from a 200 reply
            // with no content; the body itself is not parsed.
            if (getResult != null) {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("accountId", accountId);
                UnitySDKUtilAction.instance.actionForeignly(DangLeWangPlatform.this, 1, params);
                SDKUtilAction.getInstance().log("向服务器返回标识及用户名成功");
            } else {
                UnitySDKUtilAction.instance.actionError(DangLeWangPlatform.this, 1, new Exception("登录验证失败"));
            }
        }
    };

    /**
     * Returns the response body with its lines joined without separators, or null on a non-200
     * status or any exception.
     */
    public static String doGet(String url) {
        BufferedReader in = null;
        String resultData = "";
        try {
            URL localUrl = new URL(url);
            URLConnection connection = localUrl.openConnection();
            HttpURLConnection httpURLConnection = (HttpURLConnection) connection;

            // Only the connect phase is limited, to 5000 ms.
            httpURLConnection.setConnectTimeout(5000); // 5秒
            httpURLConnection.setRequestMethod("GET");

            int httpRspCode = httpURLConnection.getResponseCode();
            if (httpRspCode == 200) // 200: Success
            {
                InputStream is = httpURLConnection.getInputStream(); //获取请求回来的数据（流的形式）
                in = new BufferedReader(new InputStreamReader(is)); // 装饰者流的形式读取
                String inputLine = "";
                // readLine strips line endings, so a body of "a\nb" comes back as "ab".
                while ((inputLine = in.readLine()) != null) {
                    resultData += inputLine;
                }
                return resultData;
            } else {
                return null;
            }
        } catch (Exception e) {
            // Every failure, from a malformed URL to a failed read, is turned into null, which the
            // runnable reports as a verification error.
            return null;
        } finally {
            // The finally block closes the reader on both the success and the failure paths; an
            // error while closing is ignored.
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }


    /**
     * Returns 32 lowercase hex characters, or null for null input or if hashing throws.
     */
    public static String getDigest(String string) {//计算MD5摘要
        if (string == null)
            return null;

        String result = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte byteArray[] = string.getBytes("UTF-8");
            byte[] md5Bytes = md.digest(byteArray);
            StringBuffer hexValue = new StringBuffer();
            for (int i = 0; i < md5Bytes.length; i++) {
                // Masking turns a signed byte into 0 to 255, e.g. byte -1 becomes 255, which gives
                // "ff".
                int val = ((int) md5Bytes[i]) & 0xff;
                // Values below 16 get a leading zero so every byte takes two characters, e.g. 10
                // becomes "0a" rather than "a".
                if (val < 16)
                    hexValue.append("0");
                hexValue.append(Integer.toHexString(val));
            }
            result = hexValue.toString();
        } catch (Exception ex) {
        }
        return result;
    }
}
