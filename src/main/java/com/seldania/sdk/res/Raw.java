/*
 * Holds embedded resources as Base64 string constants and nothing else. Each value is a
 * compile-time constant joined from adjacent literals, so it is inlined into the code that reads
 * it. Readers pass it to Base64.decode to get the bytes.
 */
package com.seldania.sdk.res;

/**
 * The SDK's raw resources, Base64-encoded: the bridge JavaScript (phonegap and the
 * modules injected into ad pages) and the loading and error pages of the banner and
 * the app wall.
 */
public final class Raw {

	/**
	 * Only the joined string has meaning. Base64 groups can span literal boundaries, so an edit
	 * means re-encoding the whole text rather than changing one piece; trailing = signs are
	 * padding.
	 */
	public static final String accelerometer =
		"d2luZG93LiRidCA9IHdpbmRvdy4kYnQgfHwge307CiRidC5hY2NlbGVyb21ldGVyID0geyBzdXBwb3J0ZWQ6IGZ1bmN0aW9u" +
		"ICgpIHsgcmV0dXJuICJvbmRldmljZW1vdGlvbiIgaW4gd2luZG93OyB9IH07Cg==";

	public static final String app =
		"d2luZG93LiRidCA9IHdpbmRvdy4kYnQgfHwge307CiRidC5hcHAgPSB7CiAgY2xlYXJDYWNoZTogZnVuY3Rpb24gKCkgeyBQ" +
		"aG9uZUdhcC5leGVjKG51bGwsIG51bGwsICJBcHAiLCAiY2xlYXJDYWNoZSIsIFtdKTsgfSwKICBjYW5jZWxMb2FkVXJsOiBm" +
		"dW5jdGlvbiAoKSB7IFBob25lR2FwLmV4ZWMobnVsbCwgbnVsbCwgIkFwcCIsICJjYW5jZWxMb2FkVXJsIiwgW10pOyB9Cn07" +
		"Cg==";

	public static final String appwall_error_html =
		"PGh0bWw+PGJvZHkgc3R5bGU9Im1hcmdpbjowO3BhZGRpbmc6OHB4O2ZvbnQtZmFtaWx5OnNhbnMtc2VyaWY7dGV4dC1hbGln" +
		"bjpjZW50ZXIiPlRoZSBhcHBzIGNvdWxkIG5vdCBiZSBsb2FkZWQuIDxhIGhyZWY9ImJsdTpyZWxvYWQiPlRyeSBhZ2Fpbjwv" +
		"YT48L2JvZHk+PC9odG1sPg==";

	public static final String appwall_loading_html =
		"PGh0bWw+PGJvZHkgc3R5bGU9Im1hcmdpbjowO3BhZGRpbmc6OHB4O2ZvbnQtZmFtaWx5OnNhbnMtc2VyaWY7dGV4dC1hbGln" +
		"bjpjZW50ZXIiPkxvYWRpbmcgYXBwcy4uLjwvYm9keT48L2h0bWw+";

	public static final String banner_error_html =
		"PGh0bWw+PGJvZHkgc3R5bGU9Im1hcmdpbjowO3BhZGRpbmc6OHB4O2ZvbnQtZmFtaWx5OnNhbnMtc2VyaWY7dGV4dC1hbGln" +
		"bjpjZW50ZXIiPk5vIGFkLiA8YSBocmVmPSJibHU6cmVsb2FkIj5SZXRyeTwvYT48L2JvZHk+PC9odG1sPg==";

	public static final String banner_loading_html =
		"PGh0bWw+PGJvZHkgc3R5bGU9Im1hcmdpbjowO3BhZGRpbmc6OHB4O2ZvbnQtZmFtaWx5OnNhbnMtc2VyaWY7dGV4dC1hbGln" +
		"bjpjZW50ZXIiPkxvYWRpbmcuLi48L2JvZHk+PC9odG1sPg==";

