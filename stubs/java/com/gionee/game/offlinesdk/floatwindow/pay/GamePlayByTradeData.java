// Stand-in for the Gionee (JinLi) offline game SDK's GamePlayByTradeData: pays an order. Unpaid
// (stubs.StandIn.paid false) it fails naming the order; callbacks come on the main looper.
package com.gionee.game.offlinesdk.floatwindow.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import stubs.StandIn;

public final class GamePlayByTradeData {
	private static final GamePlayByTradeData INSTANCE = new GamePlayByTradeData();

	public static GamePlayByTradeData getInstance() {
		return INSTANCE;
	}

	public void pay(Activity activity, final OrderInfo order, final PayGameCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (StandIn.paid) {
					callback.onSuccess();
				} else {
					callback.onFail("-1", "order " + order.cpOrderNum + " (" + order.totalFee + ") not paid");
				}
			}
		});
	}
}
