/*
 * Runs a glob search under the directory named by the launching intent and hands a chosen result
 * back to the caller. Each search becomes a SearchTask queued on the SerialExecutor. It can be
 * started by the search key, Enter, the image button, a one-second pause in typing, or a granted
 * storage permission. The task reports through the listener from createSearchListener, which posts
 * every adapter and visibility change to the UI thread. Tapping a result, or choosing a
 * context-menu action on it, sets an OK result carrying the menu id and full path and then
 * finishes; tapping a load-more item queues its stored task. The icon loader, the executor and an
 * optional banner follow the activity's pause, resume and destroy calls.
 */
package org.openintents.filemanager.search;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.nordenor.android.sdk.listeners.ClientAdListener;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.type.ParamsType;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AdClientView;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.File;
import java.util.HashMap;

import org.b1.android.filemanager.R;
import org.openintents.filemanager.FileManagerActivity;
import org.openintents.filemanager.PreferenceActivity;

import unnamed.Analytics;
import unnamed.BillingPreferences;
import unnamed.IconLoader;
import unnamed.SearchResultAdapter;
import unnamed.SearchListener;
import unnamed.SearchItem;
import unnamed.LoadMoreItem;
import unnamed.SearchResult;
import unnamed.SearchTask;
import unnamed.SerialExecutor;
import unnamed.SimpleTextWatcher;
import unnamed.FileUtils;
import unnamed.MimeTypeXmlParser;

public class SearchActivity extends ActionBarActivity {

    /**
     * Runs queued search tasks in order; its worker is started at the end of onCreate and stopped
     * in onDestroy.
     */
    private final SerialExecutor searchTask = new SerialExecutor();
    /**
     * Loads result icons; it is passed to the adapter, so every bound row shares its cache until
     * onDestroy clears it.
     */
    private final IconLoader iconLoader = new IconLoader();

    private File currentDirectory;
    private SearchResultAdapter adapter;
    private EditText searchEditText;
    private ProgressBar progressBar;
    private GridView gridView;
    private View emptyView;
    private LinearLayout adContainer;
    private AdClientView adClientView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iconLoader.init(this);
        setContentView(R.layout.activity_search);

