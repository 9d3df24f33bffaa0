/*
 * Read-only wrapper over a native dongle update-ticket object; NLicManDongle.updateOnline takes
 * instances of it. Each getter passes the handle to a JNA-bound native, checks the status code
 * with NResult.check, and converts the output parameter into a Java string, enum, Date, int or
 * product-info array. The static block binds the natives and registers the type with NTypeMap,
 * listing NLicManDongleUpdateTicketStatus in its related-class array. Returned native handles are
 * released if turning them into Java values fails.
 */
package com.pelnenor.licensing;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;
import com.sun.jna.ptr.PointerByReference;

import java.util.Date;

public final class NLicManDongleUpdateTicketInfo extends NObject {
	static {
		Native.register(NLicManDongleUpdateTicketInfo.class, NLicensing.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NLicManDongleUpdateTicketInfoTypeOf(rhValue);
			}
		}, NLicManDongleUpdateTicketInfo.class, new FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NLicManDongleUpdateTicketInfo(handle, false);
			}
		}, new Class<?>[] {
				NLicManDongleUpdateTicketStatus.class
		});
	}

	private static native int NLicManDongleUpdateTicketInfoTypeOf(HNObjectByReference rhValue);

	private static native int NLicManDongleUpdateTicketInfoGetNumber(HNObject handle, HNStringByReference rhValue);

	private static native int NLicManDongleUpdateTicketInfoGetStatus(HNObject handle, IntByReference rValue);

	private static native int NLicManDongleUpdateTicketInfoGetIssueDate(HNObject handle, LongByReference rValue);

	private static native int NLicManDongleUpdateTicketInfoGetDongleDistributorId(HNObject handle, IntByReference rValue);

	private static native int NLicManDongleUpdateTicketInfoGetDongleHardwareId(HNObject handle, IntByReference rValue);

	private static native int NLicManDongleUpdateTicketInfoGetLicenses(HNObject handle, PointerByReference rparhProductInfo, IntByReference rProductInfoCount);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NLicManDongleUpdateTicketInfoTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Nulling hValue once fromHandle succeeds makes the finally block release the handle
			// only when wrapping threw.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Private: only the FromHandle factory registered above creates instances.
	 */
	private NLicManDongleUpdateTicketInfo(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}


	public String getNumber() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(NLicManDongleUpdateTicketInfoGetNumber(getHandle(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			// The native string handle is freed here whether or not NTypes.toString succeeded.
			NTypes.free(rhValue.getValue());
		}
	}

	public NLicManDongleUpdateTicketStatus getStatus() {
		IntByReference rValue = new IntByReference();
		NResult.check(NLicManDongleUpdateTicketInfoGetStatus(getHandle(), rValue));
		// The raw int is mapped through the enum's lookup; for example, 2 gives USED.
		return NLicManDongleUpdateTicketStatus.get(rValue.getValue());
	}

	public Date getIssueDate() {
		LongByReference rValue = new LongByReference();
		NResult.check(NLicManDongleUpdateTicketInfoGetIssueDate(getHandle(), rValue));
		// The native hands the date back as a long, which NTypes.toDate turns into a Date with its
		// flag set to true.
		return NTypes.toDate(rValue.getValue(), true);
	}

	public int getDongleDistributorID() {
		IntByReference rValue = new IntByReference();
		NResult.check(NLicManDongleUpdateTicketInfoGetDongleDistributorId(getHandle(), rValue));
		return rValue.getValue();
	}

	public int getDongleHardwareID() {
		IntByReference rValue = new IntByReference();
		NResult.check(NLicManDongleUpdateTicketInfoGetDongleHardwareId(getHandle(), rValue));
		return rValue.getValue();
	}

	public NLicenseProductInfo[] getLicenses() {
		PointerByReference rparhProductInfo = new PointerByReference();
		IntByReference rProductInfoCount = new IntByReference();
		// The native fills in a pointer to an array of product-info handles and its length.
		NResult.check(NLicManDongleUpdateTicketInfoGetLicenses(getHandle(), rparhProductInfo, rProductInfoCount));
		Pointer arhProductInfo = rparhProductInfo.getValue();
		int productInfoCount = rProductInfoCount.getValue();
		NObjectArray<NLicenseProductInfo> p = null;
		try {
			p = new NObjectArray<NLicenseProductInfo>(NLicenseProductInfo.class, arhProductInfo, productInfoCount);
			return p.getObjectArray();
		} finally {
			// p stays null only if the NObjectArray constructor threw, and then unrefArray
			// releases the raw handles. Otherwise p.dispose() runs after the Java array has been
			// built.
			if (p == null) {
				unrefArray(arhProductInfo, productInfoCount);
			} else {
				p.dispose();
			}
		}
	}
}
