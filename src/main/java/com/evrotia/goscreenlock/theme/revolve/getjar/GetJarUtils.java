/*
 * Reads the language and country codes of the locale in the current resource configuration, e.g.
 * zh and CN.
 */
package com.evrotia.goscreenlock.theme.revolve.getjar;

import android.content.Context;

//统计用的语言和国家
public class GetJarUtils {

	public static String getLanguage(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage();
	}

	public static String getCountry(Context context) {
		return context.getResources().getConfiguration().locale.getCountry();
	}
}
