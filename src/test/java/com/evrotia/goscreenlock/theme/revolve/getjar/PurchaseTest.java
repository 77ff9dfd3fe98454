package com.evrotia.goscreenlock.theme.revolve.getjar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.format.Time;
import android.util.Xml;

import com.getjar.sdk.GetJar;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.xmlpull.v1.XmlPullParser;

//pay settings, price table, statistics and the GetJar purchase, against a price server on this machine
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	private static final String KEY = "YOUR_ENCRYPT_KEY";
	/**
	 * Every field the price reply can carry; uploadSendsTheEncryptedRecordAndReadsThePrices checks
	 * that each one lands in the receiver.
	 */
	private static final String FULL_REPLY = "{\"paytypes\":\"1#4\",\"source\":0,\"price\":120,\"relaprice\":3,\"pricetouse\":99}";

	private final Application mApp = RuntimeEnvironment.getApplication();
	private final BlockingQueue<String> mRecords = new LinkedBlockingQueue<>();
	/**
	 * volatile because the server thread reads it while the test thread swaps replies.
	 */
	private volatile String mReply = FULL_REPLY;
	private HttpServer mServer = null;

	@Before
	public void startServer() throws Exception {
		// Fills PayId first, since the server's port comes from sUrl_Price and URI.create fails on
		// a null URL.
		XmlUtils.initData(mApp);
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(PayId.sUrl_Price).getPort()), 0);
		mServer.createContext("/gostore/webcontent/function/GetjarPrice.jsp", exchange -> {
			// Query and body are joined by one space; nextRecord splits them again at the first
			// space.
			mRecords.add(exchange.getRequestURI().getQuery() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] reply = mReply.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		mServer.start();
		// The code reads this as ANDROID_ID, so every record starts with aid=a1b2c3.
		Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
	}

	@After
	public void stopServer() {
		mServer.stop(0);
		GetJar.setPaidForTests(false);
	}

	// the record's fields, decrypted, after "aid=..."
	private String[] nextRecord(String aid) throws Exception {
		String record = mRecords.poll(10, TimeUnit.SECONDS);
		assertTrue(record.startsWith("aid=" + aid + " "));
		// The limit -1 keeps trailing empty fields, so the count of 12 checked below also covers
		// blank fields at the end.
		return CryptTool.decrypt(record.substring(record.indexOf(' ') + 1), KEY).split("\\|\\|", -1);
	}

	@Test
	public void payIdsLoadFromConfig() {
		assertEquals("getjar-appid", PayId.sAppid_GetJar);
		assertEquals("tapjoy-token", PayId.sToken_TapJoy);
		assertEquals("security-key", PayId.APP_BILLING_SECURITY_KEY);
		assertEquals(100, PayId.sBase_Gold_GetJar);
		assertEquals(200, PayId.sBase_Gold_Spon);
		assertEquals(300, PayId.sBase_Gold_TapJoy);
	}

	@Test
	public void priceThatIsNotANumberLeavesItsField() throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader("<config><price_getjar>cheap</price_getjar><price_tapjoy>7</price_tapjoy></config>"));
		// A proxy that forwards each XmlResourceParser call to the pull parser's method of the
		// same name and parameter types, so initData reads this inline XML instead of the packaged
		// config.
		XmlResourceParser xml = (XmlResourceParser) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { XmlResourceParser.class },
				(proxy, method, args) -> XmlPullParser.class.getMethod(method.getName(), method.getParameterTypes()).invoke(parser, args));
		Resources resources = new Resources(mApp.getAssets(), mApp.getResources().getDisplayMetrics(), mApp.getResources().getConfiguration()) {
			@Override
			public XmlResourceParser getXml(int id) {
				return xml;
			}
		};
		XmlUtils.initData(new ContextWrapper(mApp) {
			@Override
			public Resources getResources() {
				return resources;
			}
		});
		// cheap is not a number, so the GetJar price keeps the 100 the config gave it in
		// startServer; the numeric tapjoy value replaces 300 with 7.
		assertEquals(100, PayId.sBase_Gold_GetJar);
		assertEquals(7, PayId.sBase_Gold_TapJoy);
	}

	@Test
	public void countryPriceTable() throws Exception {
		HashMap<String, Integer> prices = new HashMap<>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader("<countries><country language=\"en\" price=\"100\"/><country language=\"zh\" price=\"50\"/></countries>"));
		// Each country element maps its language attribute to its price; with countries as the
		// root, the parse reports true, and any other root reports false.
		assertTrue(new ThemeGetJarPriceParser().parserThemeXml(parser, prices));
		assertEquals(Integer.valueOf(100), prices.get("en"));
		assertEquals(Integer.valueOf(50), prices.get("zh"));

		parser.setInput(new StringReader("<list><country language=\"de\" price=\"80\"/></list>"));
		assertFalse(new ThemeGetJarPriceParser().parserThemeXml(parser, prices));
	}

	private RewardsReceiver receiver(Handler handler) {
		return new RewardsReceiver(handler, mApp, "a1b2c3");
	}

	@Test
	public void uploadSendsTheEncryptedRecordAndReadsThePrices() throws Exception {
		RewardsReceiver receiver = receiver(new Handler(Looper.getMainLooper()));
		receiver.mImei = "imei-1";
		receiver.sendDataToServer(RewardsReceiver.STATISTICS_CLICK_TYPE_FOR_GETJAR, 1, 100);
		String[] fields = nextRecord("a1b2c3");
		// Field 0 is the IMEI set above, field 2 the package name and field 11 the price argument.
		assertEquals(12, fields.length);
		assertEquals("imei-1", fields[0]);
		assertEquals(mApp.getPackageName(), fields[2]);
		assertEquals("1", fields[3]);
		assertEquals("1", fields[4]);
		assertEquals("100", fields[11]);
		assertEquals("1#4", receiver.mPayTypes);
		// source 0 with pay types 1#4 gives mSlide 0. Below, the same source with pay types 2 and
		// a second argument of 0 gives 1, so mSlide is not a copy of source.
		assertEquals(0, receiver.mSlide);
		assertEquals(120, receiver.mPriceFromServer);
		assertEquals(3, receiver.mRelaprice);
		assertEquals(99, receiver.mPricetouse);

		mReply = "{\"paytypes\":\"2\",\"source\":0}";
		// This assert runs with no wait, so the call returns only after the reply has been
		// applied.
		receiver.sendDataToServer(RewardsReceiver.STATISTICS_CLICK_TYPE_FOR_GETJAR, 0, 100);
		assertEquals(1, receiver.mSlide);
	}

	@Test
	public void emptyPayTypesOnTheDialogClickFallBackToTheSdCopy() throws Exception {
		mReply = "{\"paytypes\":\"\",\"source\":1,\"price\":1,\"relaprice\":1,\"pricetouse\":1}";
		RewardsReceiver receiver = receiver(new Handler(Looper.getMainLooper()));
		receiver.sendDataToServer(0, 0, 100);
		// Empty pay types on a dialog click, before the SD card is marked mounted, fall back to
		// 4#1.
		assertEquals("4#1", receiver.mPayTypes);

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String copy = FileUtil.getSdDirectory() + "/GoTheme/orderstyle.txt";
		// The copy holds the encrypted text 3#2&1, and only the part before & becomes the pay
		// types.
		FileUtil.saveByteToSDFile(CryptTool.encrypt("3#2&1", KEY).getBytes(), copy);
		receiver.sendDataToServer(0, 0, 100);
		assertEquals("3#2", receiver.mPayTypes);

		// Text that does not decrypt counts as no copy, so the fallback 4#1 comes back.
		FileUtil.saveByteToSDFile("not DES".getBytes(), copy);
		receiver.sendDataToServer(0, 0, 100);
		assertEquals("4#1", receiver.mPayTypes);
	}

	@Test
	public void unreachableServerLeavesThePriceZeroAndStillAnswersTheDialog() {
		// With the server stopped the connection fails and the price is reset from 5 to 0. Message
		// 0 is still queued, so DialogActivity's handler still starts the purchase.
		mServer.stop(0);
		Handler handler = new Handler(Looper.getMainLooper());
		RewardsReceiver receiver = receiver(handler);
		receiver.mPriceFromServer = 5;
		receiver.sendDataToServer(0, 0, 100);
		assertEquals(0, receiver.mPriceFromServer);
		assertTrue(handler.hasMessages(0));
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 500 rounds of 20 ms, idling the main looper each round so messages posted from
		// other threads run; the final assert fails when time runs out.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	private List<String> states() {
		// The state extras of the getJarResponse broadcasts, in the order they were sent.
		return shadowOf(mApp).getBroadcastIntents().stream().filter(intent -> intent.getAction().equals("com.evrotia.goscreenlock.action.getJarResponse"))
				.map(intent -> intent.getStringExtra("state")).toList();
	}

	private boolean purchased() {
		return mApp.getSharedPreferences(mApp.getPackageName(), Context.MODE_PRIVATE).getBoolean("purchased", false);
	}

	private int installDialogState() {
		return mApp.getPackageManager().getComponentEnabledSetting(new ComponentName(mApp, GOScreenLockInstallDialog.class));
	}

	private File proof(String name) {
		return new File(Environment.getExternalStorageDirectory(), "GoTheme/" + name);
	}

	@Test
	public void unpaidPurchaseEndsInClose() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<DialogActivity> dialog = Robolectric.buildActivity(DialogActivity.class).setup();
		// The click record that DialogActivity.onCreate sends: field 3 is 0 and field 11 is the
		// config's base price of 100.
		String[] click = nextRecord("a1b2c3");
		assertEquals("0", click[3]);
		assertEquals("100", click[11]);
		waitFor(() -> states().contains("close"));
		// An unpaid purchase sends close alone: no purchased flag, no halfprice.txt proof, and the
		// activity stays open.
		assertEquals(List.of("close"), states());
		assertFalse(purchased());
		assertFalse(proof("halfprice.txt").exists());
		assertFalse(dialog.get().isFinishing());
	}

	@Test
	public void paidPurchaseKeepsTheProofAndShowsTheTips() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		GetJar.setPaidForTests(true);
		DialogActivity activity = Robolectric.buildActivity(DialogActivity.class).setup().get();
		nextRecord("a1b2c3");
		waitFor(() -> states().contains("close"));
		// A paid purchase is followed by a second record, with fields 3 and 4 set to 1 and the
		// price 100.
		String[] success = nextRecord("a1b2c3");
		assertEquals("1", success[3]);
		assertEquals("1", success[4]);
		assertEquals("100", success[11]);
		assertTrue(purchased());
		// The proof date is taken in GMT+8, with Time's month counting from 0; year, month and day
		// are joined without padding.
		Time now = new Time("GMT+8");
		now.setToNow();
		assertEquals("a1b2c3" + now.year + now.month + now.monthDay, CryptTool.decrypt(new String(FileUtil.getByteFromSDFile(proof("halfprice.txt").getPath())), KEY));
		// The second proof, named after the package, holds the device id followed by the package
		// name, encrypted with KEY.
		assertEquals("a1b2c3" + mApp.getPackageName(), CryptTool.decrypt(new String(FileUtil.getByteFromSDFile(proof(mApp.getPackageName() + ".txt").getPath())), KEY));

		AlertDialog tips = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(tips.isShowing());
		// With an SD card the activity waits behind the tips dialog. Success is sent, the install
		// dialog disabled and the activity finished only after OK is pressed.
		assertFalse(activity.isFinishing());
		tips.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("close", "success"), states());
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, installDialogState());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void paidWithoutSdCardSucceedsAtOnce() throws Exception {
		GetJar.setPaidForTests(true);
		DialogActivity activity = Robolectric.buildActivity(DialogActivity.class).setup().get();
		waitFor(() -> states().contains("success"));
		assertEquals(List.of("close", "success"), states());
		assertTrue(purchased());
		// Without mounted storage no tips dialog appears; success follows close at once and the
		// activity finishes.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(activity.isFinishing());
	}
}
