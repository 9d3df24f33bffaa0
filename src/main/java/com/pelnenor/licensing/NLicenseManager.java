package com.pelnenor.licensing;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NObjectArray;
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
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.io.IOException;

/**
 * Static facade over the native licensing manager; every public operation is static and no public
 * constructor exists, so instances come only from native handles wrapped by the registered
 * factory.
 */
public final class NLicenseManager extends NObject {

	static {
		// Native methods must be bound before any of them is called; a missing library makes class
		// initialization fail.
		Native.register(NLicenseManager.class, NLicensing.NATIVE_LIBRARY);
		// Registers the native type id together with a factory and the dependent licensing
		// classes, so handles of this type are wrapped as NLicenseManager.
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NLicenseManagerTypeOf(rhValue);
			}
		}, NLicenseManager.class, new FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				// The false flag matches the private constructor's claimHandle parameter for
				// handles created through this factory.
				return new NLicenseManager(handle, false);
			}
		}, NLicManDongle.class, NLicenseProductInfo.class, NLicManDongleUpdateTicketInfo.class, NLicenseType.class);
	}

	// ===========================================================
	// Private static interface
	// ===========================================================

	private static native int NLicenseManagerTypeOf(HNObjectByReference rhValue);
	private static native int NLicManInitialize();
	private static native int NLicManGenerateSerialN(int productId, int distributorId, IntByReference sequenceNumber, HNStringByReference rhValue);
	private static native int NLicManGenerateSerialExN(HNObject hDongle, int productId, int distributorId, IntByReference sequenceNumber, HNStringByReference rhValue);
	private static native int NLicManGenerateLicenseN(HNString hSerial, IntByReference productId, IntByReference distributorId, HNStringByReference rhValue);
	private static native int NLicManGenerateLicenseExN(HNObject hDongle, HNString hSerial, IntByReference productId, IntByReference distributorId, HNStringByReference rhValue);
	private static native int NLicManGetLicenseDataN(HNString hLicense, IntByReference productId, IntByReference distributorId, IntByReference sequenceNumber);
	private static native int NLicManGetLicenseDataExN(HNObject hDongle, HNString hLicense, IntByReference productId, IntByReference distributorId, IntByReference sequenceNumber);
	private static native int NLicManGetDongles(PointerByReference pDongles, IntByReference count);
	private static native int NLicManGetUpdateTicketInfoN(HNString hTicketNumber, HNObjectByReference rhValue);
	
	private static native int NLicManGetProductIds(PointerByReference rarValues);

	private static native int NLicManIsLicenseTypeSupported(
		int productId,
		int licenseType,
		BooleanByReference rValue);

	private static native int NLicManGetShortProductNameForProductInfoN(
		HNObject hProductInfo,
		HNStringByReference rhValue);

	private static native int NLicManGetShortProductNameN(
		int productId,
		int licenseType,
		HNStringByReference rhValue);

	private static native int NLicManGetLongProductNameForProductInfoN(
		HNObject hProductInfo,
		HNStringByReference rhValue);

	private static native int NLicManGetLongProductNameN(
		int productId,
		int licenseType,
		HNStringByReference rhValue);

	private static native int NLicManGetWritableStoragePath(
		HNStringByReference rhValue);

	private static native int NLicManSetWritableStoragePathN(
		HNString hStoragePath);

	private static native int NLicManGetProxyHost(
		HNStringByReference rhValue);

	private static native int NLicManSetProxyHostN(
		HNString hProxyHost);

	private static native int NLicManGetProxyPort(
		IntByReference rValue);

	private static native int NLicManSetProxyPort(
		int value);

	// ===========================================================
	// Public static interface
	// ===========================================================

	public static NType nativeTypeOf() {
		// Ownership of the returned type handle passes to the NType; hValue is cleared after a
		// successful wrap so the finally block releases it only when wrapping throws.
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NLicenseManagerTypeOf(rhValue));
		@SuppressWarnings("resource")
		HNObject hValue = rhValue.getValue();
		try {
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

	private NLicenseManager(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	// ===========================================================
	// Public static interface
	// ===========================================================

	/**
	 * <p>
	 * Initializes the license manager.</p> 
	 */
	public static void initialize() {
		NResult.check(NLicManInitialize());
	}
	
	/**
	 * Returns product IDs of all product infos supported by implementation.
	 * @return product IDs of all product infos supported by implementation.
	 */
	public static int[] getProductIDs() {
		PointerByReference rarValues = new PointerByReference();
		// Called with null first so the native call returns the number of ids as its result code;
		// a negative count makes check throw before the array is read.
		int count = NLicManGetProductIds(null);
		NResult.check(count);
		NResult.check(NLicManGetProductIds(rarValues));
		Pointer arValues = rarValues.getValue();
		try {
			// Copies count ints into a Java array before the native buffer is freed; the finally
			// block frees the buffer even when the copy fails.
			return arValues.getIntArray(0, count);
		} finally {
			NCore.free(arValues);
		}
	}
	
	/**
	 * <p>
	 * Checks if specific license type is supported for specified product info.</p>
	 * @param productId Product ID to be checked.
	 * @param licenseType License type to be checked.
	 * @return <b>true</b> if product supports given license type, otherwise <b>false</b>.
	 * @throws NullPointerException if <b>licenseType</b> is <b>null</b>.
	 */
	public static boolean isLicenseTypeSupported(int productId, NLicenseType licenseType) {
		// Checked up front because licenseType.getValue() is needed for the native argument.
		if (licenseType == null) {
			throw new NullPointerException("licenseType");
		}
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NLicManIsLicenseTypeSupported(productId, licenseType.getValue(), rValue));
		return rValue.getValue();
	}

	/**
	 * <p>
	 * Returns short product name representing given product info.</p>
	 * @param productInfo Product info for which product name is searched.
	 * @return Short product name for given product info.
	 * @throws NullPointerException if <b>productInfo</b> is <b>null</b>.
	 */
	public static String getShortProductName(NLicenseProductInfo productInfo) {
		if (productInfo == null) {
			throw new NullPointerException("productInfo");
		}
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(NLicManGetShortProductNameForProductInfoN(productInfo.getHandle(), rhValue));
		try {
			// The native string is freed in finally after conversion, so the returned Java string
			// does not depend on native memory.
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	/**
	 * <p>
	 * Returns short product name for given product id and license type.</p>
	 * @param productId Product id for which product name is searched.
	 * @param licenseType License type for which product name is searched.
	 * @return Short product name for given product id and license type.
	 * @throws NullPointerException if <b>licenseType</b> is <b>null</b>.
	 */
	public static String getShortProductName(int productId, NLicenseType licenseType) {
		if (licenseType == null) {
			throw new NullPointerException("licenseType");
		}
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(NLicManGetShortProductNameN(productId, licenseType.getValue(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	/**
	 * <p>
	 * Returns long product name representing given product info.</p>
	 * @param productInfo Product info for which product name is searched.
	 * @return Long product name for given product info.
	 * @throws NullPointerException if <b>productInfo</b> is <b>null</b>.
	 */
	public static String getLongProductName(NLicenseProductInfo productInfo) {
		if (productInfo == null) {
			throw new NullPointerException("productInfo");
		}
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(NLicManGetLongProductNameForProductInfoN(productInfo.getHandle(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	/**
	 * <p>
	 * Returns long product name for given product id and license type.</p>
	 * @param productId Product id for which product name is searched.
	 * @param licenseType License type for which product name is searched.
	 * @return Long product name for given product id and license type.
	 * @throws NullPointerException if <b>licenseType</b> is <b>null</b>.
	 */
	public static String getLongProductName(int productId, NLicenseType licenseType) {
		if (licenseType == null) {
			throw new NullPointerException("licenseType");
		}
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(NLicManGetLongProductNameN(productId, licenseType.getValue(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	/**
	 * @return <b>true</b> if trial mode is on, otherwise <b>false</b>.
	 * @see #setTrialMode(boolean)
	 */
	public static boolean getTrialMode() {
		// TrialMode, UseHttps and ClientId are read and written as static properties of the native
		// type by name, with no instance, hence the null target.
		return nativeTypeOf().getPropertyValue(null, "TrialMode", Boolean.class);
	}

	/**
	 * <p>
	 * Sets trial mode.</p>
	 * @param value <b>true</b> to turn on trial mode, otherwise <b>false</b>.
	 * @see #getTrialMode()
	 */
	public static void setTrialMode(boolean value) {
		nativeTypeOf().setPropertyValue(null, "TrialMode", value);
	}

	/**
	 * <p>
	 * Gets path of a directory to which licensing services can write.</p>
	 * @return Path of a directory, to which licensing services can write.
	 */
	public static String getWritableStoragePath() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(NLicManGetWritableStoragePath(rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	/**
	 * <p>
	 * Sets path of a directory to which licensing services can write.</p>
	 * @param value Path of a directory, to which licensing services can write.
	 */
	public static void setWritableStoragePathN(String value) {
		// The wrapper is closed right after the call, so the native side gets the string handle
		// only for the duration of the call.
		try (NStringWrapper hStoragePath = new NStringWrapper(value)) {
			NResult.check(NLicManSetWritableStoragePathN(hStoragePath.getHandle()));
		}
	}

	/**
	 * @return Use of HTTPS protocol.
	 * @see #setUseHttps(boolean)
	 */
	public static boolean getUseHttps() {
		return nativeTypeOf().getPropertyValue(null, "UseHttps", Boolean.class);
	}

	/**
	 * Sets the flag denoting whether to use HTTPS protocol.
	 * @param value <b>true</b> if HTTPS is used, otherwise <b>false</b>.
	 * @see #getUseHttps()
	 */
	public static void setUseHttps(boolean value) {
		nativeTypeOf().setPropertyValue(null, "UseHttps", value);
	}

	/**
	 * @return The client identifier.
	 */
	public static String getClientId() {
		return nativeTypeOf().getPropertyValue(null, "ClientId", String.class);
	}

	/**
	 * @param value The client identifier.
	 */
	public static void setClientIdN(String value) {
		nativeTypeOf().setPropertyValue(null, "ClientId", value);
	}

	/**
	 * <p>
	 * Gets proxy host used by licensing.</p>
	 * @return Proxy host.
	 */
	public static String getProxyHost() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(NLicManGetProxyHost(rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	/**
	 * <p>
	 * Sets proxy host used by licensing.</p> 
	 * @param value Proxy host.
	 */
	public static void setProxyHostN(String value) {
		try (NStringWrapper hProxyHost = new NStringWrapper(value)) {
			NResult.check(NLicManSetProxyHostN(hProxyHost.getHandle()));
		}
	}

	/**
	 * <p>
	 * Gets proxy host port used by licensing.</p>
	 * @return Proxy host port.
	 */
	public static int getProxyPort() {
		IntByReference rValue = new IntByReference();
		NResult.check(NLicManGetProxyPort(rValue));
		return rValue.getValue();
	}

	/**
	 * <p>
	 * Sets proxy host port used by licensing.</p> 
	 * @param value Proxy host port.
	 */
	public static void setProxyPort(int value) {
		NResult.check(NLicManSetProxyPort(value));
	}

	/**
	 * <p>
	 * Gets information about dongle update ticket.</p>
	 * @param ticketNumber Dongle update ticket number.
	 * @return <b>NLicManDongleUpdateTicketInfo</b> that contains dongle update ticket information.
	 * @throws IOException
	 */
	public static NLicManDongleUpdateTicketInfo getUpdateTicketInfo(String ticketNumber) throws IOException {
		HNObjectByReference rhValue = new HNObjectByReference();
		try (NStringWrapper hTicketNumber = new NStringWrapper(ticketNumber)) {
			// The result is checked for I/O failures as well, which surface as the declared
			// IOException.
			NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NLicManGetUpdateTicketInfoN(hTicketNumber.getHandle(), rhValue))));
		}
		@SuppressWarnings("resource")
		HNObject hValue = rhValue.getValue();
		try {
			// Ownership of the info handle passes to the wrapper; on failure the finally block
			// releases it.
			NLicManDongleUpdateTicketInfo value = fromHandle(hValue, NLicManDongleUpdateTicketInfo.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}


	public static String generateSerial(NLicManDongle dongle, int productId,
			int distributorId, IntByReference sequenceNumber) {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(NLicManGenerateSerialExN(dongle.getHandle(), productId, distributorId, sequenceNumber, rhValue));
		return NTypes.toString(rhValue.getValue());
	}

	public static String generateLicense(NLicManDongle dongle, String id,
			IntByReference productId, IntByReference distributorId) {
		HNStringByReference rhValue = new HNStringByReference();
		NStringWrapper hId = new NStringWrapper(id);
		NResult.check(NLicManGenerateLicenseExN(dongle.getHandle(), hId.getHandle(), productId, distributorId, rhValue));
		// dispose runs only when the native call succeeds; a thrown check skips it.
		hId.dispose();
		return NTypes.toString(rhValue.getValue());
	}

	public static void getLicenseData(NLicManDongle dongle, String id, IntByReference sequenceNumber, IntByReference productId, IntByReference distributorId) {
		NStringWrapper hId = new NStringWrapper(id);
		NResult.check(NLicManGetLicenseDataExN(dongle.getHandle(), hId.getHandle(), productId, distributorId, sequenceNumber));
		hId.dispose();
	}

	public static NLicManDongle[] getDongles() {
		PointerByReference pDongles = new PointerByReference();
		IntByReference count = new IntByReference();
		NResult.check(NLicManGetDongles(pDongles, count));
		try {
			// The wrappers are built from the native array; the finally block then unrefs each
			// native element and the array even if wrapping throws.
			NObjectArray<NLicManDongle> values = new NObjectArray<>(NLicManDongle.class, pDongles.getValue(), count.getValue());
			return values.getObjectArray();
		} finally {
			NObject.unrefArray(pDongles.getValue(), count.getValue());
		}
	}
}
