/*
 * Mirrors the native licensing-service status as an enum of eight states coded 0 to 7, from
 * NOT_INSTALLED to PAUSED. Codes map back to constants through lookup. The static block binds the
 * native type query that nativeTypeOf calls.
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

public enum NLicensingServiceStatus implements NEnum {

	NOT_INSTALLED(0), STOPPED(1), START_PENDING(2), STOP_PENDING(3), RUNNING(4), CONTINUE_PENDING(5), PAUSE_PENDING(6), PAUSED(
			7),;

	private int value;

	private static final Map<Integer, NLicensingServiceStatus> lookup = NTypes.getEnumMap(NLicensingServiceStatus.class);

	static {
		Native.register(NLicensingServiceStatus.class, NLicensing.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NLicensingServiceStatusTypeOf(rhValue);
			}
		}, NLicensingServiceStatus.class);
	}

	NLicensingServiceStatus(int value) {
		this.value = value;
	}

	private static native int NLicensingServiceStatusTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NLicensingServiceStatusTypeOf(rhValue));
		@SuppressWarnings("resource")
		HNObject hValue = rhValue.getValue();
		try {
			// hValue is nulled after wrapping, so the finally block hands the handle to unref only
			// if fromHandle threw.
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	@Override
	public int getValue() {
		return value;
	}

	/**
	 * Resolves a native code through lookup; for example, a service reported as 4 maps to RUNNING
	 * and one reported as 7 maps to PAUSED.
	 */
	public static NLicensingServiceStatus get(int value) {
		return NTypes.getEnum(value, lookup);
	}

}
