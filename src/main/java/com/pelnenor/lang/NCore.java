package com.pelnenor.lang;

import com.pelnenor.jna.ptr.HNObjectByReference;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

/**
 * Names the native core library and frees the memory that its calls hand out.
 */
public final class NCore {

	/**
	 * Library name that the core classes pass to Native.register.
	 */
	public static final String NATIVE_LIBRARY = "NCore";

	/**
	 * Gives the native type of a class; each registered class passes one to {@link NTypeMap}.
	 */
	public interface NativeTypeOf {
		/**
		 * Writes a type handle to rhValue and returns a result code.
		 */
		int typeOf(HNObjectByReference rhValue);
	}

	/**
	 * Frees memory that a native call allocated; a null pointer is ignored.
	 */
	public static void free(Pointer ptr) {
		if (ptr != null) {
			Native.free(Pointer.nativeValue(ptr));
		}
	}

	private NCore() {

	}
}
