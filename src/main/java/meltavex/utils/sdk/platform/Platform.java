/*
 * Base for SDK platform adapters: subclasses supply id, version, an install check and developer
 * info, and inherit empty hooks for each Android activity lifecycle callback. Each request method
 * (authorize, getUserInfor, purchase, share and the in-game actions) stores the caller's listener
 * through SetListener and records the matching ACTION_ code in curAction. Each returns whether the
 * request was accepted. actionNatively routes generic action maps to the in-game methods by their
 * ActionType code. clearResponseListener drops the listener and returns curAction to ACTION_NONE.
 */
package meltavex.utils.sdk.platform;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.HashMap;

import meltavex.utils.sdk.ISDKResponseListener;
import meltavex.utils.sdk.engine.unity3d.UnitySDKUtilAction;

public abstract class Platform {
	/**
	 * Codes stored in curAction and matched against ActionType in actionNatively; only 12, 13, 15,
	 * 16, 17 and 19 are dispatched there, 1, 8, 9 and 10 are set by their own methods, and 11, 14
	 * and 18 are not used in this class.
	 */
	public static final int ACTION_NONE = 0;
	public static final int ACTION_AUTHORIZING = 1;
	
	public static final int ACTION_USER_INFOR = 8;

    public static final int ACTION_SHARE = 9;
    public static final int ACTION_PURCHASE = 10;
    public static final int ACTION_PURCHASE_VERIFIED = 11;
    public static final int ACTION_ENTER_GAME = 12;
    public static final int ACTION_LEAVE_GAME = 13;
    public static final int ACTION_BACKTOGAMEENTER = 14;
    public static final int ACTION_LEVELUP_ROLE = 15;
    public static final int ACTION_ENTERLOADING = 16;
    public static final int ACTION_CLOSELOADING = 17;
    public static final int ACTION_EXITERROR = 18;
    public static final int ACTION_USESDKEXIT = 19;
	
	/**
	 * Key names for user-info maps; nothing in this class reads or writes them.
	 */
	protected static final String ACCOUNT_ID = "accountId";
	protected static final String NICKNAME = "nickname";
	protected static final String CITY = "city";
	protected static final String GENDER = "gender";
	protected static final String FIGUREURL_1 = "figureurl_1";
	protected static final String FIGUREURL_2 = "figureurl_2";
	protected static final String AUTHORIZED_EXTRA = "authorizedExtra";

    /**
     * Share content type codes; not read anywhere in this class.
     */
    protected static final int SHARE_CONTENT_TYPE_TAG_SESSION = 1;
    protected static final int SHARE_CONTENT_TYPE_WEBPAGE = 0x100;
    protected static final int SHARE_CONTENT_TYPE_IMAGE = 0x200;

	protected Context context;
	/**
	 * Starts false and nothing in this class sets it.
	 */
	protected boolean isSDKInitialized = false;

	/**
	 * Listener for the latest accepted request, replaced on each one and nulled by
	 * clearResponseListener; curAction says which request it belongs to.
	 */
	protected ISDKResponseListener responseListener;
	protected int curAction = ACTION_NONE;

    public abstract int id();
    public abstract int version();
    public abstract boolean isInstalled();
    public abstract void initDevInfo(final HashMap<String, Object> devInfo);

	public Platform(Context context) {
		this.context = context;
	}

	/**
	 * Returns the runtime subclass's simple name, e.g. a subclass FooPlatform yields
	 * "FooPlatform".
	 */
	public String name(){
		return this.getClass().getSimpleName();
	}

	/**
	 * Fails only when checkRequesting reports a request in flight; as written that check returns
	 * false, so every call stores the listener, overwriting any earlier one, and returns true.
	 */
	public boolean SetListener(ISDKResponseListener listener) {
		if (checkRequesting())
			return false;
		this.responseListener = listener;
		return true;
	}

    /**
     * Puts the object back to idle: listener dropped and curAction back to ACTION_NONE.
     */
    protected void clearResponseListener(){
        this.responseListener = null;
        this.curAction = ACTION_NONE;
    }

    private boolean checkRequesting() {
        return false;
    }

    // 以下方法对应android的activity的生命周期方法
    public void onNewIntent(Intent intent){
    };
    
    public void onResume(){
    };

    public void onPause(){
    };

    public void onStart(){
    };

    public void onStop(){
    };
    
    public void onDestroy(){
    };
    
    public void onReStart(){
    };
    
    public void onActivityResult(int requestCode, int responseCode, Intent data){
    };
    
    public void onBackPressed(){
    };
    
    public void onConfigurationChanged(Configuration config){
    };
    
    public void onRestoreInstanceState(Bundle savedInstanceState){
    };
    
