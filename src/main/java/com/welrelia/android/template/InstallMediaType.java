/*
 * Three fixed kinds of result: music, video or ringtone.
 */
package com.welrelia.android.template;

/**
 * What an install action makes of its file.
 */
public enum InstallMediaType {
	MEDIA_MUSIC,
	MEDIA_VIDEO,
	MEDIA_RINGTONE
}
