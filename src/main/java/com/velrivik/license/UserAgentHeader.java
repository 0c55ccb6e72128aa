/*
 * Fixed User-Agent header with no elements; LicenseManager sets its name and value on the license
 * download request.
 */
package com.velrivik.license;

import org.apache.http.Header;
import org.apache.http.HeaderElement;

final class UserAgentHeader implements Header {
	public final HeaderElement[] getElements() {return new HeaderElement[0];}
	public final String getName() {return "User-Agent";}
	public final String getValue() {return "VelriVik2";}

}
