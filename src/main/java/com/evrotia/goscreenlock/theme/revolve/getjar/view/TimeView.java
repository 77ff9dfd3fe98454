/*
 * Draws the current time as bitmaps: two hour digits, a separator, two minute digits and, in
 * 12-hour mode, an AM or PM image, in one row near the top of the screen. A background thread
 * wakes on each minute boundary and calls postInvalidate, so onDraw reads the clock again. The row
 * is centred with timeLength, which only updateIsTime24 sets. Until that is called it is 0, and
 * the row starts at the screen's horizontal centre. onDestroy stops the thread and releases the
 * separator and AM/PM bitmaps.
 */
package com.evrotia.goscreenlock.theme.revolve.getjar.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.view.View;

import com.evrotia.goscreenlock.theme.revolve.getjar.Global;
import com.evrotia.goscreenlock.theme.revolve.getjar.R;

import java.util.Calendar;
import java.util.Date;

public class TimeView extends View {
	
	// context
	private Context mContext = null;
	
	// DrawFilter for Canvas
	private DrawFilter mDrawFilter = null;
	
	// matrix
	private Matrix mMatrix = null;

	
	/**
	 * time
	 */
	private Bitmap[] times = new Bitmap[10];
	
	/**
	 * doc
	 */
	private Bitmap doc = null;
	
	/**
	 * am
	 */
	private Bitmap am = null;
	
	/**
	 * pm
	 */
	private Bitmap pm = null;
	
	// time thread
	private Thread timeThread = null;
	
	// time length
	private float timeLength = 0;
	
	// is the type of time is 24 hour
	private boolean isTime24 = false;
	
	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public TimeView(final Context context) {
		super(context);
		init(context);
	}

	
	/**
	 * init
	 * 
	 * @param context
	 */
	private void init(final Context context) {
		mContext = context;
		mDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | 
				Paint.FILTER_BITMAP_FLAG);
		mMatrix = new Matrix();
		
