/*
 * Wraps a native byte buffer. The public constructor copies a Java array into a new native buffer,
 * and toByteArray copies it back in two native calls: the size first, then the contents. The
 * static block binds the natives to the core library and registers a factory with NTypeMap, so
 * handles from other calls can be wrapped as NBuffer. Each native result goes through
 * NResult.check, which throws on a negative code.
 */
package com.pelnenor.io;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

/**
 * A native buffer of bytes.
 */
public final class NBuffer extends NObject {

	static {
		Native.register(NBuffer.class, NCore.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NBufferTypeOf(rhValue);
			}
		}, NBuffer.class, new FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NBuffer(handle, false);
			}
		});
	}

	// ===========================================================
	// Private static interface
	// ===========================================================

	private static native int NBufferTypeOf(HNObjectByReference rhValue);

	private static native int NBufferCreateFromBytes(byte[] data, int size, HNObjectByReference rhValue);

	private static native int NBufferGetSize(HNObject hBuffer, IntByReference rValue);

	private static native int NBufferCopyTo(HNObject hBuffer, byte[] data, int size);

	private static HNObject create(byte[] value) {
		HNObjectByReference rhValue = new HNObjectByReference();
		// value.length is evaluated before the native call, so a null array throws
		// NullPointerException without reaching native code.
		NResult.check(NBufferCreateFromBytes(value, value.length, rhValue));
		return rhValue.getValue();
	}

	// ===========================================================
	// Constructors
	// ===========================================================

	/**
	 * Copies the bytes into a new native buffer.
	 */
	public NBuffer(byte[] value) {
		// Passes false so this object takes over the reference that create hands back instead of
		// adding a second one.
		super(create(value), false);
	}

	private NBuffer(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	// ===========================================================
	// Public instance interface
	// ===========================================================

	public byte[] toByteArray() {
		IntByReference rValue = new IntByReference();
		NResult.check(NBufferGetSize(getHandle(), rValue));
		// The array is sized to the reported size so the copy fills it exactly; an empty buffer
		// gives a zero-length array.
		byte[] value = new byte[rValue.getValue()];
		NResult.check(NBufferCopyTo(getHandle(), value, value.length));
		return value;
	}
}
