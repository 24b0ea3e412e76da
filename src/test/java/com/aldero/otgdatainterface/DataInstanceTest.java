/*
 * Tests DataInstance against DataProviderStub bindings and holds the helpers that DataApiTest
 * imports. connect() gives every test the same start: a signed game activity, the service with a
 * device, a driver package whose bind fails, the Recorder on both callbacks, then start() and an
 * idle to deliver the connection. disconnect() stops the instance after each test. Recorder turns
 * each callback into a short string, so one list comparison checks the full order of events.
 * Events pushed through dlo.device are checked without idling, so they reach the recorder on the
 * pushing thread.
 */
package com.aldero.otgdatainterface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;

import com.aldero.dataprovider.DataProviderStub;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 1, 2, 3 and 5 through DataInstance, with the host's part done as the example does it. */
@RunWith(RobolectricTestRunner.class)
public class DataInstanceTest {
	static final String DLO = "com.aldero.dataprovider";
	/**
	 * connect() makes this package's bind fail; queriesGoToTheServiceWithADevice later serves it
	 * with a working stub.
	 */
	static final String DRIVER = "com.thirdparty.vrdriver1611";
	/**
	 * gameActivity installs these certificate bytes, and the digest test hashes them after the
	 * package name.
	 */
	static final Signature SIGNATURE = new Signature("30820122300d0609");

	/** records each event as one short line */
	static class Recorder implements EventCallback, EventExtendCallback {
		final List<String> events = new ArrayList<String>();

		public void pushKeyEvent(int keyState_, int keyCode_) {
			events.add("key " + keyState_ + " " + keyCode_);
		}

		public void pushTouchEvent(int eventType_, int value1_, int value2_, int value3_) {
			events.add("touch " + eventType_ + " " + value1_ + " " + value2_ + " " + value3_);
		}

		public void pushLogicSwitchEvent(int switchValue_) {
			events.add("switch " + switchValue_);
		}

		public void pushSdkConnected(boolean isConnected) {
			events.add("connected " + isConnected);
		}

		public void pushProblem(int errorCode_) {
			events.add("problem " + errorCode_);
		}

		public void pushPermission(boolean hasPermission) {
			events.add("permission " + hasPermission);
		}

		public void pushString(String string) {
			events.add("string " + string);
		}

		public void onTouchTrend(int touchTrendType) {
			events.add("trend " + touchTrendType);
		}
	}

