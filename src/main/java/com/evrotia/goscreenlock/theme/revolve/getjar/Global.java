/*
 * Shared screen size, display density and small helpers. setScale must run before dip2px gives
 * device pixels, and ScreenWidth and ScreenHeight stay 480 by 800 unless assigned.
 */
package com.evrotia.goscreenlock.theme.revolve.getjar;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.text.SimpleDateFormat;
import java.util.Date;

//全局的屏幕参数和工具方法
public class Global {
	public static int ScreenWidth = 480;
	public static int ScreenHeight = 800;
	public static boolean isBufferExist = false;

	private static float sScale = 1.0f;

	/**
	 * 记下屏幕密度，供dip2px使用
	 */
	public static void setScale(Context context) {
		sScale = context.getResources().getDisplayMetrics().density;
	}

	public static int dip2px(float dip) {
		// Rounds half up: 10 dip at hdpi density 1.5 gives 15.5, cut to 15, as RootViewTest
		// expects.
		return (int) (dip * sScale + 0.5f);
	}

	public static boolean isChinese(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage().equals("zh");
	}

	/**
	 * 按给定格式得到今天的日期
	 */
	public static String getDateTime(String pattern, Context context) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/**
	 * 按名字得到drawable的id
	 */
	public static int getResId(Context context, String name) {
		// Returns 0 when the package has no drawable of that name.
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	public static Drawable getDrawable(Context context, String name) {
		return context.getResources().getDrawable(getResId(context, name));
	}

	public static boolean isNumeric(String str) {
		return str.matches("\\d+");
	}
}
