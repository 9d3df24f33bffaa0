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
 * Enumeration of possible license info types.
 */
public enum NLicenseInfoType implements NEnum {
	/**
	 * Indicates that license info type is unknown.
	 */
	UNKNOWN(0),

	/**
	 * Indicates that licenses is not static or online and serial number check is used instead.
	 */
	SERIAL_NUMBER(1),

	/**
	 * Indicates that used license is hardware specific.
	 */
	HARDWARE_ID(2),

	/**
	 * Indicates that fixed-mode license is used.
	 */
	LICENSE(3),

	/**
	 * Indicates that used license was obtained from license file received from Neurotechnology
	 */
	COMPANY_FILE_LICENSE(4),

	/**
	 * Indicates that used license was obtained from server online
	 */
	INTERNET_LICENSE(5),

	/**
	 * Indicates that parametric license mode is used
	 */
	PARAMETRIC_LICENSE(6),

	/**
	 * Indicates that variable-mode, not bound to remote location hardware IDs is used.
	 */
	PARAMETRIC_HARDWARE_ID(7),

	/**
	 * Indicates that variable-mode, not bound to remote location serial number is used.
	 */
	PARAMETRIC_SERIAL(8);

	/**
	 * Map from native integers to constants; the numbers 0 to 8 must match what
	 * NLicenseInfoGetType returns.
	 */
	private static final Map<Integer, NLicenseInfoType> lookup = NTypes.getEnumMap(NLicenseInfoType.class);

	static {
		// Registers the enum and its native type function with no dependent classes.
		Native.register(NLicenseInfoType.class, NLicensing.NATIVE_LIBRARY);

		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) {
				return NLicenseInfoTypeTypeOf(rhValue);
			}
		}, NLicenseInfoType.class, new Class[0]);
	}

	private static native int NLicenseInfoTypeTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NLicenseInfoTypeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	private int value;

	NLicenseInfoType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Returns the {@link NLicenseInfoType} from {@code value}.
	 * 
	 * @param value value of the {@link NLicenseInfoType}.
	 * @return {@link NLicenseInfoType} for corresponding {@code value}.
	 */
	public static NLicenseInfoType get(int value) {
		// Resolves a native integer, for example 5 gives INTERNET_LICENSE; values outside the map
		// are handled by NTypes.getEnum.
		return NTypes.getEnum(value, lookup);
	}
}
