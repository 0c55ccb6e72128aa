/*
 * Failure causes that LicenseVerifier.throwError maps to exception types and messages.
 */
package com.calviria.sociomall.license;

enum LicenseError {
	NO_INTERNET, NO_SOCIO_MALL, NO_SERVER, CONNECTIVITY_ERROR, APP_PACKAGENAME_ERROR, USER_ERROR;

	public static LicenseError[] copyValues() {
		return values().clone();
	}
}