        adContainer = (LinearLayout) findViewById(R.id.ad_container_layout);
        // The launching intent must carry "current_directory", because the File constructor throws
        // NullPointerException on a null path.
        currentDirectory = new File(getIntent().getStringExtra("current_directory"));
        adapter = new SearchResultAdapter(SearchActivity.this, iconLoader);
        searchEditText = (EditText) findViewById(R.id.search_edit_text);
        // Enter is checked only on its key-down event, so a press-and-release starts one search,
        // not two.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (actionId == EditorInfo.IME_NULL && isEnterKey(event))) {
                    startSearch();
                }
                // Returning false lets the editor's default handling still run after the search
                // has started.
                return false;
            }
        });
        searchEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Search once the text has stayed unchanged for a second.
                final String text = s.toString();
                searchEditText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getQuery().equals(text)) startSearch();
                    }
                }, 1000);
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.search_progress_bar);
        progressBar.setVisibility(View.GONE);
        gridView = (GridView) findViewById(R.id.search_grid);
        // The column count is read from preferences here and again in onConfigurationChanged.
        updateColumnCount();
        emptyView = findViewById(android.R.id.empty);
        emptyView.setVisibility(View.GONE);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Results and load-more rows share one adapter, so the item's type decides the
                // action.
                SearchItem searchItem = (SearchItem) adapter.getItem(position);
                if (searchItem instanceof SearchResult) {
                    SearchResult searchResult = (SearchResult) searchItem;
                    // Show in folder.
                    returnResult(34, searchResult);
                } else if (searchItem instanceof LoadMoreItem) {
                    Analytics.getInstance().trackSearchMore(SearchActivity.this);
                    LoadMoreItem loadMoreItem = (LoadMoreItem) searchItem;
                    // The load-more item carries the continuation task, which is queued behind any
                    // running search.
                    searchTask.execute(loadMoreItem.task);
                }
            }
        });
        // The activity itself builds the menu in onCreateContextMenu and handles the choice in
        // onContextItemSelected.
        gridView.setOnCreateContextMenuListener(this);
        // Icon loading pauses while the grid scrolls and while it flings.
        gridView.setOnScrollListener(new PauseOnScrollListener(iconLoader, true, true));

        ImageButton imageButton = (ImageButton)findViewById(R.id.search_image_button);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearch();
            }
        });

        searchTask.startWorker();

        // isUnlocked returns true when the "unlimited" item has not been purchased, so the banner
        // is created only in that case.
        if (isUnlocked(this) && "YOUR_AD_PLACEMENT_KEY" != null) {
            initAdBanner();
        }
        // Runtime permissions exist only from API 23. Request code 123 ties this request to the
        // handler in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE}, 123);
            }
        }
    }

    @Override
    protected void onPause() {
        iconLoader.pause();
        super.onPause();
        // The banner is null when initAdBanner never ran, so every lifecycle call on it is
        // guarded.
        if (adClientView != null) {
            adClientView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        iconLoader.resume();
        if (adClientView != null) {
            adClientView.resume();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // An empty result array is returned early, so the index below cannot go out of bounds.
        if(grantResults == null || grantResults.length == 0){
            return;
        }

        if(requestCode == 123) {

            // Only the first entry is checked; it belongs to the first permission requested, which
            // is WRITE_EXTERNAL_STORAGE here and in the re-request.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startSearch();
            } else {
                // When the system still allows asking, the Snackbar re-requests the permission.
                // Otherwise the only route is the app's details page in system settings, which is
                // opened for this package.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Snackbar.make(findViewById(R.id.root_layout), "Please enable storage permission", Snackbar.LENGTH_INDEFINITE).setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 123);
                        }
                    }).show();
                } else {
                    Snackbar.make(findViewById(R.id.root_layout), "Please enable permission from settings", Snackbar.LENGTH_INDEFINITE).setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent i = new Intent();
                            i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            i.setData(uri);
                            startActivity(i);

                        }
                    }).show();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Queued searches are stopped before the icon loader is released, so later results do not
        // reach a destroyed loader.
        searchTask.stop();
        iconLoader.stop();
        iconLoader.clearMemoryCache();
        iconLoader.destroy();
        if (adClientView != null) {
            adClientView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateColumnCount();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // menuInfo can be null, and then the item is left unhandled so other handlers can take it.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        boolean handled = false;
        if (menuInfo != null) {
            SearchItem searchItem = adapter.getItem(menuInfo.position);
            // Only results map to file actions; a load-more row returns false.
            if (searchItem instanceof SearchResult) {
                SearchResult searchResult = (SearchResult) searchItem;
                // The chosen menu id is returned unchanged, so the caller must understand the ids
                // set in addResultMenuItems.
                returnResult(item.getItemId(), searchResult);
                handled = true;
            }
        }
        return handled;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Button to close the search activity.
        ((Menu) menu).add(0, 26, 0,
                R.string.close_search_results)
                .setIcon(R.drawable.ic_menu_close_clear_cancel);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The close item finishes the activity and still passes the event to the superclass.
        if(item.getItemId() == 26){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        SearchItem searchItem = adapter.getItem(info.position);
        View targetView = info.targetView;
        // Load-more rows, and views that are not result rows, get no menu.
        if (searchItem instanceof SearchResult && targetView instanceof SearchResultView) {
            SearchResult searchResult = (SearchResult) searchItem;
            SearchResultView searchResultView = (SearchResultView) targetView;
            addResultMenuItems(menu, searchResult, searchResultView);
        }
    }

    private void updateColumnCount() {
        gridView.setNumColumns(PreferenceActivity.getGridColumnCount(this));
    }

    /**
     * Entries depend on the real file on disk. An archive gets extract. Any other item gets
     * compress, and a plain file also gets open-as-archive. Send is offered only for
     * non-directories. For example, a directory gets compress, move, copy, rename, delete, the
     * intent items, details and bookmark, but neither send nor open-as-archive.
     */
    private void addResultMenuItems(ContextMenu menu, SearchResult searchItem, SearchResultView targetView) {
        menu.setHeaderIcon(targetView.getIconDrawable());
        menu.setHeaderTitle(searchItem.name);
        menu.add(0, 34, 0, R.string.menu_show_in_folder);
        File file = new File(searchItem.parentPath, searchItem.name);
        if (FileUtils.isArchiveFile(file)) {
            menu.add(0, 22, 0, R.string.menu_extract);
        } else {
            menu.add(0, 21, 0, R.string.menu_compress);
            if (!file.isDirectory()) {
                menu.add(0, 27, 0, R.string.menu_open_as_archive);
            }
        }
        if (!file.isDirectory()) menu.add(0, 8, 0, R.string.menu_send);
        menu.add(0, 10, 0, R.string.menu_move);
        menu.add(0, 11, 0, R.string.menu_copy);
        menu.add(0, 7, 0, R.string.menu_rename);
        menu.add(0, 6, 0, R.string.menu_delete);
        // Adds entries for intents that match the file, using the MIME registry loaded here each
        // time a menu opens.
        FileManagerActivity.addFileIntentMenuItems(this, menu, file, MimeTypeXmlParser.loadRegistry(this));
        menu.add(0, 18, 0, R.string.menu_details);
        menu.add(0, 20, 0, R.string.menu_bookmark);
    }

    /**
     * The result is never null, so callers can compare it or test it for emptiness directly.
     */
    private String getQuery() {
        Editable text = searchEditText.getText();
        // A null Editable gives an empty string.
        return Strings.nullToEmpty(text == null ? null : text.toString());
    }

    private void startSearch() {
        String glob = getQuery();
        // Only non-empty queries are tracked, but an empty query still queues a search task.
        if (!Strings.isNullOrEmpty(glob)) Analytics.getInstance().trackSearchStart(this);
        // Each search gets a new listener; all of them update the same adapter and views.
        searchTask.execute(new SearchTask(glob, currentDirectory, createSearchListener()));
    }

    /**
     * The caller gets the menu id and the path joined with "/": parentPath "/sdcard/Download" and
     * name "a.zip" give "/sdcard/Download/a.zip".
     */
    private void returnResult(int menuItemId, SearchResult searchResult) {
        setResult(Activity.RESULT_OK, new Intent()
                .putExtra("menu_item_id", menuItemId)
                .putExtra("context_file", searchResult.parentPath + "/" + searchResult.name));
        finish();
    }

    private SearchListener createSearchListener() {
        // The SearchTask calls these methods, possibly off the UI thread, so each view change is
        // posted with runOnUiThread and runs in posting order.
        return new SearchListener() {

            @Override
            public void clearResults() {
                // Clear search items.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.clear();
                        // Clearing brings the grid back even if the last search had shown the
                        // empty view.
                        emptyView.setVisibility(View.GONE);
                        gridView.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onSearchStart() {
                // Showing the progress bar.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onPageDone() {
                // When progress bar is done, remove it from UI.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onSearchFinished() {
                // Show the grid or the empty view depending on the results.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Chooses between the grid and the empty view only after the posted adds
                        // that came before it have run.
                        if (adapter.isEmpty()) {
                            gridView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            gridView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                });
            }

            @Override
            public boolean isCancelled() {
                // The task treats itself as cancelled whenever the executor reports it is not
                // idle.
                return !searchTask.isIdle();
            }

            @Override
            public void addItem(final SearchItem item) {
                // Add the item to the results.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.add(item);
                    }
                });
            }

            @Override
            public void removeMoreItem(final SearchItem item) {
                // Remove the item from the results.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.remove(item);
                    }
                });
            }
        };
    }

    /**
     * Builds the banner's settings map, adds the listener and places the view in the ad container.
     * adListener is a field set when the instance is built, so it is ready by the time onCreate
     * calls this method.
     */
    private void initAdBanner() {
        adClientView = new AdClientView(this);
        HashMap<ParamsType, Object> configuration = new HashMap<ParamsType, Object>();
        configuration.put(ParamsType.AD_PLACEMENT_KEY, "YOUR_AD_PLACEMENT_KEY");
        configuration.put(ParamsType.REFRESH_INTERVAL, 30);
        configuration.put(ParamsType.ADTYPE, AdType.BANNER_320X50.toString());
        configuration.put(ParamsType.AD_SERVER_URL, "http://appservestar.com/");
        adClientView.setConfiguration(configuration);
        adClientView.addClientAdListener(adListener);
        adContainer.addView(adClientView);
    }

    /**
     * Sends found, clicked and not-found banner events to analytics and the debug log; loading and
     * closing are ignored.
     */
    private ClientAdListener adListener = new ClientAdListener() {

        public void onReceivedAd(AbstractAdClientView sender) {
            Analytics.getInstance().trackEvent(SearchActivity.this, "ON_AD_BANNER", "ON_AD_BANNER_FOUND");
            Log.d( "SearchActivity", "ON_AD_BANNER=" +"ON_AD_BANNER_FOUND");
        }

        public void onLoadingAd(AbstractAdClientView sender, String url) {
        }

        public void onClickedAd(AbstractAdClientView sender) {
            Analytics.getInstance().trackEvent(SearchActivity.this, "ON_AD_BANNER", "ON_AD_BANNER_SHOW");
            Log.d( "SearchActivity", "ON_AD_BANNER=" +"ON_AD_BANNER_SHOW");
        }

        public void onClosedAd(AbstractAdClientView sender) {
        }

        public void onFailedToReceiveAd(AbstractAdClientView sender) {
            Analytics.getInstance().trackEvent(SearchActivity.this, "ON_AD_BANNER", "ON_AD_BANNER_NOT_FOUND");
            Log.d( "SearchActivity", "ON_AD_BANNER=" +"ON_AD_BANNER_NOT_FOUND");
        }
    };

    /**
     * Returns true exactly when billing preferences show the "unlimited" item as not purchased.
     */
    public static boolean isUnlocked(Context context) {
        return !BillingPreferences.getInstance(context).
                isPurchased("org.b1.android.filemanager.unlimited");
    }

    private static boolean isEnterKey(KeyEvent event) {
        return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN;
    }

}
