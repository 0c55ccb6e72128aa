/*
 * Holds one key and value pair parsed from a license line.
 */
package com.velrivik.license;

public final class LicenseEntry {
	private String key;
	private String value;
	
	LicenseEntry(String key, String value)
	{
		this.key = key;
		this.value = value;
	}

}
