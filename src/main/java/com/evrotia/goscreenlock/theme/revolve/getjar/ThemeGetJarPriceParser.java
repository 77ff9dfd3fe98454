/*
 * Reads country prices from an XmlPullParser at its current position, mapping each 'country' tag's
 * 'language' attribute to its integer 'price' attribute.
 */
package com.evrotia.goscreenlock.theme.revolve.getjar;

import android.util.Log;

import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class ThemeGetJarPriceParser {
	private static final String ATTR_NAME_FOR_COUNTRY = "country";// 国家
	private static final String ATTR_NAME_FOR_COUNTRIES = "countries";// 国家
	private static final String ATTR_NAME_FOR_LANGUAGE = "language";// 语言
	private static final String ATTR_NAME_FOR_PRICE = "price";// 价格

	/**
	 * Returns true only on reaching the closing 'countries' tag; the end of the document or any
	 * exception returns false, and entries already added stay in the map.
	 */
	public boolean parserThemeXml(XmlPullParser xmlPullParser, HashMap<String, Integer> themeBean) {
		if (xmlPullParser == null) {
			Log.i("praseXml", "ThemeInfoPraser.praseXml xmlPullParser == null || bean == null");
			return false;
		}
		boolean flag = true;
		try {
			while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {
				String name = xmlPullParser.getName();
				int eventType = xmlPullParser.getEventType();
				if (name == null) {
					continue;
				}
				if (name.equals(ATTR_NAME_FOR_COUNTRY) && eventType == XmlPullParser.START_TAG) {
					// A repeated language overwrites the earlier price; a missing or non-numeric
					// price ends parsing with false.
					themeBean.put(xmlPullParser.getAttributeValue(null, ATTR_NAME_FOR_LANGUAGE), Integer.parseInt(xmlPullParser.getAttributeValue(null, ATTR_NAME_FOR_PRICE)));
				} else if (name.equals(ATTR_NAME_FOR_COUNTRIES) && eventType == XmlPullParser.END_TAG) {// 读到countries结束标签即返回
					return flag;
				}
			}
			// 未读到countries结束标签就到了文档末尾
			flag = false;
		} catch (Exception e) {
			flag = false;
			e.printStackTrace();
		}
		return flag;
	}

}
