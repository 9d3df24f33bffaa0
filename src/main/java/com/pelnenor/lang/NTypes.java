package com.pelnenor.lang;

import com.pelnenor.jna.HNString;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Conversions between native values and Java ones: enum codes, native strings and times.
 */
public final class NTypes {

	/**
	 * Maps each constant's native value to the constant.
	 */
	public static <E extends Enum<E> & NEnum> Map<Integer, E> getEnumMap(Class<E> enumClass) {
		Map<Integer, E> map = new HashMap<>();
		for (E value : enumClass.getEnumConstants()) {
			// A native value shared by two constants keeps the later constant.
			map.put(value.getValue(), value);
		}
		return Collections.unmodifiableMap(map);
	}

	public static <E> E getEnum(int value, Map<Integer, E> map) {
		E result = map.get(value);
		if (result == null) {
			// Unlisted values throw instead of yielding null, so callers never get a null
			// constant.
			throw new IllegalArgumentException("Unknown value " + value);
		}
		return result;
	}

	/**
	 * Reads a native UTF-8 string; a null handle gives null.
	 */
	public static String toString(HNString value) {
		// Copies to a Java string, so the native memory may be freed after.
		return value == null ? null : value.getPointer().getString(0, "UTF-8");
	}

	/**
	 * Frees a string that a native call handed out; a null handle is ignored.
	 */
	public static void free(HNString value) {
		if (value != null) {
			NCore.free(value.getPointer());
		}
	}

	/**
	 * The value counts from 1970-01-01 UTC: in seconds when inSeconds is set, otherwise in
	 * milliseconds.
	 */
	public static Date toDate(long value, boolean inSeconds) {
		// Example: 1500 seconds gives the same Date as 1500000 milliseconds.
		return new Date(inSeconds ? value * 1000 : value);
	}

	private NTypes() {

	}
}
