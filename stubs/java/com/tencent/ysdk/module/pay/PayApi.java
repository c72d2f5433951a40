// Stand-in for YSDK's PayApi (Midas payments). buyGoods needs a YSDK login (else flag 3100), checks
// the sig in prodcutId with the Midas app key (JVM property stubs.ysdk.midasAppKey; with no key
// or a bad sig it fails with flag 4002), then answers paid only when StandIn.paid is set, else the user's
// cancel (payState 1). The answer names the order (ysdkExt) and comes on the main looper.
package com.tencent.ysdk.module.pay;

import android.os.Handler;
import android.os.Looper;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.Arrays;
import java.util.HashMap;

import meltavex.utils.sdk.tools.SHA1SignUtils;
import stubs.StandIn;

public class PayApi {
	private static final PayApi INSTANCE = new PayApi();

	public static PayApi getInstance() {
		return INSTANCE;
	}

	public void buyGoods(PayBuyGoodsPara para, final PayListener listener) {
		UserLoginRet login = new UserLoginRet();
		YSDKApi.getLoginRecord(login);
		final PayRet ret = new PayRet();
		ret.ysdkExt = para.ysdkExt;
		if (login.flag != 0) {
			ret.ret = 1;
			ret.flag = 3100;
			ret.payState = -1;
		} else if (!signed(para.prodcutId)) {
			ret.ret = 1;
			ret.flag = 4002;
			ret.payState = -1;
		} else {
			// No Midas screen opens and zoneId, unit and the order's other fields are never read
			// here, where YSDK hands the order to Midas, which shows the payment to the user.
			ret.payState = StandIn.paid ? 0 : 1;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.OnPayNotify(ret);
			}
		});
	}

	/** sig = SHA-1 of the sorted payitem, appmode, goodsmeta, app_metadata and the app key, joined. */
	private static boolean signed(String productId) {
		String key = System.getProperty("stubs.ysdk.midasAppKey");
		if (key == null) {
			return false;
		}
		HashMap<String, String> fields = new HashMap<String, String>();
		for (String pair : (productId == null ? "" : productId).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		String[] parts = {fields.get("payitem"), fields.get("appmode"), fields.get("goodsmeta"),
				fields.get("app_metadata"), key};
		String sig = fields.get("sig");
		if (sig == null || Arrays.asList(parts).contains(null)) {
			return false;
		}
		Arrays.sort(parts);
		StringBuilder source = new StringBuilder();
		for (String part : parts) {
			source.append(part);
		}
		return SHA1SignUtils.SHA1_String(source.toString()).equalsIgnoreCase(sig);
	}
}
