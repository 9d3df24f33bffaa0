/*
 * Wraps a native parameter bag. The static block binds its natives to the core library and
 * registers a factory with NTypeMap, so NObject.fromHandle can wrap a handle as this class.
 */
package com.pelnenor.beans;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

/**
 * A native bag of named parameters, such as a licensed product's.
 */
public final class NParameterBag extends NObject {

	static {
		Native.register(NParameterBag.class, NCore.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NParameterBagTypeOf(rhValue);
			}
		}, NParameterBag.class, new FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				// Passes false, so the new wrapper takes over the reference it is given;
				// NObject.fromHandle adds one of its own when the caller keeps its reference.
				return new NParameterBag(handle, false);
			}
		});
	}

	private static native int NParameterBagTypeOf(HNObjectByReference rhValue);

	private NParameterBag(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}
}
