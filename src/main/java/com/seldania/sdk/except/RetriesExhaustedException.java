/*
 * Checked exception with neither message nor cause; callers learn only that retrying stopped.
 */
package com.seldania.sdk.except;

/**
 * Thrown when an HTTP request failed on every attempt.
 */
public class RetriesExhaustedException extends Exception {
	private static final long serialVersionUID = 1L;
}
