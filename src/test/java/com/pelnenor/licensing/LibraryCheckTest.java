/*
 * Tests that LibraryCheck.check passes while the only library loaded from the app data folder is
 * named libNService.so, and fails once a library of another name is loaded from there.
 */
package com.pelnenor.licensing;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryCheckTest {

	/**
	 * Copies the core library under the given name into the app's lib folder and loads it from
	 * that path, so the process has a library of that name loaded from app data.
	 */
	private static void loadCopyAs(String name) throws IOException {
		// ANDROID_DATA is set by the build to a folder under target.
		File lib = new File(System.getenv("ANDROID_DATA"), "app/lib/" + name);
		lib.getParentFile().mkdirs();
		Files.copy(Paths.get(System.getProperty("jna.library.path"), "libNCore.so"), lib.toPath(), StandardCopyOption.REPLACE_EXISTING);
		System.load(lib.getPath());
	}

	@Test
	public void onlyTheServiceLibraryMayComeFromAppData() throws IOException {
		assertTrue(LibraryCheck.check());
		loadCopyAs("libNService.so");
		assertTrue(LibraryCheck.check());
		// A loaded library stays loaded, so this step builds on the one before it, and the check
		// must now fail.
		loadCopyAs("libForeign.so");
		assertFalse(LibraryCheck.check());
	}
}
