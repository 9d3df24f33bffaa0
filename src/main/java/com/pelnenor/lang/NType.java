package com.pelnenor.lang;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.sun.jna.Native;

/**
 * A native type; its properties are read and written by name, a null target meaning a static
 * property of the type. The native side keeps the values as text.
 */
public final class NType extends NObject {

	static {
		Native.register(NType.class, NCore.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NTypeTypeOf(rhValue);
			}
		}, NType.class, new FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NType(handle, false);
			}
		});
	}

	// ===========================================================
	// Private static interface
	// ===========================================================

	private static native int NTypeTypeOf(HNObjectByReference rhValue);

	private static native int NTypeGetPropertyValueN(HNObject hType, HNObject hTarget, HNString hName, HNStringByReference rhValue);

	private static native int NTypeSetPropertyValueN(HNObject hType, HNObject hTarget, HNString hName, HNString hValue);

	// ===========================================================
	// Private constructors
	// ===========================================================

	private NType(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	// ===========================================================
	// Public instance interface
	// ===========================================================

	/**
	 * Gives the value as a String, or as a Boolean from the text "true" or "false".
	 */
	public <T> T getPropertyValue(NObject target, String name, Class<T> valueClass) {
		HNStringByReference rhValue = new HNStringByReference();
		try (NStringWrapper hName = new NStringWrapper(name)) {
			// The name's native copy lives only for this call; the returned string belongs to the
			// caller and is freed below.
			NResult.check(NTypeGetPropertyValueN(getHandle(), target == null ? null : target.getHandle(), hName.getHandle(), rhValue));
		}
		try {
			String value = NTypes.toString(rhValue.getValue());
			// Boolean.valueOf is true only for "true" in any letter case, so other text and null
			// give false. Other than Boolean, a valueClass that a String cannot be cast to throws
			// ClassCastException.
			return valueClass.cast(valueClass == Boolean.class ? Boolean.valueOf(value) : value);
		} finally {
			// Freed even when the cast throws; the Java string was copied out before.
			NTypes.free(rhValue.getValue());
		}
	}

	public void setPropertyValue(NObject target, String name, Object value) {
		try (NStringWrapper hName = new NStringWrapper(name);
				NStringWrapper hValue = new NStringWrapper(value == null ? null : value.toString())) {
			NResult.check(NTypeSetPropertyValueN(getHandle(), target == null ? null : target.getHandle(), hName.getHandle(), hValue.getHandle()));
		}
	}
}
