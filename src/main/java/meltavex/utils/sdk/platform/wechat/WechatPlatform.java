/*
 * Connects the WeChat open SDK to the Platform abstraction for login, profile lookup, payment and
 * sharing. Every request goes through the IWXAPI instance built in initDevInfo, so that method
 * must run first. Results come back asynchronously: the host passes intents to handleIntent, and
 * the SDK then calls onResp. A successful login response stores the code and posts message 0 to
 * mainLoopHandler, which exchanges it over HTTP for accessToken and openId. getUserInfor later
 * posts message 1 to fetch the profile with those two values. Each result path reports to the
 * inherited responseListener for curAction and then calls clearResponseListener.
 */
package meltavex.utils.sdk.platform.wechat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.loopj.android.http.TextHttpResponseHandler;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import meltavex.utils.sdk.ISDKResponseListener;
import meltavex.utils.sdk.engine.unity3d.UnitySDKUtilAction;
import meltavex.utils.sdk.platform.Platform;
import meltavex.utils.sdk.tools.CommonTool;
import meltavex.utils.sdk.tools.MD5SignUtils;
import meltavex.utils.sdk.tools.NetClient;

public class WechatPlatform extends Platform {
    public static final int ID = 22;
    
    /**
     * The placeholders are filled in handleMessage case 0 with appId, appSecret and the code
     * stored by onResp, in that order.
     */
    public static final String ACCESS_TOKEN_URL = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code";
    /**
     * Filled in handleMessage case 1 with accessToken and then openId, both set by
     * AccessTokenResponseHandler.
     */
    public static final String USER_INFO_URL = "https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s";
    
    /**
     * Assigned only in initDevInfo; every other method dereferences it, so calling one before
     * initDevInfo throws a NullPointerException.
     */
    private IWXAPI api;
    
    private String appId;
    private String appSecret;
    private String partnerId;
    private String privateKey;
    private String shareAppId;
    private String shareAppSecret;
    
    /**
     * Written by onResp when a login succeeds and read once, when the access token URL is built.
     */
    private String code;
    /**
     * These are set only by a parsed access-token response and never cleared here, so
     * checkAuthorize stays true after the first successful login.
     */
    private String accessToken;
    private String openId;
    
    public WechatPlatform(Context context) {
        super(context);
    }
    
    public void handleIntent(Intent intent, IWXAPIEventHandler handler) {
        api.handleIntent(intent, handler);
    }

    @Override
    public void initDevInfo(HashMap<String, Object> devInfo) {
        // A missing key gives null, and a value that is not a String makes the cast throw a
        // ClassCastException.
        appId = (String) devInfo.get("AppId");
        appSecret = (String) devInfo.get("AppSecret");
        
        partnerId = (String) devInfo.get("PartnerId");
        privateKey = (String) devInfo.get("PrivateKey");
        
        shareAppId = (String) devInfo.get("ShareAppId");
        shareAppSecret = (String) devInfo.get("ShareAppSecret");
        
        // With no separate share app configured, sharing registers the main appId instead.
        if (shareAppId == null || shareAppId.length() == 0) {
            shareAppId = appId;
            shareAppSecret = appSecret;
        }
        
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(context, appId, true);
        // 将应用的appId注册到微信
        api.registerApp(appId);
        
        UnitySDKUtilAction.instance.log("WechatPlatform initDevInfo ----");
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
        // Needs api, so it is only valid after initDevInfo.
        return api.isWXAppInstalled();
    }

    @Override
    public boolean authorize(HashMap<String, Object> data, ISDKResponseListener listener) {
        UnitySDKUtilAction.instance.log("Wechat authorize ----");
        // The WeChat request is sent only when the base class accepts the call, and its result is
        // returned unchanged.
        boolean isSuccess = super.authorize(data, listener);
        
        if (isSuccess) { // 发送请求
            SendAuth.Req req = new SendAuth.Req();
            // The snsapi_userinfo scope is what lets the later USER_INFO_URL request return
            // profile fields.
            req.scope = "snsapi_userinfo";
            // onResp compares the returned state with this exact literal and reports an error on a
            // mismatch, so the two strings must change together.
            req.state = "SDKUtilAction";
            
            // share registers shareAppId, so appId is registered again before each login request
            // goes out.
            api.registerApp(appId);
            api.sendReq(req);
            UnitySDKUtilAction.instance.log("Wechat authorize ----1");
        }
        
        return isSuccess;
    }

