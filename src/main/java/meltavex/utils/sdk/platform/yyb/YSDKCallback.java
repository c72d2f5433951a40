/*
 * Receives YSDK login, wakeup, relation, crash-report and payment callbacks and turns them into
 * log lines through UnitySDKUtilAction and calls on one shared YSDKPlatform. The constructor must
 * run before any callback, because every handler except the crash and payment ones reaches the
 * platform through the static field it sets. Login results are split by flag: 0 leads to
 * letUserLogin, and every other flag leads to letUserLogout, most of them after a toast. Wakeup
 * results store the reported platform in YSDKPlatform.platform before deciding whether to log out.
 * Relation results forward the first person's profile to the game as a map.
 */
package meltavex.utils.sdk.platform.yyb;

import android.app.Activity;
import android.text.TextUtils;

import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.unity3d.player.UnityPlayer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import meltavex.utils.sdk.engine.unity3d.UnitySDKUtilAction;

public class YSDKCallback implements UserListener, BuglyListener, PayListener {
    /**
     * Static and shared by every handler, so each new YSDKCallback replaces the platform that
     * earlier instances and callbacks were using.
     */
    public static YSDKPlatform ysdkplatform;

    public YSDKCallback(Activity activity) {
        // Built from UnityPlayer.currentActivity; the activity argument is not read.
        ysdkplatform = new YSDKPlatform(UnityPlayer.currentActivity);
    }

    @Override
    public void OnLoginNotify(UserLoginRet userLoginRet) {
        UnitySDKUtilAction.instance.log("YSDK---called");
        // Only whether the access token is empty is logged, so the token value itself never
        // reaches the log.
        UnitySDKUtilAction.instance.log("YSDK---access_token" + (TextUtils.isEmpty(userLoginRet.getAccessToken()) ? "为空" : "已收到（不记录）"));
        UnitySDKUtilAction.instance.log("YSDK---" + "ret.flag" + userLoginRet.flag);
        UnitySDKUtilAction.instance.log("YSDK---" + userLoginRet.toString());

        // Called before the switch so the waiting state ends for every flag, including success and
        // unknown flags.
        ysdkplatform.stopWaiting();


        // For example, flag 1004 shows the install tip, logs it and logs out, while an unlisted
        // flag such as 9999 reaches default and logs out with no toast or log line.
        switch (userLoginRet.flag) {
            case 0: // 登录成功
                UnitySDKUtilAction.instance.log("YSDK---授权登录成功");
                ysdkplatform.letUserLogin();

                break;
            case 1001: // 用户取消授权(QQ)
                ysdkplatform.showToastTips("用户取消授权，请重试");
                UnitySDKUtilAction.instance.log("YSDK---用户取消授权，请重试");
                ysdkplatform.letUserLogout();

                break;
            case 1002: // QQ登录失败
                ysdkplatform.showToastTips("QQ登录失败，请重试");
                UnitySDKUtilAction.instance.log("YSDK---QQ登录失败，请重试");
                ysdkplatform.letUserLogout();

                break;
            case 1003: // QQ登录异常
                ysdkplatform.showToastTips("QQ登录异常，请重试");
                UnitySDKUtilAction.instance.log("YSDK---QQ登录异常，请重试");
                ysdkplatform.letUserLogout();

                break;
            case 1004: // 手机未安装手Q
                ysdkplatform.showToastTips("手机未安装手Q，请安装后重试");
                UnitySDKUtilAction.instance.log("YSDK---手机未安装手Q，请安装后重试");
                ysdkplatform.letUserLogout();

                break;
            case 1005: // 手机手Q版本太低
                ysdkplatform.showToastTips("手机手Q版本太低，请升级后重试");
                UnitySDKUtilAction.instance.log("YSDK---手机手Q版本太低，请升级后重试");
                ysdkplatform.letUserLogout();

                break;
            case 2000: // 手机未安装微信
                ysdkplatform.showToastTips("手机未安装微信，请安装后重试");
                UnitySDKUtilAction.instance.log("YSDK---手机未安装微信，请安装后重试");
                ysdkplatform.letUserLogout();

                break;
            case 2001: // 手机微信版本太低
                ysdkplatform.showToastTips("手机微信版本太低，请升级后重试");
                UnitySDKUtilAction.instance.log("YSDK---手机微信版本太低，请升级后重试");
                ysdkplatform.letUserLogout();

                break;
            case 2002: // 用户取消授权(微信)
                ysdkplatform.showToastTips("用户取消授权，请重试");
                UnitySDKUtilAction.instance.log("YSDK---用户取消授权，请重试");
                ysdkplatform.letUserLogout();

                break;
            case 2003:   // 用户拒绝了授权(微信)
                ysdkplatform.showToastTips("用户拒绝了授权，请重试");
                UnitySDKUtilAction.instance.log("YSDK---用户拒绝了授权，请重试");
                ysdkplatform.letUserLogout();

                break;
            case 2004:  // 微信登录失败
                ysdkplatform.showToastTips("微信登录失败，请重试");
                ysdkplatform.letUserLogout();
                // In this case the logout runs before the log line, unlike the other failure
                // cases.
                UnitySDKUtilAction.instance.log("YSDK---微信登录失败，请重试");

                break;
            case 3100: // 未登录或登录已过期
                ysdkplatform.showToastTips("您尚未登录或者之前的登录已过期，请重试");
                UnitySDKUtilAction.instance.log("YSDK---您尚未登录或者之前的登录已过期，请重试");
                ysdkplatform.letUserLogout();
                break;
            case 3101: // 账号未实名认证
                ysdkplatform.showToastTips("您的账号没有进行实名认证，请实名认证后重试");
                UnitySDKUtilAction.instance.log("YSDK---您的账号没有进行实名认证，请实名认证后重试");
                ysdkplatform.letUserLogout();
                break;
            default:
                ysdkplatform.letUserLogout();
                break;
        }
    }


