package com.pelnenor.jna.ptr;

import com.pelnenor.jna.HNString;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.ByReference;

/**
 * Receives a string handle from a native call; null until the call sets one.
 */
public final class HNStringByReference extends ByReference {

	public HNStringByReference() {
		super(Native.POINTER_SIZE);
		// Cleared so a call that sets no string yields null, which NTypes.toString and NTypes.free
		// accept.
		getPointer().setPointer(0, null);
	}

	public HNString getValue() {
		Pointer p = getPointer().getPointer(0);
		return p == null ? null : new HNString(p);
	}
}
