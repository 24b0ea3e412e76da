/*
 * Drives the SDK end to end under Robolectric and prints each result with an "example>" prefix.
 * The activity gets a signing certificate, a DataProviderStub answers binds to the service action
 * with a device plugged in, and a second driver package refuses its bind. DataInstance then
 * starts, takes events from the stub and answers queries. A separate DataApi handles app ids, keys
 * and messages, and then unplug and replug, vsync and the payment run in turn. Most steps are
 * followed by idle(), because binds, broadcasts and dialogs are delivered through the main looper,
 * which Robolectric runs only when told to.
 */
package com.aldero.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.Signature;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.view.Choreographer;
import android.widget.TextView;

import com.aldero.dataprovider.DataProviderStub;
import com.aldero.otgdatainterface.DataApi;
import com.aldero.otgdatainterface.DataInstance;
import com.aldero.otgdatainterface.EventCallback;
import com.aldero.utils.DloVsync;
import com.tellera.tools.alipay;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/**
 * Plays the host's part: Android (under Robolectric) and the game's scripts, with the
 * data-provider service's stand-in holding a device. Run it with the README's example command.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
	/**
	 * Intent action used for every bind; the stub service and the refused driver are both
	 * registered under it and differ only by package.
	 */
	static final String ACTION = "com.aldero.dataprovider.IService";

	@Test
	public void run() throws Exception {
		// Android's part: the game's activity, its signing certificate, the service with a device.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The certificate set here feeds the digest that start() sends, which DataInstanceTest
		// computes as MD5 over the package name bytes followed by these certificate bytes.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(
				activity.getPackageName()).signatures = new Signature[] { new Signature("30820122300d0609") };
		// The stub's fields are what the service reports back: usbConnected and deviceUsed decide
		// whether a device and its orientation are seen, and the other fields come back through
		// the matching getters.
		DataProviderStub service = new DataProviderStub();
		service.usbConnected = true;
		service.deviceUsed = true;
		service.quaternion = new float[] { 0.1f, 0.2f, 0.3f, 0.9f };
		service.icNumber = "IC-2049";
		service.platformSerial = 7;
		service.platformBatch = 3;
		service.softwareVersion = 12;
		service.deviceConfig = "{\"fov\":96}";
		service.data.put("calibration_key", "CAL-88");
		service.data.put("usb_connect_mode", "2");
		service.bytes.put("raw", new byte[] { 1, 2, 3 });
		service.vS = "2.1";
		service.pID = "P-1611";
		service.sig = "sig-of-service";
		shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(ACTION).setPackage("com.aldero.dataprovider"),
				new ComponentName("com.aldero.dataprovider", "DataProviderService"), service);
		// The driver app is not installed on this phone, so its bind fails.
		ComponentName driver = new ComponentName("com.thirdparty.vrdriver1611", "DriverService");
		// A null binder plus declareComponentUnbindable makes bindService return false for the
		// driver, so only the stub's bind connects.
		shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(ACTION).setPackage(driver.getPackageName()), driver, null);
		shadowOf(activity.getApplication()).declareComponentUnbindable(driver);
		ShadowLog.stream = System.out;

		// The game's scripts.
		DataInstance dataInstance = DataInstance.getInstance(activity);
		// Each method only prints; with a device present, start() is expected to push permission
		// false and then sdk connected true.
		dataInstance.setEventCallback(new EventCallback() {
			public void pushKeyEvent(int keyState_, int keyCode_) {
				print("key event: state " + keyState_ + ", code " + keyCode_);
			}

			public void pushTouchEvent(int eventType_, int value1_, int value2_, int value3_) {
				print("touch event: type " + eventType_ + ", " + value1_ + ", " + value2_ + ", " + value3_);
			}

			public void pushLogicSwitchEvent(int switchValue_) {
				print("logic switch: " + switchValue_);
			}

			public void pushSdkConnected(boolean isConnected) {
				print("sdk connected: " + isConnected);
			}

			public void pushProblem(int errorCode_) {
				print("problem: " + errorCode_);
			}

			public void pushPermission(boolean hasPermission) {
				print("permission: " + hasPermission);
			}

			public void pushString(String string) {
				print("string: " + string);
			}
		});
		// The callback takes a lambda, so it has a single method; it receives move_trend_type from
		// string messages whose operation_code is 2.
		dataInstance.setTouchTrendCallback(type -> print("touch trend: " + type));
		dataInstance.start();
		// Runs the queued bind results on the main looper; no connection exists before this.
		idle();
		print("toast: " + ShadowToast.getTextOfLatestToast());
		print("digest sent to permissionObtain: " + service.digest);

		// These pushes reach the SDK's listener on this thread, so they print without an idle. The
		// last string has operation_code 2, so it is expected to reach the touch-trend callback
		// with 3 rather than pushString.
		service.device.pushKeyEvent(1, 24);
		service.device.pushTouchEvent(2, 100, 200, 0);
		service.device.pushLogicSwitchEvent(1);
		service.device.pushProblem(1);
		service.device.pushString("{\"version_code\":1,\"operation_code\":2,\"move_trend_type\":3}");

		print("isUsbConnected: " + dataInstance.isUsbConnected());
		print("hasPermission: " + dataInstance.hasPermission());
		print("getBytesData(raw): " + Arrays.toString(dataInstance.getBytesData("raw")));
		print("getQuaternion: " + Arrays.toString(dataInstance.getQuaternion()));
		print("getIcNumber: " + dataInstance.getIcNumber());
		print("getPlatformSerial: " + dataInstance.getPlatformSerial());
		print("getPlatformBatch: " + dataInstance.getPlatformBatch());
		print("getSoftwareVersion: " + dataInstance.getSoftwareVersion());
		print("getDeviceConfig: " + dataInstance.getDeviceConfig());
		print("getCalibrationNumber: " + dataInstance.getCalibrationNumber());
		print("getUsbConnectMode: " + dataInstance.getUsbConnectMode());
		// Passes straight through to the service, where it shows up in service.authInfo.
		dataInstance.setAuthInfo(new byte[] { 9, 8, 7 });
		print("auth info at the service: " + Arrays.toString(service.authInfo));
		dataInstance.setInternalDebugMode();
		// Sends a JSON message with operation_code 1 and action_mode 1 that carries these package
		// and activity names.
		dataInstance.setActivityInfo(activity.getPackageName(), "com.unity3d.player.UnityPlayerActivity");

		// App id and keys through a DataApi of the game's own.
		DataApi dataApi = new DataApi(activity, "com.aldero.dataprovider");
		// A second, independent binding to the same service; its getters have nothing to return
		// until start() and an idle have run.
		dataApi.start();
		idle();
		dataApi.setaID("game-0042");
		print("getaID: " + dataApi.getaID());
		// updateKey stores the key at the service and makes getvA return the version passed in,
		// here "3"; before start it returns false.
		print("updateKey: " + dataApi.updateKey("3", "key-three") + ", getvA: " + dataApi.getvA());
		print("getvS: " + dataApi.getvS() + ", getpID: " + dataApi.getpID() + ", getSig: " + dataApi.getSig());
		print("saveCfgFile: " + dataApi.saveCfgFile("game-0042", "d41d8cd98f00b204e9800998ecf8427e"));
		print("getAllAIDs: " + Arrays.toString(dataApi.getAllAIDs()));
		// Sends operation_code 1, action_mode 2 and run_state true to the service.
		dataApi.setThirdPartAppFlag(true);
		dataApi.transferData("{\"note\":\"from the game\"}");
		dataApi.stop();
		// Both DataInstance and DataApi talk to this stub, so the list also holds the debug and
		// activity-info messages sent earlier.
		print("messages at the service: " + service.transferred);

		// The device is unplugged and plugged in again.
		service.device.pushProblem(5);
		// Problem code 5 is expected to raise an alert dialog instead of reaching pushProblem;
		// printDialog needs that dialog to exist.
		idle();
		printDialog();
		// Detach raises the alert as well, while attach asks the service for a reset, which is
		// counted in attachedResets.
		activity.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
		idle();
		printDialog();
		activity.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
		idle();
		print("attachedReset calls: " + service.attachedResets);

		// Vsync, with a frame each 16 ms.
		ShadowChoreographer.setPaused(true);
		// Frames are delivered only as looper time advances, one every 16 ms, so the 100 ms idle
		// below gives about six frames.
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
		DloVsync.startVsync(activity);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		print("GetVsyncTime: " + DloVsync.GetVsyncTime());
		DloVsync.stopVsync(activity);
		idle();

		// The payment, as the game's scripts call it.
		UnityPlayer.currentActivity = activity;
		// UnityPlayer.currentActivity is set just above, so an activity is in place when these
		// calls run.
		alipay pay = new alipay();
		pay.do_aliinfo("Coins for the VR game", "100 coins", "6.00");
		pay.do_alipay("signature-from-the-game-server");
		// The payment does work off the main thread. The loop polls up to 500 times, about five
		// seconds, until the UnityPlayer tag has two log entries, and idles each round so work
		// posted to the main looper runs.
		for (int i = 0; i < 500 && ShadowLog.getLogsForTag("UnityPlayer").size() < 2; i++) {
			Thread.sleep(10);
			idle();
		}

		// Releases DataInstance's bindings; the idle delivers the disconnect.
		dataInstance.stop();
		idle();
	}

	/**
	 * Runs every task already due on the main looper without moving its clock forward.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void printDialog() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		print("alert: " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
		dialog.dismiss();
	}

	/**
	 * The prefix keeps these lines apart from the Android log, which goes to the same stream.
	 */
	static void print(String line) {
		System.out.println("example> " + line);
	}
}
