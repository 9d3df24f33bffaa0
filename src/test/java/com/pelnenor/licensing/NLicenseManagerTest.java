package com.pelnenor.licensing;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class NLicenseManagerTest {

	@Test
	public void catalogueAnswersByProductIDAndType() {
		NLicenseManager.initialize();
		int[] ids = NLicenseManager.getProductIDs();
		assertEquals(101, Arrays.stream(ids).min().getAsInt());
		assertTrue(NLicenseManager.isLicenseTypeSupported(101, NLicenseType.SINGLE_COMPUTER));
		assertFalse(NLicenseManager.isLicenseTypeSupported(101, NLicenseType.SIGNED));
		assertEquals("Reader", NLicenseManager.getShortProductName(101, NLicenseType.SINGLE_COMPUTER));
		assertEquals("Document Reader", NLicenseManager.getLongProductName(101, NLicenseType.SINGLE_COMPUTER));
		assertThrows(IllegalArgumentException.class, () -> NLicenseManager.getShortProductName(999, NLicenseType.SINGLE_COMPUTER));
		assertThrows(NullPointerException.class, () -> NLicenseManager.isLicenseTypeSupported(101, null));
		assertThrows(NullPointerException.class, () -> NLicenseManager.getLongProductName(null));
	}

	@Test
	public void settingsAreKept() {
		NLicenseManager.setTrialMode(true);
		assertTrue(NLicenseManager.getTrialMode());
		NLicenseManager.setTrialMode(false);
		assertFalse(NLicenseManager.getTrialMode());
		NLicenseManager.setUseHttps(false);
		assertFalse(NLicenseManager.getUseHttps());
		NLicenseManager.setUseHttps(true);
		NLicenseManager.setClientIdN("client-7");
		assertEquals("client-7", NLicenseManager.getClientId());
		NLicenseManager.setWritableStoragePathN("/tmp");
		assertEquals("/tmp", NLicenseManager.getWritableStoragePath());
		NLicenseManager.setProxyHostN("proxy.local");
		assertEquals("proxy.local", NLicenseManager.getProxyHost());
		NLicenseManager.setProxyPort(3128);
		assertEquals(3128, NLicenseManager.getProxyPort());
	}
}