	/** the game's activity, with the signing certificate that Android gives an installed app */
	static Activity gameActivity() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(
				activity.getPackageName()).signatures = new Signature[] { SIGNATURE };
		return activity;
	}

	/** the service's stand-in, answering the bind to pkg; null makes that bind fail */
	static DataProviderStub serve(Activity activity, String pkg, boolean withService) {
		// With withService false the stub is null and the component is declared unbindable, so
		// bindService to pkg returns false.
		DataProviderStub service = withService ? new DataProviderStub() : null;
		// The two cases use different class names, so a later serve(pkg, true) registers a
		// component that the earlier declareComponentUnbindable does not cover.
		ComponentName component = new ComponentName(pkg, withService ? "Service" : "Missing");
		shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.aldero.dataprovider.IService").setPackage(pkg), component, service);
		if (!withService) {
			shadowOf(activity.getApplication()).declareComponentUnbindable(component);
		}
		return service;
	}

	/**
	 * Runs the main looper's due tasks, which is where bind results, broadcasts and dialogs are
	 * delivered.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	Activity activity;
	DataProviderStub dlo;
	Recorder recorder = new Recorder();
	DataInstance instance;

	@Before
	public void connect() {
		activity = gameActivity();
		dlo = serve(activity, DLO, true);
		dlo.usbConnected = true;
		serve(activity, DRIVER, false);
		instance = DataInstance.getInstance(activity);
		instance.setEventCallback(recorder);
		instance.setTouchTrendCallback(recorder);
		// start binds to both packages; after the idle, the recorder already holds permission
		// false and connected true.
		instance.start();
		idle();
	}

	@After
	public void disconnect() {
		// Releases the bindings made in connect() after each test.
		instance.stop();
	}

	@Test
	public void startSendsTheAppDigestAndConnects_stopDisconnects() throws Exception {
		// Expected digest: MD5 over the UTF-8 package name followed by the certificate bytes, as
		// 32 lowercase hex digits; %032x keeps the leading zeros that BigInteger drops.
		ByteArrayOutputStream digestInput = new ByteArrayOutputStream();
		digestInput.write(activity.getPackageName().getBytes("UTF-8"));
		digestInput.write(SIGNATURE.toByteArray());
		byte[] md5 = MessageDigest.getInstance("MD5").digest(digestInput.toByteArray());
		assertEquals(String.format("%032x", new BigInteger(1, md5)), dlo.digest);
		assertEquals(Arrays.asList("permission false", "connected true"), recorder.events);

		instance.stop();
		idle();
		assertEquals("connected false", recorder.events.get(recorder.events.size() - 1));
		// Only the service's connection was bound, since the driver bind was refused, so stop
		// leaves exactly one unbound connection.
		assertEquals(1, shadowOf(activity.getApplication()).getUnboundServiceConnections().size());
	}

	@Test
	public void serviceEventsReachTheCallbacks() throws Exception {
		// Clears the two start-up events so that only the pushes below are compared.
		recorder.events.clear();
		dlo.device.pushKeyEvent(1, 24);
		dlo.device.pushTouchEvent(2, 10, 20, 30);
		dlo.device.pushLogicSwitchEvent(1);
		dlo.device.pushProblem(2);
		dlo.device.pushPermission(true);
		// Of these three strings, only the one with operation_code 2 becomes a trend event.
		// operation_code 1 and text that is not JSON are dropped, and none of them reach
		// pushString.
		dlo.device.pushString("{\"operation_code\":2,\"move_trend_type\":3}");
		dlo.device.pushString("{\"operation_code\":1,\"move_trend_type\":4}");
		dlo.device.pushString("{not json");
		assertEquals(Arrays.asList("key 1 24", "touch 2 10 20 30", "switch 1", "problem 2",
				"permission true", "trend 3"), recorder.events);
	}

	@Test
	public void queriesGoToTheServiceWithADevice() {
		// The driver package is registered again with a working stub and the device is moved to
		// it, to check that a fresh start() picks the service that reports usbConnected.
		DataProviderStub driver = serve(activity, DRIVER, true);
		dlo.usbConnected = false;
		driver.usbConnected = true;
		driver.quaternion = new float[] { 1, 2, 3, 4 };
		driver.icNumber = "IC-7";
		driver.platformSerial = 5;
		driver.platformBatch = 6;
		driver.softwareVersion = 8;
		driver.deviceConfig = "cfg";
		driver.data.put("calibration_key", "CAL");
		driver.data.put("usb_connect_mode", "2");
		driver.bytes.put("raw", new byte[] { 1, 2 });
		instance.start();
		idle();

		assertTrue(instance.isUsbConnected());
		// Zeros while deviceUsed is false, even though the driver holds values.
		assertArrayEquals(new float[] { 0, 0, 0, 0 }, instance.getQuaternion(), 0);
		driver.deviceUsed = true;
		assertArrayEquals(new float[] { 1, 2, 3, 4 }, instance.getQuaternion(), 0);
		assertArrayEquals(new byte[] { 1, 2 }, instance.getBytesData("raw"));
		assertEquals("IC-7 5 6 8 cfg CAL 2", instance.getIcNumber() + " "
				+ instance.getPlatformSerial() + " " + instance.getPlatformBatch() + " "
				+ instance.getSoftwareVersion() + " " + instance.getDeviceConfig() + " "
				+ instance.getCalibrationNumber() + " " + instance.getUsbConnectMode());
		assertFalse(instance.hasPermission());
		instance.setAuthInfo(new byte[] { 9 });
		assertArrayEquals(new byte[] { 9 }, driver.authInfo);
		instance.setInternalDebugMode();
		assertEquals(Arrays.asList("internal_debug_setting"), driver.transferred);

		// After stop every getter returns its default: false, null, zeros, "unknown", -1 for the
		// three numbers, empty config and calibration, and 0 for the connect mode.
		instance.stop();
		assertFalse(instance.isUsbConnected());
		assertFalse(instance.hasPermission());
		assertNull(instance.getBytesData("raw"));
		assertArrayEquals(new float[] { 0, 0, 0, 0 }, instance.getQuaternion(), 0);
		assertEquals("unknown -1 -1 -1   0", instance.getIcNumber() + " "
				+ instance.getPlatformSerial() + " " + instance.getPlatformBatch() + " "
				+ instance.getSoftwareVersion() + " " + instance.getDeviceConfig() + " "
				+ instance.getCalibrationNumber() + " " + instance.getUsbConnectMode());
	}

	@Test
	public void aSecondActivityReleasesTheFirstOnesBindings() throws Exception {
		Activity second = gameActivity();
		// Starting for a second activity is expected to unbind the first one's connection, yet
		// events from the first stub still reach the recorder set in connect().
		DataInstance.getInstance(second).start();
		idle();
		assertEquals(1, shadowOf(activity.getApplication()).getUnboundServiceConnections().size());
		recorder.events.clear();
		dlo.device.pushKeyEvent(1, 24);
		assertEquals(Arrays.asList("key 1 24"), recorder.events);
	}

	@Test
	public void setActivityInfoSendsTheAppInfo() throws Exception {
		instance.setActivityInfo("com.game", "com.game.Main");
		// action_mode 1 marks app info; setThirdPartAppFlag uses action_mode 2 instead.
		JSONObject message = new JSONObject(dlo.transferred.get(0));
		assertEquals(1, message.getInt("operation_code"));
		assertEquals(1, message.getInt("action_mode"));
		assertEquals("com.game", message.getString("package_name"));
		assertEquals("com.game.Main", message.getString("activity_name"));
	}
}
