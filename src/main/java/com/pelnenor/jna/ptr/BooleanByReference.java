package com.pelnenor.jna.ptr;

import com.sun.jna.ptr.ByReference;

/**
 * Receives a native boolean, four bytes wide; false until the call sets it.
 */
public final class BooleanByReference extends ByReference {

	public BooleanByReference() {
		super(4);
		// Cleared so an unwritten value reads false; non-zero means true.
		getPointer().setInt(0, 0);
	}

	public boolean getValue() {
		return getPointer().getInt(0) != 0;
	}
}
