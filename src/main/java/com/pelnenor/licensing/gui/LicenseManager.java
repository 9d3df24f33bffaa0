/*
 * Collects, activates, deactivates and archives licensing files, using the app's private files
 * directory as a sandbox. License files sit at the sandbox's top level, and generated IDs go into
 * the ActivationID and DeactivationID subfolders. Items are listed with DocumentFile, either from
 * a chosen tree URI or from the sandbox, and classified by their file names. Their text is read
 * through readTextFromUri and handed to NLicense. Offline activation and deactivation write ID
 * files whose names getLicenseType later decodes, while the online paths write or delete license
 * files directly.
 */
package com.pelnenor.licensing.gui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.documentfile.provider.DocumentFile;

import com.pelnenor.licensing.NLicense;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class LicenseManager {
	private static final String TAG = LicenseManager.class.getSimpleName();
	public static final String FILE_SEPARATOR = System.getProperty("file.separator");
	public static final String LICENSE_EXTENSION = "lic";
	public static final String SERIAL_NUMBER_EXTENSION = "sn";
	public static final String ID_EXTENSION = "id";
	public static final String ACTIVATION_ID_EXTENSION = "activation";
	public static final String DEACTIVATION_ID_EXTENSION = "deactivation";
	/**
	 * Only final extensions are listed; activation and deactivation are recognised as the segment
	 * before the id extension, not as extensions of their own.
	 */
	private static final List<String> LICENSING_ITEM_EXTENSIONS = Collections.unmodifiableList(Arrays.asList(LICENSE_EXTENSION, SERIAL_NUMBER_EXTENSION, ID_EXTENSION));
	private static final String ACTIVATION_ID_FOLDER_NAME = "ActivationID";
	private static final String DEACTIVATION_ID_FOLDER_NAME = "DeactivationID";

	private static boolean isLicenseItem(final String fileName) {
		return LICENSING_ITEM_EXTENSIONS.contains(LicenseManager.getExtension(fileName));
	}

	/**
	 * Rejects control characters (tab included), chars that belong to no Unicode block, and the
	 * SPECIALS block, which holds the replacement character.
	 */
	private static boolean isPrintableChar(char c) {
		Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
		return (!Character.isISOControl(c)) &&
				block != null &&
				block != Character.UnicodeBlock.SPECIALS;
	}

	/**
	 * Scans only the directory's direct children and keeps files whose extension is in the list,
	 * so the ID subfolders are not descended into here.
	 */
	private static List<License> internalGetLicensingItemList(final DocumentFile df, final List<String> possibleExtensionList) {
		List<License> licList = new ArrayList<>();
		for	(final DocumentFile doc : df.listFiles()) {
			if (doc.isFile() && possibleExtensionList.contains(getExtension(doc.getName()))) licList.add(new License(doc.getUri(), doc.getName()));
		}
		return licList;
	}

	/**
	 * Makes three scans of the same directory, so the result holds all .lic items first, then .id,
	 * then .sn, not directory order.
	 */
	private static List<License> internalGetLicensingItemsList(final DocumentFile df) {
		ArrayList<License> licList = new ArrayList<>();
		licList.addAll(internalGetLicensingList(df));
		licList.addAll(internalGetIdList(df));
		licList.addAll(internalGetSerialNumberList(df));
		return licList;
	}

	private static List<License> internalGetLicensingList(final DocumentFile df) {
		return internalGetLicensingItemList(df, Arrays.asList(LICENSE_EXTENSION));
	}

	private static List<License> internalGetIdList(final DocumentFile df) {
		return internalGetLicensingItemList(df, Arrays.asList(ID_EXTENSION));
	}

	private static List<License> internalGetSerialNumberList(final DocumentFile df) {
		return internalGetLicensingItemList(df, Arrays.asList(SERIAL_NUMBER_EXTENSION));
	}

	/**
	 * An existing directory or read-only file fails, and missing parents are created. A bare file
	 * name has no parent, so only createNewFile runs. FileOutputStream in default mode truncates
	 * existing content.
	 */
	private static FileOutputStream openOutputStream(final File file) throws IOException {
		if (file == null)
			throw new NullPointerException("file");
		if (file.exists()) {
			if (file.isDirectory())
				throw new IOException(String.format("File %s is a directory", file));
			if (!file.canWrite())
				throw new IOException(String.format("File %s does not have write permissions", file));
		} else {
			File parent = file.getParentFile();
			if (parent != null) {
				if (!parent.exists()) {
					if (!parent.mkdirs()) throw new IOException(String.format("File %s could not be created", file));
				}
			}
			//noinspection ResultOfMethodCallIgnored
			file.createNewFile();
		}
		return new FileOutputStream(file);
	}

	/**
	 * Replaces the file's content with the string's bytes in the platform default charset; the
	 * finally block flushes and closes even if write throws.
	 */
	private static void writeToInternalStorage(final String path, final String value) throws IOException {
		if (path == null)
			throw new NullPointerException("path");
		if (value == null)
			throw new NullPointerException("value");
		FileOutputStream fos = null;
		try {
			fos = openOutputStream(new File(path));
			fos.write(value.getBytes());
		} finally {
			if (fos != null) {
				fos.flush();
				fos.close();
			}
		}
	}

	static String getExtension(final String fileName) {
		// Splits only at the last dot followed by at least one non-dot char. For example,
		// "key.activation.id" gives "key.activation" and "id", while "key" and "key." yield an
		// empty extension.
		String[] tokens = fileName.split("\\.(?=[^\\.]+$)");
		return tokens.length > 1 ? tokens[1] : "";
	}

	static String dropExtension(final String fileName) {
		String[] tokens = fileName.split("\\.(?=[^\\.]+$)");
		return tokens[0];
	}

	/**
	 * For "key.activation.id", dropExtension leaves "key.activation", whose extension is
	 * "activation".
	 */
	static String getSecondToLastSegment(final String fileName) {
		return getExtension(dropExtension(fileName));
	}

	static License.LicenseType getLicenseType(final String fileName) {
		switch (getExtension(fileName)) {
			case LICENSE_EXTENSION:
				return License.LicenseType.LICENSE;
			case SERIAL_NUMBER_EXTENSION:
				return License.LicenseType.SERIAL_NUMBER;
			case ID_EXTENSION:
				// An .id file needs activation or deactivation as its second-to-last segment,
				// matching the names activate and deactivate build. Any other .id name, and any
				// unknown extension, throws IllegalArgumentException.
				if (getSecondToLastSegment(fileName).equals(ACTIVATION_ID_EXTENSION))
					return License.LicenseType.ACTIVATION_ID;
				if (getSecondToLastSegment(fileName).equals(DEACTIVATION_ID_EXTENSION))
					return License.LicenseType.DEACTIVATION_ID;
				throw new IllegalArgumentException("Filename does not contain id type info");
			default:
				throw new IllegalArgumentException("Invalid license item type");

		}
	}

	/**
	 * Expects a document-tree URI; one that does not resolve to a directory throws
	 * IllegalArgumentException.
	 */
	static List<License> getLicenses(final Context context, final Uri uri) {
		DocumentFile df = DocumentFile.fromTreeUri(context, uri);
		if (df.isDirectory()) {
			return internalGetLicensingItemsList(df);
		}
		throw new IllegalArgumentException("Not a directory");
	}

	/**
	 * Relies on the URI path being a file system path, which holds for the file URIs
	 * DocumentFile.fromFile gives sandbox items.
	 */
	static boolean deleteLicenseFromInternalStorage(final Context context, final Uri uri) {
		File f = new File(uri.getPath());
		if (f.isFile()) {
			return f.delete();
		}
		throw new IllegalArgumentException("Not a file");
	}

	static List<License> getLicenses(final Context context, final File file) {
		DocumentFile df = DocumentFile.fromFile(file);
		if (df.isDirectory()) {
			return internalGetLicensingItemsList(df);
		}
		throw new IllegalArgumentException("Not a directory");
	}

	static List<License> getSandboxLicenseList(Context context) {
		return getLicenses(context, context.getFilesDir());
	}

	/**
	 * Combines top-level sandbox items with both ID subfolders, creating each subfolder if absent.
	 */
	static List<License> getSandboxLicensingItemList(Context context) {
		List<License> itemList = new ArrayList<>();
		itemList.addAll(getSandboxLicenseList(context));
		itemList.addAll(getSandboxActivationIdList(context));
		itemList.addAll(getSandboxDeactivationIdList(context));
		return itemList;
	}

	static List<License> getSandboxActivationIdList(Context context) {
		return getLicenses(context, getSandboxActivationIdFile(context));
	}

	static List<License> getSandboxDeactivationIdList(Context context) {
		return getLicenses(context, getSandboxDeactivationIdFile(context));
	}

	static String getSandboxLicPath(Context context) {
		return context.getFilesDir().getPath();
	}

	/**
	 * mkdir creates one level, enough because the parent is the app files directory; if it fails,
	 * getLicenses later throws "Not a directory".
	 */
	static File getSandboxActivationIdFile(Context context) {
		File sandboxActivationIdPath = new File(getSandboxLicPath(context), ACTIVATION_ID_FOLDER_NAME);
		if (!sandboxActivationIdPath.exists()) {
			//noinspection ResultOfMethodCallIgnored
			sandboxActivationIdPath.mkdir();
		}
		return sandboxActivationIdPath;
	}

	static File getSandboxDeactivationIdFile(Context context) {
		File sandboxDeactivationIdPath = new File(getSandboxLicPath(context), DEACTIVATION_ID_FOLDER_NAME);
		if (!sandboxDeactivationIdPath.exists()) {
			//noinspection ResultOfMethodCallIgnored
			sandboxDeactivationIdPath.mkdir();
		}
		return sandboxDeactivationIdPath;
	}

	/**
	 * The text goes to NLicense.add before it is written, so if add throws nothing is copied. The
	 * copy keeps the source's full name and overwrites any sandbox file of that name.
	 */
	static void copyLicenseToSandbox (Context context, final License license) throws IOException {
		final String dstLicPath = getSandboxLicPath(context).concat(FILE_SEPARATOR).concat(license.getFullName());
		String lic = readTextFromUri(context, license.getUri());
		NLicense.add(lic);
		writeToInternalStorage(dstLicPath, lic);
	}

	static void removeLicenseFromSandbox (Context context, final License license) {
		File f = new File(license.getUri().getPath());
		//noinspection ResultOfMethodCallIgnored
		f.delete();
	}

	static void activate (Context context, final boolean online, final License license) throws IOException {
			// The text passed to generateID includes the trailing newline that readTextFromUri
			// appends.
			String serialNumber = readTextFromUri(context, license.getUri());
			String deviceID = NLicense.generateID(serialNumber);
			// Online, a non-null result is added and saved as <name>.lic in the sandbox; a null
			// result leaves no file and raises no error.
			if (online) {
				String activatedLic = NLicense.activateOnline(deviceID);
				if (activatedLic != null) {
					NLicense.add(activatedLic);
					final String dstLicPath = getSandboxLicPath(context).concat(FILE_SEPARATOR).concat(license.getName()).concat(".").concat(LICENSE_EXTENSION);
					writeToInternalStorage(dstLicPath, activatedLic);
				}
			} else {
				// Offline, the device ID is saved as <name>.activation.id, a name getLicenseType
				// classifies as ACTIVATION_ID.
				final String dstIDPath = getSandboxActivationIdFile(context).getAbsolutePath().concat(FILE_SEPARATOR).concat(license.getName()).concat(".").concat(ACTIVATION_ID_EXTENSION).concat(".").concat(ID_EXTENSION);
				writeToInternalStorage(dstIDPath, deviceID);
			}
	}

	/**
	 * Only SERIAL_NUMBER items are activated and only LICENSE items copied; .id items are ignored.
	 * Connectivity is checked afresh for each serial number.
	 */
	static void activateLicensesFromUri (Context context, final Uri uri) throws IOException {
		List<License> licenses = getLicenses(context, uri);
		for (final License license : licenses) {
			if (license.getType() == License.LicenseType.SERIAL_NUMBER) {
				activate(context, isConnected(context), license);
			} else if(license.getType() == License.LicenseType.LICENSE) {
				copyLicenseToSandbox(context, license);
			}
		}
	}

	/**
	 * Returns true only on the online path, once deactivateOnline returns without throwing.
	 * Offline, it writes <name>.deactivation.id into DeactivationID when an ID is produced and
	 * returns false, so the caller keeps the license file.
	 */
	static boolean deactivate (Context context, final boolean online, final License license) throws IOException {
		boolean shouldDeleteLic = false;
		final String lic = readTextFromUri(context, license.getUri());
			if (online) {
				NLicense.deactivateOnline(getSandboxLicPath(context), lic);
				shouldDeleteLic = true;
			} else {
				String deactivationID = NLicense.generateDeactivationIDForLicense(lic);
				if (deactivationID != null) {
					final String dstIDPath = getSandboxDeactivationIdFile(context).getAbsolutePath().concat(FILE_SEPARATOR).concat(license.getName()).concat(".").concat(DEACTIVATION_ID_EXTENSION).concat(".").concat(ID_EXTENSION);
					writeToInternalStorage(dstIDPath, deactivationID);
				}
			}
		return shouldDeleteLic;
	}

	/**
	 * The list includes both ID folders, but only LICENSE items are processed. Text containing
	 * "internet license" is deleted without a deactivation call; other licenses are deleted only
	 * after online deactivation.
	 */
	static void deactivateLicenses(Context context) throws IOException {
		List<License> licenses = getSandboxLicensingItemList(context);
		for (License lic : licenses) {
			if (lic.getType() == License.LicenseType.LICENSE) {
				if (!isLicenseInternetBased(context, lic)) {
					boolean shouldDeleteLic = deactivate(context, isConnected(context), lic);
					if (shouldDeleteLic)
						deleteLicenseFromInternalStorage(context, lic.getUri());
				} else {
					deleteLicenseFromInternalStorage(context, lic.getUri());
				}
			}
		}
	}

	/**
	 * Each file becomes an entry named by its base name, so equal names from different folders
	 * make ZipOutputStream throw a ZipException. Closing zipOut first writes the central directory
	 * before the stream and descriptor close.
	 */
	static void zip(Context context, final Uri uri, final List<File> filesToZip) throws IOException {
		ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "w");
		FileOutputStream fos = new FileOutputStream(pfd.getFileDescriptor());
		ZipOutputStream zipOut = new ZipOutputStream(fos);
		for (final File file : filesToZip) {
			FileInputStream fis = new FileInputStream(file);
			ZipEntry zipEntry = new ZipEntry(file.getName());
			zipOut.putNextEntry(zipEntry);
			byte[] bytes = new byte[1024];
			int length;
			while((length = fis.read(bytes)) >= 0) {
				zipOut.write(bytes, 0, length);
			}
			fis.close();
		}
		zipOut.close();
		fos.close();
		pfd.close();
	}

	static ConnectivityManager getConnectivityManager(final Context context) {
		if (context == null) {
			throw new NullPointerException("context");
		}
		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	static boolean isConnected(final Context context) {
		ConnectivityManager cm = LicenseManager.getConnectivityManager(context);
		// No active network counts as offline.
		return (cm.getActiveNetworkInfo() == null) ? false : cm.getActiveNetworkInfo().isConnected();
	}

	/**
	 * Every char is checked before its line is appended, and one non-printable char aborts the
	 * read with a RuntimeException. readLine strips terminators, so each line ends in "\n", and
	 * empty input returns "". A null stream fails at requireNonNull.
	 */
	static String readTextFromUri(Context context, Uri uri) throws IOException {
		StringBuilder stringBuilder = new StringBuilder();
		try (InputStream inputStream =
					 context.getContentResolver().openInputStream(uri);
			 BufferedReader reader = new BufferedReader(
					 new InputStreamReader(Objects.requireNonNull(inputStream)))) {
			String line;
			while ((line = reader.readLine()) != null) {
				for (int i = 0; i < line.length(); i++) {
					char c = line.charAt(i);
					if (!isPrintableChar(c)) {
						throw new RuntimeException("Invalid input file format!");
					}
				}
				stringBuilder.append(line);
				stringBuilder.append("\n");
			}
		}
		return stringBuilder.toString();
	}

	/**
	 * Case-sensitive substring test on the file's whole text.
	 */
	static boolean isLicenseInternetBased(final Context context, final License license) throws IOException {
		return readTextFromUri(context, license.getUri()).contains("internet license");
	}
}
