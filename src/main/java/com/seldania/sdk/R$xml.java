package com.seldania.sdk;

/**
 * Resource IDs for the phonegap and plugins xml resources.
 */
public final class R$xml {
		public static int phonegap=0x7f020000;
		public static int plugins=0x7f020001;
	}
