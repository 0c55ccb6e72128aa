// Stand-in for the APK expansion zip library's entry (obfuscated name): one file of the archive, its name
// in a, where its data starts and how it is stored.
package com.android.vending.expansion.zipfile;

import java.io.File;

public class b {
    /** The entry's name within the archive. */
    public final String a;
    final File file;
    final int method;
    final long offset;
    final long compressedLength;
    final long uncompressedLength;

    b(String name, File file, int method, long offset, long compressedLength, long uncompressedLength) {
        a = name;
        this.file = file;
        this.method = method;
        this.offset = offset;
        this.compressedLength = compressedLength;
        this.uncompressedLength = uncompressedLength;
    }
}
