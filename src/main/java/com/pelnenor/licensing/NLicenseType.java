/*
 * Mirrors the native license-type enumeration, where SINGLE_COMPUTER, CONCURRENT and SIGNED carry
 * codes 0, 1 and 2. Callers send getValue to native functions and turn native codes back into
 * constants with get. nativeTypeOf fetches the native type descriptor through the function bound
 * in the static block.
 */
package com.pelnenor.licensing;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;

import java.util.Map;

public enum NLicenseType implements NEnum {

	/**
	 * <p>
	 * Allows usage of product on one computer.</p>
	 */
	SINGLE_COMPUTER(0),
	/**
	 * <p>
	 * Allows usage of product on several computers.</p>
	 */
	CONCURRENT(1),
	/**
	 * <p>
	 * Allows usage of product based on a signed license.</p>
	 */
	SIGNED(2),;

	private int value;

	NLicenseType(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	/**
	 * Looks the code up in lookup, so get(1) returns CONCURRENT; what codes outside 0 to 2 yield
	 * is decided by NTypes.getEnum.
	 */
	public static NLicenseType get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private static final Map<Integer, NLicenseType> lookup = NTypes.getEnumMap(NLicenseType.class);

	static {
		// Binds this enum's native methods to the licensing library and registers the enum with
		// the type map, together with a callback that queries its native type.
		Native.register(NLicenseType.class, NLicensing.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NLicenseTypeTypeOf(rhValue);
			}
		}, NLicenseType.class);
	}

	// ===========================================================
	// Private static interface
	// ===========================================================

	private static native int NLicenseTypeTypeOf(HNObjectByReference rhValue);

	// ===========================================================
	// Public static interface
	// ===========================================================


	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NLicenseTypeTypeOf(rhValue));
		@SuppressWarnings("resource")
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}
}
