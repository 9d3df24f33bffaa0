/*
 * Scans the current process's memory map and returns false if any executable mapping is a shared
 * library under the app data or ASEC roots, except the library named by DLL_NAME. Paths under the
 * system lib and bin directories and /dev/ are passed over. Environment variables supply those
 * roots, with fixed fallbacks.
 */
package com.pelnenor.licensing;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class LibraryCheck {
	private static final String TAG = LibraryCheck.class.getSimpleName();
	private static final String DLL_NAME = "NService";

	public static boolean check() {
		DataInputStream in = null;
		BufferedReader br = null;
		String line = null;
		String[] tokens = null;
		boolean match = false;
		boolean retval = true;

		String SYSTEM_PATH = getEnvValue("ANDROID_ROOT", "/system");
		String DATA_PATH = getEnvValue("ANDROID_DATA", "/data");
		String ASEC_PATH = getEnvValue("ASEC_MOUNTPOINT", "/mnt/asec");

		try {
			FileInputStream fstream = new FileInputStream("/proc/self/maps");

			in = new DataInputStream(fstream);
			br = new BufferedReader(new InputStreamReader(in));

			while((line = br.readLine()) != null) {
				// The limit of 6 keeps a path with spaces, or a trailing "(deleted)" marker, whole
				// in tokens[5]; anonymous mappings have fewer fields and are skipped.
				tokens = line.trim().split("\\s+", 6);

				if (tokens.length < 6) {
					continue;
				}

				// Example: "... r-xp ... /data/app/x/lib/libfoo.so" is under no white path,
				// matches "/data/.*\.so.*" and is not libNService.so, so it sets retval false.
				if (tokens[1].matches("r-xp")) {
					String[] whitePaths = new String[] { SYSTEM_PATH + "/lib/", SYSTEM_PATH + "/bin/", "/dev/" };
					match = false;
					for (String s : whitePaths) {
						if (tokens[5].matches(s + ".*")) {
							match = true;
							break;
						}
					}

					if (!match) {
						String[] blackPaths = new String[] { ASEC_PATH + "/", DATA_PATH + "/" };
						match = false;
						for (String s : blackPaths) {
							if (tokens[5].matches(s + ".*\\.so.*")) {
								match = true;
								break;
							}
						}

						if (match) {
							if (!tokens[5].matches(".*/lib" + DLL_NAME + ".so.*")) {
								Log.d(TAG, "Error: unable to start - detected loaded library '" + tokens[5].replace("(deleted)", "") + "'. Please make sure this library is not being loaded and try again.");
								// The scan continues, so every offending library is logged.
								retval = false;
							}
						}
					}
				}
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retval;
	}

	private static String getEnvValue(String key, String fallback) {
		String ret = System.getenv(key);
		return ret == null ? fallback : ret;
	}

	private LibraryCheck() {

	}
}
