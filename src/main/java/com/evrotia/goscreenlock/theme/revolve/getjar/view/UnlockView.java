/*
 * Draws a lock-screen panel with a battery gauge and three draggable icons for call, sms and
 * unlock, and turns a drag into an unlock action. init decodes every bitmap once and derives all
 * layout positions from Global.ScreenWidth, Global.ScreenHeight and the bitmap sizes. onDraw only
 * reads state fields; onTouchEvent and the public setters change those fields and then call
 * invalidate. A gesture works in three steps: ACTION_DOWN picks one icon through checkIfPress,
 * ACTION_MOVE moves that icon and tests whether the finger is inside the unlock zone, and
 * ACTION_UP either fires the matching action or resets the icon. UnlockBgView.isStop is set true
 * while an icon is held and set false after a failed release.
 */
package com.evrotia.goscreenlock.theme.revolve.getjar.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import com.evrotia.goscreenlock.theme.revolve.getjar.AppUtil;
import com.evrotia.goscreenlock.theme.revolve.getjar.Global;
import com.evrotia.goscreenlock.theme.revolve.getjar.R;
import com.evrotia.goscreenlock.theme.revolve.getjar.RootView;

public class UnlockView extends View{
	
	private Context mContext = null;
	private DrawFilter mDrawFilter = null;
	private Matrix mMatrix = null;
	
	private boolean isCharging = false;//是否处于充电状态
	/**
	 * Keeps the vibration to one per entry into the unlock zone; it is cleared when the finger
	 * leaves the zone.
	 */
	private boolean isQuaking = false;
	/**
	 * Holds the zone test from the latest ACTION_MOVE, which ACTION_UP then uses as its verdict.
	 */
	private boolean isSuccess = false;
	private boolean isReadyUnlock = false;
	
	private int mMissedSms = 0;
	private int mMissedCall = 0;
	
	private Bitmap charging_level = null;
	private Bitmap battery_level = null;
	private Bitmap battery_bg = null;
	private Bitmap battery_mask = null;
	private Bitmap unlock_bg = null;
	private Bitmap[] rotates = new Bitmap[7];
	private Bitmap unlock_point = null;
	private Bitmap unlock_light = null;
	private Bitmap call = null;
	private Bitmap sms = null;
	private Bitmap unlock = null;
	private Bitmap unread_bg = null;
	private Paint mMaskPaint = null;
	
	/**
	 * Rotation angle of the level bitmap in degrees, set by updateChargingInfo.
	 */
	private float degree = 0;
	private float batteryBgTop = 0;
	private float unlockBgTop =0;
	private float rotateLeft = 0;
	/**
	 * checkIfPress sets at most one of these three flags; they are cleared only on a failed
	 * release.
	 */
	private boolean isCall = false;
	private boolean isSms = false;
	private boolean isUnlock = false;
	
	//拖动时图标的偏移量
	private float dxCall = 0;
	private float dxSms = 0;
	private float dxUnlock = 0;
	private float dyCall = 0;
	private float dySms = 0;
	private float dyUnlock = 0;
	
	/**
	 * Half the side of the square unlock zone centred on unlock_bg; for example, a 1080 px wide
	 * screen gives 112.5.
	 */
	private float unlockAreaR = 0;
	
	public UnlockView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		mDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		mMatrix = new Matrix();
		mMaskPaint = new Paint();
		
		// Runs before any bitmap is decoded, which works because invalidate only schedules a
		// redraw.
		insertDefItem(0, 0);
		
		charging_level = BitmapFactory.decodeResource(getResources(), R.drawable.charging_level);
		battery_level = BitmapFactory.decodeResource(getResources(), R.drawable.battery_level);
		battery_bg = BitmapFactory.decodeResource(getResources(), R.drawable.battery_bg2);
		battery_mask = BitmapFactory.decodeResource(getResources(), R.drawable.battery_mask);
		unlock_bg = BitmapFactory.decodeResource(getResources(), R.drawable.unlock_bg);
		rotates = initRotatesBitmap();
		unlock_point = BitmapFactory.decodeResource(getResources(), R.drawable.unlock_point);
		unlock_light = BitmapFactory.decodeResource(getResources(), R.drawable.unlock_light);
		call = BitmapFactory.decodeResource(getResources(), R.drawable.call);
		sms = BitmapFactory.decodeResource(getResources(), R.drawable.sms);
		unlock = BitmapFactory.decodeResource(getResources(), R.drawable.unlock);
		unread_bg = BitmapFactory.decodeResource(getResources(), R.drawable.unread_bg);
		
