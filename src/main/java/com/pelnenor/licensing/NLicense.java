/*
 * Static facade over native licensing calls. Most public methods wrap their string arguments in
 * NStringWrapper handles, call one bound native function that returns an int status code, pass
 * that code through NResult, and then turn any out parameter (a boolean, an int, a string handle
 * or an object handle) into a Java value. Obtain and release pairs work on products or components
 * at an address and port. The add methods feed license content in from a string or a buffer, and
 * the ID and online methods produce or submit activation and deactivation strings. No Java-side
 * state is kept between calls, and the class cannot be instantiated.
 */
package com.pelnenor.licensing;

import com.pelnenor.io.NBuffer;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

import java.io.IOException;

/**
 * Manages Neurotechnology product licenses.
 * 
 */
public final class NLicense {

	static {
		// Binds the native method declarations below to the library named by
		// NLicensing.NATIVE_LIBRARY through JNA direct mapping; as a static initializer it runs
		// before any static method of the class can execute.
		Native.register(NLicense.class, NLicensing.NATIVE_LIBRARY);
		// Registers a native type lookup for this class with NTypeMap, backed by NLicenseTypeOf,
		// and lists NLicenseInfo next to it.
		NTypeMap.add(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) {
				return NLicenseTypeOf(rhValue);
			}
		}, NLicense.class, new Class[]{NLicenseInfo.class});
	}

	/**
	 * Every native function here returns an int status code, and any result comes back through a
	 * by-reference argument, which is why each wrapper allocates its out parameter before the
	 * call.
	 */
	private static native int NLicenseTypeOf(HNObjectByReference rhValue);

	private static native int NLicenseObtainN(HNString address, HNString port, HNString products, BooleanByReference available);

	private static native int NLicenseReleaseN(HNString products);

	private static native int NLicenseObtainComponentsN(HNString address, HNString port, HNString components, BooleanByReference available);

	private static native int NLicenseReleaseComponentsN(HNString components);

	private static native int NLicenseAddN(HNString license);

	private static native int NLicenseAddFromBuffer(HNObject buffer);

	private static native int NLicenseGetLicenseInfoOnlineN(HNString license, HNObjectByReference rhValue);

	private static native int NLicenseGetObtainedLicenseInfoN(HNString product, HNObjectByReference rhValue);

	private static native int NLicenseGetObtainedLicenseInfoForComponentN(HNString component, HNObjectByReference rhValue);

	private static native int NLicenseIsComponentActivatedN(HNString name, BooleanByReference value);

	private static native int NLicenseGetObtainedStatusN(HNString address, HNString port, HNString product,
			IntByReference value);

	private static native int NLicenseGenerateIdN(HNString idGenPath, HNString serialNumber, HNStringByReference rhValue);

	private static native int NLicenseGenerateDeactivationIdN(HNString idGenPath, HNString productName,
			HNStringByReference rhValue);

	private static native int NLicenseGenerateDeactivationIdForLicenseN(HNString idGenPath, HNString license,
			HNStringByReference rhValue);

	private static native int NLicenseActivateOnlineN(HNString id, HNStringByReference rhValue);

	private static native int NLicenseDeactivateOnlineN(HNString idGenPath, HNString license);

	private static native int NLicenseDeactivateOnlineWithIdN(HNString license, HNString deactivationID);

	/**
	 * Fetches the native type descriptor and wraps it. After a successful wrap hValue is nulled,
	 * so the finally block passes null to unref and the reference stays with the returned NType;
	 * if fromHandle throws, the original handle reaches unref instead.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NLicenseTypeOf(rhValue));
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
	 * Try-with-resources closes the three wrappers in reverse order once the native call returns
	 * or the check throws, so their handles never outlive the call; available is read only after
	 * the status has passed the checks.
	 */
	public static boolean obtain(String address, String port, String products) throws IOException {
		BooleanByReference available = new BooleanByReference();
		try (NStringWrapper hAddress = new NStringWrapper(address);
				NStringWrapper hPort = new NStringWrapper(port);
				NStringWrapper hProducts = new NStringWrapper(products)) {
			// The status goes through checkUnchecked first, then checkIO, then checkAll; every
			// method here that calls native code and declares IOException uses this same nesting.
			NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NLicenseObtainN(
					hAddress.getHandle(), hPort.getHandle(), hProducts.getHandle(), available))));
			return available.getValue();
		}
	}

	/**
	 * Convenience overload that turns the port number into its decimal text before the string
	 * version runs, so 5000 becomes "5000".
	 */
	public static boolean obtain(String address, int port, String products) throws IOException {
		return obtain(address, String.valueOf(port), products);
	}

	/**
	 * Same flow as obtain, but the names go to the component variant of the native call.
	 */
	public static boolean obtainComponents(String address, String port, String components) throws IOException {
		BooleanByReference available = new BooleanByReference();
		try (NStringWrapper hAddress = new NStringWrapper(address);
				NStringWrapper hPort = new NStringWrapper(port);
				NStringWrapper hComponents = new NStringWrapper(components)) {
			NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NLicenseObtainComponentsN(
					hAddress.getHandle(), hPort.getHandle(), hComponents.getHandle(), available))));
			return available.getValue();
		}
	}

	public static boolean obtainComponents(String address, int port, String components) throws IOException {
		return obtainComponents(address, String.valueOf(port), components);
	}

	/**
	 * The wrapper is closed even when the status check throws.
	 */
	public static void release(String products) throws IOException {
		try (NStringWrapper hProducts = new NStringWrapper(products)) {
			NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NLicenseReleaseN(hProducts.getHandle()))));
		}
	}

	public static void releaseComponents(String components) throws IOException {
		try (NStringWrapper hComponents = new NStringWrapper(components)) {
			NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NLicenseReleaseComponentsN(hComponents.getHandle()))));
		}
	}

	/**
	 * Adds license content given as text; the wrapper handle lives only for the duration of the
	 * native call.
	 */
	public static void add(String license) throws IOException {
		try (NStringWrapper hLicense = new NStringWrapper(license)) {
			NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NLicenseAddN(hLicense.getHandle()))));
		}
	}

	/**
	 * Passes the buffer's own handle directly, so no wrapper is created and nothing here closes
	 * the buffer.
	 */
	public static void add(NBuffer buffer) throws IOException {
		NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NLicenseAddFromBuffer(buffer.getHandle()))));
	}

	/**
	 * Asks the native side for information about the given license text and wraps the returned
	 * object handle as NLicenseInfo.
	 */
	public static NLicenseInfo getLicenseInfoOnline(String license) throws IOException {
		HNObjectByReference rhValue = new HNObjectByReference();
		try (NStringWrapper hLicense = new NStringWrapper(license)) {
			NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NLicenseGetLicenseInfoOnlineN(
					hLicense.getHandle(), rhValue))));
			// Same hand-off as nativeTypeOf: on success hValue is cleared so the handle belongs to
			// the new NLicenseInfo, and if fromHandle throws, the finally unreferences it; this
			// inner try completes before the license wrapper closes.
			HNObject hValue = rhValue.getValue();
			try {
				NLicenseInfo value = NObject.fromHandle(hValue, NLicenseInfo.class);
				hValue = null;
				return value;
			} finally {
				NObject.unref(hValue);
			}
		}
	}

	/**
	 * Reads information for a previously obtained product, with the same handle hand-off as
	 * getLicenseInfoOnline.
	 */
	public static NLicenseInfo getObtainedLicenseInfo(String product) throws IOException {
		HNObjectByReference rhValue = new HNObjectByReference();
		try (NStringWrapper hProduct = new NStringWrapper(product)) {
			NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NLicenseGetObtainedLicenseInfoN(
					hProduct.getHandle(), rhValue))));
			HNObject hValue = rhValue.getValue();
			try {
				NLicenseInfo value = NObject.fromHandle(hValue, NLicenseInfo.class);
				hValue = null;
				return value;
			} finally {
				NObject.unref(hValue);
			}
		}
	}

	/**
	 * Component counterpart of getObtainedLicenseInfo, with the same handle hand-off.
	 */
	public static NLicenseInfo getObtainedLicenseInfoForComponent(String component) throws IOException {
		HNObjectByReference rhValue = new HNObjectByReference();
		try (NStringWrapper hComponent = new NStringWrapper(component)) {
			NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NLicenseGetObtainedLicenseInfoForComponentN(
					hComponent.getHandle(), rhValue))));
			HNObject hValue = rhValue.getValue();
			try {
				NLicenseInfo value = NObject.fromHandle(hValue, NLicenseInfo.class);
				hValue = null;
				return value;
			} finally {
				NObject.unref(hValue);
			}
		}
	}

	/**
	 * The result is whatever the native call wrote into value, read only after the checks pass.
	 */
	public static boolean isComponentActivated(String name) throws IOException {
		BooleanByReference value = new BooleanByReference();
		try (NStringWrapper hName = new NStringWrapper(name)) {
			NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NLicenseIsComponentActivatedN(
					hName.getHandle(), value))));
			return value.getValue();
		}
	}

	/**
	 * Unlike its neighbours, this method checks the status with NResult.check alone and declares
	 * no IOException; the native int is then mapped to an NLicenseObtainedStatus constant through
	 * its get method.
	 */
	public static NLicenseObtainedStatus getObtainedStatus(String address, String port, String product) {
		IntByReference value = new IntByReference();
		try (NStringWrapper hAddress = new NStringWrapper(address);
				NStringWrapper hPort = new NStringWrapper(port);
				NStringWrapper hProduct = new NStringWrapper(product)) {
			NResult.check(NLicenseGetObtainedStatusN(hAddress.getHandle(), hPort.getHandle(),
					hProduct.getHandle(), value));
			return NLicenseObtainedStatus.get(value.getValue());
		}
	}

	/**
	 * Delegates with a null idGenPath, passed on unchanged to the two-argument form.
	 */
	public static String generateID(String serialNumber) throws IOException {
		return generateID(null, serialNumber);
	}

	/**
	 * Builds an ID from the optional idGenPath and the serial number; the native call writes a
	 * string handle into rhValue, which NTypes.toString converts only after the status checks
	 * pass.
	 */
	public static String generateID(String idGenPath, String serialNumber) throws IOException {
		HNStringByReference rhValue = new HNStringByReference();
		try (NStringWrapper hIDGenPath = new NStringWrapper(idGenPath);
				NStringWrapper hSerialNumber = new NStringWrapper(serialNumber)) {
			NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NLicenseGenerateIdN(
					hIDGenPath.getHandle(), hSerialNumber.getHandle(), rhValue))));
			return NTypes.toString(rhValue.getValue());
		}
	}

	/**
	 * Delegates with a null idGenPath.
	 */
	public static String generateDeactivationID(String productName) throws IOException {
		return generateDeactivationID(null, productName);
	}

	/**
	 * Deactivation counterpart of generateID, keyed by product name instead of serial number.
	 */
	public static String generateDeactivationID(String idGenPath, String productName) throws IOException {
		HNStringByReference rhValue = new HNStringByReference();
		try (NStringWrapper hIDGenPath = new NStringWrapper(idGenPath);
				NStringWrapper hProductName = new NStringWrapper(productName)) {
			NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NLicenseGenerateDeactivationIdN(
					hIDGenPath.getHandle(), hProductName.getHandle(), rhValue))));
			return NTypes.toString(rhValue.getValue());
		}
	}

	/**
	 * Delegates with a null idGenPath.
	 */
	public static String generateDeactivationIDForLicense(String license) throws IOException {
		return generateDeactivationIDForLicense(null, license);
	}

	/**
	 * Like generateDeactivationID, but the ID is derived from a license text.
	 */
	public static String generateDeactivationIDForLicense(String idGenPath, String license) throws IOException {
		HNStringByReference rhValue = new HNStringByReference();
		try (NStringWrapper hIDGenPath = new NStringWrapper(idGenPath);
				NStringWrapper hLicense = new NStringWrapper(license)) {
			NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NLicenseGenerateDeactivationIdForLicenseN(
					hIDGenPath.getHandle(), hLicense.getHandle(), rhValue))));
			return NTypes.toString(rhValue.getValue());
		}
	}

	/**
	 * Submits an ID online and returns the string the native call writes into rhValue.
	 */
	public static String activateOnline(String id) throws IOException {
		HNStringByReference rhValue = new HNStringByReference();
		try (NStringWrapper hID = new NStringWrapper(id)) {
			NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NLicenseActivateOnlineN(
					hID.getHandle(), rhValue))));
			return NTypes.toString(rhValue.getValue());
		}
	}

	/**
	 * Delegates with a null idGenPath.
	 */
	public static void deactivateOnline(String license) throws IOException {
		deactivateOnline(null, license);
	}

	/**
	 * Only the status checks report the outcome; nothing is returned.
	 */
	public static void deactivateOnline(String idGenPath, String license) throws IOException {
		try (NStringWrapper hIDGenPath = new NStringWrapper(idGenPath);
				NStringWrapper hLicense = new NStringWrapper(license)) {
			NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NLicenseDeactivateOnlineN(
					hIDGenPath.getHandle(), hLicense.getHandle()))));
		}
	}

	/**
	 * Uses a deactivation ID supplied by the caller in place of an idGenPath.
	 */
	public static void deactivateOnlineWithID(String license, String deactivationID) throws IOException {
		try (NStringWrapper hLicense = new NStringWrapper(license);
				NStringWrapper hDeactivationID = new NStringWrapper(deactivationID)) {
			NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NLicenseDeactivateOnlineWithIdN(
					hLicense.getHandle(), hDeactivationID.getHandle()))));
		}
	}

	/**
	 * Prevents a default instance of the {@link NLicense} class from being created.
	 */
	private NLicense() {

	}
}
