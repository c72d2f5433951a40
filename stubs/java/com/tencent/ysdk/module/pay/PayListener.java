// Stand-in for YSDK's PayListener: receives a payment's result.
package com.tencent.ysdk.module.pay;

public interface PayListener {
	void OnPayNotify(PayRet ret);
}
