/*
 * Loads the pay settings and creates a RewardsReceiver keyed by the device's ANDROID_ID, carrying
 * the GetJar base price, then reports the dialog click together with the IMEI. The receiver posts
 * message 0 to mHandler once the price server has answered or failed. The GetJar purchase
 * therefore starts only after that, with mFinalPrice as it stands then. After a paid purchase, the
 * tips dialog's OK button sends the receiver's response broadcast and closes the activity.
 */
package com.evrotia.goscreenlock.theme.revolve.getjar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.getjar.sdk.GetJar;

/**
 * 购买界面：统计点击，价格服务器回应后交给GetJar购买
 */
public class DialogActivity extends Activity {

	private RewardsReceiver mReceiver = null;

	// 收到0时价格服务器已回应（或失败），开始GetJar购买
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				GetJar.purchase(mReceiver, mReceiver.mFinalPrice);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come first: the PayId fields read below stay at 0 or null until initData fills
		// them.
		XmlUtils.initData(this);
		String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		mReceiver = new RewardsReceiver(mHandler, this, androidId);
		mReceiver.mFinalPrice = PayId.sBase_Gold_GetJar;
		String imei = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
		mReceiver.uploadClickDialog(imei, PayId.sBase_Gold_GetJar);
	}

	/**
	 * 购买成功的提示框，确定后通知锁屏并关闭
	 */
	public void oneButtonShowMessageForTipsDialog() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.tips_title)
				.setMessage(R.string.tips_message)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mReceiver.sendBroadcastResponse();
						finish();
					}
				}).show();
	}
}
