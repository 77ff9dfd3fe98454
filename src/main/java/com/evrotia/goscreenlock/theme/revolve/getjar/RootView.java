/*
 * Full-screen FrameLayout that builds the lock screen. On creation it records the display size
 * into Global, sets the background and stacks the date, time, rotating background and unlock
 * views, so later children draw above earlier ones. Callers push data in through onStart, with the
 * whole settings bundle, and onMonitor, with single typed updates; both store the values in fields
 * and forward them to the child views. onPause and onResume stop and restart the background
 * rotation, onResume replays the stored counts, and onDestroy releases the children. All touches
 * reaching this view are consumed.
 */
package com.evrotia.goscreenlock.theme.revolve.getjar;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.evrotia.goscreenlock.theme.revolve.getjar.view.DateView;
import com.evrotia.goscreenlock.theme.revolve.getjar.view.TimeView;
import com.evrotia.goscreenlock.theme.revolve.getjar.view.UnlockBgView;
import com.evrotia.goscreenlock.theme.revolve.getjar.view.UnlockView;

//主界面，在存在的时候就不停的接收Monitor和Start转发给来的消息，来作相应的处理
public class RootView extends FrameLayout {

/*****************************Setting全局变量*****************************************/
	public static boolean mIsfullscreen = false;
	/**
	 * Static, so these settings are shared by every instance and reader and hold what the last
	 * onStart set.
	 */
	public static boolean mIsquake = true;
	public static String mDateFormat = "default";
	public static int mIsTime24 = 0;

/*****************************非配置参数*****************************************/
	private boolean mIsDisplayDate = true;

	private DisplayMetrics mDm = null;
	private Context mContext = null;

	/**
	 * Defaults until init copies in the real display size.
	 */
	private int mWidth = 480;
	private int mHeight = 800;
	
	private FrameLayout.LayoutParams mMoveParams = null;

	private int mOriginTopMargin = 0;
	private int mStartY = 0;

	/**
	 * Last known values, kept so onResume can replay the call and SMS counts.
	 */
	private int mCall = 0;
	private int mSMS = 0;
	private int mBatteryState = 0;
	private int mBatteryLevel = 0;
	private int mLockBG = 0;

	private DateView mDateView = null;
	private TimeView mTimeView = null;
	private UnlockView mUnlockView = null;
	private UnlockBgView mUnlockBgView = null;

	public RootView(Context context) {
		super(context);
		init(context);

	}

	public RootView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Screen size goes into Global and Global.setScale runs before any child is built, so children
	 * can read them while constructing. Children are added date, time, rotating background,
	 * unlock, so the unlock view draws above the background.
	 */
	private void init(Context context) {
		mContext = context;
		mDm = mContext.getResources().getDisplayMetrics();
		mWidth = mDm.widthPixels;
		mHeight = mDm.heightPixels;
		Global.ScreenWidth = mWidth;
		Global.ScreenHeight = mHeight;
		Global.setScale(mContext);
		setBackgroundResource(R.drawable.bg);
		addDateView();
		addTimeView();
		addUnlockBgView();
		addUnlockView();
		
	}

