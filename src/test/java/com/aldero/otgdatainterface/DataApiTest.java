/*
 * Tests DataApi against a DataProviderStub bound through DataInstanceTest's helpers, with the
 * recorder on its event callback. Each test starts and idles first so the bind completes. Dialogs
 * are read through alertMessage, which gives null when none is showing, so a test can check both
 * that an alert appears and that none has appeared yet.
 */
package com.aldero.otgdatainterface;

import static com.aldero.otgdatainterface.DataInstanceTest.DLO;
import static com.aldero.otgdatainterface.DataInstanceTest.idle;
import static com.aldero.otgdatainterface.DataInstanceTest.serve;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.usb.UsbManager;

import com.aldero.dataprovider.DataProviderStub;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Jobs 4, 5 and 6 through a DataApi of the game's own. */
@RunWith(RobolectricTestRunner.class)
public class DataApiTest {
	Activity activity;
	DataProviderStub service;
	DataInstanceTest.Recorder recorder = new DataInstanceTest.Recorder();
	DataApi dataApi;

	@Before
	public void setUp() {
		activity = DataInstanceTest.gameActivity();
		service = serve(activity, DLO, true);
		service.usbConnected = true;
		dataApi = new DataApi(activity, DLO);
		dataApi.setEventCallback(recorder);
	}

	void start() {
		dataApi.start();
		idle();
	}

	static String alertMessage() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Counts only a dialog that is still showing.
		return dialog != null && dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : null;
	}

	@Test
	public void appIdAndKeysRoundTripThroughTheService() {
		// Before start there is no service to ask, so there is no app id and updateKey fails.
		assertNull(dataApi.getaID());
		assertFalse(dataApi.updateKey("3", "k3"));
		start();
		// These are set after start, so the getters below read the service's current values on
		// each call.
		service.vS = "2.1";
		service.pID = "P-1";
		service.sig = "S";
		dataApi.setaID("game-42");
		assertEquals("game-42", dataApi.getaID());
		assertTrue(dataApi.updateKey("3", "k3"));
		assertEquals("3", dataApi.getvA());
		// The key itself is stored at the service as kA.
		assertEquals("k3", service.kA);
		assertTrue(dataApi.saveCfgFile("game-42", "digest"));
		assertArrayEquals(new String[] { "game-42" }, dataApi.getAllAIDs());
		assertEquals("2.1 P-1 S", dataApi.getvS() + " " + dataApi.getpID() + " " + dataApi.getSig());
		dataApi.transferData("hello");
		assertEquals(Arrays.asList("hello"), service.transferred);
	}

	@Test
	public void setThirdPartAppFlagSendsTheRunState() throws Exception {
		start();
		dataApi.setThirdPartAppFlag(true);
		JSONObject message = new JSONObject(service.transferred.get(0));
		assertEquals(1, message.getInt("operation_code"));
		assertEquals(2, message.getInt("action_mode"));
		assertTrue(message.getBoolean("run_state"));
	}

	@Test
	public void problemFiveShowsTheAlertInsteadOfTheCallback() throws Exception {
		start();
		assertNull(alertMessage());
		// Code 3 reaches the callback with no alert; code 5 brings the alert and is absent from
		// the event list.
		service.device.pushProblem(3);
		idle();
		assertNull(alertMessage());
		service.device.pushProblem(5);
		idle();
		assertEquals("请连接设备", alertMessage());
		assertEquals(Arrays.asList("permission false", "connected true", "problem 3"), recorder.events);
	}

	@Test
	public void aServiceWithoutADeviceShowsTheAlert() {
		// A service with no device at start is enough to raise the alert, with no problem event
		// needed.
		service.usbConnected = false;
		start();
		assertEquals("请连接设备", alertMessage());
	}

	@Test
	public void usbAttachResetsTheServiceAndDetachShowsTheAlert() {
		start();
		activity.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
		idle();
		assertEquals(1, service.attachedResets);
		assertNull(alertMessage());
		activity.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
		idle();
		assertEquals("请连接设备", alertMessage());
	}

	@Test
	public void aRefusedBindNamesTheMissingPackage() {
		// A refused bind for a package with no service; the toast must name that package.
		serve(activity, "com.missing.driver", false);
		new DataApi(activity, "com.missing.driver").start();
		idle();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("com.missing.driver"));
	}
}
