// Stand-in for the Gionee (JinLi) offline game SDK's PayGameCallback: the outcome of a payment.
package com.gionee.game.offlinesdk.floatwindow.pay;

public interface PayGameCallback {
	void onSuccess();

	void onFail(String code, String msg);
}
