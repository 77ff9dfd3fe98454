/*
 * Drives RootView the way the lock-screen host does: onStart with a settings bundle, onResume,
 * onMonitor changes, touches, then onPause and onDestroy. Results are checked by rendering
 * children to bitmaps and comparing pixels with the theme's own drawables. Child 0 holds the date
 * and alarm lines, child 1 the clock, child 2 the turning rings and child 3 the icons, badges and
 * battery level. Positions are rebuilt from Global's screen size and the image sizes.
 */
package com.evrotia.goscreenlock.theme.revolve.getjar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrotia.goscreenlock.theme.revolve.getjar.view.DateView;
import com.evrotia.goscreenlock.theme.revolve.getjar.view.UnlockBgView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

//RootView as the lock-screen host drives it, on Robolectric's default 320x470 mdpi screen
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RootViewTest {
	private final Application mApp = RuntimeEnvironment.getApplication();
	private RootView mRoot = null;

	private static Bundle settings() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("isdisplaydate", true);
		bundle.putString("dateformat", "default");
		bundle.putBoolean("isquake", true);
		bundle.putBoolean("isfullscreen", true);
		bundle.putInt("batterylevel", 100);
		return bundle;
	}

	// the host's order: onStart, onResume ... onPause, onDestroy
	private void start(Bundle bundle) {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		mRoot = new RootView(host);
		host.setContentView(mRoot);
		mRoot.onStart(bundle);
		mRoot.onResume();
		// Idling after onResume lets anything the view posted during startup run before the
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void stop() {
		// Tests also call this before a second start, so the previous view is paused and destroyed
		// before a new RootView begins.
		mRoot.onPause();
		mRoot.onDestroy();
	}

	private static Bitmap render(View view) {
		// The bitmap has the screen size Global holds, so pixel coordinates match the view's
		// layout.
		Bitmap bitmap = Bitmap.createBitmap(Global.ScreenWidth, Global.ScreenHeight, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	private Bitmap image(String name) {
		return BitmapFactory.decodeResource(mApp.getResources(), Global.getResId(mApp, name));
	}

	private TextView dateLine() {
		return (TextView) ((ViewGroup) mRoot.getChildAt(0)).getChildAt(0);
	}

	private TextView alarmLine() {
		return (TextView) ((ViewGroup) mRoot.getChildAt(0)).getChildAt(1);
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void dateLineFollowsTheSettings() {
		start(settings());
		// 10dp is 15px on hdpi
		assertEquals(15f, dateLine().getTextSize(), 0.01f);
		// The default format is the full English weekday, month, day and year.
		assertEquals(new SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.ENGLISH).format(new Date()), dateLine().getText().toString());
		assertEquals(View.VISIBLE, dateLine().getVisibility());

		Bundle bundle = settings();
		bundle.putString("dateformat", "yyyy/MM/dd");
		mRoot.onStart(bundle);
		Calendar now = Calendar.getInstance();
		// A custom format keeps the English weekday in front, joined by a comma and a space.
		assertEquals(new SimpleDateFormat("EEEE", Locale.ENGLISH).format(now.getTime()) + ", "
				+ new SimpleDateFormat("yyyy/MM/dd").format(now.getTime()), dateLine().getText().toString());

		bundle.putBoolean("isdisplaydate", false);
		mRoot.onStart(bundle);
		// A hidden date goes INVISIBLE and keeps its space, while the clock in child 1 goes GONE.
		assertEquals(View.INVISIBLE, dateLine().getVisibility());
		assertEquals(View.GONE, mRoot.getChildAt(1).getVisibility());
	}

	@Test
	@Config(qualifiers = "zh")
	public void chineseDateLine() {
		start(settings());
		Calendar now = Calendar.getInstance();
		String[] week = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
		// Under zh the line is year, month and day with Chinese markers, then the weekday; month
		// adds 1 because Calendar counts months from 0.
		assertEquals(now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月" + now.get(Calendar.DAY_OF_MONTH) + "日, "
				+ week[now.get(Calendar.DAY_OF_WEEK) - 1], dateLine().getText().toString());
	}

	@Test
	public void alarmLineOnlyWhenAnAlarmIsSet() {
		start(settings());
		// With no NEXT_ALARM_FORMATTED value the alarm line stays GONE, even after a second
		// onStart.
		assertEquals(View.GONE, alarmLine().getVisibility());
		mRoot.onStart(settings());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, alarmLine().getVisibility());
		stop();

		Settings.System.putString(mApp.getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED, "Tue 7:30");
		start(settings());
		// A stored alarm text is shown as is and survives a repeated onStart.
		assertEquals(View.VISIBLE, alarmLine().getVisibility());
		assertEquals("Tue 7:30", alarmLine().getText().toString());
		mRoot.onStart(settings());
		assertEquals(View.VISIBLE, alarmLine().getVisibility());
		stop();

		// epoch milliseconds are shown as weekday and time once the alarm is updated
		long next = 1800000000000L;
		Settings.System.putString(mApp.getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED, String.valueOf(next));
		start(settings());
		((DateView) mRoot.getChildAt(0)).updateAlarmInfo();
		// Runs what updateAlarmInfo posted before the line is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(new SimpleDateFormat("EE HH:mm").format(new Date(next)), alarmLine().getText().toString());
	}

	// the bottom middle pixel of each digit, colon and am/pm cell, as onDraw lays them out
	private void assertTimeDrawn(boolean time24) {
		Bitmap drawn = render(mRoot.getChildAt(1));
		Calendar now = Calendar.getInstance();
		// The 12-hour clock shows hour 0 as 12: 00:07 gives the digits 1, 2, 0, 7, and 13:05 gives
		// 0, 1, 0, 5.
		int hour = time24 ? now.get(Calendar.HOUR_OF_DAY) : now.get(Calendar.HOUR) == 0 ? 12 : now.get(Calendar.HOUR);
		int[] digits = { hour / 10, hour % 10, now.get(Calendar.MINUTE) / 10, now.get(Calendar.MINUTE) % 10 };
		Bitmap doc = image("doc");
		Bitmap ampm = image(now.get(Calendar.HOUR_OF_DAY) >= 12 ? "pm" : "am");
		int width = image("time_0").getWidth();
		int height = image("time_0").getHeight();
		// Centres four digits, the colon and, in 12-hour mode, the am or pm image. For example,
		// digit width 40, colon 10 and am/pm 30 on 320 px give (320 - 160 - 10 - 30) / 2 = 60.
		float left = (Global.ScreenWidth - width * 4 - doc.getWidth() - (time24 ? 0 : ampm.getWidth())) / 2f;
		// The row starts at one fifteenth of the screen height, 31 px on the 470 px default.
		int top = Global.ScreenHeight / 15;
		for (int i = 0; i < 4; i++) {
			// Digits 2 and 3 sit after the colon, so they move right by its width; the sample is
			// taken from the middle column.
			float x = left + width * i + (i >= 2 ? doc.getWidth() : 0) + width / 2;
			assertEquals("digit " + i, image("time_" + digits[i]).getPixel(width / 2, height - 1), drawn.getPixel((int) x, top + height - 1));
		}
		int ampmLeft = (int) left + width * 4 + doc.getWidth();
		// In 24-hour mode nothing is drawn where am/pm would be, so the pixel must be fully
		// transparent.
		int expected = time24 ? 0 : ampm.getPixel(ampm.getWidth() / 2, ampm.getHeight() - 1);
		assertEquals(expected, drawn.getPixel(ampmLeft + ampm.getWidth() / 2, top + ampm.getHeight() - 1));
	}

	@Test
	public void timeFromDigitImagesIn12And24Hours() {
		start(settings());
		assertTimeDrawn(false);
		Bundle bundle = settings();
		bundle.putInt("istime24", 1);
		mRoot.onStart(bundle);
		assertTimeDrawn(true);
	}

	private void touch(int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
		mRoot.dispatchTouchEvent(event);
		event.recycle();
	}

	// battery_bg2 shows 7/8 of its height at the bottom of the screen
	private int batteryBgTop() {
		// For example, a 160 px tall image shows 140 px, so on a 470 px screen its top is at 330.
		return Global.ScreenHeight - image("battery_bg2").getHeight() * 7 / 8;
	}

	// the middle of unlock_bg, where the unlock zone is
	private float zoneY() {
		// unlock_bg starts one 5.4th of battery_bg2's height below that top, and the zone is its
		// vertical middle.
		return (float) (batteryBgTop() + image("battery_bg2").getHeight() / 5.4) + image("unlock_bg").getHeight() / 2;
	}

	// the band where the call and sms icons are pressed
	private float iconY() {
		// A tenth of the screen height plus 10 px below the background top: 47 + 10 = 57 on 470
		// px.
		return batteryBgTop() + Global.ScreenHeight / 10 + 10;
	}

	@Test
	public void ringsTurnAfterResumeStopOnPauseAndStandWhileAnIconIsHeld() throws Exception {
		start(settings());
		View rings = mRoot.getChildAt(2);
		Bitmap turning = render(rings);
		Thread.sleep(300);
		// Frames 300 ms apart differ while the rings turn after onResume.
		assertFalse(render(rings).sameAs(turning));

		// Holding the left icon stops the turning, and lifting it starts it again.
		touch(MotionEvent.ACTION_DOWN, 20, iconY());
		Bitmap held = render(rings);
		Thread.sleep(300);
		assertTrue(render(rings).sameAs(held));
		touch(MotionEvent.ACTION_UP, 20, iconY());
		assertFalse(render(rings).sameAs(held));

		mRoot.onPause();
		// Waits up to 1 s for the ring thread to end after onPause, so the next two frames can be
		// compared.
		UnlockBgView.rotateThread.join(1000);
		Bitmap paused = render(rings);
		Thread.sleep(300);
		assertTrue(render(rings).sameAs(paused));
	}

	@Test
	public void phoneStateAtStartAndOnMonitor() {
		Bundle bundle = settings();
		bundle.putInt("call", 2);
		start(bundle);
		View unlock = mRoot.getChildAt(3);
		// The badge colour is the top left pixel of unread_bg.
		int badge = image("unread_bg").getPixel(0, 0);
		// the lower right corner of each badge, below the count
		float callLeft = (float) (Global.ScreenWidth / 2 - Global.ScreenWidth / 2.35);
		// On 470 px the badge row lies 82.3 px below the background top, plus 22 px to reach the
		// corner.
		int badgeY = (int) (batteryBgTop() + Global.ScreenHeight / 5.71) + 22;
		int callBadgeX = (int) (callLeft + image("call").getWidth()) - 2;
		// The sms badge mirrors the call icon's left edge from the right side of the screen.
		int smsBadgeX = (int) (Global.ScreenWidth - image("call").getWidth() - callLeft) + 22;
		// above the middle of unlock_bg, where the level stands at 100 and not at 0
		int levelX = Global.ScreenWidth / 2 + 30;
		int levelY = (int) zoneY() - 24;
		Bitmap drawn = render(unlock);
		assertEquals(badge, drawn.getPixel(callBadgeX, badgeY));
		assertNotEquals(badge, drawn.getPixel(smsBadgeX, badgeY));
		// At battery level 100, battery_level shows at this point; its pixel at 150, 100 is the
		// reference.
		assertEquals(image("battery_level").getPixel(150, 100), drawn.getPixel(levelX, levelY));

		Bundle change = new Bundle();
		change.putString("type", "sms");
		change.putInt("param", 12);
		// The same bundle serves every change, so each step replaces only type and param.
		mRoot.onMonitor(change);
		change.putString("type", "batterystate");
		change.putInt("param", 1);
		mRoot.onMonitor(change);
		drawn = render(unlock);
		assertEquals(badge, drawn.getPixel(smsBadgeX, badgeY));
		// batterystate 1 switches the level image to charging_level.
		assertEquals(image("charging_level").getPixel(150, 100), drawn.getPixel(levelX, levelY));

		change.putString("type", "batterylevel");
		change.putInt("param", 0);
		mRoot.onMonitor(change);
		change.putString("type", "call");
		mRoot.onMonitor(change);
		drawn = render(unlock);
		// Level 0 no longer shows the image at this point, and the reused param 0 clears the call
		// badge.
		assertNotEquals(image("charging_level").getPixel(150, 100), drawn.getPixel(levelX, levelY));
		assertNotEquals(badge, drawn.getPixel(callBadgeX, badgeY));
	}

	private List<Intent> broadcasts() {
		return shadowOf(mApp).getBroadcastIntents();
	}

	private void drag(float x, float y, float toX, float toY) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_MOVE, toX, toY);
		touch(MotionEvent.ACTION_UP, toX, toY);
	}

	@Test
	public void dragAnIconIntoTheZoneAsksTheHostToUnlock() {
		Vibrator vibrator = (Vibrator) mApp.getSystemService(Context.VIBRATOR_SERVICE);
		Bundle quiet = settings();
		quiet.putBoolean("isquake", false);
		quiet.putBoolean("isfullscreen", false);
		// not full screen: the host's status bar, 35dp, lies above the view
		float bar = Global.dip2px(35);
		float middle = Global.ScreenWidth / 2f;
		start(quiet);
		// The left icon asks the host for the phone screen; after a fresh start, the right icon
		// asks for sms.
		drag(20, iconY() + bar, middle, zoneY() + bar);
		stop();
		start(quiet);
		drag(Global.ScreenWidth - 20, iconY() + bar, middle, zoneY() + bar);
		// Broadcasts collect across start and stop within one test, so indices 0 and 1 are the two
		// drags.
		assertEquals(AppUtil.ACTION_UNLOCK_WITH_INTENT, broadcasts().get(0).getAction());
		assertEquals("phone", broadcasts().get(0).getStringExtra("type"));
		assertEquals("sms", broadcasts().get(1).getStringExtra("type"));
		// Zero milliseconds means no vibration while isquake is false.
		assertEquals(0, shadowOf(vibrator).getMilliseconds());
		stop();

		start(settings());
		// A drag from 100 px above the zone straight into it sends the plain unlock and, with
		// isquake set, a 50 ms vibration.
		drag(middle, zoneY() - 100, middle, zoneY());
		assertEquals(AppUtil.ACTION_UNLOCK, broadcasts().get(2).getAction());
		assertEquals(50, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void releaseOutsideTheZonePutsTheIconBackAndSendsNothing() {
		start(settings());
		View unlock = mRoot.getChildAt(3);
		Bitmap rest = render(unlock);
		touch(MotionEvent.ACTION_DOWN, 20, iconY());
		// Pressing an icon sets the shared UnlockBgView.isStop flag that halts the rings.
		assertTrue(UnlockBgView.isStop);
		touch(MotionEvent.ACTION_MOVE, 60, zoneY());
		assertFalse(render(unlock).sameAs(rest));
		touch(MotionEvent.ACTION_UP, 60, zoneY());
		// Releasing away from the zone redraws the icon at its start and clears isStop.
		assertTrue(render(unlock).sameAs(rest));
		assertFalse(UnlockBgView.isStop);

		// a tap on an icon after a gesture that ended in the zone without one
		float middle = Global.ScreenWidth / 2f;
		// A gesture that ends in the zone without an icon sends nothing, and the icon tap after it
		// sends nothing either.
		drag(middle, zoneY(), middle, zoneY());
		touch(MotionEvent.ACTION_DOWN, 20, iconY());
		touch(MotionEvent.ACTION_UP, 20, iconY());
		assertTrue(broadcasts().isEmpty());
	}

	@Test
	public void lockBgZeroShowsTheThemeBackground() {
		start(settings());
		// lockbg 0, which is also what an absent key gives, sets the theme background; 1 removes
		// it.
		assertNotNull(mRoot.getBackground());
		Bundle bundle = settings();
		bundle.putInt("lockbg", 1);
		mRoot.onStart(bundle);
		assertNull(mRoot.getBackground());
	}
}