		// Lifts battery_bg so that 7/8 of its height shows at the bottom; for example, height 800
		// on a 1920 px screen gives a top of 1220.
		batteryBgTop = Global.ScreenHeight - (battery_bg.getHeight() * 7 / 8);
		// With the same 800 px background this is 1220 + 148.1.
		unlockBgTop = (float) (batteryBgTop + battery_bg.getHeight() / 5.4);
		// Centres unlock_bg horizontally; the light and point images reuse this left edge.
		rotateLeft = (Global.ScreenWidth - unlock_bg.getWidth()) / 2;
		unlockAreaR = (float) (Global.ScreenWidth / 9.6);
	}
	
	private Bitmap[] initRotatesBitmap(){
		for(int i = 0; i < rotates.length; i ++){
			// Looks up the resources named rotate_0 through rotate_6 by name.
			rotates[i] = BitmapFactory.decodeResource(getResources(), Global.getResId(mContext, "rotate_" + i));
		}
		
		return rotates;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		//消除锯齿
		canvas.setDrawFilter(mDrawFilter);
		//draw battery_bg
		canvas.save();
		canvas.drawBitmap(battery_bg, (Global.ScreenWidth - battery_bg.getWidth()) / 2, batteryBgTop, null);
		canvas.restore();
		
		//draw level & mask
		int saveLayer = canvas.saveLayer(0, batteryBgTop, Global.ScreenWidth, Global.ScreenHeight, null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
		//旋转level
		mMatrix.reset();
		mMatrix.postTranslate((Global.ScreenWidth - charging_level.getWidth()) / 2, batteryBgTop);
		// Rotates after the translation, so the turn is about a fixed screen point, the centre of
		// unlock_bg, and not about the bitmap's own origin.
		mMatrix.postRotate(degree, Global.ScreenWidth / 2, unlockBgTop + unlock_bg.getHeight() / 2);
		//绘图电池，和层级
		canvas.save();
		canvas.concat(mMatrix);
		if(isCharging){
			canvas.drawBitmap(charging_level, 0, 0, mMaskPaint);
		}else{
			canvas.drawBitmap(battery_level, 0, 0, mMaskPaint);
		}
		
		canvas.restore();
		
		// With DST_OUT, level pixels are removed wherever the mask is opaque, which leaves the
		// liquid shape.
		mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		//绘图蒙板
		canvas.save();
		canvas.drawBitmap(battery_mask, 0, unlockBgTop + unlock_bg.getHeight() / 2, mMaskPaint);
		canvas.restore();
		
		// Clears the mode because the same paint draws the level normally on the next frame.
		mMaskPaint.setXfermode(null);
		
		//合成图像，形成电池液面
		canvas.restoreToCount(saveLayer);
		
		//draw unlock_light
		if(isCall || isSms || isUnlock){
			canvas.save();
			canvas.drawBitmap(unlock_light, rotateLeft, unlockBgTop, null);
			canvas.restore();
		}
		//draw point
		canvas.save();
		canvas.drawBitmap(unlock_point, rotateLeft, unlockBgTop, null);
		canvas.restore();
		
		// For example, W = 1080 gives 540 − 459.6 = 80.4; the sms icon mirrors this from the right
		// edge, using call's width.
		float callLeft = (float) (Global.ScreenWidth / 2 - Global.ScreenWidth / 2.35);
		//draw call ring
		canvas.save();
		// Each icon sits at its home position plus its current drag offset.
		canvas.drawBitmap(call, callLeft + dxCall, (float) (batteryBgTop + Global.ScreenHeight / 5.71) + dyCall, null);
		canvas.restore();
		
		//draw sms ring
		canvas.save();
		canvas.drawBitmap(sms, Global.ScreenWidth - call.getWidth() - callLeft + dxSms, (float) (batteryBgTop + Global.ScreenHeight / 5.71) + dySms, null);
		canvas.restore();
		
		//draw unlocked ring
		canvas.save();
		canvas.drawBitmap(unlock, (Global.ScreenWidth - unlock.getWidth()) / 2 + dxUnlock, (float) (batteryBgTop + Global.ScreenHeight / 17.4) + dyUnlock, null);
		canvas.restore();
		
		//draw missed call
		if(mMissedCall > 0){
			canvas.save();
			// Places the badge flush with the right edge of the call icon.
			canvas.drawBitmap(unread_bg, callLeft + call.getWidth() - unread_bg.getWidth(), (float) (batteryBgTop + Global.ScreenHeight / 5.71), null);
			canvas.restore();
			
			float textSize = 15;
			float textStart = callLeft + call.getWidth() - unread_bg.getWidth() + unread_bg.getWidth() / 4;
			// Two-digit counts get smaller text that starts nearer the badge's left edge, at 1/12
			// of its width instead of 1/4.
			if(mMissedCall >= 10){
				textSize = 12;
				textStart = callLeft + call.getWidth() - unread_bg.getWidth() + unread_bg.getWidth() / 12;
			}
			Paint textPaint = new Paint();
			textPaint.setTextSize(Global.dip2px(textSize));
			textPaint.setColor(Color.WHITE);
			canvas.save();
			canvas.drawText(String.valueOf(mMissedCall), textStart, batteryBgTop + Global.ScreenHeight / 5, textPaint);
			canvas.restore();
		}
		
		//draw missed sms
		if(mMissedSms > 0){
			canvas.save();
			canvas.drawBitmap(unread_bg, Global.ScreenWidth - call.getWidth() -callLeft, (float) (batteryBgTop + Global.ScreenHeight / 5.71), null);
			canvas.restore();
			
			float textSize = 15;
			float textStart = Global.ScreenWidth - call.getWidth() -callLeft + unread_bg.getWidth() / 4;
			if(mMissedSms >= 10){
				textSize = 12;
				textStart = Global.ScreenWidth - call.getWidth() -callLeft + unread_bg.getWidth() / 12;
			}
			Paint textPaint = new Paint();
			textPaint.setTextSize(Global.dip2px(textSize));
			textPaint.setColor(Color.WHITE);
			canvas.save();
			canvas.drawText(String.valueOf(mMissedSms), textStart, batteryBgTop + Global.ScreenHeight / 5, textPaint);
			canvas.restore();
		}
		
		super.onDraw(canvas);
	}

	/**
	 * 用于控制滑动
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The raw touch Y includes an offset of Global.dip2px(35), which is subtracted from every
		// Y unless RootView.mIsfullscreen is set.
		int statusBarHeight = Global.dip2px(35);
		if(RootView.mIsfullscreen){
			statusBarHeight = 0;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				// a new gesture starts without the success of the last one
				isSuccess = false;
				float x = event.getRawX();
				float y = event.getRawY() - statusBarHeight;
				// Presses above the battery panel never start a drag.
				if(y > batteryBgTop){
					if(checkIfPress(x, y)){
						UnlockBgView.isStop = true;
					}
				}
				break;
			}
				
			case MotionEvent.ACTION_MOVE:
				if(isCall){
					// Keeps the icon centred under the finger, measured from a home x of
					// ScreenWidth/17.14.
					dxCall = event.getRawX() - (float) (Global.ScreenWidth / 17.14) - call.getWidth() / 2;
					dyCall = event.getRawY() - statusBarHeight - (float) (batteryBgTop + Global.ScreenHeight / 5.71) - call.getHeight() / 2;
					// Clamps the offset so the icon cannot be dragged above its home row; the same
					// rule holds for sms and unlock.
					if(dyCall < 0){
						dyCall = 0;
					}
					invalidate();
				}else if(isSms){
					dxSms = event.getRawX() - (float) (Global.ScreenWidth - call.getWidth() - Global.ScreenWidth / 17.14) - sms.getWidth() / 2;
					dySms = event.getRawY() - statusBarHeight - (float) (batteryBgTop + Global.ScreenHeight / 5.71) - sms.getHeight() / 2;
					if(dySms < 0){
						dySms = 0;
					}
					invalidate();
				}else if(isUnlock){
					dxUnlock = event.getRawX() - (Global.ScreenWidth - unlock.getWidth()) / 2 - unlock.getWidth() / 2;
					dyUnlock = event.getRawY() - statusBarHeight - (float) (batteryBgTop + Global.ScreenHeight / 17.4) - unlock.getHeight() / 2;
					if(dyUnlock < 0){
						dyUnlock = 0;
					}
					invalidate();
				}
				// Tests the finger against a square of side 2·unlockAreaR centred on unlock_bg;
				// this also runs when no icon is held, in which case ACTION_UP does nothing.
				if (event.getRawX() > Global.ScreenWidth / 2 - unlockAreaR
						&& event.getRawX() < Global.ScreenWidth / 2 + unlockAreaR
						&& event.getRawY() - statusBarHeight > unlockBgTop + unlock_bg.getHeight() / 2 - unlockAreaR
						&& event.getRawY() - statusBarHeight < unlockBgTop + unlock_bg.getHeight() / 2 + unlockAreaR) {
					isSuccess = true;
					if(RootView.mIsquake){
						// Vibrates only when RootView.mIsquake is set, the gesture began on an
						// icon, and this is the first MOVE since entering the zone.
						if(!isQuaking && isReadyUnlock){
							AppUtil.getvibrator(mContext);
							isQuaking = true;
						}
					}
				} else {
					isQuaking = false;
					isSuccess = false;
				}
				break;
				
			case MotionEvent.ACTION_UP:
			{
				// Since ACTION_DOWN clears isSuccess, a release with no MOVE inside the zone
				// always takes the reset branch.
				if(isSuccess){
					if(isCall){
						AppUtil.sendUnlockWithIntent(mContext, "phone", null, null);
					}else if(isSms){
						AppUtil.sendUnlockWithIntent(mContext, "sms", null, null);
					}else if(isUnlock){
						AppUtil.sendUnlock(mContext);
					}
				}else{
					// Resets only the held icon's offsets, lets UnlockBgView run again, and
					// redraws.
					isReadyUnlock = false;
					if(isCall){
						isCall = false;
						dxCall = 0;
						dyCall = 0;
					}else if(isSms){
						isSms = false;
						dxSms = 0;
						dySms = 0;
					}else if(isUnlock){
						isUnlock = false;
						dxUnlock = 0;
						dyUnlock = 0;
					}
					UnlockBgView.isStop = false;
					invalidate();
				}
			}
		}
		// Returns true for every event so the view receives the whole gesture.
		return true;
	}

	/**
	 * Splits the width into thirds. Call covers the left third and sms the right third, both
	 * within a band from batteryBgTop + ScreenHeight/10 to half the battery height. Unlock covers
	 * the middle third above unlockBgTop. For example, W = 1080 gives call at x < 360 and sms at x
	 * ≥ 720.
	 */
	private boolean checkIfPress(float x, float y) {
		if (x > 0 && x < Global.ScreenWidth / 3
				&& y > batteryBgTop + Global.ScreenHeight / 10
				&& y < batteryBgTop + battery_bg.getHeight() / 2) {
			isCall = true;
			isReadyUnlock = true;
		} else if (x >= Global.ScreenWidth / 3 * 2
				&& y > batteryBgTop + Global.ScreenHeight / 10
				&& y < batteryBgTop + battery_bg.getHeight() / 2) {
			isSms = true;
			isReadyUnlock = true;
		} else if (x >= Global.ScreenWidth / 3
				&& x < Global.ScreenWidth / 3 * 2
				&& y < unlockBgTop) {
			isUnlock = true;
			isReadyUnlock = true;
		} else {
			return false;
		}
		return true;
	}
	
	/**
	 * Drops the bitmap references, so onDraw must not run after this call because it dereferences
	 * them.
	 */
	public void onDestroy(){
		charging_level = null;
		battery_level = null;
		battery_bg = null;
		battery_mask = null;
		unlock_bg = null;
		rotates = null;
		unlock_point = null;
		unlock_light = null;
		call = null;
		sms = null;
		unlock = null;
	}
	
	/**
	 * 开始充电效果
	 */
	public void showChargingView(){
		isCharging = true;
		
		invalidate();
	}
	/**
	 * 停止充电效果
	 */
	public void hideChargingView(){
		isCharging = false;
		
		invalidate();
	}
	/**
	 * 更新电池电量信息
	 * @param level
	 */
	public void updateChargingInfo(int level){
		// Maps the level linearly so that 100 gives 0°, 50 gives −61.5° and 0 gives −123°.
		degree = (float) (level * 1.23 - 123);
		
		invalidate();
	}
	
	/**
	 * 初始化未接来电和短信数
	 * @param missedCall
	 * @param missedSms
	 */
	private void insertDefItem(int missedCall, int missedSms){
		insertMissedCall(missedCall);
		insertMissedSms(missedSms);
	}
	/**
	 * 未接来电数
	 * @param counts
	 */
	public void insertMissedCall(int counts){
		this.mMissedCall = counts;
		
		invalidate();
	}
	/**
	 * 未读短信数
	 * @param counts
	 */
	public void insertMissedSms(int counts){
		this.mMissedSms = counts;
		
		invalidate();
	}
	
}
