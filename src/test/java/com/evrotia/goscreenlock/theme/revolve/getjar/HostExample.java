/*
 * Registers one receiver for the three theme actions and drives the view in the host's order:
 * onStart, onResume, onMonitor, a drag, onPause and onDestroy. Between steps it idles the main
 * looper so posted work runs. mClosed, set by the receiver, is the only state shared between the
 * receiver and the final wait for the purchase flow's close.
 */
package com.evrotia.goscreenlock.theme.revolve.getjar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Example: the lock-screen host's part, which no registry serves, on a 480x800 screen. It loads the
 * theme's RootView, hands it settings and phone state, prints each broadcast the theme sends, writes
 * what the screen shows to target/host-example.png, and opens the purchase dialog while the theme is
 * not bought. Left out of the test run: mvn -q test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class HostExample {
	private boolean mClosed = false;

	@Test
	public void host() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// The same action strings as AppUtil's, plus the GetJar response the purchase flow sends,
		// so every broadcast the theme makes gets printed here.
		IntentFilter filter = new IntentFilter("com.evrotia.goscreenlock.action.unlock");
		filter.addAction("com.evrotia.goscreenlock.action.unlockWithIntent");
		filter.addAction("com.evrotia.goscreenlock.action.getJarResponse");
		host.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				System.out.println("host got " + intent.getAction() + " " + intent.getExtras());
				// A state of close ends the wait loop at the end of host; any other broadcast
				// leaves mClosed as it was.
				mClosed |= "close".equals(intent.getStringExtra("state"));
			}
		}, filter);

		RootView theme = new RootView(host);
		host.setContentView(theme);
		Bundle settings = new Bundle();
		settings.putBoolean("isdisplaydate", true);
		settings.putString("dateformat", "default");
		settings.putBoolean("islocksound", false);
		settings.putBoolean("isunlocksound", false);
		settings.putBoolean("isquake", true);
		settings.putString("name", "revolve");
		settings.putInt("istime24", 0);
		settings.putInt("call", 2);
		settings.putInt("sms", 0);
		settings.putInt("batterystate", 1);
		settings.putInt("batterylevel", 70);
		settings.putInt("lockbg", 0);
		settings.putBoolean("isfullscreen", true);
		// onStart reads the whole settings bundle and onResume starts the view, the order
		// RootViewTest also keeps before any change is sent.
		theme.onStart(settings);
		theme.onResume();
		Bundle change = new Bundle();
		change.putString("type", "sms");
		change.putInt("param", 3);
		// Every change has the same shape, a type key and an int param; here it reports three
		// unread messages.
		theme.onMonitor(change);
		// The pause gives the view's own threads time to run before idle drains whatever they
		// posted to the main looper.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();

		Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		theme.draw(new Canvas(screen));
		try (FileOutputStream out = new FileOutputStream("target/host-example.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		// a person drags the unlock icon into the centre of the rings
		touch(theme, MotionEvent.ACTION_DOWN, 240, 610);
		touch(theme, MotionEvent.ACTION_MOVE, 240, 714);
		touch(theme, MotionEvent.ACTION_UP, 240, 714);
		shadowOf(Looper.getMainLooper()).idle();
		// onPause comes before onDestroy, the host's order; RootViewTest shows onPause stops the
		// ring thread.
		theme.onPause();
		theme.onDestroy();

		// not bought yet: the host opens the theme's purchase dialog
		if (!host.getSharedPreferences(host.getPackageName(), Context.MODE_PRIVATE).getBoolean("purchased", false)) {
			Robolectric.buildActivity(DialogActivity.class).setup();
			// Up to 500 rounds of 20 ms, about 10 s, idling the main looper each round so the
			// receiver's posted message and the purchase can run.
			for (int i = 0; i < 500 && !mClosed; i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
	}

	private static void touch(RootView theme, int action, float x, float y) {
		theme.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
	}
}
