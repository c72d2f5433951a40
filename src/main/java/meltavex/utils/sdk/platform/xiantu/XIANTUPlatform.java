/*
 * Declares a Platform with the fixed ID 90. It holds string settings for app, game, channel, key,
 * URL, name and secret, a private token and account ID, observer and callback fields typed from
 * the package unnamed, and a Handler. The constructor throws right after super(null), so no
 * instance is ever returned, and none of these fields is read or written anywhere in the class.
 */
package meltavex.utils.sdk.platform.xiantu;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import java.util.HashMap;

import meltavex.utils.sdk.ISDKResponseListener;
import meltavex.utils.sdk.platform.Platform;

import unnamed.IGPExitObsv;
import unnamed.IGPSDKInitObsv;
import unnamed.IGPUserObsv;
import unnamed.PayCallback;

// The vendor SDK could not be resolved when this class was built, so every entry point fails with an Error.
public class XIANTUPlatform extends Platform{
	/**
	 * These settings are public, so other code can assign them directly on an instance.
	 */
	public String appid;

	public String gameid;

	public String channelname;

	public String gamekey;

	public String sdkurl;
	
	public String gamename;
	
	public String gamesecret;
	
	public String channelid;
	
	/**
	 * ID is a static final int, so it can be read as XIANTUPlatform.ID without an instance. This
	 * is the same way WechatPlatform.ID serves as a lookup key in WXBaseActivity.
	 */
	public static final int ID = 90;

	/**
	 * token and accountID are private, so only code inside this class can touch them.
	 */
	private String token;
	
	private String accountID; // 标记为账号
	
	/**
	 * The observer, callback and Handler fields have package-private access, so classes in
	 * meltavex.utils.sdk.platform.xiantu can reach them as well.
	 */
	IGPExitObsv exitCBForPersonCenter;
	
	IGPSDKInitObsv initCB;
	
	IGPUserObsv loginCB;
	
	Handler mainLooperHandler;
	
	PayCallback payCB;
	
	public XIANTUPlatform(Context context) {
		// Java requires the superclass constructor call to come first, so super(null) runs with a
		// null context before the throw. The context argument is not passed on.
		super(null);
		// Error is not a subclass of Exception, so a catch (Exception e) around new
		// XIANTUPlatform(...) does not stop it, and it propagates to the caller.
		throw new Error("Unresolved compilation problems: \n\tThe import com.mchsdk cannot be resolved\n\tThe import com.mchsdk cannot be resolved\n\tThe import com.mchsdk cannot be resolved\n\tThe import com.mchsdk cannot be resolved\n\tThe import com.mchsdk cannot be resolved\n\tThe import com.mchsdk cannot be resolved\n\tThe import com.mchsdk cannot be resolved\n\tThe import com.mchsdk cannot be resolved\n\tThe import com.mchsdk cannot be resolved\n\tMCApiFactory cannot be resolved\n\tMCApiFactory cannot be resolved\n\tMCApiFactory cannot be resolved\n\tMCApiFactory cannot be resolved\n\tMCApiFactory cannot be resolved\n\tMCApiFactory cannot be resolved\n\tIGPExitObsv cannot be resolved to a type\n\tGPExitResult cannot be resolved to a type\n\tGPExitResult cannot be resolved to a variable\n\tMCApiFactory cannot be resolved\n\tMCApiFactory cannot be resolved\n\tMCApiFactory cannot be resolved\n\tMCApiFactory cannot be resolved\n\tMCApiFactory cannot be resolved\n\tIGPSDKInitObsv cannot be resolved to a type\n\tMCApiFactory cannot be resolved\n\tIGPExitObsv cannot be resolved to a type\n\tMCApiFactory cannot be resolved\n\tIGPUserObsv cannot be resolved to a type\n\tOrderInfo cannot be resolved to a type\n\tOrderInfo cannot be resolved to a type\n\tMCApiFactory cannot be resolved\n\tPayCallback cannot be resolved to a type\n\tIGPSDKInitObsv cannot be resolved to a type\n\tIGPSDKInitObsv cannot be resolved to a type\n\tGPSDKInitResult cannot be resolved to a type\n\tIGPUserObsv cannot be resolved to a type\n\tIGPUserObsv cannot be resolved to a type\n\tGPUserResult cannot be resolved to a type\n\tGPUserResult cannot be resolved to a variable\n\tMCApiFactory cannot be resolved\n\tGPUserResult cannot be resolved to a variable\n\tPayCallback cannot be resolved to a type\n\tPayCallback cannot be resolved to a type\n\tThe method callback(String) of type new PayCallback(){} must override or implement a supertype method\n\tIGPExitObsv cannot be resolved to a type\n\tIGPExitObsv cannot be resolved to a type\n\tGPExitResult cannot be resolved to a type\n\tGPExitResult cannot be resolved to a variable\n\tGPExitResult cannot be resolved to a variable\n\tMCApiFactory cannot be resolved\n\tMCApiFactory cannot be resolved\n");
	}
	
