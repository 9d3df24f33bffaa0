/*
 * Shows a screen whose buttons activate licenses from a folder the user picks, deactivate them, or
 * export the sandbox items to a zip document; tapping an item in its list removes it. Both pickers
 * are system document intents, and onActivityResult tells them apart by request code. On resume
 * and after every action, refresh reloads the items, so the shown list and the licenses field that
 * the tap handler indexes stay in step.
 */
package com.pelnenor.licensing.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The activation screen: activate from a picked folder, deactivate, export the files folder's
 * items as a zip, and list those items (tapping one removes it). The calls run on the main thread.
 */
public class ActivationActivity extends Activity {
	/**
	 * The request codes that onActivityResult matches to tell a picked folder from a created zip
	 * document.
	 */
	private static final int REQUEST_ACTIVATE = 1;
	private static final int REQUEST_EXPORT = 2;

	private ListView licenseList;
	private List<License> licenses;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activation_dashboard);
		licenseList = findViewById(R.id.license_list);
		findViewById(R.id.activate_relative_layout).setOnClickListener(v ->
				startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_ACTIVATE));
		// A failure is shown as a toast with the exception message instead of ending the activity,
		// and the list is refreshed either way.
		findViewById(R.id.deactivate_relative_layout).setOnClickListener(v -> {
			try {
				LicenseManager.deactivateLicenses(this);
				ToastManager.show(this, R.string.msg_deactivation_succeeded);
			} catch (Exception e) {
				ToastManager.show(this, e.getMessage());
			}
			refresh();
		});
		findViewById(R.id.export_relative_layout).setOnClickListener(v ->
				startActivityForResult(new Intent(Intent.ACTION_CREATE_DOCUMENT)
						.addCategory(Intent.CATEGORY_OPENABLE)
						.setType("application/zip")
						.putExtra(Intent.EXTRA_TITLE, "licenses.zip"), REQUEST_EXPORT));
		// position indexes the licenses field from the last refresh, which is the list that the
		// current adapter was built from.
		licenseList.setOnItemClickListener((parent, view, position, id) -> {
			LicenseManager.removeLicenseFromSandbox(this, licenses.get(position));
			refresh();
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker, or one that returns no intent, changes nothing and skips the
		// refresh.
		if (resultCode != RESULT_OK || data == null)
			return;
		try {
			if (requestCode == REQUEST_ACTIVATE) {
				LicenseManager.activateLicensesFromUri(this, data.getData());
				ToastManager.show(this, R.string.msg_activation_succeeded);
			} else if (requestCode == REQUEST_EXPORT) {
				List<File> files = new ArrayList<>();
				// Each item's file is built from the path part of its Uri.
				for (License license : LicenseManager.getSandboxLicensingItemList(this))
					files.add(new File(license.getUri().getPath()));
				LicenseManager.zip(this, data.getData(), files);
				ToastManager.show(this, R.string.msg_ok);
			}
		} catch (Exception e) {
			ToastManager.show(this, e.getMessage());
		}
		refresh();
	}

	private void refresh() {
		licenses = LicenseManager.getSandboxLicensingItemList(this);
		List<String> names = new ArrayList<>();
		for (License license : licenses)
			names.add(license.getFullName());
		licenseList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
	}
}
