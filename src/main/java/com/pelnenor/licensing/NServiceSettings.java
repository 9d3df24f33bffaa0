/*
 * Reads optional yes/no switches from a text file into static flags, which keep their defaults
 * when the file or a key is missing. The file in external storage is used first, else the one in
 * the app's files directory. load must run before the flags are read for the file to take effect.
 */
package com.pelnenor.licensing;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

final class NServiceSettings {
	
	private NServiceSettings() {
	}
	
	private static final String CONF_FILE_NAME = "NService.conf";
	private static final String TAG = NServiceSettings.class.getSimpleName();
	
	/**
	 * load never resets these defaults, so a second call keeps earlier values for keys its file
	 * omits.
	 */
	public static boolean useWakeupAlarm = true;
	public static boolean usePermissionCheck = true;
	public static boolean usePinger = true;
	public static boolean useWakelock = false;
	public static boolean useForegroundService = true;
	public static boolean useLibraryCheck = true;
	
	public static void load(Context context) {
		BufferedReader reader = null;
		try {
			File confFile = new File(Environment.getExternalStorageDirectory(), CONF_FILE_NAME);
			if (!confFile.exists()) {
				confFile = new File(context.getFilesDir(), CONF_FILE_NAME);
				if (!confFile.exists()) {
					return;
				}
			}
			reader = new BufferedReader(new FileReader(confFile));
			String line;
			String[] split;
			boolean value;
			// Each line has the form key=yes|no; anything else is skipped.
			while ((line = reader.readLine()) != null) {
				// split drops trailing empty parts, so "pinger=" yields one part and is skipped,
				// and "a=b=c" yields three and is skipped.
				split = line.trim().split("=");
				if (split.length != 2) {
					continue;
				}
				split[0] = split[0].trim();
				split[1] = split[1].trim();
				if (split[1].equalsIgnoreCase("yes")) {
					value = true;
				} else if (split[1].equalsIgnoreCase("no")) {
					value = false;
				} else {
					continue;
				}
				// Keys match without case and unknown keys are ignored.
				if (split[0].equalsIgnoreCase("permissioncheck")) {
					usePermissionCheck = value;
				} else if (split[0].equalsIgnoreCase("wakelock")) {
					useWakelock = value;
				} else if (split[0].equalsIgnoreCase("pinger")) {
					usePinger = value;
				} else if (split[0].equalsIgnoreCase("wakeupalarm")) {
					useWakeupAlarm = value;
				} else if (split[0].equalsIgnoreCase("foreground")) {
					useForegroundService = value;
				} else if (split[0].equalsIgnoreCase("libcheck")) {
					useLibraryCheck = value;
				}
			}
		} catch (Exception e) {
			// An error ends parsing, but flags set by earlier lines stay.
			Log.e(TAG, "Exception", e);
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (Exception e) {
				Log.e(TAG, "Exception", e);
			}
		}
	}
}
