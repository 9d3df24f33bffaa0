/*
 * Converts between NLicenseInfo and a 12-byte native block of three ints at offsets 0, 4 and 8.
 */
package com.pelnenor.licensing.jna;

import com.pelnenor.jna.NStructure;
import com.pelnenor.licensing.NLicenseInfo;

public final class NLicenseInfoData extends NStructure<NLicenseInfo> {

	public NLicenseInfoData() {
		super(12);
	}

	@Override
	protected NLicenseInfo doGetObject() {
		NLicenseInfo value = new NLicenseInfo();
		// Any nonzero int reads as obtained, while doSetObject writes only 1 or 0.
		value.obtained = getInt(0) != 0;
		value.distributorId = getInt(4);
		value.serialNumber = getInt(8);
		return value;
	}

	@Override
	protected void doSetObject(NLicenseInfo value) {
		setInt(0, value.obtained ? 1 : 0);
		setInt(4, value.distributorId);
		setInt(8, value.serialNumber);
	}

}
