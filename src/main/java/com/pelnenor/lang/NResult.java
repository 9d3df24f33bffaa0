package com.pelnenor.lang;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Turns native result codes into exceptions. A non-negative code is a success or a count and is
 * returned as it is. The layers: {@link #checkUnchecked} throws for failures that are not I/O
 * and passes I/O failures on, {@link #checkIO} throws those as IOException, {@link #checkAll}
 * throws for whatever failure is left; {@link #check} throws unchecked exceptions for all.
 */
public final class NResult {

	// ===========================================================
	// Result codes, shared with the native libraries
	// ===========================================================

	public static final int N_OK = 0;
	public static final int N_E_FAILED = -1;
	public static final int N_E_ARGUMENT = -2;
	public static final int N_E_ARGUMENT_NULL = -3;
	public static final int N_E_INVALID_OPERATION = -4;
	public static final int N_E_NOT_SUPPORTED = -5;
	public static final int N_E_OUT_OF_MEMORY = -6;
	public static final int N_E_IO = -7;
	public static final int N_E_SERVER_REFUSED = -8;

	// ===========================================================
	// Public static interface
	// ===========================================================

	public static int check(int result) {
		try {
			// Example: 3 returns 3; -2 throws IllegalArgumentException; -8 throws
			// UncheckedIOException; -1 or any unlisted negative throws RuntimeException.
			return checkAll(checkIO(checkUnchecked(result)));
		} catch (IOException e) {
			// Wrapped so check needs no throws clause; the IOException stays as the cause with its
			// message.
			throw new UncheckedIOException(e);
		}
	}

	public static int checkUnchecked(int result) {
		switch (result) {
			case N_E_ARGUMENT:
				throw new IllegalArgumentException("The argument is not valid");
			case N_E_ARGUMENT_NULL:
				throw new NullPointerException("The argument is null");
			case N_E_INVALID_OPERATION:
				throw new IllegalStateException("The operation is not valid in this state");
			case N_E_NOT_SUPPORTED:
				throw new UnsupportedOperationException("The operation is not supported");
			case N_E_OUT_OF_MEMORY:
				// An Error rather than an exception, so catch blocks for Exception do not catch
				// it.
				throw new OutOfMemoryError("The native library is out of memory");
			default:
				return result;
		}
	}

	public static int checkIO(int result) throws IOException {
		switch (result) {
			case N_E_IO:
				throw new IOException("An input or output operation failed");
			case N_E_SERVER_REFUSED:
				throw new IOException("The licensing server refused the request");
			default:
				return result;
		}
	}

	public static int checkAll(int result) {
		// Reached only by codes the earlier layers passed; called alone it throws RuntimeException
		// for every negative code, I/O ones included.
		if (result < 0) {
			throw new RuntimeException("The native call failed with code " + result);
		}
		return result;
	}

	private NResult() {

	}
}
