/*
 * Loads, inserts, updates and deletes NetworkSettings rows through the NetworkProvider content
 * provider. Each row keeps type, sub_type and name as columns, next to a "settings" column holding
 * the Gson JSON of the whole object. insert and update write both forms. load rebuilds the object
 * from the JSON and then overwrites id, type, sub-type and name from the columns, so the columns
 * win. Rows are selected with an "_id=<id>" clause built from the int id.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;

import org.openintents.filemanager.network.NetworkProvider;

public class NetworkStore
{
    public static NetworkSettings load(Context context, int id)
    {
        // Stays null when the cursor is null or no row has this id, so callers must handle a null
        // result.
        NetworkSettings settings = null;

        Cursor networksCursor = context.getContentResolver().query(NetworkProvider.CONTENT_URI, null, "_id=" + id, null, null);
        try
        {
            if (networksCursor != null && networksCursor.moveToFirst())
            {
                String json = networksCursor.getString(networksCursor.getColumnIndex("settings"));
                Gson gson = new Gson();
                settings = gson.fromJson(json, NetworkSettings.class);
                // The JSON written by insert holds whatever id the object had before the row
                // existed, typically 0 for a new object, so the _id column is the reliable source.
                settings.setId(networksCursor.getInt(networksCursor.getColumnIndex("_id")));
                settings.setType(networksCursor.getInt(networksCursor.getColumnIndex("type")));
                settings.setSubType(networksCursor.getInt(networksCursor.getColumnIndex("sub_type")));
                settings.setName(networksCursor.getString(networksCursor.getColumnIndex("name")));
            }
        }
        finally
        {
            // The cursor is closed on every path, including when Gson parsing throws.
            if (networksCursor != null)
            {
                networksCursor.close();
            }
        }

        return settings;
    }

    public static int insert(Context context, NetworkSettings settings)
    {
        // publish the settings json
        ContentValues cv = new ContentValues();
        cv.put("type", settings.getType());
        cv.put("sub_type", settings.getSubType());
        cv.put("name", settings.getName());
        Gson gson = new Gson();
        String json = gson.toJson(settings);
        cv.put("settings", json);

        Uri newNetworkUri = context.getContentResolver().insert(NetworkProvider.CONTENT_URI, cv);
        // The provider returns the new row's URI; its last segment is read as the generated id.
        String id = newNetworkUri.getLastPathSegment();
        int idInt = 0;
        try
        {
            // A non-numeric last segment leaves the result at 0, the same value an unsaved object
            // has.
            idInt = Integer.parseInt(id);
        }
        catch (NumberFormatException e) { /*ignore*/ }

        return idInt;
    }

    public static boolean update(Context context, NetworkSettings settings)
    {
        boolean ret;
        // publish the settings json
        ContentValues cv = new ContentValues();
        cv.put("type", settings.getType());
        cv.put("sub_type", settings.getSubType());
        cv.put("name", settings.getName());
        Gson gson = new Gson();
        String json = gson.toJson(settings);
        cv.put("settings", json);

        int updated = context.getContentResolver().update(NetworkProvider.CONTENT_URI, cv, "_id=" + settings.getId(), null);
        // Returns false when no row matched, for example for an object whose id is still 0 because
        // it was never inserted.
        ret = updated > 0;

        return ret;
    }

    public static boolean delete(Context context, int id)
    {
        boolean ret = false;

        int updated = context.getContentResolver().delete(NetworkProvider.CONTENT_URI, "_id=" + id, null);
        // Returns true only if at least one row with this id was removed.
        ret = updated > 0;

        return ret;
    }
}
