/*
 * A FrameLayout that builds its children in code: a white date line (weekday plus date) and, below
 * it, an alarm line with an icon and the system's next-alarm text. init fills today and creates
 * the date line, then the alarm line. updateDateTime and updateAlarmInfo refresh those lines
 * later, and setDisplayDate shows or hides them. Visibility changes made by isAlarm go through
 * mHandler, so they run later on the looper of the thread that built the view, and they read
 * mIsDisplayDate at that time. onDestroy drops the child references and removes all children.
 */
package com.evrotia.goscreenlock.theme.revolve.getjar.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evrotia.goscreenlock.theme.revolve.getjar.AlphaTextView;
import com.evrotia.goscreenlock.theme.revolve.getjar.Global;
import com.evrotia.goscreenlock.theme.revolve.getjar.RootView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateView extends FrameLayout {

	private AlphaTextView mClockView = null;

	// handler
	private Handler mHandler = new Handler();

	// next clock
	private String mNextClock = null;

	// is display date
	private boolean mIsDisplayDate = true;

	// context
	private Context mContext = null;

	// date view
	private TextView mDateView = null;

	// time view
	private TextView mTimeView = null;

	// today date
	private Date today = null;

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public DateView(final Context context) {
		super(context);
		init(context);
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param attr
	 */
	public DateView(final Context context, final AttributeSet attr) {
		super(context, attr);
		init(context);
	}

	/**
	 * init date and alarm
	 * 
	 * @param context
	 */
	public void init(final Context context) {
		mContext = context;
		today = new Date();
		initDate(mContext);
		initAlarm();
	}

	/**
	 * init Date
	 * 
	 * @param context
	 */
	private void initDate(final Context context) {
		// date view
		mDateView = new TextView(mContext);
		FrameLayout.LayoutParams dateParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER_HORIZONTAL);
		// Vertical offset as a share of screen height, e.g. 1920 / 3.85 ≈ 498 px; the alarm line
		// uses 3.2 (600 px for 1920), so it sits below the date.
		dateParams.topMargin = (int) (Global.ScreenHeight / 3.85);
		mDateView.setLayoutParams(dateParams);
		// Here the weekday always comes first; updateDateTime puts it last for Chinese.
		String dateStr = getWeekOfDate(today) + ", "
				+ checkDateFormat(RootView.mDateFormat);
		mDateView.setText(dateStr);
		mDateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Global.dip2px(10));
		mDateView.setTextColor(Color.WHITE);
		addView(mDateView);
	}

	/**
	 * get the name of the week day
	 * 
	 * @param date
	 * @return
	 */
	private String getWeekOfDate(final Date date) {
		String[] weekCn = new String[] { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五",
				"星期六" };
		String[] weekEn = new String[] { "Sunday", "Monday", "Tuesday",
				"Wednesday", "Thursday", "Friday", "Saturday" };
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// DAY_OF_WEEK runs 1 (Sunday) to 7, so subtracting 1 gives an index of 0–6 into both
		// arrays, e.g. Wednesday 4 → 3.
		int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (w < 0) {
			w = 0;
		}
		return Global.isChinese(mContext) ? weekCn[w] : weekEn[w];
	}

	/**
	 * get the name of the month
	 * 
	 * @param date
	 * @return
	 */
	private String getMonth(final Date date) {
		String[] monthsCn = new String[] { "一月", "二月", "三月", "四月", "五月",
				"六月", "七月", "八月", "九月", "十月", "十一月", "十二月" };
		String[] monthsEn = new String[] { "January", "February", "March",
				"April", "May", "June", "July", "August", "September",
				"October", "November", "December" };
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// MONTH is already zero-based (January 0), so it indexes the arrays directly.
		int w = cal.get(Calendar.MONTH);
		if (w < 0) {
			w = 0;
		}
		return Global.isChinese(mContext) ? monthsCn[w] : monthsEn[w];
	}

	/**
	 * check the format of date
	 * 
	 * @param formatStr
	 * @return
	 */
	private String checkDateFormat(final String formatStr) {
		// Any custom pattern other than "default" is handed to Global.getDateTime; null or
		// "default" builds the text from the deprecated Date getters, where getYear counts from
		// 1900 and getMonth from 0, hence the +1900 and +1.
		if (formatStr != null && !formatStr.equals("default")) {
			return Global.getDateTime(formatStr, mContext);
		} else {
			return Global.isChinese(mContext) ? today.getYear() + 1900 + "年"
					+ (today.getMonth() + 1) + "月" + today.getDate() + "日"
					: getMonth(today) + " " + today.getDate() + ", "
							+ (today.getYear() + 1900);
		}
	}

	/**
	 * refresh the date time
	 */
	public void updateDateTime() {
		if (mDateView != null) {
			today = new Date();
			// Rebuilds today each call so the text follows the clock; Chinese puts the date first
			// and the weekday last, other languages the reverse.
			String dateStr = Global.isChinese(mContext) ? checkDateFormat(RootView.mDateFormat)
					+ ", " + getWeekOfDate(today)
					: getWeekOfDate(today)
							+ ", "
							+ checkDateFormat(RootView.mDateFormat);
			mDateView.setText(dateStr);
		}
	}

	/**
	 * Alarm
	 */
	private void initAlarm() {
		if (mContext != null) {
			mClockView = new AlphaTextView(mContext);
			mClockView.setFontSize(Global.dip2px(13));
			mClockView.setFontColor(Color.WHITE);
			mClockView.setDrawable(Global.getDrawable(mContext, "alarm"));
			FrameLayout.LayoutParams clockParams = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					Gravity.CENTER_HORIZONTAL);
			clockParams.topMargin = (int) (Global.ScreenHeight / 3.2);
			mClockView.setLayoutParams(clockParams);
			// isAlarm refreshes mNextClock, so the text is only set when an alarm string was
			// found.
			if (isAlarm()) {
				mClockView.setText(mNextClock);
			}
			addView(mClockView);
		}
	}

	/**
	 * judge If there is an alarm
	 * 
	 * @return
	 */
	private boolean isAlarm() {
		// Called for its side effect: it reloads mNextClock from system settings.
		getAlarm();
		if (mHandler != null) {
			// Text of 2 characters or fewer counts as no alarm.
			if (mNextClock != null && !mNextClock.equals("")
					&& mNextClock.length() > 2) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mClockView != null && mIsDisplayDate) {
							mClockView.setVisibility(View.VISIBLE);
						}
					}
				});
				return true;
			} else {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mClockView != null) {
							mClockView.setVisibility(View.GONE);
						}
					}
				});
			}
		}
		return false;
	}

	/**
	 * get alarm
	 * 
	 * @return
	 */
	private String getAlarm() {
		if (mContext != null) {
			// When mContext is null the previous mNextClock value is kept.
			mNextClock = Settings.System.getString(
					mContext.getContentResolver(),
					Settings.System.NEXT_ALARM_FORMATTED);
		}
		return mNextClock;
	}

	/**
	 * update alarm info
	 */
	public void updateAlarmInfo() {
		if (isAlarm() && mClockView != null && mContext != null) {
			// A purely numeric value is read as epoch milliseconds and turned into an abbreviated
			// weekday and 24-hour time, such as "Mon 07:30".
			if (Global.isNumeric(mNextClock)) {
				Date date = new Date(Long.parseLong(mNextClock));
				SimpleDateFormat format = new SimpleDateFormat("EE HH:mm");
				mNextClock = format.format(date);
			}
			// Captured in a final local because the posted initAlarm calls isAlarm, which
			// overwrites mNextClock with the raw setting before the text is set.
			final String nextClock = mNextClock;
			if (mHandler != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// The clock view is rebuilt by initAlarm, which reads the alarm setting
						// again, so the converted text is set back; its visibility is then set
						// explicitly from mIsDisplayDate.
						removeView(mClockView);
						mClockView = null;
						initAlarm();
						if (mClockView != null) {
							mClockView.setText(nextClock);
							if (mIsDisplayDate) {
								mClockView.setVisibility(View.VISIBLE);
							} else {
								mClockView.setVisibility(View.GONE);
							}
						}
					}
				});
			}
		}
	}

	/**
	 * set is Display Date
	 * 
	 * @param isDisplayDate
	 */
	public void setDisplayDate(final boolean isDisplayDate) {
		// Stored so that later posted runnables from isAlarm and updateAlarmInfo honour the latest
		// choice.
		mIsDisplayDate = isDisplayDate;
		if (isDisplayDate) {
			if (mDateView != null) {
				mDateView.setVisibility(View.VISIBLE);
			}
			// the alarm line shows again only when an alarm is set
			if (mClockView != null && isAlarm()) {
				mClockView.setVisibility(View.VISIBLE);
			}
			if (mTimeView != null) {
				mTimeView.setVisibility(View.VISIBLE);
			}
		} else {
			if (mDateView != null) {
				// INVISIBLE keeps each child's layout space, so the lines don't shift when shown
				// again.
				mDateView.setVisibility(View.INVISIBLE);
			}
			if (mClockView != null) {
				mClockView.setVisibility(View.INVISIBLE);
			}
			if (mTimeView != null) {
				mTimeView.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * recycle memory
	 */
	public void onDestroy() {
		// After this, updateDateTime does nothing, and updateAlarmInfo's rebuild is skipped
		// because mClockView is null.
		if (mDateView != null) {
			mDateView = null;
		}
		if (mTimeView != null) {
			mTimeView = null;
		}
		if (mClockView != null) {
			mClockView.onDestroy();
			mClockView = null;
		}
		mNextClock = null;
		removeAllViews();
	}

}
