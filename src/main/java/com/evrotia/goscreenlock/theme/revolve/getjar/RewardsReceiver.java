/*
 * Receives GetJar SDK result bundles and turns them into local records, broadcasts and statistics
 * uploads. A purchase result sets the 'purchased' preference, writes encrypted marker files under
 * GoTheme and uploads a success record. A later close result broadcasts and then either shows the
 * tip dialog or finishes the hosting DialogActivity. The upload methods build a '||'-separated
 * record, encrypt it and POST it on a new thread. The JSON reply fills the public price and
 * pay-type fields, which the dialog can read once the handler gets message 0.
 */
package com.evrotia.goscreenlock.theme.revolve.getjar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.format.Time;
import android.util.Log;

import com.getjar.sdk.response.BlacklistedResponse;
import com.getjar.sdk.response.CloseResponse;
import com.getjar.sdk.response.PurchaseSucceededResponse;

import java.io.UnsupportedEncodingException;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EncodingUtils;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于接收GetJar的通知
 */
public class RewardsReceiver extends ResultReceiver {
	public static final String DIR = "GoTheme"; // 存储的目录
	public static final String FILENAME = "halfprice.txt"; // 存储半价的文件
	/**
	 * Type codes for saveToSDcard; only HALFPRICE and PAID produce a file.
	 */
	public static final int HALFPRICE = 0;
	public static final int PAID = 1;
	public static final int ORDERS = 2;

	public static final int STATISTICS_STATUS_FOR_PURCHASE_SUCCESSED = 1; // 购买成功
	public static final int STATISTICS_STATUS_FOR_NOT_PURCHASED = 0; // 未购买

	/**
	 * Click-type codes sent as the fourth record field; the dialog type also selects the 3-second
	 * timeout, the pay-type fallback and the handler message.
	 */
	private static final int STATISTICS_CLICK_TYPE_FOR_DIALOG = 0; // getjar点击Dialog
	public static final int STATISTICS_CLICK_TYPE_FOR_GETJAR = 1; // getjar点击购买
	public static final int STATISTICS_CLICK_TYPE_FOR_APPBILLING = 2; // 谷歌支付点击购买
	private static final int STATISTICS_CLICK_TYPE_FOR_TAPJOY = 3; // Tapjoy点击购买
	private static final int STATISTICS_CLICK_TYPE_FOR_SPONSORPAY = 4; // SponsorPay点击购买

	/**
	 * The same key encrypts uploads and marker files and decrypts the cached order-style file, so
	 * reading back files written earlier depends on it staying the same.
	 */
	private static final String STATISTICS_DATA_ENCRYPT_KEY = "YOUR_ENCRYPT_KEY";
	private static final String STATISTICS_DATA_CODE = "UTF-8";

	private SharedPreferences mSharedPrefs = null;
	private Context mContext = null;
	private static final String GET_JAR_RESPONSE = "com.evrotia.goscreenlock.action.getJarResponse";

	public String mImei = null;
	private String URL1 = "http://203.0.113.64:8081/gostore/webcontent/function/GetjarPrice.jsp?aid=";
	private String URL2 = "http://192.168.215.121:8080/gostore/webcontent/function/GetjarPrice.jsp?aid=";
	// 地址来自config.xml（XmlUtils读入PayId）
	private String URL = PayId.sUrl_Price;

	/**
	 * 1 是全价，0 是半价
	 */
	// 默认设置为全价
	public int mSlide = 1;
	/**
	 * Set from the reply's 'price', 'relaprice' and 'pricetouse'; mPriceFromServer drops to 0 when
	 * the request fails or the reply has no body.
	 */
	public int mPriceFromServer = 0;
	// 对应相应的档位
	public int mRelaprice = 0;
	public int mPricetouse = 0;
	
	//用于统计用的真实价格
	public int mFinalPrice = -1;
	/**
	 * Appended to the price URL and mixed into both marker files; while it is null no marker file
	 * is written.
	 */
	private String mAndroidId = null;
	public String sPAIDFILE = null;
	/**
	 * mIsSuccess is raised by a purchase result and read on close; mIsToDialog makes the close
	 * handling run at most once per receiver.
	 */
	private boolean mIsSuccess = false;
	private boolean mIsToDialog = false;
	//默认值：sponsor pay（4）置顶
	public String mPayTypes = "4#1";// 刚进dialog前就会获取到，用于来判断是否需要进行购买
	
