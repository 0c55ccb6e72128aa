/*
 * A licensing failure reported as a connection problem; it carries only a message.
 */
package com.calviria.sociomall.license.exception;

public class LicenseConnectionException extends LicenseException {
	public LicenseConnectionException(final String message) {
		super(message);
	}
}
