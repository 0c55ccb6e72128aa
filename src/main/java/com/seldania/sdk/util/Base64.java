/*
 * Delegates to the JDK MIME decoder, which skips line breaks and other characters outside the
 * alphabet. Its unchecked failure becomes a checked IOException that keeps the cause.
 */
package com.seldania.sdk.util;

import java.io.IOException;

/**
 * Base64 decoding of the SDK's embedded resources (line breaks allowed).
 */
public final class Base64 {
	private Base64() {}

	public static byte[] decode(String s) throws IOException {
		try {
			return java.util.Base64.getMimeDecoder().decode(s);
		}
		catch (IllegalArgumentException e) {
			throw new IOException("Invalid Base64 text", e);
		}
	}
}
