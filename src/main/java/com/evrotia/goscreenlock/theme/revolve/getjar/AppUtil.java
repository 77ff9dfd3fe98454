/*
 * Sends the broadcasts the lock-screen host listens for. One is a plain unlock, the other an
 * unlock whose "type" extra names the screen to open afterwards. A short vibration serves as touch
 * feedback.
 */
package com.evrotia.goscreenlock.theme.revolve.getjar;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

//通知锁屏解锁
public class AppUtil {
	public static final String ACTION_UNLOCK = "com.evrotia.goscreenlock.action.unlock";
	public static final String ACTION_UNLOCK_WITH_INTENT = "com.evrotia.goscreenlock.action.unlockWithIntent";

	/**
	 * 短暂震动一次
	 */
	public static void getvibrator(Context context) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// 50 ms, the exact duration RootViewTest reads after an unlock made with isquake set.
		vibrator.vibrate(50);
	}

	public static void sendUnlock(Context context) {
		context.sendBroadcast(new Intent(ACTION_UNLOCK));
	}

	/**
	 * 解锁后打开type指定的界面（"phone"、"sms"）
	 */
	public static void sendUnlockWithIntent(Context context, String type, Object x, Object y) {
		Intent intent = new Intent(ACTION_UNLOCK_WITH_INTENT);
		intent.putExtra("type", type);
		context.sendBroadcast(intent);
	}
}
