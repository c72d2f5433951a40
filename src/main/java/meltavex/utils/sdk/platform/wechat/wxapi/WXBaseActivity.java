/*
 * Routes WeChat SDK intents to the WechatPlatform registered with UnitySDKUtilAction. Each intent
 * goes to handleIntent with this activity as the handler, and the resulting onReq or onResp is
 * forwarded to the platform before the activity finishes.
 */
package meltavex.utils.sdk.platform.wechat.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import meltavex.utils.sdk.engine.unity3d.UnitySDKUtilAction;
import meltavex.utils.sdk.platform.wechat.WechatPlatform;

public class WXBaseActivity extends Activity implements IWXAPIEventHandler {
	private WechatPlatform platform;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		// The platform is fetched once here and reused by onNewIntent. The cast throws
		// ClassCastException if the entry stored under WechatPlatform.ID is some other type.
		platform = (WechatPlatform) UnitySDKUtilAction.instance.getPlatform(WechatPlatform.ID);
	
		// Passing this as the handler is what makes the SDK call back onReq or onResp below.
		platform.handleIntent(getIntent(), this);	
		UnitySDKUtilAction.instance.log("WXEntryBaseActivity onCreate - handleIntent!");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// The new intent is stored first so that getIntent() on the next line returns it rather
		// than the original launch intent.
		setIntent(intent);
	    platform.handleIntent(getIntent(), this);
	    UnitySDKUtilAction.instance.log("WXEntryBaseActivity onNewIntent - handleIntent!");
	}

	@Override
	public void onReq(BaseReq req) {
		if (platform != null)
		{
			platform.onReq(req);
		}
        // finish runs even when platform is null, so the activity closes after every request.
        finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		if (platform != null)
		{
			platform.onResp(resp);
		}
        finish();
	}
}
