// Stand-in for the WeChat SDK's PayResp: WeChat Pay's answer, delivered to WXPayEntryActivity.
package com.tencent.mm.sdk.modelpay;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
	public String extData;
	public String returnKey;

	@Override
	public void toBundle(Bundle bundle) {
		super.toBundle(bundle);
		bundle.putString("_wxapi_payresp_extdata", extData);
		bundle.putString("_wxapi_payresp_returnkey", returnKey);
	}

	@Override
	public void fromBundle(Bundle bundle) {
		super.fromBundle(bundle);
		extData = bundle.getString("_wxapi_payresp_extdata");
		returnKey = bundle.getString("_wxapi_payresp_returnkey");
	}
}
