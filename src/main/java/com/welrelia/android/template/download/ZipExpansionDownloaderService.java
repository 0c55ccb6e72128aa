/*
 * DownloaderService subclass that supplies the library with its salt, its public key string and
 * its alarm receiver class. i() and getSaltBytes() return the same SALT array, and h() returns the
 * same string as getEncodedPublicKey().
 */
package com.welrelia.android.template.download;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class ZipExpansionDownloaderService extends DownloaderService
{
	// Placeholder salt
	private static final byte[] SALT = new byte[]
		{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12,
		 13, 14, 15, 16, 17, 18, 19, 20
		};

	@Override
	public final byte[] i()
	{
		return SALT;
	}

	public static String getEncodedPublicKey()
	{
		return "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	}

	public static byte[] getSaltBytes()
	{
		return SALT;
	}

	@Override
	public final String h()
	{
		return "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	}

	@Override
	public final String getAlarmReceiverClassName()
	{
		return AlarmReceiver.class.getName();
	}
}
