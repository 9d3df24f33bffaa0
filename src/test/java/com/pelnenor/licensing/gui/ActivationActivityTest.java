package com.pelnenor.licensing.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.widget.ListView;

import com.pelnenor.licensing.NLicense;
import com.pelnenor.stubs.FolderDocumentsProvider;
import com.pelnenor.stubs.ShadowDocumentsProviderQuery;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDocumentsProviderQuery.class)
public class ActivationActivityTest {
	private static final String AUTHORITY = "com.pelnenor.stubs.folder";

	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private File files;
	private File picked;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		// ToastManager's four-second window is static, and the tests of one Robolectric sandbox share
		// its class: forget the messages of the tests before.
		Field shown = ToastManager.class.getDeclaredField("sLastShown");
		shown.setAccessible(true);
		((Map<?, ?>) shown.get(null)).clear();
		files = RuntimeEnvironment.getApplication().getFilesDir();
		picked = FolderDocumentsProvider.dir = tmp.newFolder("picked");
		ProviderInfo info = new ProviderInfo();
		info.authority = AUTHORITY;
		info.exported = info.grantUriPermissions = true;
		info.readPermission = info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
		Robolectric.buildContentProvider(FolderDocumentsProvider.class).create(info);
	}

	@Test
	public void activateIsRefusedOnlineSavesIdsOfflineAndFailsOnAnEmptySerial() throws Exception {
		write(new File(picked, "a.lic"), "licence a\n");
		write(new File(picked, "s1.sn"), "SERIAL-1\n");
		write(new File(picked, "s2.sn"), "SERIAL-2\n");
		Uri tree = DocumentsContract.buildTreeDocumentUri(AUTHORITY, "root");
		start();
		assertTrue(pick(R.id.activate_relative_layout, Intent.ACTION_OPEN_DOCUMENT_TREE, tree).contains("refused"));

		offline();
		assertEquals("Activation succeeded", pick(R.id.activate_relative_layout, Intent.ACTION_OPEN_DOCUMENT_TREE, tree));
		assertEquals("licence a\n", read(new File(files, "a.lic")));
		for (String name : new String[] {"s1", "s2"}) {
			String id = read(new File(files, "ActivationID/" + name + ".activation.id"));
			assertFalse(id.isEmpty());
			assertEquals(NLicense.generateID(read(new File(picked, name + ".sn"))), id);
		}

		write(new File(picked, "s2.sn"), "");
		String failure = pick(R.id.activate_relative_layout, Intent.ACTION_OPEN_DOCUMENT_TREE, tree);
		assertNotNull(failure);
		assertNotEquals("Activation succeeded", failure);
	}

	@Test
	public void deactivateIsRefusedOnlineSavesIdsOfflineAndDeletesInternetLicences() throws Exception {
		write(new File(files, "a.lic"), "licence a\n");
		start();
		assertTrue(click(R.id.deactivate_relative_layout).contains("refused"));

		write(new File(files, "b.lic"), "an internet license\n");
		offline();
		assertEquals("Deactivation succeeded", click(R.id.deactivate_relative_layout));
		assertEquals("licence a\n", read(new File(files, "a.lic")));
		assertFalse(new File(files, "b.lic").exists());
		assertEquals(NLicense.generateDeactivationIDForLicense("licence a\n"), read(new File(files, "DeactivationID/a.deactivation.id")));
	}

	@Test
	public void exportZipsTheItemsWithTheirContents() throws Exception {
		write(new File(files, "a.lic"), "licence a\n");
		write(new File(files, "ActivationID/s.activation.id"), "ID-S");
		File zip = tmp.newFile("licenses.zip");
		start();
		assertEquals("OK", pick(R.id.export_relative_layout, Intent.ACTION_CREATE_DOCUMENT, Uri.fromFile(zip)));
		Map<String, String> entries = new HashMap<>();
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
			for (ZipEntry entry; (entry = in.getNextEntry()) != null; )
				entries.put(entry.getName(), new String(in.readAllBytes()));
		}
		assertEquals(Map.of("a.lic", "licence a\n", "s.activation.id", "ID-S"), entries);
	}

	@Test
	public void listShowsTheItemsAndTappingOneRemovesIt() throws Exception {
		write(new File(files, "a.lic"), "licence a\n");
		write(new File(files, "ActivationID/s.activation.id"), "ID-S");
		start();
		ListView list = activity.findViewById(R.id.license_list);
		assertEquals(List.of("a.lic", "s.activation.id"), names(list));
		list.performItemClick(null, 1, 1);
		assertFalse(new File(files, "ActivationID/s.activation.id").exists());
		assertEquals(List.of("a.lic"), names(list));
	}

	private void start() {
		activity = Robolectric.buildActivity(ActivationActivity.class).setup().get();
	}

	private void offline() {
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Clicks a row and returns the toast it shows. */
	private String click(int row) {
		activity.findViewById(row).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Clicks a row that starts a picker, hands back the picked uri and returns the toast. */
	private String pick(int row, String action, Uri result) {
		click(row);
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(action, started.intent.getAction());
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(result));
		return ShadowToast.getTextOfLatestToast();
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add((String) list.getAdapter().getItem(i));
		return names;
	}

	private static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), text);
	}

	private static String read(File file) throws Exception {
		return Files.readString(file.toPath());
	}
}
