/*
 * Checked base type for licensing failures; it carries only a message.
 */
package com.calviria.sociomall.license.exception;

public class LicenseException extends Exception {
	public LicenseException(final String message) {
		super(message);
	}
}
