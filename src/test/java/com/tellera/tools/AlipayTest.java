/*
 * Runs the alipay plug-in's two payment steps under Robolectric and checks the messages they send
 * to the game's scripts, which are read back from the log that UnityPlayer writes under the tag
 * "UnityPlayer". Each test calls do_aliinfo before do_alipay. do_aliinfo sends the string to sign,
 * and the test also reads the URL-encoded order that it leaves in alipay.orderParam. do_alipay
 * pays through PayTask. Tests set PayTask's static resultStatus, and @After puts it back to 6001
 * so that no test sees another test's status.
 */
package com.tellera.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Jobs 11 and 12, as the game's scripts call them. */
@RunWith(RobolectricTestRunner.class)
public class AlipayTest {
	alipay pay;

	@Before
	public void setUp() {
		// Gives UnityPlayer a live activity for each test before the plug-in object is made.
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		pay = new alipay();
	}

	@After
	public void unpaid() {
		// resultStatus is static, so a value set by one test would otherwise carry over into the
		// next test.
		PayTask.resultStatus = "6001";
	}

	/** the messages the game's scripts were sent */
	static List<ShadowLog.LogItem> sent() {
		return ShadowLog.getLogsForTag("UnityPlayer");
	}

	static Map<String, String> pairs(String query, boolean decode) throws Exception {
		Map<String, String> map = new LinkedHashMap<String, String>();
		// Splits each pair at its first '=' only, so a value may itself hold '=', and the
		// LinkedHashMap keeps the keys in their original order. For example, "a=1&b=x%26y" with
		// decode gives a=1 and b=x&y. A pair with no '=' makes substring(0, -1) throw.
		for (String pair : query.split("&")) {
			String value = pair.substring(pair.indexOf('=') + 1);
			map.put(pair.substring(0, pair.indexOf('=')), decode ? URLDecoder.decode(value, "UTF-8") : value);
		}
		return map;
	}

	@Test
	public void doAliinfoSendsTheStringToSign() throws Exception {
		pay.do_aliinfo("Coins & gems", "100 coins", "6.00");
		String message = sent().get(0).msg;
		assertTrue(message.startsWith("sys recharge_alipay_info app_id="));
		String toSign = message.substring("sys recharge_alipay_info ".length());
		// The string to sign is not encoded, so the raw '&' in the body would split the pair; it
		// is replaced before parsing.
		Map<String, String> params = pairs(toSign.replace("Coins & gems", "Coins and gems"), false);
		assertEquals(Arrays.asList("app_id", "biz_content", "charset", "method", "sign_type",
				"timestamp", "version"), new ArrayList<String>(params.keySet()));
		assertEquals("alipay.trade.app.pay utf-8 RSA2 1.0", params.get("method") + " "
				+ params.get("charset") + " " + params.get("sign_type") + " " + params.get("version"));
		assertTrue(params.get("timestamp").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		JSONObject biz = new JSONObject(params.get("biz_content"));
		assertEquals("Coins and gems 100 coins 6.00 QUICK_MSECURITY_PAY 30m", biz.getString("body")
				+ " " + biz.getString("subject") + " " + biz.getString("total_amount") + " "
				+ biz.getString("product_code") + " " + biz.getString("timeout_express"));

		// orderParam holds the encoded form, so decoding gives the body back with its '&' and the
		// same timestamp as the signed string.
		Map<String, String> order = pairs(alipay.orderParam, true);
		assertEquals("Coins & gems", new JSONObject(order.get("biz_content")).getString("body"));
		assertEquals(params.get("timestamp"), order.get("timestamp"));
		String tradeNo = biz.getString("out_trade_no");
		// A second order must get an out_trade_no different from the first.
		pay.do_aliinfo("Coins", "100 coins", "6.00");
		Map<String, String> next = pairs(alipay.orderParam, true);
		assertNotEquals(tradeNo, new JSONObject(next.get("biz_content")).getString("out_trade_no"));
	}

	static String payAndWait(alipay pay) throws Exception {
		int before = sent().size();
		pay.do_alipay("signature");
		// Polls up to 500 times at 10 ms each, about five seconds, and runs queued main-looper
		// tasks on each pass. If no message arrives, get(before) throws.
		for (int i = 0; i < 500 && sent().size() == before; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return sent().get(before).msg;
	}

	@Test
	public void doAlipayReportsCancelUnlessThePaymentSucceeds() throws Exception {
		pay.do_aliinfo("Coins", "100 coins", "6.00");
		// Relies on the default status 6001. The expected message ends in a space, because the
		// text after the method is empty.
		assertEquals("sys recharge_alipay_cancel ", payAndWait(pay));
		PayTask.resultStatus = "{9000}";
		assertEquals("sys recharge_alipay_done ", payAndWait(pay));
	}
}
