/*
 * A licensing failure reported as a user problem; it carries only a message.
 */
package com.calviria.sociomall.license.exception;

public class LicenseUserException extends LicenseException {
	public LicenseUserException(final String message) {
		super(message);
	}
}
