/*
 * Adapter that drives QQ login, user-info lookup and QQ sharing through the Tencent SDK and
 * reports each outcome to the stored response listener. initDevInfo creates the Tencent instance,
 * so it must run before authorize, getUserInfor or share. Login and share go through
 * mainLooperHandler, which fills in QQHelpActivity's static fields and starts it; the activity
 * then calls tencent.login or doShare, and its onActivityResult comes back here to reach
 * loginListener or shareListener. The user-info lookup calls the SDK directly. Each listener
 * reports to responseListener, and the shared BaseUiListener logic then clears it.
 */
package meltavex.utils.sdk.platform.qq;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.connect.UserInfo;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import meltavex.utils.sdk.ISDKResponseListener;
import meltavex.utils.sdk.SDKUtilAction;
import meltavex.utils.sdk.platform.Platform;

public final class QQPlatform extends Platform {

    public static final int ID = 24;

    static final int HANDLER_AUTHORIZE_RESULT  = 0;
    static final int HANDLER_SHARE_RESULT  = 1;

    private String appId;
    Tencent tencent;

    /**
     * Bound to the main looper, so the helper is always started on the UI thread whatever thread
     * called authorize or share. msg.what becomes the helper's actionType, so only the two
     * HANDLER_ constants are sent.
     */
    @SuppressLint("HandlerLeak")
	private Handler mainLooperHandler = new Handler(context.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
        	QQHelpActivity.actionType = msg.what;
        	QQHelpActivity.qqPlatform = QQPlatform.this;
            Intent intent = new Intent(context, QQHelpActivity.class);
            context.startActivity(intent);
        }
    };

    public QQPlatform(Context context){
        super(context);
    }

    @Override
    public void initDevInfo(HashMap<String, Object> devInfo){
        // The "AppId" entry is cast to String, so a value of another type throws
        // ClassCastException here.
        appId = (String) devInfo.get("AppId");
        tencent = Tencent.createInstance(appId, context);
        SDKUtilAction.getInstance().log("QQPlatform initDevInfo ----");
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
    public void onActivityResult(int requestCode, int resultCode, Intent data){
    	// Request codes 11101 and 10102 go to loginListener, 10103 goes to shareListener, and any
    	// other code is ignored.
    	if(requestCode == 11101 || requestCode == 10102){
    		Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
    	}else if(requestCode == 10103)
        	Tencent.onActivityResultData(requestCode, resultCode, data, shareListener);
    }

	@Override
	public boolean isInstalled() {
		return true;
	}

	@Override
	public boolean authorize(HashMap<String, Object> params,
			ISDKResponseListener listener) {
		
		SDKUtilAction.getInstance().log("qq authorize ----");
    	boolean isSuccess = super.authorize(params, listener);
    	
    	if (isSuccess){
            // A still-valid session is logged out first, so each authorize call runs a new login
            // rather than reusing old credentials.
            if(tencent.isSessionValid())
            	tencent.logout(context);
            
            mainLooperHandler.sendEmptyMessage(HANDLER_AUTHORIZE_RESULT);
        }
        return isSuccess;
	}
	
	@Override
	public boolean checkAuthorize(int action, Object params) {
	    return false;
	}
	
	@Override
    public boolean getUserInfor(String args, ISDKResponseListener listener) {

		SDKUtilAction.getInstance().log("qq getUserInfor ----");
        boolean isSuccess = super.getUserInfor(args, listener);
        
        if (isSuccess){
        	
            // True only when the session is valid and an openid is set, such as after
            // loginListener stored them. Otherwise the request fails at once: the error is
            // reported, the listener is cleared, and false is returned.
            boolean isSessionInvalid = tencent.isSessionValid() && tencent.getOpenId() != null;
            
            if (!isSessionInvalid){
                responseListener.onError(this, ACTION_USER_INFOR, new Exception("Session is not valid or openid is not been getted!"));
                clearResponseListener();
                isSuccess = false;
            }
            else{
        		UserInfo qqInfo = new UserInfo(context, tencent.getQQToken());
                qqInfo.getUserInfo(getUserInfoListener);
                SDKUtilAction.getInstance().log("qq getUserInfor ----1");
            }
        }
            
        return isSuccess;
    }

	@Override
	public boolean share(HashMap<String, Object> content,	ISDKResponseListener listener, int shareSubType) {

    	boolean isSuccess = super.share(content, listener, shareSubType);
    	if(isSuccess){
    		// Kept in fields because doShare runs later, inside the helper activity, and has no
    		// other way to receive the content.
    		curShareParams = content;
    		curShareContentType = shareSubType;
    		mainLooperHandler.sendEmptyMessage(HANDLER_SHARE_RESULT);
    	}

    	return isSuccess;
	}
	
	private HashMap<String, Object> curShareParams;
	private int curShareContentType = SHARE_CONTENT_TYPE_WEBPAGE;
	/**
	 * Reads title, targetUrl, summary and imagePath from the stored map. Each is cast to String,
	 * and a missing key yields null in the bundle.
	 */
	void doShare(final Activity container) {
		try {
		 	final String title = (String) curShareParams.get("title");
	    	final String targetUrl = (String) curShareParams.get("targetUrl");
	    	final String summary = (String) curShareParams.get("summary");
	    	final String imagePath = (String) curShareParams.get("imagePath");
			
			final Bundle params = new Bundle();
        	// The webpage subtype puts req_type 1 and the image subtype puts 5. Any other subtype
        	// leaves req_type out of the bundle.
        	if(curShareContentType == SHARE_CONTENT_TYPE_WEBPAGE){
        		params.putInt("req_type", 1);
        	}else if (curShareContentType == SHARE_CONTENT_TYPE_IMAGE){
        		params.putInt("req_type", 5);
        	}
    		params.putString("targetUrl", targetUrl);
    		params.putString("title", title);
    		params.putString("summary", summary);
    		params.putString("imageLocalUrl", imagePath);

        	// shareToQQ is posted to the SDK's main-thread handler. It is skipped when tencent is
        	// null.
        	ThreadManager.getMainHandler().post(new Runnable() {
				
				@Override
				public void run() {
					if(tencent != null){
						tencent.shareToQQ(container, params, shareListener);
					}
				}
			});
			}catch(Exception e){
				// An exception while building the bundle, such as a null share map or a non-String
				// value, is reported under curAction and clears the listener.
				e.printStackTrace();
            	responseListener.onError(this, curAction, e);
            	clearResponseListener();
			}
	} 
    

    /**
     * Package-private because QQHelpActivity passes it to tencent.login.
     */
    IUiListener loginListener = new BaseUiListener(ACTION_AUTHORIZING) {
        @Override
        public void onComplete(Object response) {
        	// A null response and an empty JSON object both go to onError, with codes 20000 and
        	// 20001, which reports the error and clears the listener.
        	if(response == null){
        		onError(new UiError(20000, "登录请求返回为空", "登录请求返回为空"));
        	}
        	else{
        		JSONObject jsonResponse = (JSONObject)response;
        		if(jsonResponse != null && jsonResponse.length() == 0){
        			onError(new UiError(20001, "登录请求返回为空", "登录请求返回为空"));
        		}
        		else{
        			SDKUtilAction.getInstance().log("qq loginListener ---- " + jsonResponse.toString());
                    try {
                        String token = jsonResponse.getString("access_token");
                        String expires = jsonResponse.getString("expires_in");
                        String openId = jsonResponse.getString("openid");
                        // The token and openid are stored on tencent only when all three fields
                        // are non-empty. Success is still reported in that case, with whatever
                        // openId was read as accountId. A missing key throws JSONException, which
                        // is reported as an error instead.
                        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                                && !TextUtils.isEmpty(openId)){
                            tencent.setAccessToken(token, expires);
                            tencent.setOpenId(openId);
                        }
                        
                        HashMap<String, Object> params = new HashMap<String, Object>();
                        params.put("accountId", openId);
                        responseListener.onComplete(QQPlatform.this, actionId, params);
                    } catch(JSONException e) {
                    	responseListener.onError(QQPlatform.this, actionId, e);
                    }
                    // Runs after both the success path and the JSONException path, so the listener
                    // is cleared either way.
                    super.onComplete(response);
        		}
        	}
        }
    };
    
    private IUiListener getUserInfoListener = new BaseUiListener(ACTION_USER_INFOR) {
    	
		@Override
		public void onComplete(Object response) {
        	if(response == null){
        		onError(new UiError(20002, "获取用户信息返回为空", "获取用户信息返回为空"));
        	}
        	else{
        		JSONObject jsonResponse = (JSONObject)response;
        		if(jsonResponse != null && jsonResponse.length() == 0){
        			onError(new UiError(20003, "获取用户信息返回为空", "获取用户信息返回为空"));
        		}
        		else{
        			SDKUtilAction.getInstance().log("qq getUserInfoListener ---- " + jsonResponse.toString());
					try {
						HashMap<String, Object> params = new HashMap<String, Object>();
						// The SDK's figureurl_qq_1 and figureurl_qq_2 are exposed as figureurl_1
						// and figureurl_2. If any of the five keys is absent, no partial map is
						// sent and only the error is reported.
						params.put("nickname", jsonResponse.getString("nickname"));
						params.put("city", jsonResponse.getString("city"));
						params.put("figureurl_1", jsonResponse.getString("figureurl_qq_1"));
						params.put("figureurl_2", jsonResponse.getString("figureurl_qq_2"));
						params.put("gender", jsonResponse.getString("gender"));
                        responseListener.onComplete(QQPlatform.this, actionId, params);
					} catch (JSONException e) {
						responseListener.onError(QQPlatform.this, actionId, e);
					}
                    super.onComplete(response);
        		}
        	}
		}
	};
	
	private IUiListener shareListener = new BaseUiListener(ACTION_SHARE) {
    	
		@Override
		public void onComplete(Object response) {
			SDKUtilAction.getInstance().log("qq shareListener ---- onComplete");
			HashMap<String, Object> params = new HashMap<String, Object>();
	        // A share always reports an empty result map.
	        responseListener.onComplete(QQPlatform.this, actionId, params);
	        super.onComplete(response);
		}
	};
    
    /**
     * Ties every report to the action it was created with. After reporting, each callback clears
     * responseListener, so each request gets exactly one final outcome.
     */
    protected class BaseUiListener implements IUiListener {
    	
    	protected int actionId;
    	
    	protected BaseUiListener(int actionId){
    		this.actionId = actionId;
    	}
    	
        public void onComplete(Object response) {
        	SDKUtilAction.getInstance().log("qq BaseUiListener ---- onComplete");
        	clearResponseListener();
        }

        public void onError(UiError error) {
        	SDKUtilAction.getInstance().log("qq BaseUiListener ---- onError");
        	// Only the error code and detail go into the exception message; the UiError's message
        	// text is dropped.
        	responseListener.onError(QQPlatform.this, actionId, new Exception("errorCode:" + error.errorCode + ", errorDetail:" + error.errorDetail ));
            clearResponseListener();
        }

        public void onCancel() {
        	SDKUtilAction.getInstance().log("qq BaseUiListener ---- onCancel");
        	responseListener.onCancel(QQPlatform.this, actionId);
        	clearResponseListener();
        }
    }
}
