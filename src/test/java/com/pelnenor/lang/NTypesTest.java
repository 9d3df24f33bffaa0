/*
 * Tests enum lookup by native value and the decoding of the OS family bit set.
 */
package com.pelnenor.lang;

import static org.junit.Assert.*;

import com.pelnenor.licensing.NLicenseType;
import com.pelnenor.util.NOSFamily;

import java.util.EnumSet;

import org.junit.Test;

public class NTypesTest {

	@Test
	public void enumLookupKnowsEachValueAndRefusesOthers() {
		assertEquals(NLicenseType.CONCURRENT, NLicenseType.get(1));
		assertThrows(IllegalArgumentException.class, () -> NLicenseType.get(9));
	}

	@Test
	public void osFamilyBitsDecodeIntoASet() {
		// 0x0A is 0x02 plus 0x08, the LINUX and ANDROID bits; zero sets no bit and gives an empty
		// set.
		assertEquals(EnumSet.of(NOSFamily.LINUX, NOSFamily.ANDROID), NOSFamily.getSet(0x0A));
		assertTrue(NOSFamily.getSet(0).isEmpty());
	}
}
