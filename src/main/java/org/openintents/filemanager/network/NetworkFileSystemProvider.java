package org.openintents.filemanager.network;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import unnamed.ExceptionUtils;
import unnamed.ConnectionRegistry;
import unnamed.RemoteConnection;
import unnamed.MimeTypeParser;
import unnamed.MimeTypeRegistry;

public class NetworkFileSystemProvider extends ContentProvider implements BaseColumns {
	public static final Uri CONTENT_URI = Uri
			.parse("content://org.b1.android.filemanager.network");
	
	private MimeTypeRegistry fileSystem;
	
	@Override
	public boolean onCreate() {
		fileSystem = MimeTypeParser.loadMimeTypes(getContext());
		return true;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return fileSystem.getMimeType(uri.toString());
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		
		int networkId = Integer.valueOf(uri.getQueryParameter("network_id"));
		
		RemoteConnection jobFactory = (RemoteConnection) ConnectionRegistry.getJobFactories().get(networkId);
		
		if (jobFactory == null) {
			return null;
		}
		
		try {
			return jobFactory.query(uri, projection);
		} catch (Exception e) {
			Log.e("NetworkFileSystemProvider", "Cannot list folder", e);
			throw ExceptionUtils.propagate(e);
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

}
