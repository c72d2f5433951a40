/*
 * Maps each named platform to a fixed integer code that getPlatformID returns; the declaration
 * order does not follow the numeric order of the codes.
 */
package meltavex.utils.sdk.tools;

public enum PlatformID {
	// 联想爱贝
	LENOVO_IPAY(23),
	JINLI(24),
	ANZHI(25),
	XIAOMI(27),
	WANDOUJIA(26),
	QIHOO(28),
	HUAWEI(29),
	YSDK(30),
	UC(31),
	OPPO(32),
	MEIZU(35),
	CoolPad(36),
	LENOVO(40),
	YYH(144),
	VIVO(149),
	SAMSUNG(156),
	DANGLEWANG(158),
	HTCJOLO(159),
	SOGOU(166),
	BAIDU(172),
	XIANTU(219),
	JINLIBYDS(218);
	int value;

	PlatformID(int value) {
		this.value = value;
	}
	
	public int getPlatformID(){
		return value;
	}
}
