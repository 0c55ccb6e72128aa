package com.seldania.sdk;

/**
 * Resource ID for the app_name string.
 */
public final class R$string {
		public static int app_name=0x7f040000;
	}