    @Override
    public void OnWakeupNotify(WakeupRet wakeupRet) {
        UnitySDKUtilAction.instance.log("YSDK---called");
        UnitySDKUtilAction.instance.log("YSDK---" + "flag:" + wakeupRet.flag);
        UnitySDKUtilAction.instance.log("YSDK---" + "msg:" + wakeupRet.msg);
        UnitySDKUtilAction.instance.log("YSDK---" + "platform:" + wakeupRet.platform);
        // Assigned before the flag check, so the platform is recorded even when the wakeup ends in
        // a logout.
        YSDKPlatform.platform = wakeupRet.platform;
        // Flag 3302 leaves the session untouched, 3303 only logs, and 3301 or any other flag logs
        // the user out.
        if (3302 == wakeupRet.flag) {
        } else if (wakeupRet.flag == 3303) {
            UnitySDKUtilAction.instance.log("YSDK---diff account");
        } else if (wakeupRet.flag == 3301) {
            UnitySDKUtilAction.instance.log("YSDK---need login");
            ysdkplatform.letUserLogout();
        } else {
            UnitySDKUtilAction.instance.log("YSDK---logout");
            ysdkplatform.letUserLogout();
        }
    }

    @Override
    public void OnRelationNotify(UserRelationRet relationRet) {
        // Built only for the single log line at the end of the method; nothing here is sent to the
        // game.
        String result = "";
        result += "flag:" + relationRet.flag + "\n";
        result += "msg:" + relationRet.msg + "\n";
        result += "platform:" + relationRet.platform + "\n";
        // Only the first person in the list is used; a null or empty list adds a note to the log
        // and sends nothing to the game.
        if (relationRet.persons != null && relationRet.persons.size() > 0) {
            PersonInfo person = relationRet.persons.firstElement();
            HashMap<String, Object> userInfo = new HashMap<String, Object>();
            userInfo.put("nickname", person.nickName);
            userInfo.put("city", person.city);
            // Both figure URL entries are always sent as empty strings, whatever the PersonInfo
            // holds.
            userInfo.put("figureurl_1", "");
            userInfo.put("figureurl_2", "");
            userInfo.put("gender", person.gender);
            // The map carries the nickname, city and gender copied from the person, plus the two
            // empty figure URL keys.
            ysdkplatform.UserInforSendToGame(userInfo);
        } else {
            result += "relationRet.persons is bad";
        }
        UnitySDKUtilAction.instance.log("YSDK---OnRelationNotify" + result);
    }

    /**
     * 返回附加到Bugly错误日志的扩展信息
     */
    @Override
    public String OnCrashExtMessageNotify() {
        // Logs each time the crash reporter asks for extra text, before the message is built.
        UnitySDKUtilAction.instance.log(String.format(Locale.CHINA, "YSDK---OnCrashExtMessageNotify called"));

        final Date nowTime = new Date();
        // A new formatter is created on each call and uses the device's default locale, not the
        // CHINA locale used in the log call above.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // The returned text is a fixed sentence followed by the current time, for example "... on
        // 2000-01-01 12:00:00".
        return "new Upload extra crashing message for bugly on " + sdf.format(nowTime);
    }

    /**
     * 不附加额外数据
     */
    @Override
    public byte[] OnCrashExtDataNotify() {
        // Returning null hands the crash reporter no extra byte payload.
        return null;
    }

    @Override
    public void OnPayNotify(PayRet ret) {


    }
}