    public void onSaveInstanceState(Bundle outState){
    };
    
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
    };

    ///============================ 授权相关 授权相关 ============================///
    @SuppressWarnings("unused")
	public boolean authorize(HashMap<String, Object> params, ISDKResponseListener listener) {
        // The base version only registers the listener and marks ACTION_AUTHORIZING; params are
        // ignored, so an override does the real request and can call this first to record state.
        boolean isSuccess = true;
        if (!SetListener(listener)) {
            isSuccess = false;
        }
        else {
            this.curAction = ACTION_AUTHORIZING;
        }
        return isSuccess;
    }

    // 确认授权方法的调用参数合法性
    @SuppressWarnings("unused")
	public boolean checkAuthorize(int action, Object params) {
        // Always accepts; action and params are not inspected in the base class.
        return true;
    }
    ///============================ 获取用户信息相关 ============================ ///

    public boolean getUserInfor(@SuppressWarnings("unused") String args, ISDKResponseListener listener) {
        // Same pattern as authorize: on acceptance curAction becomes ACTION_USER_INFOR, and args
        // is ignored.
        boolean isSuccess = true;
        if (!SetListener(listener)) {
            isSuccess = false;
        }
        else {
            curAction = ACTION_USER_INFOR;
        }

        return isSuccess;
    }
    ///============================ 支付相关 ============================///
    // 支付
    public boolean purchase(HashMap<String, Object> params, ISDKResponseListener listener) {
        // Records ACTION_PURCHASE; the params map is not read here.
        boolean isSuccess = true;
        if (!SetListener(listener))
            isSuccess = false;
        else
            curAction = ACTION_PURCHASE;
        return isSuccess;
    }

    ///============================ 开发工具 ============================///
    // 获取渠道号
	@SuppressWarnings("unused")
	public String getChannelID() {
        return "";
    }
	// 分享
    @SuppressWarnings("unused")
	public boolean share(HashMap<String, Object> params, ISDKResponseListener listener, int feedType) {
        // feedType and params are ignored in the base; only the listener and ACTION_SHARE are
        // recorded.
        boolean isSuccess = true;
        if (!SetListener(listener))
            isSuccess = false;
        else
            curAction = ACTION_SHARE;
        return isSuccess;
    }
    public boolean actionNatively(HashMap<String, Object> action, ISDKResponseListener listener){
        boolean isSuccess = false;
        // ActionType must be a String holding a decimal code. A non-String value throws
        // ClassCastException and a missing or non-numeric one throws NumberFormatException,
        // neither caught here. Example: "15" parses to 15 and goes to levelUp_Role.
        int actionType = Integer.parseInt((String)action.get("ActionType"));
        UnitySDKUtilAction.instance.log("actionType:" + actionType);
        // Codes with no case, such as 14 or 18, match nothing and leave isSuccess false, so the
        // caller sees the action as rejected.
        switch (actionType) {
        	case ACTION_ENTER_GAME: {
        		isSuccess = enterGame(action, listener);
        		break;
        	}
        	case ACTION_LEAVE_GAME: {
        		isSuccess = leaveGame(action, listener);
        		break;
        	}
        	case ACTION_LEVELUP_ROLE: {
        		isSuccess = levelUp_Role(action, listener);
        		break;
        	}
        	case ACTION_ENTERLOADING: {
        		isSuccess = enter_loading(action, listener);
        		break;
        	}
        	case ACTION_CLOSELOADING: {
        		isSuccess = close_loading(action, listener);
        		break;
        	}
        	case ACTION_USESDKEXIT: {
        		isSuccess = useSDKExit(action, listener);
        		break;
        	}
        }
        return isSuccess;
    }
    
    /**
     * Each in-game action method follows one pattern: register the listener, set curAction to its
     * own code and report success; the action map is passed in but unused in the base.
     */
    protected boolean enterGame(HashMap<String, Object> action, ISDKResponseListener listener){
        boolean isSuccess = true;
        if (!SetListener(listener)) {
            isSuccess = false;
        }
        else {
            curAction = ACTION_ENTER_GAME;
        }

        return isSuccess;
    }
    
    protected boolean leaveGame(HashMap<String, Object> action, ISDKResponseListener listener){
        boolean isSuccess = true;
        if (!SetListener(listener)) {
            isSuccess = false;
        }
        else {
            curAction = ACTION_LEAVE_GAME;
        }

        return isSuccess;
    }
    
    protected boolean levelUp_Role(HashMap<String, Object> action, ISDKResponseListener listener){
        boolean isSuccess = true;
        if (!SetListener(listener)) {
            isSuccess = false;
        }
        else {
            curAction = ACTION_LEVELUP_ROLE;
        }

        return isSuccess;
    }
    /**
     * Reached for ActionType "16"; close_loading below handles "17".
     */
    protected boolean enter_loading(HashMap<String, Object> action, ISDKResponseListener listener){
        boolean isSuccess = true;
        if (!SetListener(listener)) {
            isSuccess = false;
        }
        else {
            curAction = ACTION_ENTERLOADING;
        }

        return isSuccess;
    }
    protected boolean close_loading(HashMap<String, Object> action, ISDKResponseListener listener){
        boolean isSuccess = true;
        if (!SetListener(listener)) {
            isSuccess = false;
        }
        else {
            curAction = ACTION_CLOSELOADING;
        }
        return isSuccess;
    }
    /**
     * Records ACTION_USESDKEXIT; reached from actionNatively when ActionType is "19".
     */
    protected boolean useSDKExit(HashMap<String, Object> action, ISDKResponseListener listener){
        boolean isSuccess = true;
        if (!SetListener(listener)) {
            isSuccess = false;
        }
        else {
            curAction = ACTION_USESDKEXIT;
        }
        return isSuccess;
    }
}
