/*
 * Checks the strings UrlBuilder produces from fixed environment and params values, with no network
 * involved. These cover page URLs built from the appwall template, the beacon and conversion URLs
 * under baseServerUrl, and the params URL picked by the staging flag or by a debug override. The
 * helpers build a Debug whose third flag selects staging, an EnvironmentInfo for a 304x507 dp
 * device, and params whose custom args contain a space.
 */
package com.seldania.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.seldania.sdk.params.ParamsFile;
import com.seldania.sdk.util.Debug;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SeldaNiaUrlBuilderTest {

	private static Debug debug(boolean staging) {
		// Only the third flag varies; it selects the staging or release params host.
		return new Debug(true, false, staging, false, false, true, false, Log.WARN);
	}

	private static EnvironmentInfo env(Debug debug) {
		// 304x507 dp: a LARGE screen
		return new EnvironmentInfo("dev 1", "Pixel", "Android", "14.0", "com.example.host", "app/1",
				StoreType.AMAZON_APPSTORE, debug, null, null, null, null);
	}

	private static ParamsFile params() {
		ParamsFile p = new ParamsFile();
		p.baseServerUrl = "http://ox.test";
		// The platform placeholder is replaced and the query string kept, with /banner or header=0
		// placed around it.
		p.appWallUrl = "http://wall.test/discover/{platform}?lang=en";
		p.launchBeaconAuid = "L1";
		// The space shows that the custom args are appended as given, without encoding.
		p.customRequestArgs = "k=a b";
		return p;
	}

	@Test
	public void pageUrlsResolvePlatformAndHeader() {
		UrlBuilder b = new UrlBuilder(env(debug(false)));
		assertEquals("http://wall.test/discover/android-304x507?lang=en", b.getAppWallUrl(params(), true));
		// header=0 is joined with & because the template already has a query.
		assertEquals("http://wall.test/discover/android-304x507?lang=en&header=0", b.getAppWallUrl(params(), false));
		// /banner goes right after the platform, before the query.
		assertEquals("http://wall.test/discover/android-304x507/banner?lang=en", b.getBannerUrl(params()));
	}

	@Test
	public void beaconAndConversionUrls() {
		UrlBuilder b = new UrlBuilder(env(debug(false)));
		String beacon = b.getLaunchBeaconUrl(params());
		assertTrue(beacon, beacon.startsWith("http://ox.test/ma/1.0/arx?"));
		// encoded pairs, each followed by '&', then the custom args as given
		assertTrue(beacon, beacon.endsWith("&k=a b"));
		// Values are form-encoded: a space becomes + and a slash becomes %2F.
		assertTrue(beacon, beacon.contains("xid=dev+1&") && beacon.contains("c.app_id=app%2F1&"));
		assertTrue(beacon, beacon.contains("auid=L1&") && beacon.contains("c.screen_size=large&"));
		assertTrue(beacon, beacon.contains("c.store_type=amazon_appstore&") && beacon.contains("c.app_wall_type=launch&"));
		// No timings were passed, so no timing parameter appears.
		assertFalse(beacon, beacon.contains("c.timing"));

		Map<String, String> banner = b.getOpenXParamMap(UrlBuilder.BANNER_TYPE, 120L, 340L);
		// The start and end times are joined with a comma.
		assertEquals("120,340", banner.get(UrlBuilder.TIMINGS_PARAM_NAME));

		// cb has up to seven digits, and xid comes last with no trailing &.
		assertTrue(b.getConversionUrl(params(), "7").matches("http://ox\\.test/w/1\\.0/rai\\?cvid=7&cb=\\d{1,7}&xid=dev\\+1"));
	}

	@Test
	public void paramsUrlFromReleaseStagingOrDebugOverride() {
		// The app id goes into the path unencoded here, unlike in the beacon.
		assertEquals("https://params.sdk.example/app/1.params.xml", new UrlBuilder(env(debug(false))).getParamsUrl());
		assertEquals("https://stage-params.sdk.example/app/1.params.xml", new UrlBuilder(env(debug(true))).getParamsUrl());

		Debug d = debug(false).setDebugUrls("http://127.0.0.1:9/p.xml", null, null, null, null);
		assertTrue(d.hasDebugUrls());
		// The debug builder takes the params URL from the override but still builds page URLs from
		// the params.
		UrlBuilder b = d.getDebugUrlBuilder(env(d));
		assertEquals("http://127.0.0.1:9/p.xml", b.getParamsUrl());
		assertEquals("http://wall.test/discover/android-304x507/banner?lang=en", b.getBannerUrl(params()));
	}
}
