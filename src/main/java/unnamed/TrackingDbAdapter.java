/*
 * Wraps a local SQLite database with two tables: referrers waiting to sync (installations) and
 * queued install events. Instance methods need open() first, which sets the database handle, and
 * close() afterwards. The static fetchInstallEvents and removeInstallEvent helpers run that open,
 * use and close cycle themselves on each call. TrackingHelper2 reads the events, posts them, and
 * deletes each one by id after it is sent.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class TrackingDbAdapter {
	
	private static final String DATABASE_NAME = "adclient";
	
	/**
	 * Raising this version makes onUpgrade drop and recreate both tables, losing every queued row.
	 */
	private static final int DATABASE_VERSION = 2;
	
	private static final String DATABASE_TABLE = "installations";
	
	private static final String DATABASE_INSTALL_TABLE = "install_event";
	
	private static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE + " (_id integer " +
			"primary key autoincrement," + "referrer text not null," + "syncurl text not null);";
	
	private SQLiteDatabase database;
	
	private final Context context;
	
	private DbOpenHelper helper;
	
	public TrackingDbAdapter(Context ctx) {
		this.context = ctx;
		helper = new DbOpenHelper(this.context);
	}
	
	/**
	 * Must run before any query or insert, since database stays null until then.
	 * getWritableDatabase throws an SQLException subclass if the file cannot be opened.
	 */
	public TrackingDbAdapter open() throws SQLException {
		database = helper.getWritableDatabase();
		return this;
	}
	
	/**
	 * Closes through the helper, which closes the handle it gave out; call open() again before any
	 * further use.
	 */
	public void close() {
		helper.close();
	}
	
	public long insertInstallation(String referrer, String syncurl) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("referrer", referrer);
		initialValues.put("syncurl", syncurl);
		// Returns the new row id, or -1 if the insert fails. Both columns are NOT NULL, so a null
		// referrer or URL makes the insert fail.
		return database.insert(DATABASE_TABLE, null, initialValues);
	}
	
	public void clearInstallations() {
		database.delete(DATABASE_TABLE, null, null);
	}
	
	public Cursor queryInstallations() {
		return database.query(DATABASE_TABLE, new String[] { "_id", "referrer", "syncurl" }, null, null, null, null, null);
	}
	
	public boolean hasInstallEvents() {
		// Selects a constant per row only to count the rows, and the cursor is closed even if
		// getCount throws.
		Cursor c = database.rawQuery("select 0 from " + DATABASE_INSTALL_TABLE, null);
		try {
			return c.getCount() > 0;
		} finally {
			c.close();
		}
	}
	
	/**
	 * Load all install events required to be synchronized
	 * 
	 * @return A map containing keys as ids of events and values as event json data
	 */
	private Map<Long, String> loadInstallEvents() {
		Cursor c = database.query(DATABASE_INSTALL_TABLE, new String[] { "_id", "action_key",
				"json_data" }, null, null, null, null, null);
		
		try {
			int idIndex = c.getColumnIndex("_id");
			int keyIndex = c.getColumnIndex("action_key");
			int eventIndex = c.getColumnIndex("json_data");
			
			// LinkedHashMap keeps the cursor's row order.
			Map<Long, String> installEvents = new LinkedHashMap<Long, String>();
			while (c.moveToNext()) {
				// Packs the event data and the action key into one string joined by $$$, which
				// syncInstallEvents splits again. Example: data {"a":1} with key signup becomes
				// {"a":1}$$$signup.
				installEvents.put(c.getLong(idIndex), c.getString(eventIndex) + "$$$" + c.getString(keyIndex));
			}
			
			return installEvents;
		} finally {
			c.close();
		}
	}
	
	/**
	 * Deletes requried install event from cache
	 * 
	 * @param id
	 *          Id of event to be deleted
	 */
	private void deleteInstallEvent(long id) {
		// Deletes by primary key. Any count other than 1, such as 0 when the id is already gone,
		// is only logged.
		int affectedRows = database.delete(DATABASE_INSTALL_TABLE, "_id=?", new String[] { String.valueOf(id) });
		if (affectedRows != 1) {
			Log.w("AdClientTrackingDBAdapter", "Deletion result: " + affectedRows);
		}
	}
	
	/**
	 * Opens a fresh adapter, reads every queued event, and closes the adapter even if the query
	 * throws.
	 */
	public static Map<Long, String> fetchInstallEvents(Context context) {
		TrackingDbAdapter dbAdapter = new TrackingDbAdapter(context).open();
		try {
			return dbAdapter.loadInstallEvents();
		} finally {
			dbAdapter.close();
		}
	}
	
	/**
	 * Same open, use and close cycle as fetchInstallEvents, deleting a single event.
	 */
	public static void removeInstallEvent(Context context, long id) {
		TrackingDbAdapter dbAdapter = new TrackingDbAdapter(context).open();
		try {
			dbAdapter.deleteInstallEvent(id);
		} finally {
			dbAdapter.close();
		}
	}
	
	/**
	 * Creates both tables on first open and rebuilds them when the version rises.
	 */
	static class DbOpenHelper extends SQLiteOpenHelper {
		
		DbOpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_TABLE_SQL);
			db.execSQL("create table if not exists " + DATABASE_INSTALL_TABLE + " (_id integer primary key " +
					"autoincrement, action_key text not null, json_data text not null);");
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w("AdClientTrackingDBAdapter", "Upgrading database from version " + oldVersion + " to " + newVersion + ", " +
					"which will destroy all old data");
			// Drops both tables, so all pending installations and install events are lost on
			// upgrade.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			db.execSQL("drop table if exists " + DATABASE_INSTALL_TABLE);
			onCreate(db);
		}
	}
}
