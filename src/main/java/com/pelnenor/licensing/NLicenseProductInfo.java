/*
 * Wraps a native product-info object and exposes its ID, license type, OS family, license count
 * and parameter bag. The static block binds the native functions and registers a factory so the
 * type map can build wrappers from handles. Each getter passes this object's handle to its native
 * function and checks the returned status code. Only then does it read the out value, converting
 * integers into enum values or sets where needed.
 */
package com.pelnenor.licensing;

import com.pelnenor.beans.NParameterBag;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.util.NOSFamily;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

import java.util.EnumSet;

/**
 * <p>
 * Holds information of one product: ID, license count, license type,
 * parameters and supported OS family.</p>
 */
public final class NLicenseProductInfo extends NObject {

	static {
		Native.register(NLicenseProductInfo.class, NLicensing.NATIVE_LIBRARY);
		// Registration pairs the native type query with a factory that wraps a given handle in a
		// new NLicenseProductInfo, passing claimHandle as false.
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NLicenseProductInfoTypeOf(rhValue);
			}
		}, NLicenseProductInfo.class, new FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NLicenseProductInfo(handle, false);
			}
		});
	}

	// ===========================================================
	// Private static interface
	// ===========================================================

	private static native int NLicenseProductInfoTypeOf(HNObjectByReference rhValue);

	/**
	 * Each of these natives returns a status code and writes its result through the reference
	 * argument.
	 */
	private static native int NLicenseProductInfoGetId(
		HNObject hProductInfo,
		IntByReference rValue);

	private static native int NLicenseProductInfoGetLicenseType(
		HNObject hProductInfo,
		IntByReference rValue);

	private static native int NLicenseProductInfoGetOSFamily(
		HNObject hProductInfo,
		IntByReference rValue);

	private static native int NLicenseProductInfoGetLicenseCount(
		HNObject hProductInfo,
		IntByReference rValue);

	private static native int NLicenseProductInfoGetParameters(
		HNObject hProductInfo,
		HNObjectByReference rhValue);

	// ===========================================================
	// Public static interface
	// ===========================================================

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NLicenseProductInfoTypeOf(rhValue));
		@SuppressWarnings("resource")
		HNObject hValue = rhValue.getValue();
		try {
			// After a successful wrap hValue is set to null, so the finally block releases the raw
			// handle only if fromHandle threw; otherwise the returned NType keeps it.
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	// ===========================================================
	// Private constructors
	// ===========================================================

	private NLicenseProductInfo(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	// ===========================================================
	// Public instance interface
	// ===========================================================

	/**
	 * <p>
	 * Gets the product ID.</p>
	 */
	public int getID() {
		IntByReference rValue = new IntByReference();
		NResult.check(NLicenseProductInfoGetId(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * <p>
	 * Gets the license type of the product.</p>
	 */
	public NLicenseType getLicenseType() {
		IntByReference rValue = new IntByReference();
		NResult.check(NLicenseProductInfoGetLicenseType(getHandle(), rValue));
		// The raw integer is resolved through NLicenseType.get, the enum's lookup by native code;
		// for example, 2 gives SIGNED.
		return NLicenseType.get(rValue.getValue());
	}

	/**
	 * <p>
	 * Gets the OS family of the product.</p>
	 */
	public EnumSet<NOSFamily> getOSFamily() {
		IntByReference rValue = new IntByReference();
		NResult.check(NLicenseProductInfoGetOSFamily(getHandle(), rValue));
		// The native reports the OS family as one integer, which NOSFamily.getSet converts into an
		// EnumSet of families.
		return NOSFamily.getSet(rValue.getValue());
	}

	/**
	 * <p>
	 * Gets license count of the product.</p>
	 */
	public int getLicenseCount() {
		IntByReference rValue = new IntByReference();
		NResult.check(NLicenseProductInfoGetLicenseCount(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * <p>
	 * Gets parameters of the product.</p>
	 */
	public NParameterBag getParameters() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NLicenseProductInfoGetParameters(getHandle(), rhValue));
		@SuppressWarnings("resource")
		HNObject hValue = rhValue.getValue();
		try {
			// Uses the same ownership hand-off as nativeTypeOf: the bag takes over the handle once
			// wrapped, and unref runs on it only when wrapping fails.
			NParameterBag value = fromHandle(hValue, true, true, NParameterBag.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}
}
