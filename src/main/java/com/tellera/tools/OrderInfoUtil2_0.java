/*
 * Assembles app-pay request parameters. buildOrderParamMap fills the fixed fields and a JSON
 * biz_content with a new order number, buildOrderParam turns the map into the request string, and
 * lr_MapToString gives the sorted form that gets signed. Both strings join key=value pairs with &,
 * and only buildOrderParam can URL-encode the values.
 */
package com.tellera.tools;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Builds the app-pay order: its parameters, the order string and the string to sign.
 */
public class OrderInfoUtil2_0 {

	/** the parameters of one app-pay order, with a new out_trade_no */
	public static Map<String, String> buildOrderParamMap(String appid, String body, String subject,
			String price) {
		Map<String, String> keyValues = new HashMap<String, String>();
		keyValues.put("app_id", appid);
		JSONObject bizContent = new JSONObject();
		// A JSONException is only printed, so biz_content keeps whatever fields were put before
		// the failure.
		try {
			bizContent.put("timeout_express", "30m");
			bizContent.put("product_code", "QUICK_MSECURITY_PAY");
			bizContent.put("total_amount", price);
			bizContent.put("subject", subject);
			bizContent.put("body", body);
			bizContent.put("out_trade_no", getOutTradeNo());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		keyValues.put("biz_content", bizContent.toString());
		keyValues.put("charset", "utf-8");
		keyValues.put("method", "alipay.trade.app.pay");
		keyValues.put("sign_type", "RSA2");
		// Uses the device's default time zone; Locale.US keeps the digits ASCII.
		keyValues.put("timestamp",
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
		keyValues.put("version", "1.0");
		return keyValues;
	}

	/** key=value pairs joined with &, values URL-encoded in UTF-8 when encode is true */
	public static String buildOrderParam(Map<String, String> map, boolean encode) {
		StringBuilder sb = new StringBuilder();
		// Follows the map's iteration order, which for a HashMap is not sorted; the string to sign
		// is built separately in sorted order.
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(buildKeyValue(entry.getKey(), entry.getValue(), encode));
		}
		return sb.toString();
	}

	/** the string to sign: keys in ascending order, values as they are */
	public static String lr_MapToString(Map<String, String> map) {
		List<String> keys = new ArrayList<String>(map.keySet());
		// Keys sort by char code, so an upper-case key would sort before every lower-case one.
		Collections.sort(keys);
		StringBuilder sb = new StringBuilder();
		for (String key : keys) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(buildKeyValue(key, map.get(key), false));
		}
		return sb.toString();
	}

	private static String buildKeyValue(String key, String value, boolean encode) {
		if (encode) {
			try {
				// Java always supports UTF-8, so whenever encode is true the value is encoded.
				value = URLEncoder.encode(value, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return key + "=" + value;
	}

	/** a new order number: the time, then a random part */
	private static String getOutTradeNo() {
		String time = new SimpleDateFormat("MMddHHmmss", Locale.US).format(new Date());
		// Ten digits of month, day and time, followed by a random number from 0 to 99,999,999 with
		// no zero padding, so the length of the result varies.
		return time + new Random().nextInt(100000000);
	}
}
