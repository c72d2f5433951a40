// Stand-in for the Meizu game SDK's MzPayListener: the outcome of a payment.
package com.meizu.gamesdk.model.callback;

import android.os.Bundle;

public interface MzPayListener {
	void onPayResult(int code, Bundle bundle, String msg);
}
