/*
 * Reads the config.xml resource into PayId static fields: app ids and tokens as raw text, the
 * security key and price URL trimmed, and three base prices as integers. Matched elements are
 * consumed with nextText and unknown tags are skipped. A parse error stops the read and leaves
 * later fields unchanged.
 */
package com.evrotia.goscreenlock.theme.revolve.getjar;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlUtils {
	
	private static final String SPONSORPAY_APPID = "appid_sponsorpay";
	private static final String SPONSORPAY_TOKEN = "token_sponsorpay";
	private static final String TAPJOY_APPID = "appid_tapjoy";
	private static final String TAPJOY_TOKEN = "token_tapjoy";
	private static final String GETJAR_APPID = "appid_getjar";
	private static final String GETJAR_TOKEN = "token_getjar";
	private static final String SECURITY_KEY = "security_key";
	private static final String PRICE_GETJAR = "price_getjar";
	private static final String PRICE_SPONSORPAY = "price_sponsorpay";
	private static final String PRICE_TAPJOY = "price_tapjoy";
	private static final String URL_PRICE = "url_price";
	/**
	 * Must run before any RewardsReceiver is built, since that class copies PayId.sUrl_Price into
	 * its URL field at construction.
	 */
	public static void initData(Context context) {
		XmlPullParser xmlPP = context.getResources().getXml(R.xml.config);
		// A null parser only logs, leaving every PayId field as it was.
		if(xmlPP == null)
		{
			Log.i("TEST",  "config.xml文件获取失败！！！");
		}
		else
		{
			try {
				while(xmlPP.next() != XmlPullParser.END_DOCUMENT)
				{
					String tag = xmlPP.getName();
					if (tag != null) {
						if (tag.equals(SPONSORPAY_APPID)) {
							// nextText also consumes the end tag, so the next loop pass starts
							// after this element.
							PayId.sAppid_Spon = xmlPP.nextText();
						} else if (tag.equals(SPONSORPAY_TOKEN)) {
							PayId.sToken_Spon = xmlPP.nextText();
						} else if (tag.equals(TAPJOY_APPID)) {
							PayId.sAppid_TapJoy = xmlPP.nextText();
						} else if (tag.equals(TAPJOY_TOKEN)) {
							PayId.sToken_TapJoy = xmlPP.nextText();
						} else if (tag.equals(GETJAR_APPID)) {
							PayId.sAppid_GetJar = xmlPP.nextText();
						} else if (tag.equals(GETJAR_TOKEN)) {
							PayId.sToken_GetJar = xmlPP.nextText();
							
						} else if (tag.equals(PRICE_GETJAR)) {
							getPrice(PRICE_GETJAR, xmlPP.nextText());
						} else if (tag.equals(PRICE_SPONSORPAY)) {
							getPrice(PRICE_SPONSORPAY, xmlPP.nextText());
						} else if (tag.equals(PRICE_TAPJOY)) {
							getPrice(PRICE_TAPJOY, xmlPP.nextText());
						} else if (tag.equals(SECURITY_KEY)) {
							PayId.APP_BILLING_SECURITY_KEY = xmlPP.nextText().trim();
						} else if (tag.equals(URL_PRICE)) {
							PayId.sUrl_Price = xmlPP.nextText().trim();
						}
					}
				}
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * A value Integer.parseInt rejects, such as ' 5' with a space, is printed and ignored, keeping
	 * the previous PayId price.
	 */
	private static void getPrice(String key, String value) {
		try {
			int temp = Integer.parseInt(value);
			if (key.equals(PRICE_GETJAR)) {
				PayId.sBase_Gold_GetJar = temp;
			} else if (key.equals(PRICE_SPONSORPAY)) {
				PayId.sBase_Gold_Spon = temp;
			} else if (key.equals(PRICE_TAPJOY)) {
				PayId.sBase_Gold_TapJoy = temp;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
