/*
 * Feeds XML strings to ParamsFileParser and checks the resulting ParamsFile fields, including the
 * computed validUntil and the raw text kept in xmlString. A missing element leaves its field null
 * or zero, and an empty element gives an empty string. A DOCTYPE or a non-numeric expiry interval
 * makes parse throw.
 */
package com.seldania.sdk.params;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SeldaNiaParamsFileParserTest {

	private static ParamsFile parse(String xml) {
		return new ParamsFileParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void parsesEveryField() {
		String xml = "<params>\n <file-expiry-interval> 86400 </file-expiry-interval>\n"
				+ " <base-server-url>http://ox.test</base-server-url>\n <appwall-url>http://wall.test/{platform}</appwall-url>\n"
				+ " <launch-beacon-auid>L1</launch-beacon-auid>\n <cvid>14,15,7</cvid>\n <custom-request-arg>a=1</custom-request-arg>\n</params>";
		// validUntil is the parse time plus the interval in milliseconds (86400 s gives 86,400,000
		// ms), so it must fall between these two clock readings plus that amount.
		long before = System.currentTimeMillis();
		ParamsFile p = parse(xml);
		// Whitespace around the number is trimmed before it is read.
		assertEquals(86400, p.fileExpiryInterval);
		assertTrue(p.validUntil >= before + 86400000L && p.validUntil <= System.currentTimeMillis() + 86400000L);
		assertEquals("http://ox.test", p.baseServerUrl);
		assertEquals("http://wall.test/{platform}", p.appWallUrl);
		assertEquals("L1", p.launchBeaconAuid);
		// cvid is split on commas, keeping the order.
		assertEquals(Arrays.asList("14", "15", "7"), p.conversionIds);
		assertEquals("a=1", p.customRequestArgs);
		// The whole input is kept unchanged; ad pages later receive this text as $bt.params.
		assertEquals(xml, p.xmlString);
	}

	@Test
	public void missingTagsAndEmptyElements() {
		ParamsFile p = parse("<params><cvid>3</cvid><launch-beacon-auid/></params>");
		// no expiry interval: valid until now, so already expired for the cache
		assertEquals(0, p.fileExpiryInterval);
		assertTrue(p.validUntil <= System.currentTimeMillis());
		assertNull(p.baseServerUrl);
		assertNull(p.customRequestArgs);
		// An empty element gives an empty string, whereas a missing one gives null.
		assertEquals("", p.launchBeaconAuid);
		assertEquals(Arrays.asList("3"), p.conversionIds);
	}

	@Test
	public void rejectsDoctypeAndBadNumbers() {
		for (String xml : new String[] {
				"<!DOCTYPE params [<!ENTITY x \"y\">]><params><cvid>&x;</cvid></params>",
				"<params><file-expiry-interval>soon</file-expiry-interval><cvid>1</cvid></params>" }) {
			// Any exception counts as a pass; reaching fail means the input was accepted.
			try {
				parse(xml);
				fail(xml);
			} catch (Exception expected) {
			}
		}
	}
}
