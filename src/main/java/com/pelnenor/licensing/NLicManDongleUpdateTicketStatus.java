/*
 * Maps the native update-ticket status codes 0 to 3 to Java constants. get turns a raw native int
 * into a constant through a lookup map built from the enum. The static block binds the type-query
 * native and registers the enum with NTypeMap.addEnum.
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

public enum NLicManDongleUpdateTicketStatus implements NEnum {
	/**
	 * Update ticket enabled.
	 */
	ENABLED(0),
	/**
	 * Update ticket disabled.
	 */
	DISABLED(1),
	/**
	 * Update ticket used.
	 */
	USED(2),
	/**
	 * Update ticket returned.
	 */
	RETURNED(3);

	/**
	 * Java creates enum constants before this initializer runs, so getEnumMap sees all four. It
	 * also precedes the static block, so lookup is set before registration.
	 */
	private static final Map<Integer, NLicManDongleUpdateTicketStatus> lookup = NTypes.getEnumMap(NLicManDongleUpdateTicketStatus.class);

	private int value;

	static {
		Native.register(NLicManDongleUpdateTicketStatus.class, NLicensing.NATIVE_LIBRARY);
		// No FromHandle factory is passed, since getStatus receives statuses as plain ints rather
		// than object handles.
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NLicManDongleUpdateTicketStatusTypeOf(rhValue);
			}
		}, NLicManDongleUpdateTicketStatus.class, new Class<?>[] {
		});
	}

	private static native int NLicManDongleUpdateTicketStatusTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NLicManDongleUpdateTicketStatusTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	private NLicManDongleUpdateTicketStatus(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	public static NLicManDongleUpdateTicketStatus get(int value) {
		// Example: get(3) returns RETURNED.
		return NTypes.getEnum(value, lookup);
	}
}
