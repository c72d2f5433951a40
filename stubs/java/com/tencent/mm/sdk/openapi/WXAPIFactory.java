// Stand-in for the WeChat SDK's WXAPIFactory and the IWXAPI it makes. WeChat's own part is played
// here: sendReq answers at once and starts the app's <package>.wxapi.WXEntryActivity (or
// WXPayEntryActivity for a PayReq) with the answer in the intent, as WeChat does; handleIntent
// turns that intent back into the BaseResp for the handler. Sign-in and share answer for
// stubs.account (unset: the user cancels); pay answers paid only when StandIn.paid is set.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Base64;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import stubs.StandIn;

public class WXAPIFactory {
	private static final int ERR_FAILED = -1;

	/**
	 * checkSignature is ignored here, whereas the WeChat SDK, given true, checks the installed
	 * WeChat app's signature.
	 */
	public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			private String registered;

			@Override
			public boolean registerApp(String id) {
				registered = id;
				return !empty(id);
			}

			@Override
			public boolean isWXAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (empty(registered) || req == null) {
					return false;
				}
				BaseResp resp = answer(req, registered);
				resp.transaction = req.transaction;
				Bundle extras = new Bundle();
				resp.toBundle(extras);
				String target = req instanceof PayReq ? "WXPayEntryActivity" : "WXEntryActivity";
				Intent intent = new Intent();
				intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi." + target);
				intent.putExtras(extras);
				if (!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				String type = intent == null ? null : intent.getStringExtra("_wxapi_resp_class");
				if (type == null || handler == null) {
					return false;
				}
				try {
					BaseResp resp = (BaseResp) Class.forName(type).newInstance();
					resp.fromBundle(intent.getExtras());
					handler.onResp(resp);
					return true;
				} catch (ReflectiveOperationException | ClassCastException e) {
					return false;
				}
			}
		};
	}

	/** WeChat's answer to a request sent by the app registered as appId. */
	private static BaseResp answer(BaseReq req, String appId) {
		String account = StandIn.account();
		if (req instanceof SendAuth.Req) {
			SendAuth.Req auth = (SendAuth.Req) req;
			SendAuth.Resp resp = new SendAuth.Resp();
			resp.state = auth.state;
			if (empty(auth.scope)) {
				resp.errCode = ERR_FAILED;
			} else if (account == null) {
				resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
			} else {
				// The code names the app and the user, for the stand-in server to swap for a token.
				byte[] raw = (appId + "\n" + account).getBytes(java.nio.charset.StandardCharsets.UTF_8);
				resp.code = Base64.encodeToString(raw, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
				resp.errCode = BaseResp.ErrCode.ERR_OK;
			}
			return resp;
		}
		if (req instanceof PayReq) {
			PayReq pay = (PayReq) req;
			PayResp resp = new PayResp();
			resp.extData = pay.prepayId;
			if (!appId.equals(pay.appId) || empty(pay.partnerId) || empty(pay.prepayId) || empty(pay.nonceStr)
					|| empty(pay.timeStamp) || empty(pay.packageValue) || empty(pay.sign)) {
				resp.errCode = ERR_FAILED;
			} else {
				resp.errCode = StandIn.paid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
			}
			return resp;
		}
		SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
		SendMessageToWX.Req share = req instanceof SendMessageToWX.Req ? (SendMessageToWX.Req) req : null;
		if (share == null || share.message == null || share.message.mediaObject == null
				|| !share.message.mediaObject.checkArgs()) {
			resp.errCode = ERR_FAILED;
		} else {
			resp.errCode = account == null ? BaseResp.ErrCode.ERR_USER_CANCEL : BaseResp.ErrCode.ERR_OK;
		}
		return resp;
	}

	private static boolean empty(String s) {
		return s == null || s.length() == 0;
	}
}
