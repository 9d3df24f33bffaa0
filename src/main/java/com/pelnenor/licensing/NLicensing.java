package com.pelnenor.licensing;

/**
 * Names the native licensing library that the licensing classes register their natives with.
 */
public final class NLicensing {

	public static final String NATIVE_LIBRARY = "NLicensing";

	/**
	 * Holds only the library name; the private constructor prevents instances.
	 */
	private NLicensing() {

	}
}
