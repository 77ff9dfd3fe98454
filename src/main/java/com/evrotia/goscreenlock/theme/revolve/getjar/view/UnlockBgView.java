/*
 * Draws the unlock area near the bottom of the screen: an unlock background bitmap with seven ring
 * layers (rotate_0 to rotate_6) over it. Layers 0, 2 and 5 turn one way and layers 1, 3, 4 and 6
 * the other. Both groups turn about the horizontal screen centre and the vertical centre of the
 * background. startRotate launches a thread that changes both angles and requests redraws.
 * stopRotate interrupts that thread. The static isStop flag makes onDraw draw every layer
 * unrotated. rotateThread and isStop are static, so all instances share them. battery_bg is
 * decoded only to work out vertical positions.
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

public class UnlockBgView extends View {
	
	// context
	private Context mContext;
	
	// drawfilter
	private DrawFilter mDrawFilter = null;
	
	// matrix
	private Matrix mMatrix;
	
	// rotate thread
	public static Thread rotateThread = null;
	
	// is stop
	public static boolean isStop = false;
	
	/**
	 * battery bg
	 */
	private Bitmap battery_bg = null;
	
	/**
	 * unlock bg
	 */
	private Bitmap unlock_bg = null;
	
	/**
	 * rotates
	 */
	private Bitmap[] rotates = new Bitmap[7];
	
	// battry bg top
	private float batteryBgTop = 0;
	
	// unlock bg top
	private float unlockBgTop = 0;
	
	// rotate_left
	private float rotateLeft = 0;
	
	// degrees
	private float rightDegree = 0 ;
	private float leftDegree = 0 ;
	

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public UnlockBgView(final Context context) {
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
		
		battery_bg = BitmapFactory.decodeResource(getResources(), R.drawable.battery_bg2);
		unlock_bg = BitmapFactory.decodeResource(getResources(), R.drawable.unlock_bg);
		
		rotates = initRotatesBitmap();
		
		// Places the unlock background relative to a battery image whose top 7/8 fits above the
		// screen bottom, e.g. height 1920, image 400: 1920 − 350 = 1570, then 1570 + 400 / 5.4 ≈
		// 1644 for unlockBgTop.
		batteryBgTop = Global.ScreenHeight - battery_bg.getHeight() * 7 / 8;
		unlockBgTop = (float) (batteryBgTop + battery_bg.getHeight() / 5.4);
		// Centres the background horizontally, e.g. (1080 − 600) / 2 = 240, which makes
		// ScreenWidth / 2 its centre and the rotation pivot's x.
		rotateLeft = (Global.ScreenWidth - unlock_bg.getWidth()) / 2;
	}
	
	/**
	 * start the thread that turns the rings every 100 ms
	 */
	private void initRotateThread() {
		// Each call makes a new thread and overwrites the static field, so stopRotate and
		// onDestroy reach only the thread from the latest call.
		rotateThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!Thread.currentThread().isInterrupted()) {
					try {
						Thread.sleep(100);
						// 5 degrees every 100 ms is 50 degrees per second, a full turn in 7.2 s;
						// the two groups move in opposite directions.
						rightDegree += 5;
						leftDegree  -= 5;
						postInvalidate();
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						e.printStackTrace();
					}
				}
			}
		});
		rotateThread.start();
	}
	
	/**
	 * rotatesBitmap
	 * 
	 * @return
	 */
	private Bitmap[] initRotatesBitmap() {
		for (int i = 0; i < rotates.length; i++) {
			rotates[i] = BitmapFactory.decodeResource(getResources(),
					Global.getResId(mContext, "rotate_" + i));
		}
		return rotates;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.setDrawFilter(mDrawFilter);
		
		canvas.save();
		canvas.drawBitmap(unlock_bg, rotateLeft, unlockBgTop, null);
		canvas.restore();
		
		// isStop is read on every frame; when set, the layers are drawn at rest whatever the
		// stored angles are.
		if(!isStop) {
			mMatrix.reset();
			mMatrix.postTranslate(rotateLeft, unlockBgTop);
			// Translating first and then rotating with postRotate puts the pivot in screen
			// coordinates, at the centre of the background.
			mMatrix.postRotate(rightDegree, Global.ScreenWidth / 2, unlockBgTop + unlock_bg.getHeight() / 2);
			canvas.save();
			canvas.concat(mMatrix);
			canvas.drawBitmap(rotates[0], 0, 0, null);
			canvas.drawBitmap(rotates[2], 0, 0, null);
			canvas.drawBitmap(rotates[5], 0, 0, null);
		} else {
			canvas.save();
			canvas.drawBitmap(rotates[0], rotateLeft, unlockBgTop, null);
			canvas.drawBitmap(rotates[2], rotateLeft, unlockBgTop, null);
			canvas.drawBitmap(rotates[5], rotateLeft, unlockBgTop, null);
		}
		// This restore pairs with the save made in whichever branch ran.
		canvas.restore();
		
		if(!isStop) {
			mMatrix.reset();
			mMatrix.postTranslate(rotateLeft, unlockBgTop);
			mMatrix.postRotate(leftDegree, Global.ScreenWidth / 2, unlockBgTop + unlock_bg.getHeight() / 2);
			canvas.save();
			canvas.concat(mMatrix);
			canvas.drawBitmap(rotates[1], 0, 0, null);
			canvas.drawBitmap(rotates[3], 0, 0, null);
			canvas.drawBitmap(rotates[4], 0, 0, null);
			canvas.drawBitmap(rotates[6], 0, 0, null);
		} else {
			canvas.save();
			canvas.drawBitmap(rotates[1], rotateLeft, unlockBgTop, null);
			canvas.drawBitmap(rotates[3], rotateLeft, unlockBgTop, null);
			canvas.drawBitmap(rotates[4], rotateLeft, unlockBgTop, null);
			canvas.drawBitmap(rotates[6], rotateLeft, unlockBgTop, null);
		}
		canvas.restore();
		super.onDraw(canvas);
	}
	
	/**
	 * Recycle memory
	 */
	public void onDestroy(){
		// rotateThread is assigned only by startRotate, so startRotate must have run before this
		// or stopRotate is called.
		rotateThread.interrupt();
		battery_bg = null;
		unlock_bg = null;
		rotates = null;
	}
	
	/**
	 * stopRotate
	 */
	public void stopRotate(){
		rotateThread.interrupt();
	}
	
	/**
	 * startRotate
	 */
	public void startRotate(){
		initRotateThread();
	}
}
