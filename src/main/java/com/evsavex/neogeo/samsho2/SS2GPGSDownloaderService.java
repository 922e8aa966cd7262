/*
 * Supplies the expansion-file downloader library with the app-specific values it asks for through
 * overrides: the alarm receiver class name, the licensing public key and the salt.
 */
package com.evsavex.neogeo.samsho2;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * Downloader service for the APK expansion files.
 */
public class SS2GPGSDownloaderService extends DownloaderService
{
	/**
	 * These are public, mutable statics, so other code can replace them before the service reads
	 * them through the getters below.
	 */
	public static String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	public static byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	@Override
	public String getAlarmReceiverClassName()
	{
		return SS2GPGSAlarmReceiver.class.getName();
	}

	@Override
	public String getPublicKey()
	{
		return BASE64_PUBLIC_KEY;
	}

	@Override
	public byte[] getSALT()
	{
		return SALT;
	}
}
