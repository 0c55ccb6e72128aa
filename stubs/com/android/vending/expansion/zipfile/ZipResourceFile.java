// Stand-in for the APK expansion zip library's reader: reads the central directory of a real zip, gives a
// file descriptor into a stored (uncompressed) entry, and streams stored or deflated entries.
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipException;

public class ZipResourceFile {
    private static final int STORED = 0;
    private static final int DEFLATED = 8;

    private final LinkedHashMap<String, ZipEntryRO> entries = new LinkedHashMap<String, ZipEntryRO>();

    public ZipResourceFile(String zipFileName) throws IOException {
        File file = new File(zipFileName);
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            // the end record is the last 22 bytes, followed by a comment of at most 65535 bytes
            int tail = (int) Math.min(raf.length(), 22 + 65535);
            ByteBuffer end = read(raf, raf.length() - tail, tail);
            int eocd = tail - 22;
            while (eocd >= 0 && end.getInt(eocd) != 0x06054b50)
                eocd--;
            if (eocd < 0)
                throw new ZipException("not a zip file: " + zipFileName);
            int count = end.getShort(eocd + 10) & 0xffff;
            long dirSize = end.getInt(eocd + 12) & 0xffffffffL;
            long dirOffset = end.getInt(eocd + 16) & 0xffffffffL;
            ByteBuffer dir = read(raf, dirOffset, (int) dirSize);
            int pos = 0;
            for (int n = 0; n < count; n++) {
                if (dir.getInt(pos) != 0x02014b50)
                    throw new ZipException("bad central directory in " + zipFileName);
                int method = dir.getShort(pos + 10) & 0xffff;
                long compressed = dir.getInt(pos + 20) & 0xffffffffL;
                long size = dir.getInt(pos + 24) & 0xffffffffL;
                int nameLength = dir.getShort(pos + 28) & 0xffff;
                int extraLength = dir.getShort(pos + 30) & 0xffff;
                int commentLength = dir.getShort(pos + 32) & 0xffff;
                long local = dir.getInt(pos + 42) & 0xffffffffL;
                String name = new String(dir.array(), pos + 46, nameLength, StandardCharsets.UTF_8);
                // the data follows the local header, whose extra field may differ from the directory's
                ByteBuffer header = read(raf, local, 30);
                long data = local + 30 + (header.getShort(26) & 0xffff) + (header.getShort(28) & 0xffff);
                entries.put(name, new ZipEntryRO(name, file, method, data, compressed, size));
                pos += 46 + nameLength + extraLength + commentLength;
            }
        }
    }

    private static ByteBuffer read(RandomAccessFile raf, long offset, int length) throws IOException {
        byte[] bytes = new byte[length];
        raf.seek(offset);
        raf.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }

    public ZipEntryRO[] getAllEntries() {
        return entries.values().toArray(new ZipEntryRO[entries.size()]);
    }

    /** A descriptor over a stored entry's bytes; null for a missing or compressed entry. */
    public AssetFileDescriptor getAssetFileDescriptor(String assetPath) {
        ZipEntryRO entry = entries.get(assetPath);
        if (entry == null || entry.method != STORED)
            return null;
        try {
            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(entry.file, ParcelFileDescriptor.MODE_READ_ONLY);
            return new AssetFileDescriptor(pfd, entry.offset, entry.uncompressedLength);
        } catch (IOException e) {
            return null;
        }
    }

    /** The entry's contents, inflated if need be; null for a missing entry. */
    public InputStream getInputStream(String assetPath) throws IOException {
        ZipEntryRO entry = entries.get(assetPath);
        if (entry == null)
            return null;
        final RandomAccessFile raf = new RandomAccessFile(entry.file, "r");
        raf.seek(entry.offset);
        final long end = entry.offset + entry.compressedLength;
        InputStream raw = new InputStream() {
            @Override
            public int read() throws IOException {
                return raf.getFilePointer() < end ? raf.read() : -1;
            }

            @Override
            public int read(byte[] buf, int off, int len) throws IOException {
                long left = end - raf.getFilePointer();
                if (left <= 0)
                    return -1;
                return raf.read(buf, off, (int) Math.min(len, left));
            }

            @Override
            public void close() throws IOException {
                raf.close();
            }
        };
        if (entry.method == DEFLATED)
            return new InflaterInputStream(raw, new Inflater(true));
        if (entry.method != STORED) {
            raw.close();
            throw new ZipException("unsupported compression in " + assetPath);
        }
        return raw;
    }

    // The archive's entry: one file of the archive, its name in mFileName, where its data starts
    // and how it is stored.
    public static class ZipEntryRO {
        /** The entry's name within the archive. */
        public final String mFileName;
        /**
         * Only mFileName is public here. The library's ZipEntryRO also exposes offset, lengths and
         * method as public fields, along with methods such as getOffset and isUncompressed.
         */
        final File file;
        final int method;
        final long offset;
        final long compressedLength;
        final long uncompressedLength;

        ZipEntryRO(String name, File file, int method, long offset, long compressedLength, long uncompressedLength) {
            mFileName = name;
            this.file = file;
            this.method = method;
            this.offset = offset;
            this.compressedLength = compressedLength;
            this.uncompressedLength = uncompressedLength;
        }
    }
}
