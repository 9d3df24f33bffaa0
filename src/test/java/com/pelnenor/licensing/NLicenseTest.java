package com.pelnenor.licensing;

import static org.junit.Assert.*;

import com.pelnenor.io.NBuffer;

import java.io.IOException;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;

public class NLicenseTest {

	private static void assertRefused(ThrowingRunnable call) {
		assertTrue(assertThrows(IOException.class, call).getMessage().contains("licensing server refused"));
	}

	@Test
	public void serverGrantsNothing() throws IOException {
		assertFalse(NLicense.obtain("/local", 5000, "Reader"));
		assertFalse(NLicense.obtainComponents("/local", "5000", "Reader.Scan"));
		NLicense.release("Reader");
		NLicense.releaseComponents("Reader.Scan");
		assertEquals(NLicenseObtainedStatus.LICENSE_NOT_OBTAINED, NLicense.getObtainedStatus("/local", "5000", "Reader"));
		assertFalse(NLicense.isComponentActivated("Reader.Scan"));
		assertNull(NLicense.getObtainedLicenseInfo("Reader"));
		assertNull(NLicense.getObtainedLicenseInfoForComponent("Reader.Scan"));
		assertThrows(NullPointerException.class, () -> NLicense.obtain("/local", 5000, null));
		assertThrows(IllegalArgumentException.class, () -> NLicense.obtain("/local", 5000, ""));
	}

	@Test
	public void addTakesTextOrBufferButNotAnEmptyLicence() throws IOException {
		NLicense.add("licence for Reader");
		NLicense.add(new NBuffer("licence for Reader".getBytes()));
		assertThrows(IllegalArgumentException.class, () -> NLicense.add(""));
		assertThrows(IllegalArgumentException.class, () -> NLicense.add(new NBuffer(new byte[0])));
	}

	@Test
	public void idsFollowTheirInput() throws IOException {
		String id = NLicense.generateID("SN-0001");
		assertEquals(id, NLicense.generateID("SN-0001"));
		assertNotEquals(id, NLicense.generateID("SN-0002"));
		assertThrows(IllegalArgumentException.class, () -> NLicense.generateID(""));
		String deactivationID = NLicense.generateDeactivationID("Reader");
		assertEquals(deactivationID, NLicense.generateDeactivationID("Reader"));
		assertNotEquals(deactivationID, NLicense.generateDeactivationID("Archiver"));
		String licenceID = NLicense.generateDeactivationIDForLicense("licence A");
		assertEquals(licenceID, NLicense.generateDeactivationIDForLicense("licence A"));
		assertNotEquals(licenceID, NLicense.generateDeactivationIDForLicense("licence B"));
	}

	@Test
	public void onlineCallsAreRefused() {
		assertRefused(() -> NLicense.activateOnline("ID-1"));
		assertRefused(() -> NLicense.deactivateOnline("licence A"));
		assertRefused(() -> NLicense.deactivateOnline("/data", "licence A"));
		assertRefused(() -> NLicense.deactivateOnlineWithID("licence A", "ID-1"));
		assertRefused(() -> NLicense.getLicenseInfoOnline("licence A"));
		assertRefused(() -> NLicenseManager.getUpdateTicketInfo("T-1"));
	}
}
