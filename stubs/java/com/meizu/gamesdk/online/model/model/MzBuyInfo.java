// Stand-in for the Meizu game SDK's MzBuyInfo: a signed order; toBundle uses the field names the
// game signs (app_id, cp_order_id, ...).
package com.meizu.gamesdk.online.model.model;

import android.os.Bundle;

public class MzBuyInfo {
	private final Bundle b = new Bundle();

	private MzBuyInfo put(String key, Object value) {
		b.putString(key, value == null ? null : String.valueOf(value));
		return this;
	}

	public MzBuyInfo setAppid(String v) { return put("app_id", v); }
	public MzBuyInfo setOrderId(String v) { return put("cp_order_id", v); }
	public MzBuyInfo setUserUid(String v) { return put("uid", v); }
	public MzBuyInfo setProductId(String v) { return put("product_id", v); }
	public MzBuyInfo setProductSubject(String v) { return put("product_subject", v); }
	public MzBuyInfo setProductBody(String v) { return put("product_body", v); }
	public MzBuyInfo setProductUnit(String v) { return put("product_unit", v); }
	public MzBuyInfo setBuyCount(int v) { return put("buy_amount", v); }
	public MzBuyInfo setPerPrice(String v) { return put("product_per_price", v); }
	public MzBuyInfo setOrderAmount(String v) { return put("total_price", v); }
	public MzBuyInfo setCreateTime(long v) { return put("create_time", v); }
	public MzBuyInfo setPayType(int v) { return put("pay_type", v); }
	public MzBuyInfo setCpUserInfo(String v) { return put("user_info", v); }
	public MzBuyInfo setSign(String v) { return put("sign", v); }
	public MzBuyInfo setSignType(String v) { return put("sign_type", v); }

	public Bundle toBundle() {
		return new Bundle(b);
	}

	@Override
	public String toString() {
		return "MzBuyInfo" + b;
	}
}
