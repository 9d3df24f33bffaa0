package com.pelnenor.jna;

import com.sun.jna.Pointer;
import com.sun.jna.PointerType;

/**
 * A native string handle: a NUL-terminated UTF-8 string.
 */
public class HNString extends PointerType {

	/**
	 * Required by JNA, which builds the handle from a native pointer.
	 */
	public HNString() {
	}

	public HNString(Pointer p) {
		super(p);
	}
}
