/*
 * Maps the native integer codes for where a license came from onto four constants, and registers
 * the enum with the native type system at class load. NLicenseInfo.getSourceType relies on get to
 * turn the int it reads from native code into one of these constants.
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

/**
 * Enumeration of possible license info source types
 */
public enum NLicenseInfoSourceType implements NEnum {
	/**
	 * Unknown.
	 */
	UNKNOWN(0),

	/**
	 * File .lic
	 */
	FILE(1),

	/**
	 * Dongle.
	 */
	DONGLE(2),

	/**
	 * Internet.
	 */
	INTERNET(3);

	/**
	 * Enum constants are created first, then this table, then the static block, so get works as
	 * soon as class loading finishes.
	 */
	private static final Map<Integer, NLicenseInfoSourceType> lookup = NTypes.getEnumMap(NLicenseInfoSourceType.class);

	static {
		// Binds the type-of native declaration below to the licensing library.
		Native.register(NLicenseInfoSourceType.class, NLicensing.NATIVE_LIBRARY);

		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) {
				return NLicenseInfoSourceTypeTypeOf(rhValue);
			}
		}, NLicenseInfoSourceType.class, new Class[0]);
	}

	private static native int NLicenseInfoSourceTypeTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NLicenseInfoSourceTypeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Integer code each constant is declared with, for example INTERNET holds 3; getValue returns
	 * it.
	 */
	private int value;

	NLicenseInfoSourceType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Returns {@link NLicenseInfoSourceType} from {@code value}.
	 * 
	 * @param value value of {@link NLicenseInfoSourceType}.
	 * @return {@link NLicenseInfoSourceType} from {@code value}.
	 */
	public static NLicenseInfoSourceType get(int value) {
		// Resolves through the lookup table built once at class load, not by scanning the
		// constants.
		return NTypes.getEnum(value, lookup);
	}
}