	public static final String cookie =
		"d2luZG93LiRidCA9IHdpbmRvdy4kYnQgfHwge307CiRidC5jb29raWUgPSB7CiAgZ2V0OiBmdW5jdGlvbiAoZG9tYWluLCB3" +
		"aW4sIGZhaWwpIHsgUGhvbmVHYXAuZXhlYyh3aW4sIGZhaWwsICJDb29raWVQbHVnaW4iLCAiZ2V0Q29va2llcyIsIFtkb21h" +
		"aW5dKTsgfSwKICByZW1vdmU6IGZ1bmN0aW9uIChkb21haW4sIHBhdGgsIG5hbWUsIHdpbiwgZmFpbCkgeyBQaG9uZUdhcC5l" +
		"eGVjKHdpbiwgZmFpbCwgIkNvb2tpZVBsdWdpbiIsICJkZWxldGVDb29raWUiLCBbZG9tYWluLCBwYXRoLCBuYW1lXSk7IH0K" +
		"fTsK";

	public static final String device =
		"d2luZG93LmRldmljZSA9IHsgcGxhdGZvcm06ICJBbmRyb2lkIiwgdXNlckFnZW50OiBuYXZpZ2F0b3IudXNlckFnZW50IH07" +
		"Cg==";

	public static final String file =
		"d2luZG93LkZpbGVFcnJvciA9IHdpbmRvdy5GaWxlRXJyb3IgfHwgZnVuY3Rpb24gKGNvZGUpIHsgdGhpcy5jb2RlID0gY29k" +
		"ZTsgfTsK";

	public static final String geolocation =
		"d2luZG93LiRidCA9IHdpbmRvdy4kYnQgfHwge307CiRidC5nZW9sb2NhdGlvbiA9IHsKICBnZXRQb3NpdGlvbjogZnVuY3Rp" +
		"b24gKHdpbiwgZmFpbCkgewogICAgaWYgKCFuYXZpZ2F0b3IuZ2VvbG9jYXRpb24pIHsgaWYgKGZhaWwpIGZhaWwoInVuYXZh" +
		"aWxhYmxlIik7IHJldHVybjsgfQogICAgbmF2aWdhdG9yLmdlb2xvY2F0aW9uLmdldEN1cnJlbnRQb3NpdGlvbihmdW5jdGlv" +
		"biAocCkgeyB3aW4obmV3IFBvc2l0aW9uKHAuY29vcmRzLCBwLnRpbWVzdGFtcCkpOyB9LCBmYWlsKTsKICB9Cn07Cg==";

	public static final String http =
		"d2luZG93LiRidCA9IHdpbmRvdy4kYnQgfHwge307CiRidC5odHRwID0gewogIHNlbmQ6IGZ1bmN0aW9uICh1cmwsIG1ldGhv" +
		"ZCwgYm9keSwgaGVhZGVycywgd2luLCBmYWlsKSB7CiAgICBQaG9uZUdhcC5leGVjKHdpbiwgZmFpbCwgIkh0dHBQbHVnaW4i" +
		"LCAic2VuZFJlcXVlc3QiLCBbdXJsLCBtZXRob2QsIGJvZHkgfHwgbnVsbCwgaGVhZGVycyB8fCBudWxsXSwgdHJ1ZSk7CiAg" +
		"fQp9Owo=";

	public static final String network =
		"bmF2aWdhdG9yLm5ldHdvcmsgPSB7IGlzT25saW5lOiBmdW5jdGlvbiAoKSB7IHJldHVybiBuYXZpZ2F0b3Iub25MaW5lOyB9" +
		"IH07Cg==";

