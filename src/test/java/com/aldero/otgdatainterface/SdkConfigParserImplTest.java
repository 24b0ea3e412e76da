/*
 * Parses small XML documents through SdkConfigParserImpl to pin down how each connectId element
 * becomes an SdkConfig.
 */
package com.aldero.otgdatainterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdkConfigParserImplTest {

	static List<SdkConfig> parse(String xml) throws Exception {
		return new SdkConfigParserImpl().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
	}

	@Test
	public void readsEachConnectIdEntry() throws Exception {
		// Every tag in the second entry uses different letter case and its flag says no. The test
		// expects tag names to match regardless of case, YES to read as used and no as not used,
		// and a missing filterAction to read as an empty string rather than null.
		List<SdkConfig> configs = parse("<?xml version=\"1.0\" encoding=\"utf-8\"?><sdk>"
				+ "<connectId><isUsed>YES</isUsed><packageName>com.aldero.dataprovider</packageName>"
				+ "<filterAction>com.aldero.dataprovider.IService</filterAction></connectId>"
				+ "<CONNECTID><isused>no</isused><packagename>com.thirdparty.vrdriver1611</packagename>"
				+ "</CONNECTID></sdk>");
		assertEquals(2, configs.size());
		assertTrue(configs.get(0).IsUsed());
		assertEquals("com.aldero.dataprovider", configs.get(0).getPackageName());
		assertEquals("com.aldero.dataprovider.IService", configs.get(0).getFilterAction());
		assertFalse(configs.get(1).IsUsed());
		assertEquals("com.thirdparty.vrdriver1611", configs.get(1).getPackageName());
		assertEquals("", configs.get(1).getFilterAction());
	}

	@Test
	public void aDocumentWithoutConnectIdGivesAnEmptyList() throws Exception {
		// Elements other than connectId are skipped; with none present the result is an empty
		// list.
		assertTrue(parse("<sdk><other>1</other></sdk>").isEmpty());
	}
}
