/*
 * Wraps a native dongle object from the licensing library. Each public method passes the object's
 * handle to a JNA-bound native function, hands the returned status code to NResult.check, and then
 * reads the output parameters. The static block binds the natives and registers the class with
 * NTypeMap, so handles of this type are wrapped as NLicManDongle instances. Native objects that
 * come back, such as product-info arrays, dump buffers and the type object, are wrapped in Java
 * objects, and their handles are released if wrapping fails.
 */
package com.pelnenor.licensing;

import com.pelnenor.io.NBuffer;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

public final class NLicManDongle extends NObject {

	static {
		// This runs on class initialization, before any native method here can be called. It maps
		// each one to the same-named function of NLicensing.NATIVE_LIBRARY.
		Native.register(NLicManDongle.class, NLicensing.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NLicManDongleTypeOf(rhValue);
			}
		}, NLicManDongle.class, new FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NLicManDongle(handle, false);
			}
		}, new Class<?>[] {
		});
	}

	private static native int NLicManDongleTypeOf(HNObjectByReference rhValue);

	private static native int NLicManDongleGetDistributorId(HNObject handle, IntByReference rValue);

	private static native int NLicManDongleGetHardwareId(HNObject handle, IntByReference rValue);

	private static native int NLicManDongleGetLicenses(HNObject handle, PointerByReference rparhProductInfo, IntByReference rProductInfoCount);

	private static native int NLicManDongleUpdateOnline(HNObject handle, HNObject ticketInfo);

	private static native int NLicManDongleUpdateOnlineWithDumpN(HNObject handle, HNObject ticketInfo, HNObject dump);

	private static native int NLicManDongleDumpN(HNObject handle, HNObjectByReference rhValue);

	private static native int NLicManDongleUpdateN(HNObject handle, HNObject buffer);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NLicManDongleTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Clearing hValue after fromHandle returns means the finally block passes null on
			// success and releases the handle only when wrapping threw.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Private: instances come only from the FromHandle factory registered above.
	 */
	private NLicManDongle(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}


	public NLicenseProductInfo[] getLicenses() {
		PointerByReference rparhProductInfo = new PointerByReference();
		IntByReference rProductInfoCount = new IntByReference();
		// The native fills in a pointer to an array of product-info handles and its length.
		NResult.check(NLicManDongleGetLicenses(getHandle(), rparhProductInfo, rProductInfoCount));
		Pointer arhProductInfo = rparhProductInfo.getValue();
		int productInfoCount = rProductInfoCount.getValue();
		NObjectArray<NLicenseProductInfo> p = null;
		try {
			p = new NObjectArray<NLicenseProductInfo>(NLicenseProductInfo.class, arhProductInfo, productInfoCount);
			return p.getObjectArray();
		} finally {
			// p is still null only if the NObjectArray constructor threw, and then the raw handles
			// are released with unrefArray. Otherwise p.dispose() runs after getObjectArray has
			// built the returned array.
			if (p == null) {
				unrefArray(arhProductInfo, productInfoCount);
			} else {
				p.dispose();
			}
		}
	}

	public int getDistributorID() {
		IntByReference rValue = new IntByReference();
		NResult.check(NLicManDongleGetDistributorId(getHandle(), rValue));
		return rValue.getValue();
	}

	public int getHardwareID() {
		IntByReference rValue = new IntByReference();
		NResult.check(NLicManDongleGetHardwareId(getHandle(), rValue));
		return rValue.getValue();
	}

	public void update(NBuffer buffer) {
		// This names the parameter; buffer.getHandle() on null would throw a NullPointerException
		// without a name.
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		NResult.check(NLicManDongleUpdateN(getHandle(), buffer.getHandle()));
	}

	public void updateOnline(NLicManDongleUpdateTicketInfo ticketInfo) {
		if (ticketInfo == null) {
			throw new NullPointerException("ticketInfo");
		}
		NResult.check(NLicManDongleUpdateOnline(getHandle(), ticketInfo.getHandle()));
	}

	/**
	 * Like the one-argument form, but it also hands the native a dump buffer; both arguments must
	 * be non-null.
	 */
	public void updateOnline(NLicManDongleUpdateTicketInfo ticketInfo, NBuffer dump) {
		if (ticketInfo == null) {
			throw new NullPointerException("ticketInfo");
		}
		if (dump == null) {
			throw new NullPointerException("dump");
		}
		NResult.check(NLicManDongleUpdateOnlineWithDumpN(getHandle(), ticketInfo.getHandle(), dump.getHandle()));
	}

	public NBuffer dump() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NLicManDongleDumpN(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// Same handoff as nativeTypeOf: the handle is unreffed only if wrapping it as an
			// NBuffer throws.
			NBuffer value = fromHandle(hValue, NBuffer.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}
}
