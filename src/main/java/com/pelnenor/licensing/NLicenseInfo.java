/*
 * Java wrapper around a native license information object. Its private constructor is called only
 * from the FromHandle factory registered at class load. Each getter passes the wrapped handle to
 * one native function and checks the int status with NResult.check. It then converts the out
 * value: ints become enum constants through their get methods or are returned as they are, a
 * string handle becomes a Java String, and an array of handles becomes NLicenseProductInfo
 * wrappers.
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
import com.sun.jna.ptr.PointerByReference;

/**
 * NLicenseInfo class provides information for current obtained licenses and for license online check.
 */
public final class NLicenseInfo extends NObject {

	static {
		// Binds this class's native declarations to the licensing library once at class load.
		Native.register(NLicenseInfo.class, NLicensing.NATIVE_LIBRARY);
		// Registers the type lookup and a factory that wraps incoming handles with needClaim set
		// to false, listing NLicenseInfoType and NLicenseInfoSourceType next to this class.
		NTypeMap.add(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) {
				return NLicenseInfoTypeOf(rhValue);
			}
		}, NLicenseInfo.class, new NObject.FromHandle() {

			public NObject fromHandle(HNObject handle) {
				return new NLicenseInfo(handle, false);
			}
		}, new Class[]{NLicenseInfoType.class, NLicenseInfoSourceType.class});
	}

	private static native int NLicenseInfoTypeOf(HNObjectByReference rhValue);

	private static native int NLicenseInfoGetType(HNObject handle, IntByReference rValue);

	private static native int NLicenseInfoGetSourceType(HNObject handle, IntByReference rValue);

	private static native int NLicenseInfoGetStatus(HNObject handle, IntByReference rValue);

	private static native int NLicenseInfoGetLicenseId(HNObject handle, HNStringByReference rhValue);

	private static native int NLicenseInfoGetDistributorId(HNObject handle, IntByReference rValue);

	private static native int NLicenseInfoGetSequenceNumber(HNObject handle, IntByReference rValue);

	private static native int NLicenseInfoGetLicenses(HNObject handle,
			PointerByReference rparhProductInfo, IntByReference rProductInfoCount);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NLicenseInfoTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	private NLicenseInfo(HNObject handle, boolean needClaim) {
		super(handle, needClaim);
	}

	public NLicenseInfoType getType() {
		IntByReference rValue = new IntByReference();
		NResult.check(NLicenseInfoGetType(getHandle(), rValue));
		return NLicenseInfoType.get(rValue.getValue());
	}

	public NLicenseInfoStatus getStatus() {
		IntByReference rValue = new IntByReference();
		NResult.check(NLicenseInfoGetStatus(getHandle(), rValue));
		return NLicenseInfoStatus.get(rValue.getValue());
	}

	public NLicenseInfoSourceType getSourceType() {
		IntByReference rValue = new IntByReference();
		NResult.check(NLicenseInfoGetSourceType(getHandle(), rValue));
		return NLicenseInfoSourceType.get(rValue.getValue());
	}

	/**
	 * The native string handle is converted to Java text and then freed in the finally block, so
	 * it is released whether or not the conversion throws.
	 */
	public String getLicenseID() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(NLicenseInfoGetLicenseId(getHandle(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	public int getDistributorID() {
		IntByReference rValue = new IntByReference();
		NResult.check(NLicenseInfoGetDistributorId(getHandle(), rValue));
		return rValue.getValue();
	}

	public int getSequenceID() {
		IntByReference rValue = new IntByReference();
		NResult.check(NLicenseInfoGetSequenceNumber(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Reads a native array pointer and count, wraps them in an NObjectArray and copies out the
	 * Java objects. If the NObjectArray constructor throws, p is still null and unrefArray
	 * releases the raw handles. Otherwise p.dispose() runs after getObjectArray has produced the
	 * returned array. A count of zero takes the same path.
	 */
	public NLicenseProductInfo[] getLicenses() {
		PointerByReference rparhProductInfo = new PointerByReference();
		IntByReference rProductInfoCount = new IntByReference();
		NResult.check(NLicenseInfoGetLicenses(getHandle(), rparhProductInfo, rProductInfoCount));
		Pointer arhProductInfo = rparhProductInfo.getValue();
		int productInfoCount = rProductInfoCount.getValue();
		NObjectArray<NLicenseProductInfo> p = null;
		try {
			p = new NObjectArray<NLicenseProductInfo>(NLicenseProductInfo.class, arhProductInfo, productInfoCount);
			return p.getObjectArray();
		} finally {
			if (p == null) {
				unrefArray(arhProductInfo, productInfoCount);
			} else {
				p.dispose();
			}
		}
	}
}