	private boolean mIsGetPayTypeFormSD = false;

	/**
	 * Click type of the latest sendDataToServer call, read by sendData on the same worker thread
	 * but shared by all upload threads.
	 */
	private int mClickType = -1;
	
	public String ORDER_STYLE = "orderstyle.txt"; // 存储支付方式的文件
	
	private Handler mHandler = null;
	
	/**
	 * Field initializers run before this body, so URL holds whatever PayId.sUrl_Price contained at
	 * construction. The paid-marker name comes from the package, e.g. package a.b gives 'a.b.txt'.
	 */
	public RewardsReceiver(Handler handler, Context context, String androidid) {
		super(handler);
		mHandler = handler;
		mContext = context;
		mAndroidId = androidid;
		sPAIDFILE = mContext.getPackageName() + ".txt";
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		// Every bundle value is checked by type, so one bundle can trigger several branches.
		Set<String> keys = resultData.keySet();
		for (String key : keys) {
			Object obj = resultData.get(key);
			//购买成功
			if (obj instanceof PurchaseSucceededResponse) {
				Log.i("TEST", "PurchaseSucceededResponse"+mFinalPrice);
				mIsSuccess = true;
				// Uploads click type 1, status 1 and mFinalPrice, which is still -1 unless a
				// caller set it.
				uploadStatisticsData(1, 1, mFinalPrice);
				updateKey(true);
				saveToSDcard(HALFPRICE);
				saveToSDcard(PAID);
			} else if (obj instanceof BlacklistedResponse) {
				//在黑名单
				Log.i("TEST", "BlacklistedResponse");
			}else if (obj instanceof CloseResponse) {
				//关闭
				Log.i("TEST", "CloseResponse : " + mIsSuccess);
				sendBroadcastResponse("close");
				if (mIsSuccess && !mIsToDialog) {
					mIsToDialog = true;
					// mContext is cast to DialogActivity below, so the receiver must be built with
					// that activity as its context.
					if (FileUtil.isSDCardAvaiable()) {
						((DialogActivity)mContext).oneButtonShowMessageForTipsDialog();
					} else { //没有存储卡的时候就按购买成功的去处理
						sendBroadcastResponse("success");
						((DialogActivity)mContext).finish();
					}
				}
			}
		}
	}

	/**
	 * 发送广播通知锁屏购买成功
	 */
	public void sendBroadcastResponse() {
		sendBroadcastResponse("success");
		ComponentUtils.disableComponent(mContext, mContext.getPackageName(), GOScreenLockInstallDialog.class.getName());
	}
	
	//广播通知锁屏消息，通知解锁界面
	private void sendBroadcastResponse(String response) {
		Intent intent = new Intent(GET_JAR_RESPONSE);
		intent.putExtra("state", response);
		mContext.sendBroadcast(intent);
	}
	
	/**
	 * 储存数据
	 */
	public void updateKey(boolean isPurchased) {
		// The preferences file is named after the package; commit writes synchronously and its
		// result is ignored.
		mSharedPrefs = mContext.getSharedPreferences(mContext.getPackageName(),Context.MODE_WORLD_READABLE);
		SharedPreferences.Editor edit = mSharedPrefs.edit();
		edit.putBoolean("purchased", isPurchased);
		edit.commit();
	}
	
	/**
	 * 用于点击dialog统计
	 * @param imei
	 */
	public void uploadClickDialog(String imei, int price) {
		// Every later record starts with this IMEI; records built before the first call start with
		// 'null', as StringBuffer appends a null string that way.
		mImei = imei;
		PayId.IMEI = mImei;
		uploadStatisticsData(STATISTICS_CLICK_TYPE_FOR_DIALOG, STATISTICS_STATUS_FOR_NOT_PURCHASED, price);
	}

