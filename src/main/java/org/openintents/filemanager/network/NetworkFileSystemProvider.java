/*
 * Exposes the contents of a remote network location as a read-only content provider. A query picks
 * the session registered under the URI's network_id and hands the whole query to that session's
 * queryFiles. MIME types come from a registry loaded once in onCreate, and the write methods
 * change nothing.
 */
package org.openintents.filemanager.network;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.google.common.base.Throwables;

import unnamed.ExecutionState;
import unnamed.NetworkSession;
import unnamed.MimeTypeXmlParser;
import unnamed.MimeTypeRegistry;

public class NetworkFileSystemProvider extends ContentProvider implements BaseColumns {
	public static final Uri CONTENT_URI = Uri
			.parse("content://org.b1.android.filemanager.network");
	
	private MimeTypeRegistry fileSystem;
	
	@Override
	public boolean onCreate() {
		fileSystem = MimeTypeXmlParser.loadRegistry(getContext());
		return true;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		// The full URI string, not just its last segment, is passed to the registry.
		return fileSystem.getMimeType(uri.toString());
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		
		// A missing or non-numeric network_id throws NumberFormatException before any lookup
		// happens.
		int networkId = Integer.valueOf(uri.getQueryParameter("network_id"));
		
		NetworkSession jobFactory = ExecutionState.getJobs().get(networkId);
		
		// With no session for that id, callers get a null cursor rather than an error.
		if (jobFactory == null) {
			return null;
		}
		
		try {
			return jobFactory.queryFiles(uri, projection, selection, selectionArgs, sortOrder);
		} catch (Exception e) {
			Log.e("NetworkFileSystemProvider", "Cannot list folder", e);
			// Logs the failure first, then rethrows: unchecked exceptions pass through as is, and
			// checked ones are wrapped in a RuntimeException.
			throw Throwables.propagate(e);
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

}