    @Override
    public boolean checkAuthorize(int authType, Object callback) {
        // Both arguments are ignored; the result depends only on whether an access-token response
        // has already been parsed.
        return accessToken != null && openId != null;
    }

    @Override
    public boolean getUserInfor(String args, ISDKResponseListener listener) {
        UnitySDKUtilAction.instance.log("Wechat getUserInfor ----");
        
        boolean isSuccess = super.getUserInfor(args, listener);
        
        if (isSuccess) {
            // When authorized, message 1 makes the profile request start on the main looper;
            // otherwise the error is reported right away and false is returned.
            if (checkAuthorize(-1, null)) {
                mainLoopHandler.sendMessage(mainLoopHandler.obtainMessage(1));
            } else {
                if (this.responseListener != null) {
                    this.responseListener.onError(this, this.curAction, new Exception("not yet authorized!!!"));
                }
                clearResponseListener();
                isSuccess = false;
            }
        }
        
        return isSuccess;
    }

    @Override
    public boolean purchase(HashMap<String, Object> payinfo, ISDKResponseListener listener) {
        boolean isSuccess = super.purchase(payinfo, listener);
        clearResponseListener();
        
        // All three values must be non-empty Strings, or the error branch below runs.
        String prepayId = (String) payinfo.get("prepayId");
        String nonceStr = (String) payinfo.get("nonceStr");
        String timeStamp = (String) payinfo.get("timeStamp");
        
        if (!TextUtils.isEmpty(prepayId) && !TextUtils.isEmpty(nonceStr)
                && !TextUtils.isEmpty(timeStamp)) {
            // The same literal goes into both the signed string and the PayReq, so the two must
            // match.
            String packageValue = "Sign=WXPay";
            
            /**
             * 注意签名参数按参数名字母顺序拼接，最后附加key
             */
            String strTemp = "appid=" + appId;
            strTemp += "&" + "noncestr=" + nonceStr;
            strTemp += "&" + "package=" + packageValue;
            strTemp += "&" + "partnerid=" + partnerId;
            strTemp += "&" + "prepayid=" + prepayId;
            strTemp += "&" + "timestamp=" + timeStamp;
            strTemp += "&" + "key=" + privateKey;
            // The signature is the uppercased MD5 hex of the joined string. For example, with
            // appid A, nonce N, partner P, prepay X, timestamp T and key K, the string is
            // appid=A&noncestr=N&package=Sign=WXPay&partnerid=P&prepayid=X&timestamp=T&key=K.
            String strSign = MD5SignUtils.GetMD5Code(strTemp).toUpperCase();
            
            // lastIndexOf finds the "&key=" part appended last, so the log shows every signed
            // field except the key.
            UnitySDKUtilAction.instance.log("Wechat purchase---- params: " + strTemp.substring(0, strTemp.lastIndexOf("&key=")));
            UnitySDKUtilAction.instance.log("Wechat purchase---- sign: " + strSign);
            
            sendPayReq(appId, partnerId, prepayId, nonceStr, timeStamp, packageValue, strSign);
        } else {
            // In this branch the error goes to UnitySDKUtilAction rather than to a listener, and
            // false is returned.
            UnitySDKUtilAction.instance.actionError(this, ACTION_PURCHASE, new Exception("Wechat purchase ----- error : some params ara empty!"));
            isSuccess = false;
        }
        
        return isSuccess;
    }

    /**
     * Copies the parameters into a PayReq as given; the result arrives later in onResp as a
     * PayResp.
     */
    public void sendPayReq(String appId, String partnerId, String prepayId, String nonceStr, String timeStamp,
            String packageValue, String strSign) {
        PayReq req = new PayReq();
        
        req.appId = appId;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.packageValue = packageValue;
        req.sign = strSign;
        
        // This registers the field this.appId, not the appId parameter, so the registered id and
        // the id inside the request can differ if a caller passes another value.
        api.registerApp(this.appId);
        api.sendReq(req);
    }

