// Stand-in for the VIVO union SDK's VivoUnionManager, its single-payment members that VIVOPlatform
// calls. singlePaymentDirectly answers the registered listener on the main looper with the order's
// transNo: "9000" only when stubs.StandIn.paid is set, else the failure code "4006"; an order lacking
// transNo, signature or a positive price gets "1000" (bad request). After cancelVivoSinglePayment no
// listener hears, and after singlePaymentExit a pay throws IllegalStateException.
package com.vivo.sdkplugin.aidl;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.bbk.payment.payment.OnVivoSinglePayResultListener;

import stubs.StandIn;

public class VivoUnionManager {
	private OnVivoSinglePayResultListener listener;
	private boolean ready;

	public VivoUnionManager(Activity activity) {
	}

	public void initVivoSinglePayment(Activity activity, OnVivoSinglePayResultListener listener) {
		this.listener = listener;
	}

	public void singlePaymentInit(Activity activity) {
		ready = true;
	}

	public void singlePaymentDirectly(Activity activity, Bundle info) {
		if (!ready)
			throw new IllegalStateException("single payment not initialised");
		final String transNo = info.getString("transNo");
		String signature = info.getString("signature");
		boolean valid = transNo != null && !transNo.isEmpty() && signature != null && !signature.isEmpty()
				&& info.getDouble("price") > 0;
		final String code = !valid ? "1000" : StandIn.paid ? "9000" : "4006";
		final OnVivoSinglePayResultListener target = listener;
		if (target == null)
			return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				target.payResult(transNo, "9000".equals(code), code, "9000".equals(code) ? "paid" : "not paid");
			}
		});
	}

	public void cancelVivoSinglePayment(OnVivoSinglePayResultListener listener) {
		if (this.listener == listener)
			this.listener = null;
	}

	public void singlePaymentExit(Activity activity) {
		ready = false;
	}
}
