package com.pelnenor.jna;

import com.sun.jna.Memory;

import java.nio.charset.StandardCharsets;

/**
 * Holds a Java string as a native UTF-8 string for the length of a call; a null string gives a
 * null handle.
 */
public final class NStringWrapper implements AutoCloseable {

	private Memory memory;
	private final HNString handle;

	public NStringWrapper(String value) {
		if (value == null) {
			handle = null;
			return;
		}
		byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
		// One extra byte for the NUL terminator; an empty string gives one byte, "é" gives three.
		memory = new Memory(bytes.length + 1);
		memory.write(0, bytes, 0, bytes.length);
		memory.setByte(bytes.length, (byte) 0);
		handle = new HNString(memory);
	}

	public HNString getHandle() {
		return handle;
	}

	/**
	 * The handle points into this memory and must not be passed on after dispose.
	 */
	public void dispose() {
		if (memory != null) {
			memory.close();
			memory = null;
		}
	}

	@Override
	public void close() {
		dispose();
	}
}