	// 统计数据
	private void uploadStatisticsData(final int clickType, final int paidSucessed, final int price) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				sendDataToServer(clickType, paidSucessed, price);
			}

		}).start();
	}

	public void sendDataToServer(int clickType, int paidSucessed, int price) {
		// Building, encrypting, sending and parsing all finish before the handler message, so at
		// message 0 the reply fields are already updated or left at their fallbacks.
		mClickType = clickType;
		String data = createData(clickType, paidSucessed, price);
		Log.i("TEST", "data:" + data);
		data = getStatisticsAppsInfoData(data);
		sendData(data);
		if (clickType == STATISTICS_CLICK_TYPE_FOR_DIALOG) {
			mHandler.sendEmptyMessage(0);
		}
	}
	
	private String createData(int clickType, int paidSucessed, int price) {
		StringBuffer stringBuffer = new StringBuffer();
		GetJarUtils.getLanguage(mContext);
		// Twelve '||'-separated fields with six fixed -1 values; e.g. IMEI 123, country US,
		// package p, dialog click, not purchased, price 5 gives
		// '123||US||p||0||0||-1||-1||-1||-1||-1||-1||5'.
		stringBuffer.append(mImei).append("||") // IMEI
				.append(GetJarUtils.getCountry(mContext)).append("||") // 国家
				.append(mContext.getPackageName()).append("||") // 包名
				.append(clickType).append("||") // 点击getjar!还是点击dialog
				.append(paidSucessed).append("||") // 是否购买成功
				.append(-1).append("||") // 型号
				.append(-1).append("||") // 当前主题和当前锁屏的标志
				.append(-1).append("||") // 中奖标志
				.append(-1).append("||") // 标签
				.append(-1).append("||") // 点击getjar的详细数据
				.append(-1).append("||") // 印度内部行为
				.append(price);
		return stringBuffer.toString();
	}

	private String getStatisticsAppsInfoData(String apps_data) {
		byte[] apps_data_encode = null;
		if (apps_data != null) {
			String des_msg = CryptTool.encrypt(apps_data, STATISTICS_DATA_ENCRYPT_KEY); // 加密内容
			try {
				apps_data_encode = des_msg.getBytes(STATISTICS_DATA_CODE);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
		}
		String temp_des = null;
		try {
			temp_des = new String(apps_data_encode, STATISTICS_DATA_CODE);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return temp_des;
	}

	private void sendData(String sContent) {
		StringEntity entity;
		try {
			entity = new StringEntity(sContent, "UTF-8");
			HttpPost post = new HttpPost(URL + mAndroidId);
			post.setEntity(entity);
			// 点击dialog时超时3秒，否则8秒
			int timeout = 8000;
			if (mClickType == STATISTICS_CLICK_TYPE_FOR_DIALOG) {
				timeout = 3000;
			}
			// The same timeout bounds both connecting and waiting for data.
			post.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeout);
			post.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, timeout);
			HttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(post);
			Log.i("TEST", response.getStatusLine().getStatusCode()+"  vv");
			// Any status other than 200 leaves every reply field unchanged.
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity resEntity = response.getEntity();
				if (resEntity != null) {
					String entityString = EntityUtils.toString(resEntity, "UTF-8");
					JSONObject jsonObj = new JSONObject(entityString);
					Log.i("TEST", jsonObj.toString() );
					// Keys are read in this order, so a missing key keeps the new values read
					// before it, resets mSlide to 1 and leaves later fields at their old values.
					try {
						mPayTypes = jsonObj.getString("paytypes");
						Log.i("TEST", "mPayTypes: " + mPayTypes);
						mSlide = jsonObj.getInt("source");
						Log.i("TEST", "mSlide : " + mSlide);
						mPriceFromServer = jsonObj.getInt("price");
						Log.i("TEST", "price : " + mPriceFromServer);
						mRelaprice = jsonObj.getInt("relaprice");
						Log.i("TEST", "mRelaprice : " + mRelaprice);
						mPricetouse = jsonObj.getInt("pricetouse");
						Log.i("TEST", "pricetouse : " + mPricetouse);
						if (mClickType == STATISTICS_CLICK_TYPE_FOR_DIALOG) {
							saveToSDcard(ORDERS);
						}
					}catch (JSONException e) {
						//需要使用默认的背景
						mSlide = 1;
						e.printStackTrace();
					}finally{
						// For a dialog click an empty pay-type string falls back to the cached
						// order-style file, then to '4#1'.
						if (mClickType == STATISTICS_CLICK_TYPE_FOR_DIALOG) {
							if (mPayTypes == null || mPayTypes.equals("")) {
								getPayTypesFromSD();//从sd卡数据中获取payType
								if (!mIsGetPayTypeFormSD) {
									// sponsor payment platform on top
									mPayTypes = 4 + "#1";
								}
							}
						}
					}
				}else{
					mPriceFromServer = 0;
				}
			} 
		} catch (Exception e) {
			// Malformed JSON or a network failure lands here, skipping the pay-type fallback in
			// the finally block.
			mPriceFromServer = 0;
			e.printStackTrace();
		}
	}
	
	/**
	 * The decrypted cache must split on '&' into exactly two parts and only the first becomes
	 * mPayTypes, e.g. 'a#b&x' gives 'a#b'; every other path clears the flag.
	 */
	private void getPayTypesFromSD() {
		//如果有SD卡，就去读取缓存的数据。
		if (FileUtil.isSDCardAvaiable()) {
			if (FileUtil.isFileExist(getSDcardDir(ORDER_STYLE))) {
				byte[] msgByte_order_style = FileUtil.getByteFromSDFile(getSDcardDir(ORDER_STYLE));
				String des_msg = CryptTool.decrypt(EncodingUtils.getString(msgByte_order_style, "UTF-8"), STATISTICS_DATA_ENCRYPT_KEY); // 解密内容
				if (des_msg == null) {
					mIsGetPayTypeFormSD = false;
				} else {
					String [] temp_des = des_msg.split("&");
					Log.v("llx","sd order data = " + des_msg + "...length = " + temp_des.length + ".." + System.currentTimeMillis());
					if (temp_des.length != 2) {
						mIsGetPayTypeFormSD = false;
					} else {
						mPayTypes = temp_des[0];
						mIsGetPayTypeFormSD = true;
					}
				}
			} else {
				mIsGetPayTypeFormSD = false;
			}
		} else {
			mIsGetPayTypeFormSD = false;
		}
	}
	
	/**
	 * 点击去赞助页面统计
	 */
	public void uploadClickSpon(int price) {
		uploadStatisticsData(STATISTICS_CLICK_TYPE_FOR_SPONSORPAY, STATISTICS_STATUS_FOR_NOT_PURCHASED, price);
	}

	/**
	 * 点击去TapJoy页面统计
	 */
	public void uploadClickTapjoy(int price) {
		uploadStatisticsData(STATISTICS_CLICK_TYPE_FOR_TAPJOY, STATISTICS_STATUS_FOR_NOT_PURCHASED, price);
	}
	
	/**
	 * 点击去谷歌支付的数据统计
	 */
	public void uploadClickAIB(int price) {
		uploadStatisticsData(STATISTICS_CLICK_TYPE_FOR_APPBILLING, STATISTICS_STATUS_FOR_NOT_PURCHASED, price);
	}

	/**
	 * 谷歌支付 支付成功的数据统计
	 */
	public void uploadSuccessAIB(int price) {
		uploadStatisticsData(STATISTICS_CLICK_TYPE_FOR_APPBILLING, STATISTICS_STATUS_FOR_PURCHASE_SUCCESSED, price);
	}
	
	/**
	 * 写保存在sd卡中的文件
	 */
	private void saveToSDcard(int type) {
		// Nothing is written without external storage or an Android ID, or for types other than
		// HALFPRICE and PAID. HALFPRICE stores the encrypted Android ID plus the date string; PAID
		// stores the encrypted Android ID plus the package name.
		if (FileUtil.isSDCardAvaiable()) {
			switch (type) {
				case HALFPRICE: {
					if (mAndroidId != null) {
						FileUtil.saveByteToSDFile(CryptTool.encrypt(mAndroidId + getSystemTime(), STATISTICS_DATA_ENCRYPT_KEY)
								.toString().getBytes(),
								getSDcardDir(FILENAME));
					}
					break;
				}

				case PAID: {
					if (mAndroidId != null) {
						FileUtil.saveByteToSDFile(CryptTool.encrypt(mAndroidId + mContext.getPackageName(), STATISTICS_DATA_ENCRYPT_KEY).toString()
								.getBytes(), getSDcardDir(sPAIDFILE));
					}
					break;
				}
			}
		}
	}
	
	/**
	 * 获取sdcard中GoTheme文件夹下文件的路径
	 * @return
	 */
	private String getSDcardDir(String fileName) {
		return FileUtil.getSdDirectory() + "/" + DIR + "/" + fileName;
	}

	private String getSystemTime() {
		// The date is read in GMT+8 and its parts joined without padding; Time.month counts from
		// 0, so year Y, first month, day 5 gives Y followed by '05'.
		Time localTime = new Time("GMT+8");
		localTime.setToNow();
		int year = localTime.year;
		int month = localTime.month;
		int day = localTime.monthDay;
		return String.valueOf(year) + String.valueOf(month) + String.valueOf(day);
	}

}
