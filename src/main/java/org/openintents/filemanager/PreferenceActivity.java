/*
 * Shows the settings screen built from the preferences XML resource and offers static readers that
 * other screens call with any Context. All of them use the default SharedPreferences under the
 * PREFS_ keys. List-type settings are stored as strings, so the int readers parse them and fall
 * back to 1 when the stored text is not a number. setRememberChoice is the only writer here.
 */
package org.openintents.filemanager;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import org.b1.android.filemanager.R;

/**
 * Settings screen, and the readers of the settings for the screens that list files.
 */
public class PreferenceActivity extends android.preference.PreferenceActivity {

    /**
     * Keys in the default SharedPreferences that the static methods below read and write.
     */
    public static final String PREFS_DISPLAYHIDDENFILES = "displayhiddenfiles";
    public static final String PREFS_SORTBY = "sortby";
    public static final String PREFS_ASCENDING = "ascending";
    public static final String PREFS_VIEW_MODE = "view_mode";
    public static final String PREFS_REMEMBER_CHOICE = "remember_choice";
    public static final String PREFS_DOWNLOAD_TO_DEFAULT = "download_to_default";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }

    public static boolean isShowHiddenFiles(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREFS_DISPLAYHIDDENFILES, false);
    }

    /**
     * 1 = name, 2 = size, 3 = date.
     */
    public static int getSortBy(Context context) {
        // The value is kept as text, for example "2", so it is parsed; a missing key reads as "1",
        // and text that is not a number also gives 1, sort by name.
        return parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(PREFS_SORTBY, "1"), 1);
    }

    public static boolean isSortAscending(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREFS_ASCENDING, true);
    }

    /**
     * Columns of the file grid: 1 is a list, -1 (GridView.AUTO_FIT) fits as many as the width
     * allows.
     */
    public static int getGridColumnCount(Context context) {
        // Parsed like getSortBy: "-1" gives -1 (auto fit), while a missing or malformed value
        // gives 1, a plain list.
        return parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(PREFS_VIEW_MODE, "1"), 1);
    }

    public static boolean isRememberChoice(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREFS_REMEMBER_CHOICE, false);
    }

    public static void setRememberChoice(Context context, boolean remember) {
        // commit() writes synchronously, so a read right after this sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREFS_REMEMBER_CHOICE, remember).commit();
    }

    public static boolean isDownloadToDefault(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREFS_DOWNLOAD_TO_DEFAULT, false);
    }

    private static int parseInt(String value, int defaultValue) {
        try {
            // Null, empty or non-numeric text all throw NumberFormatException and yield the
            // default.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
