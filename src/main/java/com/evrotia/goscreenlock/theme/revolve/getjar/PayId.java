/*
 * Holds the pay settings as static fields that XmlUtils fills from the config; until that runs,
 * the ids, tokens and URL are null and the base prices 0.
 */
package com.evrotia.goscreenlock.theme.revolve.getjar;

//支付相关的设置，由XmlUtils从config.xml读入
public class PayId {
	public static String sAppid_Spon = null;
	public static String sToken_Spon = null;
	public static String sAppid_TapJoy = null;
	public static String sToken_TapJoy = null;
	public static String sAppid_GetJar = null;
	public static String sToken_GetJar = null;
	public static String APP_BILLING_SECURITY_KEY = null;

	public static int sBase_Gold_GetJar = 0;
	public static int sBase_Gold_Spon = 0;
	public static int sBase_Gold_TapJoy = 0;

	// 价格服务器地址
	public static String sUrl_Price = null;

	public static String IMEI = null;
}
