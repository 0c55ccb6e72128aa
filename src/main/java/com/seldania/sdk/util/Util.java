package com.seldania.sdk.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public final class Util {
	private static final int BUF_SIZE = 2048;

	
	/**
	 * Copy from one stream to another.
	 * @return the total number of bytes read from the supplied stream.
	 */
	public static long copy(InputStream in, OutputStream out) {
		// Neither stream is closed here; an IOException is rethrown unchecked, so callers get it
		// without declaring it.
		try {
			long ret = 0;
			int read;
			byte[] buffer = new byte[BUF_SIZE];
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
				ret += read;
			}
			return ret;
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Useful for converting an array of objects into a string list, using a delimiter.
	 */
	public static String join(String delim, Object... objects) {
		StringBuilder sb = new StringBuilder();
		// The delimiter is empty for the first item, so it only goes between items: join(",", 1,
		// null, 3) gives "1,,3".
		String d = "";
		for (Object o : objects) {
			sb.append(d);
			d = delim;
			sb.append(o == null ? "" : o.toString());
		}
		return sb.toString();
	}

	/**
	 * Useful for initializing a Map with a short list of objects.
	 * @param keysValues - key, value, key, value, etc.
	 */
	public static Map mapWithKeysValues(String... keysValues) {
		Map map = new HashMap(keysValues.length / 2);
		
		// With an odd count, the last key has no value and is dropped; a repeated key keeps its
		// last value.
		for (int i = 0; i < keysValues.length / 2; ++i) {
			map.put(keysValues[i * 2], keysValues[i * 2 + 1]);
		}
		
		return map;
	}

	/**
	 * Reads the whole stream into a byte array.
	 */
	public static byte[] toByteArray(InputStream in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out);
		return out.toByteArray();
	}
	
	/**
	 * InputStream to String.
	 */
	public static String toString(InputStream in) {
		// The bytes are decoded with the platform default charset.
		return new String(toByteArray(in));
	}

	/**
	 * Rethrows a checked exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is unchecked under erasure, so the original exception is thrown as is; the
		// return type lets callers write "throw sneakyThrow(e)".
		throw (T) thrown;
	}
}
