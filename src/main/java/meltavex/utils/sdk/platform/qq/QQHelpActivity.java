/*
 * Short-lived Activity that QQPlatform starts from its main-thread handler so a QQ login or share
 * can run against a real Activity. The platform writes the static actionType and qqPlatform fields
 * just before starting it. onCreate dispatches on actionType, and onActivityResult hands the
 * result back to the platform and closes the helper.
 */
package meltavex.utils.sdk.platform.qq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import meltavex.utils.sdk.SDKUtilAction;

public class QQHelpActivity extends Activity {

	/**
	 * Set by QQPlatform's handler from the message's what value before each start; read once in
	 * onCreate.
	 */
	static int actionType;
	static QQPlatform qqPlatform;

	public QQHelpActivity() {
		super();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SDKUtilAction.getInstance().log("QQHelpActivity actionType ---- " + actionType);

		switch (actionType) {
		case QQPlatform.HANDLER_AUTHORIZE_RESULT:
			// 授权
			qqPlatform.tencent.login(this, "all", qqPlatform.loginListener);
			break;
		case QQPlatform.HANDLER_SHARE_RESULT:
			// 分享
			qqPlatform.doShare(this);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		SDKUtilAction.getInstance().log("QQHelpActivity result ----------- requestCode:" + requestCode + ", resultCode:" + resultCode);
		// The platform picks the login or share listener from requestCode, so results must pass
		// through it rather than being handled here.
		qqPlatform.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
		// Finishing after the first result keeps one helper per request.
		finish();
	}
	
	@Override
	protected void onDestroy() {
		SDKUtilAction.getInstance().log("QQHelpActivity onDestroy----------- ");
		super.onDestroy();
	}
}
