// Stand-in for the WeChat SDK's BaseResp: WeChat's answer to a request, carried back to the app's
// wxapi activity in the intent's extras (toBundle / fromBundle).
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
	}

	public int errCode;
	public String transaction;

	public void toBundle(Bundle bundle) {
		bundle.putString("_wxapi_resp_class", getClass().getName());
		bundle.putInt("_wxapi_errcode", errCode);
		bundle.putString("_wxapi_transaction", transaction);
	}

	public void fromBundle(Bundle bundle) {
		errCode = bundle.getInt("_wxapi_errcode");
		transaction = bundle.getString("_wxapi_transaction");
	}
}
