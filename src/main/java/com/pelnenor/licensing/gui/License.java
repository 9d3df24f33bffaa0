package com.pelnenor.licensing.gui;

import android.net.Uri;

/**
 * A licensing item file: its location, its file name and the type that its name gives.
 */
public class License {

	public enum LicenseType {
		LICENSE, SERIAL_NUMBER, ACTIVATION_ID, DEACTIVATION_ID
	}

	private final Uri uri;
	private final String fullName;

	public License(Uri uri, String fullName) {
		this.uri = uri;
		this.fullName = fullName;
	}

	public Uri getUri() {
		return uri;
	}

	public String getFullName() {
		return fullName;
	}

	/**
	 * The file name less its last extension.
	 */
	public String getName() {
		return LicenseManager.dropExtension(fullName);
	}

	/**
	 * Throws IllegalArgumentException when the name's extension is not a licensing item or an id
	 * file lacks its type segment.
	 */
	public LicenseType getType() {
		return LicenseManager.getLicenseType(fullName);
	}
}
