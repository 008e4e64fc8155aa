/*
 * Stores saved network definitions in a SQLite table with the columns _id, type, sub_type, name
 * and settings, and serves them through a content provider. URI code 1 addresses the whole table,
 * and code 2 addresses one row by a numeric id in the path. Insert, update and delete notify
 * observers of the affected URI, and query registers its cursor on the URI it was asked for, so
 * open lists refresh after changes.
 */
package org.openintents.filemanager.network;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

public class NetworkProvider extends ContentProvider implements BaseColumns {
	public static final Uri CONTENT_URI = Uri
			.parse("content://org.b1.android.filemanager.networks");

	private SQLiteDatabase database;
	private DatabaseHelper dbHelper;

	private static final UriMatcher URI_MATCHER = new UriMatcher(
			UriMatcher.NO_MATCH);

	static {
		URI_MATCHER.addURI("org.b1.android.filemanager.networks", null, 1);
		// The "#" pattern matches only numeric path segments, which is what lets the code 2
		// branches put the segment straight into a where clause.
		URI_MATCHER.addURI("org.b1.android.filemanager.networks", "#", 2);
	}

	private static final String DATABASE_NAME = "org.b1.android.filemanager.networks";
	private static final int DATABASE_VERSION = 1;

	private static final String TABLE_NETWORKS = "networks";

	private static final String CREATE_TABLE_SQL = String.format(
			"CREATE TABLE %s (%s integer primary key autoincrement, %s integer not null, %s integer not null, %s text not null, %s text not null);",
			TABLE_NETWORKS, _ID, "type", "sub_type", "name", "settings");

	static final class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public final void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_TABLE_SQL);
		}

		@Override
		public final void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			// Any version change drops the table and builds it again, so all saved networks are
			// lost.
			db.execSQL("DROP TABLE IF EXISTS networks");
			onCreate(db);
		}
	}

	@Override
	public boolean onCreate() {
		dbHelper = new DatabaseHelper(getContext());
		// The database opens once here, and every later call reuses this single handle.
		database = dbHelper.getWritableDatabase();
		return (database == null) ? false : true;
	}

	@Override
	public String getType(Uri uri) {
		switch (URI_MATCHER.match(uri)) {
		case 1:
			return "vnd.android.cursor.dir/vnd.openintents.network";
		case 2:
			return "vnd.android.cursor.item/vnd.openintents.network";
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(TABLE_NETWORKS);

		if (URI_MATCHER.match(uri) == 2) { // Single Row Query
			// This id condition is combined with the caller's selection, so both must hold.
			qb.appendWhere("_id = " + uri.getPathSegments().get(0));
		}

		String orderBy;
		if (TextUtils.isEmpty(sortOrder)) {
			// With no sort order given, rows come back in _id order.
			orderBy = _ID;
		} else {
			orderBy = sortOrder;
		}

		Cursor c = qb.query(database, projection, selection, selectionArgs,
				null, null, orderBy);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {

		// The URI is not matched here, so an insert through either URI form goes into the table
		// the same way.
		long rowId = database.insert(TABLE_NETWORKS, "", initialValues);

		// If row was inserted, then send the row back.

		if (rowId > 0) {
			Uri rowUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
			getContext().getContentResolver().notifyChange(rowUri, null);
			return rowUri;
		}

		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public int delete(Uri uri, String where, String[] selectionArgs) {
		int count;

		switch (URI_MATCHER.match(uri)) {
		case 1:
			count = database.delete(TABLE_NETWORKS, where, selectionArgs);
			break;

		case 2:
			String segment = uri.getPathSegments().get(0);
			// For ".../3" with where "type=1", the clause becomes "_id = 3 AND (type=1)"; the
			// parentheses keep an OR in the caller's clause from escaping the id check.
			count = database
					.delete(TABLE_NETWORKS,
							"_id = "
									+ segment
									+ (!TextUtils.isEmpty(where) ? " AND ("
											+ where + ')' : ""), selectionArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Observers are notified even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);

		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] selectionArgs) {
		switch (URI_MATCHER.match(uri)) {
		case 1:
			int count = database.update(TABLE_NETWORKS, values, where, selectionArgs);

			getContext().getContentResolver().notifyChange(uri, null);

			return count;
		case 2:
			String id = uri.getPathSegments().get(0);
			// Builds the where clause the same way as delete: the row id comes first, and any
			// caller clause is added in parentheses.
			int ret = database.update(
					TABLE_NETWORKS,
					values,
					"_id = " + id
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), selectionArgs);

			getContext().getContentResolver().notifyChange(uri, null);

			return ret;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}
}