	/**
	 * The longest constant; like the others, it must be decoded as one string.
	 */
	public static final String phonegap =
		"d2luZG93LlBob25lR2FwID0gd2luZG93LlBob25lR2FwIHx8IChmdW5jdGlvbiAoKSB7CiAgdmFyIGNhbGxiYWNrcyA9IHt9" +
		"LCBuZXh0SWQgPSAwLCByZWFkeUhhbmRsZXJzID0gW10sIHJlYWR5ID0gZmFsc2U7CiAgZnVuY3Rpb24gaGFuZGxlKGlkLCBy" +
		"ZXN1bHQpIHsKICAgIHZhciBjID0gY2FsbGJhY2tzW2lkXTsKICAgIGRlbGV0ZSBjYWxsYmFja3NbaWRdOwogICAgaWYgKGMg" +
		"JiYgcmVzdWx0KSB7CiAgICAgIHZhciBmID0gKHJlc3VsdC5zdGF0dXMgPT0gIk9LIikgPyBjLndpbiA6IGMuZmFpbDsKICAg" +
		"ICAgaWYgKGYpIGYocmVzdWx0Lm1lc3NhZ2UpOwogICAgfQogIH0KICB2YXIgcGcgPSB7CiAgICBleGVjOiBmdW5jdGlvbiAo" +
		"d2luLCBmYWlsLCBzZXJ2aWNlLCBhY3Rpb24sIGFyZ3MsIGFzeW5jKSB7CiAgICAgIHZhciBpZCA9IHNlcnZpY2UgKyAobmV4" +
		"dElkKyspOwogICAgICBjYWxsYmFja3NbaWRdID0geyB3aW46IHdpbiwgZmFpbDogZmFpbCB9OwogICAgICB2YXIgciA9IHBy" +
		"b21wdChKU09OLnN0cmluZ2lmeShhcmdzIHx8IFtdKSwgImdhcDoiICsgSlNPTi5zdHJpbmdpZnkoW3NlcnZpY2UsIGFjdGlv" +
		"biwgaWQsICEhYXN5bmNdKSk7CiAgICAgIGlmICghYXN5bmMpIGhhbmRsZShpZCwgciA/IEpTT04ucGFyc2UocikgOiBudWxs" +
		"KTsKICAgIH0sCiAgICBjYWxsYmFjazogaGFuZGxlLAogICAgcG9sbDogZnVuY3Rpb24gKCkgewogICAgICB2YXIganMgPSBw" +
		"cm9tcHQoIiIsICJnYXBfcG9sbDoiKTsKICAgICAgaWYgKGpzKSBldmFsKGpzKTsKICAgICAgc2V0VGltZW91dChwZy5wb2xs" +
		"LCBqcyA/IDEgOiAxMDApOwogICAgfSwKICAgIGZpcmVEb2N1bWVudEV2ZW50OiBmdW5jdGlvbiAodHlwZSkgewogICAgICB2" +
		"YXIgZSA9IGRvY3VtZW50LmNyZWF0ZUV2ZW50KCJFdmVudHMiKTsKICAgICAgZS5pbml0RXZlbnQodHlwZSwgZmFsc2UsIGZh" +
		"bHNlKTsKICAgICAgZG9jdW1lbnQuZGlzcGF0Y2hFdmVudChlKTsKICAgIH0sCiAgICBvbk5hdGl2ZVJlYWR5OiB7CiAgICAg" +
		"IHN1YnNjcmliZTogZnVuY3Rpb24gKGYpIHsgaWYgKHJlYWR5KSBmKCk7IGVsc2UgcmVhZHlIYW5kbGVycy5wdXNoKGYpOyB9" +
		"LAogICAgICBmaXJlOiBmdW5jdGlvbiAoKSB7CiAgICAgICAgaWYgKHJlYWR5KSByZXR1cm47CiAgICAgICAgcmVhZHkgPSB0" +
		"cnVlOwogICAgICAgIHByb21wdCgiIiwgImdhcF9pbml0OiIpOwogICAgICAgIHBnLnBvbGwoKTsKICAgICAgICB3aGlsZSAo" +
		"cmVhZHlIYW5kbGVycy5sZW5ndGgpIHJlYWR5SGFuZGxlcnMuc2hpZnQoKSgpOwogICAgICB9CiAgICB9CiAgfTsKICByZXR1" +
		"cm4gcGc7Cn0pKCk7Cg==";

	public static final String position =
		"d2luZG93LlBvc2l0aW9uID0gZnVuY3Rpb24gKGNvb3JkcywgdGltZXN0YW1wKSB7IHRoaXMuY29vcmRzID0gY29vcmRzOyB0" +
		"aGlzLnRpbWVzdGFtcCA9IHRpbWVzdGFtcCB8fCBuZXcgRGF0ZSgpLmdldFRpbWUoKTsgfTsK";

	/**
	 * No instances; the class only groups constants.
	 */
	private Raw() {}
}
