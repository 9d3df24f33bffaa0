/*
 * Tests dongles read from a dongle file in a temporary folder that is set as the writable storage
 * path. It covers the distributor, hardware ID and product licenses taken from the file's text,
 * product names, and the dump. It also covers that licenses outlive their array and the dongle,
 * that updates are refused, and that generating a serial uses up a license and changes the file.
 */
package com.pelnenor.licensing;

import static org.junit.Assert.*;

import com.pelnenor.io.NBuffer;
import com.pelnenor.util.NOSFamily;
import com.sun.jna.ptr.IntByReference;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NLicManDongleTest {

	/**
	 * Going by the assertions below, each product line holds an ID, a license type code and a
	 * license count; product 101 has one license left, which the serial test uses up.
	 */
	private static final String DONGLE = "distributor=7\nhardware=4242\nproduct=101 0 1\nproduct=102 2 5\n";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Writes a.dongle and points the storage path at the folder; each test that calls this fails
	 * unless exactly one dongle is found.
	 */
	private NLicManDongle attach() throws IOException {
		Files.write(folder.getRoot().toPath().resolve("a.dongle"), DONGLE.getBytes(StandardCharsets.UTF_8));
		NLicenseManager.setWritableStoragePathN(folder.getRoot().getPath());
		NLicManDongle[] dongles = NLicenseManager.getDongles();
		assertEquals(1, dongles.length);
		return dongles[0];
	}

	@Test
	public void noDongleFileMeansNoDongles() {
		// The folder holds no dongle file here, so the empty result comes from an empty folder.
		NLicenseManager.setWritableStoragePathN(folder.getRoot().getPath());
		assertEquals(0, NLicenseManager.getDongles().length);
	}

	@Test
	public void dongleShowsItsFile() throws IOException {
		NLicManDongle dongle = attach();
		assertEquals(7, dongle.getDistributorID());
		assertEquals(4242, dongle.getHardwareID());
		NLicenseProductInfo[] licenses = dongle.getLicenses();
		assertEquals(2, licenses.length);
		assertEquals(102, licenses[1].getID());
		assertEquals(NLicenseType.SIGNED, licenses[1].getLicenseType());
		assertTrue(licenses[1].getOSFamily().contains(NOSFamily.WINDOWS));
		assertEquals(5, licenses[1].getLicenseCount());
		assertNotNull(licenses[1].getParameters());
		assertEquals("File Archiver", NLicenseManager.getLongProductName(licenses[1]));
		assertEquals("Reader", NLicenseManager.getShortProductName(licenses[0]));
		// dump gives back the file's bytes unchanged.
		assertArrayEquals(DONGLE.getBytes(StandardCharsets.UTF_8), dongle.dump().toByteArray());
	}

	@Test
	public void licensesOutliveTheirArrayAndTheDongle() throws IOException {
		NLicManDongle dongle = attach();
		NLicenseProductInfo[] first = dongle.getLicenses();
		NLicenseProductInfo[] second = dongle.getLicenses();
		// Two calls give separate arrays whose wrappers each hold a reference of their own, so
		// disposing the dongle and one wrapper leaves the other wrappers readable.
		dongle.dispose();
		first[0].dispose();
		assertEquals(101, second[0].getID());
		assertEquals(5, first[1].getLicenseCount());
	}

	@Test
	public void updatesAndLicencesAreRefused() throws IOException {
		NLicManDongle dongle = attach();
		assertThrows(UnsupportedOperationException.class, () -> dongle.update(new NBuffer(new byte[] {1})));
		// Null arguments throw NullPointerException, while a real buffer throws
		// UnsupportedOperationException.
		assertThrows(NullPointerException.class, () -> dongle.update(null));
		assertThrows(NullPointerException.class, () -> dongle.updateOnline(null));
		assertThrows(UnsupportedOperationException.class, () -> NLicenseManager.generateLicense(dongle, "ID-1", new IntByReference(), new IntByReference()));
	}

	@Test
	public void serialUsesUpOneLicenceAndReadsBack() throws IOException {
		NLicManDongle dongle = attach();
		IntByReference sequence = new IntByReference();
		// The sequence number comes back through the IntByReference, and getLicenseData must read
		// the same one from the serial.
		String serial = NLicenseManager.generateSerial(dongle, 101, 7, sequence);
		IntByReference product = new IntByReference();
		IntByReference distributor = new IntByReference();
		IntByReference sequenceRead = new IntByReference();
		NLicenseManager.getLicenseData(dongle, serial, sequenceRead, product, distributor);
		assertEquals(101, product.getValue());
		assertEquals(7, distributor.getValue());
		assertEquals(sequence.getValue(), sequenceRead.getValue());
		// Product 101's count drops from 1 to 0 in the file itself.
		assertTrue(new String(Files.readAllBytes(folder.getRoot().toPath().resolve("a.dongle"))).contains("product=101 0 0"));
		// With no license left for product 101, a second serial throws IllegalStateException.
		assertThrows(IllegalStateException.class, () -> NLicenseManager.generateSerial(dongle, 101, 7, sequence));
		assertThrows(IllegalArgumentException.class, () -> NLicenseManager.getLicenseData(dongle, "not a serial", sequenceRead, product, distributor));
	}
}