	@Override
	public int id() {
		// id() throws instead of returning, so the value 90 is not reported through this method.
		throw new Error("Unresolved compilation problem: \n");
	}	
	
	@Override
	public int version() {
		throw new Error("Unresolved compilation problem: \n");
	}
	
	@Override
	public boolean isInstalled() {
		throw new Error("Unresolved compilation problem: \n");
	}
	
	@Override
	public void onResume() {
		throw new Error("Unresolved compilation problems: \n\tMCApiFactory cannot be resolved\n\tMCApiFactory cannot be resolved\n");
	}
	
	@Override
	public void onStop() {
		throw new Error("Unresolved compilation problems: \n\tMCApiFactory cannot be resolved\n\tMCApiFactory cannot be resolved\n");
	}
	
	@Override
	public void onDestroy() {
		throw new Error("Unresolved compilation problem: \n\tMCApiFactory cannot be resolved\n");
	}
	
	/**
	 * useSDKExit is protected, so only subclasses and classes in this package can call it. Like
	 * the public overrides, it throws on entry.
	 */
	@Override
	protected boolean useSDKExit(HashMap<String, Object> info, ISDKResponseListener listener) {
		throw new Error("Unresolved compilation problems: \n\tMCApiFactory cannot be resolved\n\tIGPExitObsv cannot be resolved to a type\n\tGPExitResult cannot be resolved to a type\n\tGPExitResult cannot be resolved to a variable\n\tMCApiFactory cannot be resolved\n");
	}
	
	@Override
	public void initDevInfo(HashMap<String, Object> devInfo) {
		throw new Error("Unresolved compilation problem: \n");
	}
	
	@Override
	public boolean authorize(HashMap<String, Object> extraInfo, final ISDKResponseListener listener) {
		throw new Error("Unresolved compilation problem: \n");
	}

	@Override
	public boolean getUserInfor(String extraInfo,
			ISDKResponseListener listener) {
		throw new Error("Unresolved compilation problem: \n");
	}

	
	@Override
	protected boolean leaveGame(HashMap<String, Object> info, ISDKResponseListener listener)
	{
		throw new Error("Unresolved compilation problems: \n\tMCApiFactory cannot be resolved\n\tMCApiFactory cannot be resolved\n");
	}
	
	
	/**
	 * purchase throws before either parameter is used, so the listener is never notified.
	 */
	@Override
	public boolean purchase(HashMap<String, Object> params,
			final ISDKResponseListener listener) {
		throw new Error("Unresolved compilation problem: \n");
	}
	
	
	
	/**
	 * DoSDKInit and DoSDKLogin are private and can be reached only from inside this class. Each
	 * throws as soon as it is entered.
	 */
	private void DoSDKInit()
	{
		throw new Error("Unresolved compilation problems: \n\tMCApiFactory cannot be resolved\n\tMCApiFactory cannot be resolved\n\tIGPSDKInitObsv cannot be resolved to a type\n\tMCApiFactory cannot be resolved\n\tIGPExitObsv cannot be resolved to a type\n");
	}
	
	private void DoSDKLogin(){
		throw new Error("Unresolved compilation problems: \n\tMCApiFactory cannot be resolved\n\tIGPUserObsv cannot be resolved to a type\n");
	}
	
	/**
	 * OnSDKPay is protected and takes a Bundle rather than the HashMap that purchase receives. It
	 * also throws on entry.
	 */
	protected void OnSDKPay(Bundle pBundle){
		throw new Error("Unresolved compilation problems: \n\tOrderInfo cannot be resolved to a type\n\tOrderInfo cannot be resolved to a type\n\tMCApiFactory cannot be resolved\n\tPayCallback cannot be resolved to a type\n");
    }


}
