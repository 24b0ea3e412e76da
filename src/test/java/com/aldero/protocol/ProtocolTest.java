/*
 * Checks the four JSON protocol messages. Each default message has only version_code 1 and its own
 * operation_code, parsing copies just that message's own fields, malformed input leaves the
 * defaults in place, and ThirdPartApp.clearFlags resets run_state after a delay.
 */
package com.aldero.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

public class ProtocolTest {
	/**
	 * Holds the fields of all four messages plus one unrelated key, with a version and an
	 * operation code that no message may keep.
	 */
	static final String ALL_KEYS = "{\"version_code\":7,\"operation_code\":9,\"action_mode\":2,"
			+ "\"package_name\":\"com.game\",\"activity_name\":\"Main\",\"run_state\":true,"
			+ "\"move_trend_type\":5,\"byte_array\":\"0a0b\",\"product_id_change\":12,\"extra\":1}";

	/**
	 * keys is the expected number of top-level fields, so any extra field copied during parsing
	 * fails the check.
	 */
	static void assertMessage(JSONObject json, int operationCode, int keys) throws Exception {
		assertEquals(1, json.getInt(ProtocolKey.VERSION_CODE));
		assertEquals(operationCode, json.getInt(ProtocolKey.OP_CODE));
		assertEquals(keys, json.length());
	}

	@Test
	public void eachMessageCarriesVersionOneAndItsOperationCode() throws Exception {
		// Operation codes 1 to 4 in order; 2 keys means only the version and the operation code
		// are present.
		assertMessage(new ThirdPartApp().getJsonAppInfo(), 1, 2);
		assertMessage(new TouchTrendMoveEvent().getJsonAppInfo(), 2, 2);
		assertMessage(new McuConfigProtocol().getJsonObject(), 3, 2);
		assertMessage(new ProductionIdConfig().getJsonObject(), 4, 2);
	}

	@Test
	public void parsingTakesOnlyTheMessagesOwnKeys() throws Exception {
		ThirdPartApp app = new ThirdPartApp(ALL_KEYS);
		assertEquals(ThirdPartApp.ACTION_RUN_FLAG, app.getActionMode());
		assertEquals("com.game Main true",
				app.getPackageName() + " " + app.getActivityName() + " " + app.getRunState());
		// Six keys: version, operation code, action_mode, package_name, activity_name and
		// run_state. The version stays 1 and the operation code stays 1 even though the input said
		// 7 and 9.
		assertMessage(app.getJsonAppInfo(), 1, 6);
		TouchTrendMoveEvent touch = new TouchTrendMoveEvent(ALL_KEYS);
		assertEquals(5, touch.getEventTypeValue());
		// Each of the other three messages adds exactly one field, which gives three keys.
		assertMessage(touch.getJsonAppInfo(), 2, 3);
		McuConfigProtocol mcu = new McuConfigProtocol(ALL_KEYS);
		assertEquals("0a0b", mcu.getByteString());
		assertMessage(mcu.getJsonObject(), 3, 3);
		ProductionIdConfig production = new ProductionIdConfig(ALL_KEYS);
		assertEquals(12, production.getProductID());
		assertMessage(production.getJsonObject(), 4, 3);
	}

	@Test
	public void malformedJsonKeepsTheDefaults() throws Exception {
		// The object is never closed, so nothing is taken: the action mode stays ACTION_APP_INFO
		// and the names stay empty.
		ThirdPartApp app = new ThirdPartApp("{\"action_mode\":2");
		assertEquals(ThirdPartApp.ACTION_APP_INFO, app.getActionMode());
		assertEquals("  false", app.getPackageName() + " " + app.getActivityName() + " " + app.getRunState());
		assertEquals(0, new TouchTrendMoveEvent("{\"move_trend_type\":").getEventTypeValue());
		assertNull(new McuConfigProtocol("byte_array").getByteString());
		// Valid JSON, but an array rather than an object, so the product id stays at -1.
		assertEquals(-1, new ProductionIdConfig("[]").getProductID());
	}

	@Test
	public void clearFlagsClearsTheRunStateAfterAboutHalfASecond() throws Exception {
		ThirdPartApp app = new ThirdPartApp();
		app.setRunState(true);
		app.clearFlags();
		// At 200 ms the flag must still be set; the loop then waits up to 2 s for it to clear.
		Thread.sleep(200);
		assertTrue(app.getRunState());
		for (int i = 0; i < 100 && app.getRunState(); i++) {
			Thread.sleep(20);
		}
		assertFalse(app.getRunState());
		assertFalse(app.getJsonAppInfo().getBoolean(ThirdPartApp.RUN_STATE));

		// two calls within 500 ms: each timer stops after it has cleared the flag once
		app.setRunState(true);
		app.clearFlags();
		app.clearFlags();
		for (int i = 0; i < 100 && app.getRunState(); i++) {
			Thread.sleep(20);
		}
		Thread.sleep(100);
		app.setRunState(true);
		// A timer still running would have cleared the flag again within these 700 ms.
		Thread.sleep(700);
		assertTrue(app.getRunState());
	}
}