		times = initTimesBitmap();
		doc = BitmapFactory.decodeResource(getResources(), R.drawable.doc);
		am = BitmapFactory.decodeResource(getResources(), R.drawable.am);
		pm = BitmapFactory.decodeResource(getResources(), R.drawable.pm);
		
		
		// Requests a redraw at each minute change from a background thread through
		// postInvalidate. On interrupt the flag is set again so the loop ends; onDestroy
		// interrupts it.
		timeThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!Thread.currentThread().isInterrupted()) {
					try {
						// Sleeps only until the next whole minute, e.g. at 45000 ms into a minute
						// it sleeps 15000 ms, so redraws line up with minute changes.
						Thread.sleep(60000 - System.currentTimeMillis() % 60000);
						postInvalidate();
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						e.printStackTrace();
					}
				}
			}
		});
		timeThread.start();
	}
	
	/**
	 * load the digit bitmaps
	 * 
	 * @return
	 */
	private Bitmap[] initTimesBitmap() {
		// Fills the existing array in place from resources named time_0 to time_9, so the array
		// index equals the digit drawn.
		for (int i = 0; i < times.length; i++) {
			times[i] = BitmapFactory.decodeResource(getResources(),
					Global.getResId(mContext, "time_" + i));
		}
		return times;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.setDrawFilter(mDrawFilter);
		Date date = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		
		// Calendar.HOUR runs 0–11, so noon and midnight are shown as 12 in 12-hour mode.
		// HOUR_OF_DAY runs 0–23. Digits are split by /10 and %10, e.g. 19 gives 1 and 9.
		int hour = cal.get(Calendar.HOUR);
		int minute = cal.get(Calendar.MINUTE);
		
		if(isTime24) {
			hour = cal.get(Calendar.HOUR_OF_DAY);
		} else if(hour == 0) {
			hour = 12;
		}
		
		// hour
		int hourTen = hour / 10;
		int hourOne = hour % 10;
		// Each glyph is placed with its own translation. All x offsets assume every digit is as
		// wide as times[0].
		mMatrix.reset();
		// Left edge = (ScreenWidth - timeLength) / 2, e.g. (1080 - 520) / 2 = 280; the top is
		// ScreenHeight / 15.
		mMatrix.postTranslate((Global.ScreenWidth - timeLength) /2, Global.ScreenHeight / 15);
		canvas.save();
		canvas.concat(mMatrix);
		canvas.drawBitmap(times[hourTen], 0, 0, null);
		canvas.restore();
		
		mMatrix.reset();
		mMatrix.postTranslate((Global.ScreenWidth - timeLength) /2 + times[0].getWidth(), Global.ScreenHeight / 15);
		canvas.save();
		canvas.concat(mMatrix);
		canvas.drawBitmap(times[hourOne], 0, 0, null);
		canvas.restore();
		
		mMatrix.reset();
		// The separator follows two digit widths.
		mMatrix.postTranslate((Global.ScreenWidth - timeLength) /2 + times[0].getWidth() * 2, Global.ScreenHeight / 15);
		canvas.save();
		canvas.concat(mMatrix);
		canvas.drawBitmap(doc, 0, 0, null);
		canvas.restore();
		
		int minuteTen = minute / 10;
		int minuteOne = minute % 10;
		
		mMatrix.reset();
		// Minute digits start after two digits plus the separator's width.
		mMatrix.postTranslate((Global.ScreenWidth - timeLength) /2 + times[0].getWidth() * 2 + doc.getWidth(), Global.ScreenHeight / 15);
		canvas.save();
		canvas.concat(mMatrix);
		canvas.drawBitmap(times[minuteTen], 0, 0, null);
		canvas.restore();
		
		mMatrix.reset();
		mMatrix.postTranslate((Global.ScreenWidth - timeLength) /2 + times[0].getWidth() * 3 + doc.getWidth(), Global.ScreenHeight / 15);
		canvas.save();
		canvas.concat(mMatrix);
		canvas.drawBitmap(times[minuteOne], 0, 0, null);
		canvas.restore();
		
		if(!isTime24) {
			mMatrix.reset();
			mMatrix.postTranslate((Global.ScreenWidth - timeLength) /2 + times[0].getWidth() * 4 + doc.getWidth(), Global.ScreenHeight / 15);
			canvas.save();
			canvas.concat(mMatrix);
			// HOUR_OF_DAY, not the 12-hour value, decides the suffix, so 12:xx at noon shows PM.
			if(cal.get(Calendar.HOUR_OF_DAY) >= 12) {
				canvas.drawBitmap(pm, 0, 0, null);
			} else {
				canvas.drawBitmap(am, 0, 0, null);
			}
			canvas.restore();
		}
		super.onDraw(canvas);
	}
	
	/**
	 * Recycle memory
	 */
	public void onDestroy(){
		// Ends the minute loop. onDraw and updateIsTime24 read doc, and updateIsTime24 in 12-hour
		// mode reads am, so neither should run after this call.
		timeThread.interrupt();
		doc = null;
		am = null;
		pm = null;
	}
	
	/**
	 * setDisplayDate
	 * 
	 * @param isDisplay
	 */
	public void setDisplayDate(boolean isDisplay) {
		if(isDisplay) {
			this.setVisibility(View.VISIBLE);
		} else {
			// GONE removes the view from layout.
			this.setVisibility(View.GONE);
		}
		
	}
	/**
	 * update is time24 
	 * 
	 * @param isTime24
	 */
	public void updateIsTime24(boolean isTime24) {
		this.isTime24 = isTime24;
		if(isTime24) {
			// Width of the drawn row: four digits plus the separator, plus the AM image in 12-hour
			// mode (PM is assumed to be as wide). For example, 4×100 + 40 + 80 = 520.
			timeLength = times[0].getWidth() * 4 + doc.getWidth();
		} else {
			timeLength = times[0].getWidth() * 4 + doc.getWidth() + am.getWidth();
		}
	}
}
