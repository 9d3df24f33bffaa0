/*
 * Tests each layer of NResult on its own and chained through check. It checks which codes each
 * layer turns into which exception, and that other codes, including success values and counts,
 * come back unchanged.
 */
package com.pelnenor.lang;

import static com.pelnenor.lang.NResult.*;
import static org.junit.Assert.*;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.junit.Test;

public class NResultTest {

	@Test
	public void uncheckedLayerThrowsNonIOFailuresAndPassesTheRestOn() {
		assertEquals(3, checkUnchecked(3));
		// The two I/O codes pass through the unchecked layer so that checkIO can throw them later.
		assertEquals(N_E_IO, checkUnchecked(N_E_IO));
		assertEquals(N_E_SERVER_REFUSED, checkUnchecked(N_E_SERVER_REFUSED));
		assertThrows(IllegalArgumentException.class, () -> checkUnchecked(N_E_ARGUMENT));
		assertThrows(NullPointerException.class, () -> checkUnchecked(N_E_ARGUMENT_NULL));
		assertThrows(IllegalStateException.class, () -> checkUnchecked(N_E_INVALID_OPERATION));
		assertThrows(UnsupportedOperationException.class, () -> checkUnchecked(N_E_NOT_SUPPORTED));
	}

	@Test
	public void ioLayerThrowsIOFailuresAndPassesTheRestOn() throws IOException {
		assertEquals(N_OK, checkIO(N_OK));
		// N_E_FAILED is not an I/O code, so checkIO returns it and checkAll throws it.
		assertEquals(N_E_FAILED, checkIO(N_E_FAILED));
		assertThrows(IOException.class, () -> checkIO(N_E_IO));
		assertTrue(assertThrows(IOException.class, () -> checkIO(N_E_SERVER_REFUSED)).getMessage().contains("refused"));
	}

	@Test
	public void lastLayerAndCheckThrowForAnyFailure() {
		assertEquals(5, checkAll(5));
		assertThrows(RuntimeException.class, () -> checkAll(N_E_FAILED));
		assertEquals(2, check(2));
		// check wraps the IOException from checkIO in an UncheckedIOException, while the argument
		// code throws earlier, in checkUnchecked.
		assertThrows(UncheckedIOException.class, () -> check(N_E_SERVER_REFUSED));
		assertThrows(IllegalArgumentException.class, () -> check(N_E_ARGUMENT));
	}
}