    @Override
    public boolean share(HashMap<String, Object> shareInfo, ISDKResponseListener listener,
            int shareType) {
        boolean isSuccess = super.share(shareInfo, listener, shareType);
        try {
            if (isSuccess) {
                String title = (String) shareInfo.get("title");
                String targetUrl = (String) shareInfo.get("targetUrl");
                String summary = (String) shareInfo.get("summary");
                String imagePath = (String) shareInfo.get("imagePath");
                
                // The webpage flag is checked first, so it wins when both flags are set. If
                // neither flag is set, nothing is sent but true is still returned.
                if ((shareType & SHARE_CONTENT_TYPE_WEBPAGE) > 0) { // 网页分享
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = targetUrl;
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = title;
                    msg.description = summary;
                    
                    // 压缩图片以符合朋友圈的上传要求
                    Bitmap thumb = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(imagePath), 120, 120, true);
                    // The thumbnail is scaled to 120 by 120 and then recycled inside
                    // bmpToByteArray. Any exception from decoding or scaling imagePath ends up in
                    // the catch below.
                    msg.thumbData = bmpToByteArray(thumb, true);
                    
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // The transaction is the tag followed by the current time in milliseconds,
                    // such as "webpage" plus the millisecond count.
                    req.transaction = buildTransaction("webpage");
                    req.message = msg;
                    // The session flag selects the chat scene; without it, the message goes to the
                    // timeline scene.
                    req.scene = (shareType & SHARE_CONTENT_TYPE_TAG_SESSION) > 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                    
                    // Registers the share id before sending; authorize and sendPayReq register
                    // appId again before their own requests.
                    api.registerApp(this.shareAppId);
                    api.sendReq(req);
                } else if ((shareType & SHARE_CONTENT_TYPE_IMAGE) > 0) { // 图片分享
                    WXImageObject wxo = new WXImageObject();
                    // The image is passed to the SDK as a file path, while only the thumbnail is
                    // sent as bytes.
                    wxo.setImagePath(imagePath);
                    WXMediaMessage msg = new WXMediaMessage(wxo);
                    msg.title = title;
                    msg.description = summary;
                    
                    // 压缩图片以符合朋友圈的上传要求
                    Bitmap thumb = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(imagePath), 120, 120, true);
                    msg.thumbData = bmpToByteArray(thumb, true);
                    
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransaction("img");
                    req.message = msg;
                    req.scene = (shareType & SHARE_CONTENT_TYPE_TAG_SESSION) > 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                    
                    api.registerApp(this.shareAppId);
                    api.sendReq(req);
                }
            }
        } catch(Exception e) {
            // Catches failed casts, bitmap errors and SDK exceptions: the error is reported to the
            // listener, the listener is cleared, and false is returned.
            e.printStackTrace();
            
            if (this.responseListener != null) {
                this.responseListener.onError(this, this.curAction, e);
            }
            clearResponseListener();
            
            isSuccess = false;
        }
        
        return isSuccess;
    }

    /**
     * 将位图压缩为JPEG字节数组
     */
    private byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        // Compresses to JPEG at quality 100. The bitmap is recycled only after compress has
        // finished reading it; the log line below uses only its string form.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
        if (needRecycle)
        {
            bmp.recycle();
        }
        
        byte[] result = output.toByteArray();
        UnitySDKUtilAction.instance.log("Wechat bmpToByteArray---- bmp:" + bmp + ", result:" + result);
        if (result != null) {
        	UnitySDKUtilAction.instance.log("Wechat bmpToByteArray---- result's count:" + result.length);
        }
        
        try
        {
            // Closing a ByteArrayOutputStream has no effect, and result has already been copied
            // out of it.
            output.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return result;
    }
    
    private String buildTransaction(String tag) {
        // A null tag gives just the millisecond count, with no prefix.
        return (tag == null) ? String.valueOf(System.currentTimeMillis()) : (tag + System.currentTimeMillis());
    }

    /**
     * Requests started by WeChat are accepted and ignored.
     */
    public void onReq(BaseReq baseReq)
    {
        // 微信发送请求到第三方应用时，会回调到该方法
    }

    public void onResp(BaseResp resp)
    {
    	// resp must be non-null, because errCode is read here.
    	UnitySDKUtilAction.instance.log("Wechat onResp---- resp:" + resp + ", errCode:" + resp.errCode);
    	
        switch (resp.errCode)
        {
        case BaseResp.ErrCode.ERR_OK:
            // 成功
            if (resp instanceof SendAuth.Resp) {
                SendAuth.Resp response = (SendAuth.Resp) resp;
                String state = response.state;
                
                // A state that differs from the literal sent in authorize ends the login with an
                // error and leaves code unchanged.
                if (!state.equals("SDKUtilAction")) {
                    if (this.responseListener != null) {
                        this.responseListener.onError(this, this.curAction, new Exception("SendAuth.Resp's state is not the same: SDKUtilAction - (from wx) " + state));
                    }
                    clearResponseListener();
                } else {
                    // The code is stored before the message is posted, because handleMessage case
                    // 0 reads the field. The listener stays set so AccessTokenResponseHandler can
                    // report the login result.
                    this.code = response.code;
                    
                    mainLoopHandler.sendMessage(mainLoopHandler.obtainMessage(0));
                }
            } else if (resp instanceof SendMessageToWX.Resp) {
                // A successful share is reported with an empty map.
                HashMap<String, Object> params = new HashMap<String, Object>();
                if (this.responseListener != null) {
                    this.responseListener.onComplete(this, this.curAction, params);
                }
                clearResponseListener();
            } else if (resp instanceof PayResp) {
                PayResp response = (PayResp) resp;
                UnitySDKUtilAction.instance.log("Wechat onRespNormal---- PayResp - extData: " + response.extData + ", - returnKey: " + response.returnKey);
                // A successful payment is reported with an empty map. When no listener is set, the
                // result goes to UnitySDKUtilAction as a foreign purchase result.
                HashMap<String, Object> params = new HashMap<String, Object>();
                if (this.responseListener != null) {
                    this.responseListener.onComplete(this, this.curAction, params);
                } else {
                    UnitySDKUtilAction.instance.actionForeignly(this, ACTION_PURCHASE, params);
                }
                clearResponseListener();
            }
            break;
        // Without a listener, a cancellation is always reported as a purchase cancel, whatever the
        // request was.
        case BaseResp.ErrCode.ERR_USER_CANCEL:
            // 用户取消
            if (this.responseListener != null) {
                this.responseListener.onCancel(this, this.curAction);
            } else {
                UnitySDKUtilAction.instance.actionCancel(this, ACTION_PURCHASE);
            }
            clearResponseListener();
            break;
        // Any other code is reported as an error that includes the numeric code. Without a
        // listener, it is again attributed to a purchase.
        default:
            // 错误
            Exception e = new Exception("BaseResp.errorCode = " + resp.errCode);
            if (this.responseListener != null) {
                this.responseListener.onError(this, this.curAction, e);
            } else {
                UnitySDKUtilAction.instance.actionError(this, ACTION_PURCHASE, e);
            }
            clearResponseListener();
            break;
        }

    }
    
    /**
     * Field initializers run after super(context), so the inherited context is usable here. Bound
     * to the main looper, the handler starts HTTP requests on the main thread even when posted
     * from SDK callbacks.
     */
    private Handler mainLoopHandler = new Handler(context.getMainLooper()) {
        
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case 0:
                {
                    NetClient httpClient = new NetClient(NetClient.NetType.NetHttp, 10000);
                    // Case 0 exchanges the login code for a token; AccessTokenResponseHandler
                    // parses the reply.
                    httpClient.get(CommonTool.serverUrl(String.format(ACCESS_TOKEN_URL, appId, appSecret, code)), new AccessTokenResponseHandler());
                }
                
                break;
            case 1:
                {
                    NetClient httpClient = new NetClient(NetClient.NetType.NetHttp, 10000);
                    // Case 1 fetches the profile with the stored token and openId;
                    // UserInfoResponseHandler parses the reply.
                    httpClient.get(CommonTool.serverUrl(String.format(USER_INFO_URL, accessToken, openId)), new UserInfoResponseHandler());
                }
                break;
            // Other message codes are ignored.
            default:
              break;
            }
        }
        
    };
    
    /**
     * Shared reply handling: a failure reports the throwable and clears the listener. Subclasses
     * report their result first and then call super.onSuccess, so the listener is cleared last.
     */
    private class BaseResponseHandler extends TextHttpResponseHandler {

        @Override
        public void onFailure(int statusCode, Header[] headers,
                String responseString, Throwable throwable) {
            
            if (WechatPlatform.this.responseListener != null) {
                WechatPlatform.this.responseListener.onError(WechatPlatform.this, WechatPlatform.this.curAction, throwable);
            }
            WechatPlatform.this.clearResponseListener();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                String responseString) {
            WechatPlatform.this.clearResponseListener();
        }
    }
    
    private class AccessTokenResponseHandler extends BaseResponseHandler {

        @Override
        public void onSuccess(final int statusCode, Header[] headers,
                final String responseString) {
            UnitySDKUtilAction.instance.log("Wechat access token response received, status: " + statusCode);
            
            try {
                JSONObject json = new JSONObject(responseString);
                // getString throws JSONException when a field is missing, so a reply without these
                // fields ends in the catch and onError.
                WechatPlatform.this.accessToken = json.getString("access_token");
                WechatPlatform.this.openId = json.getString("openid");
                
                HashMap<String, Object> params = new HashMap<String, Object>();
                // The openId is reported as accountId, the login result for the caller.
                params.put("accountId", WechatPlatform.this.openId);
                
                if (WechatPlatform.this.responseListener != null) {
                    WechatPlatform.this.responseListener.onComplete(WechatPlatform.this, WechatPlatform.this.curAction, params);
                }
                
            } catch(JSONException e) {
                e.printStackTrace();
                
                if (WechatPlatform.this.responseListener != null) {
                    WechatPlatform.this.responseListener.onError(WechatPlatform.this, WechatPlatform.this.curAction, e);
                }
                
            }
            
            // The listener is cleared after both the success and the failure branch.
            super.onSuccess(statusCode, headers, responseString);
        }
        
    }
    
    private class UserInfoResponseHandler extends BaseResponseHandler {
        @Override
        public void onSuccess(final int statusCode, Header[] headers, final String responseString) {
            UnitySDKUtilAction.instance.log(responseString);
            
            try {
                JSONObject json = new JSONObject(responseString);
                HashMap<String, Object> params = new HashMap<String, Object>();
                
                params.put("nickname", json.getString("nickname"));
                params.put("city", json.getString("city"));
                // The numeric "sex" field is read as a string and stored under "gender".
                params.put("gender", json.getString("sex"));
                
                String figureurl = json.getString("headimgurl");
                // Keeps everything up to and including the last '/'. For example, ".../abc/0"
                // becomes ".../abc/", which then yields ".../abc/46" and ".../abc/96". With no
                // '/', lastIndexOf gives -1, the substring is empty and both URLs are "".
                figureurl = figureurl.substring(0, figureurl.lastIndexOf('/') + 1);
                
                params.put("figureurl_1", figureurl.isEmpty() ? "" : figureurl + 46);
                params.put("figureurl_2", figureurl.isEmpty() ? "" : figureurl + 96);
                
                if (WechatPlatform.this.responseListener != null) {
                    WechatPlatform.this.responseListener.onComplete(WechatPlatform.this, WechatPlatform.this.curAction, params);
                }
                
            } catch(JSONException e) {
                e.printStackTrace();
                
                if (WechatPlatform.this.responseListener != null) {
                    WechatPlatform.this.responseListener.onError(WechatPlatform.this, WechatPlatform.this.curAction, e);
                }
                
            }
            
            // Clears the listener after the profile result or error has been delivered.
            super.onSuccess(statusCode, headers, responseString);
        }
        
    }
    
}
