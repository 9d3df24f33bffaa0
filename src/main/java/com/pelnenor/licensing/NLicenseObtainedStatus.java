/*
 * Mirrors the native license-obtained status as a Java enum whose constants carry integer codes.
 * get maps a code back to its constant through a lookup map. nativeTypeOf fetches the native type
 * descriptor through the native function that the static block binds to the licensing library.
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

public enum NLicenseObtainedStatus implements NEnum {

	/**
	 * <p>
	 * Status unknown.</p>
	 */
	UNKNOWN(0),
	/**
	 * <p>
	 * Licenses are obtained successfully.</p>
	 */
	LICENSE_OBTAINED(1),
	/**
	 * <p>
	 * No licenses are obtained.</p>
	 */
	LICENSE_NOT_OBTAINED(2),
	/**
	 * <p>
	 * Server is offline.</p>
	 */
	SERVER_OFFLINE(3),;

	private int value;

	NLicenseObtainedStatus(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	public static NLicenseObtainedStatus get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	/**
	 * Filled from the enum class after all constants exist and before the static block below runs,
	 * so get can resolve codes as soon as the class is initialized.
	 */
	private static final Map<Integer, NLicenseObtainedStatus> lookup = NTypes.getEnumMap(NLicenseObtainedStatus.class);

	static {
		Native.register(NLicenseObtainedStatus.class, NLicensing.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NLicenseObtainedStatusTypeOf(rhValue);
			}
		}, NLicenseObtainedStatus.class);
	}

	// ===========================================================
	// Private static interface
	// ===========================================================

	private static native int NLicenseObtainedStatusTypeOf(HNObjectByReference rhValue);

	// ===========================================================
	// Public static interface
	// ===========================================================

	
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NLicenseObtainedStatusTypeOf(rhValue));
		@SuppressWarnings("resource")
		HNObject hValue = rhValue.getValue();
		try {
			// Clearing hValue once wrapping succeeds hands the handle to the returned NType, so
			// the finally block passes the handle to unref only when fromHandle throws.
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}
}
