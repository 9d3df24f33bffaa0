/*
 * Maps the native integer codes for a license info status onto three constants and registers the
 * enum with the native type system at class load. NLicenseInfo.getStatus relies on get to convert
 * the int it reads into a constant.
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
 * Enumeration of possible license info statuses.
 */
public enum NLicenseInfoStatus implements NEnum {

	/**
	 * Unknown.
	 */
	UNKNOWN(0),

	/**
	 * Valid.
	 */
	VALID(1),

	/**
	 * Invalid.
	 */
	INVALID(2);

	/**
	 * Enum constants are created first, then this table, then the static block, so get works as
	 * soon as class loading finishes.
	 */
	private static final Map<Integer, NLicenseInfoStatus> lookup = NTypes.getEnumMap(NLicenseInfoStatus.class);

	static {
		// Binds the type-of native declaration below to the licensing library.
		Native.register(NLicenseInfoStatus.class, NLicensing.NATIVE_LIBRARY);

		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) {
				return NLicenseInfoStatusTypeOf(rhValue);
			}
		}, NLicenseInfoStatus.class, new Class[0]);
	}

	private static native int NLicenseInfoStatusTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NLicenseInfoStatusTypeOf(rhValue));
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
	 * Integer code each constant is declared with, for example INVALID holds 2; getValue returns
	 * it.
	 */
	private int value;

	NLicenseInfoStatus(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Returns the {@link NLicenseInfoStatus} from {@code value}.
	 * @param value value of the {@link NLicenseInfoStatus}.
	 * @return {@link NLicenseInfoStatus} for corresponding {@code value}.
	 */
	public static NLicenseInfoStatus get(int value) {
		// Resolves through the lookup table built once at class load.
		return NTypes.getEnum(value, lookup);
	}
}
