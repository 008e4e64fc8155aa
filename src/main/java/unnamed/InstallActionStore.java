/*
 * Persists a map from download id to sub id as one JSON string in SharedPreferences. Every add or
 * remove reloads the whole map, edits it and writes it back, with no in-memory copy between calls.
 * The prefs field is the only state shared across calls. Parse and save failures are logged, not
 * thrown.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.util.Util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallActionStore {
    private static final String TAG = InstallActionStore.class.getSimpleName();
    
    private final SharedPreferences prefs;

    public InstallActionStore(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        prefs = context.getSharedPreferences("adclient", 0);
    }

    public void addDownload(long downloadId, String installActionSubId) {
        Map<Long, String> downloadIdStore = loadStore();
        // A null sub id is stored as "". removeDownload then returns "" for that id, so a null
        // return means only "id not found".
        downloadIdStore.put(downloadId, installActionSubId == null ? "" : installActionSubId);
        saveStore(downloadIdStore);
        AdClientLog.d("AdClientSDK", "Added download with install action:" + installActionSubId);
    }

    public String removeDownload(long downloadId) {
        String subId = null;
        Map<Long, String> downloadIdStore = loadStore();
        for (Iterator<Map.Entry<Long, String>> downloadIdIterator = downloadIdStore.entrySet().iterator();
             downloadIdIterator.hasNext();) {
            Map.Entry<Long, String> downloadEntry = downloadIdIterator.next();
            // The boxed key is unboxed against the primitive id, so this is a numeric comparison,
            // not a reference one.
            if (downloadEntry.getKey() == downloadId) {
                subId = downloadEntry.getValue();
                downloadIdIterator.remove();
                // Saves only on a match. Keys are unique, so the loop stops at the first hit, and
                // a miss writes nothing.
                saveStore(downloadIdStore);
                AdClientLog.d("AdClientSDK", "Removed download with install action:" + subId);
                break;
            }
        }
        return subId;
    }
    
    private Map<Long, String> loadStore() {
        Map<Long, String> downloadIdStore;
        try {
            downloadIdStore =
                    Util.toSubIdMap(new JSONObject(prefs.getString("downloadJSONStore", "{}")));
            AdClientLog.d("AdClientSDK", "Loaded install action store, size: " + downloadIdStore.size());
        } catch (JSONException e) {
            AdClientLog.w(TAG, e.getMessage(), e);
            downloadIdStore = new HashMap<Long, String>();
        }
        return downloadIdStore;
    }

    private void saveStore(Map<Long, String> downloadIdStore) {
        if (downloadIdStore != null) {
            try {
                String jsonSerialized = Util.mapToJSON(downloadIdStore).toString();
                // commit() writes synchronously and returns false on failure. The failure is only
                // logged, so callers cannot tell that the change was lost.
                if (!prefs.edit().putString("downloadJSONStore", jsonSerialized).commit()) {
                    AdClientLog.w(TAG, "Cannot commit preferences.", null);
                } else {
                    AdClientLog.d("AdClientSDK", "Saved install action store, size: " + downloadIdStore.size());
                }
            } catch (Exception e) {
                AdClientLog.w(TAG, e.getMessage(), e);
            }
        }
    }
}
