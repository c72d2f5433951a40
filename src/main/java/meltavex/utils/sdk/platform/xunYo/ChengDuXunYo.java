/*
 * Declares a Platform subclass that holds a Handler, a YTSDKManager reference and a user ID. It
 * has overrides for init, authorize, user info, purchase, leaving the game and the lifecycle
 * hooks, plus private login and payment helpers. The constructor throws right after super(null),
 * so no instance is returned and none of the three fields is ever assigned.
 */
package meltavex.utils.sdk.platform.xunYo;

import android.content.Context;
import android.os.Handler;

import java.util.HashMap;

import meltavex.utils.sdk.ISDKResponseListener;
import meltavex.utils.sdk.platform.Platform;

import unnamed.YTSDKManager;

// The vendor SDK could not be resolved when this class was built, so every entry point fails with an Error.
public class ChengDuXunYo extends Platform{
	
	/**
	 * These three fields are private, so only code inside ChengDuXunYo can reach them. The
	 * constructor throws before it could set any of them.
	 */
	private Handler handler;
	private YTSDKManager sdkManager;
	private String userId;
	public ChengDuXunYo(Context context) {
		// super(null) has to be the first statement, so it runs with a null context before the
		// throw. The context parameter is not passed on.
		super(null);
		// Because this is an Error rather than an Exception, a catch (Exception e) around the
		// constructor call lets it propagate to the caller.
		throw new Error("Unresolved compilation problems: \n\tThe import com.game cannot be resolved\n\tThe import com.game cannot be resolved\n\tThe import com.game cannot be resolved\n\tThe import com.game cannot be resolved\n\tThe import com.game cannot be resolved\n\tThe import com.game cannot be resolved\n\tThe import com.game cannot be resolved\n\tYTSDKManager cannot be resolved to a type\n\tYTSDKManager cannot be resolved to a type\n\tYTSDKManager cannot be resolved\n\tYTSDKManager cannot be resolved to a type\n\tYTSDKManager cannot be resolved to a type\n\tYTSDKManager cannot be resolved to a type\n\tOnLoginListener cannot be resolved to a type\n\tLogincallBack cannot be resolved to a type\n\tYTSDKManager cannot be resolved to a type\n\tLoginErrorMsg cannot be resolved to a type\n\tYTSDKManager cannot be resolved to a type\n\tOnPaymentListener cannot be resolved to a type\n\tPaymentCallbackInfo cannot be resolved to a type\n\tPaymentErrorMsg cannot be resolved to a type\n\tYTSDKManager cannot be resolved to a type\n\tYTSDKManager cannot be resolved to a type\n\tYTSDKManager cannot be resolved to a type\n");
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
	public boolean getUserInfor(String extraInfo, ISDKResponseListener listener) {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Both parameters are declared final, but the body throws before either one is used.
	 */
	@Override
	public boolean purchase(final HashMap<String, Object> params, final ISDKResponseListener listener) {
		throw new Error("Unresolved compilation problem: \n");
	}
	
	// 登录方法
	private void login(HashMap<String, Object> extraInfo)
	{
		// login is private, so only code inside ChengDuXunYo can reach it. It throws on entry,
		// before extraInfo is read.
		throw new Error("Unresolved compilation problems: \n\tYTSDKManager cannot be resolved to a type\n\tOnLoginListener cannot be resolved to a type\n\tLogincallBack cannot be resolved to a type\n\tYTSDKManager cannot be resolved to a type\n\tLoginErrorMsg cannot be resolved to a type\n");
	}
	
	// 支付方法
	private void payment(HashMap<String, Object> params)
	{
		// The payment helper only throws. The params map is never read.
		throw new Error("Unresolved compilation problems: \n\tYTSDKManager cannot be resolved to a type\n\tOnPaymentListener cannot be resolved to a type\n\tPaymentCallbackInfo cannot be resolved to a type\n\tPaymentErrorMsg cannot be resolved to a type\n");
	}

	/**
	 * Unlike XIANTUPlatform, this class declares no ID constant, and id() throws, so no platform
	 * id can be obtained from it.
	 */
	@Override
	public int id() {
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
	protected boolean leaveGame(HashMap<String, Object> info, ISDKResponseListener listener)
	{
		throw new Error("Unresolved compilation problem: \n");
	}
	
	/**
	 * The lifecycle hooks onDestroy, onStop and onResume each throw as soon as they are entered.
	 */
	@Override
	public void onDestroy() {
		throw new Error("Unresolved compilation problem: \n\tYTSDKManager cannot be resolved to a type\n");
	}
	
	@Override
	public void onStop() {
		throw new Error("Unresolved compilation problem: \n\tYTSDKManager cannot be resolved to a type\n");
	}
	
	@Override
	public void onResume() {
		throw new Error("Unresolved compilation problem: \n\tYTSDKManager cannot be resolved to a type\n");
	}
}
