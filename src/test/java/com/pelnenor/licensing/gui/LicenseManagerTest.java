package com.pelnenor.licensing.gui;

import static org.junit.Assert.*;

import org.junit.Test;

public class LicenseManagerTest {

	@Test
	public void extensionsSplitAtTheLastDot() {
		assertEquals("id", LicenseManager.getExtension("a.activation.id"));
		assertEquals("", LicenseManager.getExtension("plain"));
		assertEquals("a.activation", LicenseManager.dropExtension("a.activation.id"));
		assertEquals("plain", LicenseManager.dropExtension("plain"));
		assertEquals("activation", LicenseManager.getSecondToLastSegment("a.activation.id"));
		assertEquals("", LicenseManager.getSecondToLastSegment("a.id"));
	}

	@Test
	public void typeComesFromTheExtensions() {
		assertEquals(License.LicenseType.LICENSE, LicenseManager.getLicenseType("a.lic"));
		assertEquals(License.LicenseType.ACTIVATION_ID, LicenseManager.getLicenseType("a.activation.id"));
		assertEquals(License.LicenseType.DEACTIVATION_ID, LicenseManager.getLicenseType("a.deactivation.id"));
		assertThrows(IllegalArgumentException.class, () -> LicenseManager.getLicenseType("a.id"));
		assertThrows(IllegalArgumentException.class, () -> LicenseManager.getLicenseType("a.txt"));
		License serial = new License(null, "reader.sn");
		assertEquals("reader", serial.getName());
		assertEquals(License.LicenseType.SERIAL_NUMBER, serial.getType());
	}
}