	private void addDateView() {
		mDateView = new DateView(mContext);
		FrameLayout.LayoutParams datetimeparams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL);
		mDateView.setLayoutParams(datetimeparams);
		addView(mDateView);
	}

	private void addTimeView() {
		mTimeView = new TimeView(mContext);
		FrameLayout.LayoutParams timeParams = null;
		if (mWidth == 240) {
			timeParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
		} else {
			timeParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
		}
		mTimeView.setLayoutParams(timeParams);
		addView(mTimeView);// 把TimeView添加到RootView中
	}
	
	private void addUnlockView() {
		mUnlockView = new UnlockView(mContext);
		FrameLayout.LayoutParams appInfoparams = null;
		if (mWidth == 240) {
			appInfoparams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
		} else {
			appInfoparams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
		}
		mUnlockView.setLayoutParams(appInfoparams);
		addView(mUnlockView);// 把UnlockView添加到RootView中
	}
	
	private void addUnlockBgView() {
		mUnlockBgView = new UnlockBgView(mContext);
		FrameLayout.LayoutParams appInfoparams = null;
		if (mWidth == 240) {
			appInfoparams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
		} else {
			appInfoparams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
		}
		mUnlockBgView.setLayoutParams(appInfoparams);
		addView(mUnlockBgView);// 把UnlockBgView添加到RootView中
	}
	
	/************************************** 开机启动锁屏后得到的数据流 ********************************************************/
	/**
	 * 从Start拿到设置信息，以及Call、SMS的数量
	 * 
	 * @param bundle
	 */
	public void onStart(Bundle bundle) {
		// A null bundle changes nothing; missing keys read as false, 0 or null, so an incomplete
		// bundle hides the date, selects 12-hour time and sets mDateFormat to null.
		if (bundle != null) {
			mIsDisplayDate = bundle.getBoolean("isdisplaydate");
			mDateFormat = bundle.getString("dateformat");
			bundle.getBoolean("islocksound");
			bundle.getBoolean("isunlocksound");
			mIsquake = bundle.getBoolean("isquake");

			bundle.getString("name");
			mIsTime24 = bundle.getInt("istime24");//0: 12 , 1: 24
			mCall = bundle.getInt("call");
			mSMS = bundle.getInt("sms");
			mBatteryState = bundle.getInt("batterystate");
			mBatteryLevel = bundle.getInt("batterylevel");
			mLockBG = bundle.getInt("lockbg");
			mIsfullscreen = bundle.getBoolean("isfullscreen");

			updateBG(mLockBG);
			if (mDateView != null) {
				mDateView.updateDateTime();
				mDateView.setDisplayDate(mIsDisplayDate);
			}

			if (mTimeView != null) {
				mTimeView.updateIsTime24(mIsTime24 == 1);
				mTimeView.setDisplayDate(mIsDisplayDate);
			}

			if (mUnlockView != null) {
				updateBatteryState(mBatteryState);
				updateBatteryLevel(mBatteryLevel);
			}

		}

	}

	/**
	 * 从Monitor拿到电池状态和电话短信数量
	 * 
	 * @param bundle
	 */
	public void onMonitor(Bundle bundle) {
		if (bundle != null) {
			// The bundle must carry a 'type' string; 'param' goes to the matching field and view,
			// and unknown types are ignored.
			String type = bundle.getString("type");
			int param = bundle.getInt("param");
			if (type.equals("call")) {
				mCall = param;
				updateCall(param);
			} else if (type.equals("sms")) {
				mSMS = param;
				updateSMS(param);
			} else if (type.equals("batterystate")) {
				mBatteryState = param;
				updateBatteryState(param);
			} else if (type.equals("batterylevel")) {
				mBatteryLevel = param;
				updateBatteryLevel(param);
			}
		}
	}
	
	public void updateSMS(int sms) {
		if (mUnlockView != null) {
			mUnlockView.insertMissedSms(sms);
		}
	}
	
	public void updateCall(int call) {
		if (mUnlockView != null) {
			mUnlockView.insertMissedCall(call);
		}
	}
	
	/**
	 * 电池状态
	 * 
	 * @param flag
	 */
	private void updateBatteryState(int flag) {
		// Only state 1 shows the charging view; 0, 2 and 3 hide it and other values change
		// nothing.
		switch (flag) {
			case 0:
				if (mUnlockView != null) {
					mUnlockView.hideChargingView();
				}
				break;
			case 1: // 充电中
				if (mUnlockView != null) {
					mUnlockView.showChargingView();
				}
				break;
			case 2:
				if (mUnlockView != null) {
					mUnlockView.hideChargingView();
				}
				break;
			case 3:
				if (mUnlockView != null) {
					mUnlockView.hideChargingView();
				}
				break;
		}
	}
	
	/**
	 * 电池电量
	 * 
	 * @param level
	 */
	private void updateBatteryLevel(int level) {
		if (mUnlockView != null) {
			mUnlockView.updateChargingInfo(level);
		}
	}
	
	/**
	 * 休眠后再次开启更新的闹钟
	 */
	private void onUpdateAlarm() {
		// Runs on the worker thread started in onResume, two seconds after resume.
		if (mDateView != null) {
			mDateView.updateAlarmInfo();//更新闹钟显示
		}
	}
	
	/**
	 * 暂停时停止背景旋转
	 */
	public void onPause() {
		Log.i("TEST", "onPause");
		mUnlockBgView.stopRotate();
	}

	public void onResume() {
		Global.isBufferExist = false;
		// Call and SMS counts are pushed again from the values last saved by onStart or onMonitor.
		updateCall(mCall);
		updateSMS(mSMS);
		mUnlockBgView.startRotate();
		UnlockBgView.isStop = false;
		Log.i("TEST", "onresume");
		invalidate();
		//保证在锁屏过程中更新闹钟显示
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Each resume starts its own delayed thread, so quick resume cycles queue
					// several alarm refreshes.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				onUpdateAlarm();
			}
		}).start();
	}

	/**
	 * 拦截所有触摸事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes every touch that reaches this view, so none pass to the parent; children still
		// see events first.
		return true;
	}
	
	public void onDestroy() {
		// Children clean up before removeAllViews detaches them, and the context is dropped last.
		mDm = null;
		mMoveParams = null;
		if (mDateView != null) {
			mDateView.onDestroy();
		}
		if (mUnlockView != null) {
			mUnlockView.onDestroy();
		}
		if (mUnlockBgView != null) {
			mUnlockBgView.onDestroy();
		}
		if (mTimeView != null) {
			mTimeView.onDestroy();
		}
		this.removeAllViews();
		mContext = null;
	}
	
	public void updateBG(int lockBG) {
		
		// 0 shows the bundled bg drawable; any other value removes the background.
		if (lockBG == 0) {
			setBackgroundResource(R.drawable.bg);
		} else {
			setBackgroundDrawable(null);
		}
		
	}

}
