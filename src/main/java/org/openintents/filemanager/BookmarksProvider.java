package org.openintents.filemanager;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

/**
 * Bookmarked files and folders: rows of _id, name, path and checked (the mark of the multi-delete
 * dialog). The table URI lists and updates all rows, the item URI (table URI + "/" + id) one row.
 */
public class BookmarksProvider extends ContentProvider implements BaseColumns {

	public static final String AUTHORITY = "org.b1.android.filemanager.bookmarks";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

	public static final String NAME = "name";
	public static final String PATH = "path";
	public static final String CHECKED = "checked";

	private static final int BOOKMARKS = 1;
	private static final int BOOKMARK_ID = 2;

	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		URI_MATCHER.addURI(AUTHORITY, null, BOOKMARKS);
		URI_MATCHER.addURI(AUTHORITY, "#", BOOKMARK_ID);
	}

	private static final String DATABASE_NAME = "org.b1.android.filemanager.bookmarks";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_BOOKMARKS = "bookmarks";

	private DatabaseHelper dbHelper;

	static final class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_BOOKMARKS + " (" + _ID + " integer primary key autoincrement, "
					+ NAME + " text not null, " + PATH + " text not null, " + CHECKED + " integer default 0);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_BOOKMARKS);
			onCreate(db);
		}
	}

	@Override
	public boolean onCreate() {
		dbHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		switch (URI_MATCHER.match(uri)) {
		case BOOKMARKS:
			return "vnd.android.cursor.dir/vnd.openintents.bookmark";
		case BOOKMARK_ID:
			return "vnd.android.cursor.item/vnd.openintents.bookmark";
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String[] where = whereOf(uri, selection, selectionArgs);
		Cursor cursor = dbHelper.getReadableDatabase().query(TABLE_BOOKMARKS, projection, where[0], argsOf(where),
				null, null, TextUtils.isEmpty(sortOrder) ? _ID : sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (URI_MATCHER.match(uri) != BOOKMARKS) {
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		ContentValues row = new ContentValues(values);
		if (!row.containsKey(CHECKED)) {
			row.put(CHECKED, 0);
		}
		long id = dbHelper.getWritableDatabase().insert(TABLE_BOOKMARKS, null, row);
		if (id < 0) {
			throw new SQLException("Failed to insert row into " + uri);
		}
		Uri result = ContentUris.withAppendedId(CONTENT_URI, id);
		getContext().getContentResolver().notifyChange(result, null);
		return result;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String[] where = whereOf(uri, selection, selectionArgs);
		int count = dbHelper.getWritableDatabase().delete(TABLE_BOOKMARKS, where[0], argsOf(where));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String[] where = whereOf(uri, selection, selectionArgs);
		int count = dbHelper.getWritableDatabase().update(TABLE_BOOKMARKS, values, where[0], argsOf(where));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * Returns the where clause in element 0 and its arguments after it. An item URI adds "_id = ?"
	 * with the id from the URI.
	 */
	private static String[] whereOf(Uri uri, String selection, String[] selectionArgs) {
		String[] args = selectionArgs == null ? new String[0] : selectionArgs;
		switch (URI_MATCHER.match(uri)) {
		case BOOKMARKS: {
			String[] result = new String[args.length + 1];
			result[0] = selection;
			System.arraycopy(args, 0, result, 1, args.length);
			return result;
		}
		case BOOKMARK_ID: {
			String[] result = new String[args.length + 2];
			result[0] = _ID + " = ?" + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
			result[1] = uri.getPathSegments().get(0);
			System.arraycopy(args, 0, result, 2, args.length);
			return result;
		}
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
	}

	private static String[] argsOf(String[] where) {
		String[] args = new String[where.length - 1];
		System.arraycopy(where, 1, args, 0, args.length);
		return args.length == 0 ? null : args;
	}
}
