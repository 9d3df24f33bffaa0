package com.pelnenor.stubs;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsProvider;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Robolectric shadow, for tests only: Robolectric's content resolver calls a provider's old
 * five-argument query, which DocumentsProvider makes final and refuses; this routes it to the
 * Bundle form, so FolderDocumentsProvider's folders can be listed. Apply it with
 * {@code @Config(shadows = ShadowDocumentsProviderQuery.class)}.
 */
@Implements(DocumentsProvider.class)
public class ShadowDocumentsProviderQuery {
	@RealObject private DocumentsProvider realProvider;

	@Implementation
	protected Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return realProvider.query(uri, projection, ContentResolver.createSqlQueryBundle(selection, selectionArgs, sortOrder), null);
	}
}
