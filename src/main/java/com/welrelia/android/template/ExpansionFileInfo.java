/*
 * Holds one expansion file's name and its expected size in bytes.
 */
package com.welrelia.android.template;

final class ExpansionFileInfo
{
    String fileName;
    long fileSize;

    public ExpansionFileInfo(final String url, final long size)
    {
        // The name comes from the URL column of the expansion list.
        fileName = url;
        fileSize = size;
    }
}
