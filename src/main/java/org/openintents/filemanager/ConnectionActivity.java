/*
 * Browses one remote network location: it lists a remote directory through a CursorLoader over a
 * content URI and runs connect, copy, delete, rename, create-folder, link and open operations as
 * jobs through JobDialogPresenter. Moves between directories go through navigateTo, navigateUp and
 * openPath, which keep currentDirectory, its parent and a snapshot of both, build the query URI
 * and restart the single loader. displayListing then shows the rows, corrects the current path,
 * undoes or retries failed listings and starts a job that waited for the listing. The screen has a
 * normal state and a multi-select state, each with its own action bar, menu and tap handling, and
 * switching between them lists the directory again. Managed dialogs and context actions act on
 * contextFile and contextPosition, which taps and long presses set, and navigation and selection
 * survive recreation through the instance bundle.
 */
package org.openintents.filemanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.b1.android.filemanager.R;
import org.openintents.distribution.DistributionLibraryActionBarActivity;
import org.openintents.filemanager.network.NetworkFile;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import unnamed.Job;
import unnamed.NetConnectTask;
import unnamed.NetCopyTask;
import unnamed.NetCreateDirTask;
import unnamed.NetDeleteTask;
import unnamed.NetDisconnectTask;
import unnamed.NetGetLinkTask;
import unnamed.NetGetOpenTask;
import unnamed.NetRenameTask;
import unnamed.ErrorMessages;
import unnamed.DiagnosticInfo;
import unnamed.Analytics;
import unnamed.JobDialogPresenter;
import unnamed.FileManagerHost;
import unnamed.MainController;
import unnamed.MediaScannerFacade;
import unnamed.FileListCursorAdapter;
import unnamed.KeyboardHelper;
import unnamed.NetworkSettings;
import unnamed.FileUtils;
import unnamed.MimeTypeRegistry;
import unnamed.NetworkUtils;

public class ConnectionActivity extends DistributionLibraryActionBarActivity
implements
SharedPreferences.OnSharedPreferenceChangeListener, LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener, FileManagerHost{
	
	/**
	 * Set once by the static initializer; when false, hideKeyboard skips the soft-keyboard call
	 * entirely.
	 */
	private static boolean keyboardHelperAvailable;
	private static final String LOG_TAG = "ConnectionActivity";

	/**
	 * viewState takes one of these two values: STATE_INTERNAL for plain browsing and
	 * STATE_SELECTION for multi-select. The value picks the visible action bar, the menu items,
	 * how item taps behave and the multi_select query parameter sent with each listing.
	 */
	private static final int STATE_INTERNAL = 1;
	private static final int STATE_SELECTION = 4;

	/**
	 * Ids for Android managed dialogs: showDialog builds each one through onCreateDialog the first
	 * time, onPrepareDialog refreshes it before every show, and removeDialogIfShown discards it so
	 * the next show builds it again.
	 */
	private static final int DIALOG_NEW_FOLDER = 1;
	private static final int DIALOG_DELETE = 2;
	private static final int DIALOG_RENAME = 3;
	private static final int DIALOG_MULTI_DELETE = 4;
	private static final int DIALOG_FILTER = 5;
	private static final int DIALOG_DETAILS = 6;
	private static final int DIALOG_CHANGE_FILE_EXTENSION = 7;
	/**
	 * The activity uses a single loader with this id; openPath restarts it for each listing, while
	 * cancelLoading and onDestroy destroy it.
	 */
	private static final int LOADER_ID = 1;

	/**
	 * These ids are shared by the options menu and the context menu, so MENU_DOWNLOAD,
	 * MENU_DELETE, MENU_MULTI_SELECT and MENU_SET_DEFAULT behave differently depending on whether
	 * onOptionsItemSelected or onContextItemSelected receives them.
	 */
	private static final int MENU_DELETE = 6;
	private static final int MENU_MULTI_SELECT = 16;
	private static final int MENU_FILTER = 17;
	private static final int MENU_CREATE_FOLDER = 5;
	private static final int MENU_REFRESH = 23;
	private static final int MENU_CHOOSE_PATH = 25;
	private static final int MENU_DISCONNECT = 26;
	private static final int MENU_OPEN = 34;
	private static final int MENU_CREATE_LINK = 8;
	private static final int MENU_RENAME = 7;
	private static final int MENU_SETTINGS = 15;
	private static final int MENU_DETAILS = 18;
	private static final int MENU_UPLOAD = 31;
	private static final int MENU_DOWNLOAD = 29;
	private static final int MENU_DOWNLOAD_TO = 30;
	private static final int MENU_SET_DEFAULT = 32;
	/**
	 * Request codes for the local picker screens; onActivityResult routes their results to
	 * downloadFiles and uploadFiles.
	 */
	private static final int REQUEST_PICK_DOWNLOAD_FOLDER = 2;
	private static final int REQUEST_PICK_UPLOAD_FILES = 6;

	public JobDialogPresenter jobManager;
	/**
	 * currentDirectory is the listed remote directory, normally with a trailing slash, and
	 * previousDirectory is its parent as computed by parentPath. For "/a/b/" the pair is "/a/b/"
	 * and "/a/".
	 */
	private String currentDirectory = "/";
	private String previousDirectory = "";
	/**
	 * Snapshot of the two fields above, taken before a fresh navigation, so displayListing can put
	 * them back when the new listing returns an error.
	 */
	private String previousCurrentDirectory = "/";
	private String previousPreviousDirectory = "";
	private Map<String, String> itemMap = Maps.newHashMap();
	/**
	 * Only saved and restored with the instance state, under the key current_path_extrass.
	 */
	private String currentPathExtras = "";
	/**
	 * Name set by setHighlightedFile; the next successful listing selects the matching row and
	 * then clears it.
	 */
	private String selectFileName;
	/**
	 * contextFile is the file most recently tapped or long-pressed and contextPosition its grid
	 * position, with -1 meaning none. Dialogs, context actions and downloads read them;
	 * displayListing scrolls to contextPosition and then resets it to -1.
	 */
	private NetworkFile contextFile;
	private int contextPosition = -1;
	/**
	 * Files marked in multi-select. getSelectedFiles replaces this list with a fresh one built
	 * from the adapter, and the saved copy lets displayListing mark the same rows again after the
	 * activity is recreated.
	 */
	private ArrayList<NetworkFile> selectedFiles = Lists.newArrayList();

	/**
	 * Target name kept while the change-extension confirmation is open, so the rename dialog can
	 * show it again if the user cancels; openPath clears it.
	 */
	private String newFileName;
	private LayoutInflater inflater;
	private Handler handler;
	/**
	 * Armed by the first back press at the top level for 2000 ms; a second press inside that
	 * window disconnects.
	 */
	private boolean exitPending = false;
	/**
	 * pathNavigated and forceReload both stop openPath from rewriting the directory fields:
	 * pathNavigated because navigateUp or navigateTo already set them, forceReload because the
	 * same directory is listed again. displayListing clears both.
	 */
	private boolean pathNavigated = false;
	private boolean forceReload;
	/**
	 * True from openPath until displayListing; while set, item taps are ignored, refresh is
	 * disabled and runJob holds jobs back.
	 */
	private boolean loading;
	private boolean exitMultiSelectPending;
	/**
	 * Counts failed or empty listings in a row, and a successful listing resets it. It limits the
	 * automatic retry in displayListing, and once it passes 1, back presses stop moving up.
	 */
	private byte errorCount = 0;

	/**
	 * Holds the single job that runJob deferred while a listing loads; displayListing starts it
	 * afterwards.
	 */
	private Job pendingJob;

	private ProgressBar progressBar;
	private TextView emptyText;
	private FileListCursorAdapter listAdapter;
	private EditText fileNameEdit, directoryText;
	private Button downloadButton, copyButton, deleteButton, pickButton, downloadToButton;
	private ImageButton directoryPickButton;
	private LinearLayout normalActions, multiselectActions, directoryButtons;
	private LinearLayout directoryInputLayout;
	private MenuItem newFolderItem, refreshItem;
	private ImageView selectAllIcon;

	private String networkType;
	private GridView fileGrid;
	private AlertDialog currentDialog;

	private int networkId;
	private String networkName;

	private boolean allSelected;
	private int viewState;
	private boolean initialized = false;
	private boolean resumed;
	private boolean started;
	private boolean connected;
	private boolean initialized_ = true;

	private final MediaScannerFacade networkHelper = new MediaScannerFacade(this);
	private final MainController connectionController = new MainController(this, true);

	static {
		try {
			KeyboardHelper.checkAvailable();
			keyboardHelperAvailable = true;
		} catch (Throwable e) {
			keyboardHelperAvailable = false;
		}
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		displayListing(loader, (Cursor) data);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to come before setContentView, which the framework otherwise
		// rejects; it enables the title-bar spinner that onCreateLoader and displayListing switch.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		Analytics.getInstance().start(this, false);

		setContentView(R.layout.activity_ftp);
		viewState = STATE_INTERNAL;
		Intent intent;
		resumed = true;
		connectionController.initialize(false, false);
		intent = getIntent();
		// The launching intent supplies network_id, network_name and network_type; a saved bundle
		// below overrides them after recreation.
		if (intent != null) {
			networkId = intent.getIntExtra("network_id", 0);
			networkName = intent.getStringExtra("network_name");
			networkType = intent.getStringExtra("network_type");
		}

		boolean isDirectoryInputVisible = false;
		if (savedInstanceState != null) {
			networkId = savedInstanceState.getInt("network_id");
			networkName = savedInstanceState.getString("network_name");
			networkType = savedInstanceState.getString("network_type");
			viewState = savedInstanceState.getInt("state");
			currentDirectory = savedInstanceState.getString("current_directory");
			currentPathExtras = savedInstanceState.getString("current_path_extrass");
			previousDirectory = savedInstanceState.getString("previous_directory");
			previousCurrentDirectory = savedInstanceState.getString("previous_current_directory");
			previousPreviousDirectory = savedInstanceState.getString("previous_previous_directory");
			contextFile = savedInstanceState.getParcelable("context_file");
			contextPosition = savedInstanceState.getInt("context_file_position");
			isDirectoryInputVisible = savedInstanceState.getBoolean("show_directory_input");
			newFileName = savedInstanceState.getString("mNewFileName");
			allSelected = savedInstanceState.getBoolean("is_all_selected");
			selectedFiles = savedInstanceState.getParcelableArrayList("selectedListItems");
		}
		// Without a network id there is nothing to connect to. finish only schedules the close, so
		// the rest of onCreate still runs with id 0.
		if (networkId == 0) {
			finish();
		}
		jobManager = new JobDialogPresenter(this);
		connectionController.setActiveNetworkId(networkId);
		connectionController.applyTitle(networkType + " - " + networkName);
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.registerOnSharedPreferenceChangeListener(this);
		handler = new Handler();

		inflater = LayoutInflater.from(this);
		selectAllIcon = (ImageView) findViewById(R.id.check_icon_select);
		// Flips the select-all flag, swaps the check icon and applies the new state to every
		// non-parent row.
		selectAllIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				allSelected = !allSelected;
				selectAllIcon.setImageResource(allSelected ? R.drawable.ic_button_checked
						: R.drawable.ic_button_unchecked);
				selectAllItems(allSelected);
			}
		});

		// All four action buttons start hidden. The copy button gets an empty listener, while the
		// download, download-to and delete buttons carry their actions.
		copyButton = (Button) findViewById(R.id.button_copy);
		copyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		copyButton.setVisibility(View.GONE);
		downloadButton = (Button) findViewById(R.id.button_download);
		downloadButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each selection action first checks the network through the controller and then
				// calls hasSelection, which shows a toast when nothing is marked.
				if (connectionController.checkNetwork() && hasSelection()) {
					List<NetworkFile> files = getSelectedFiles();
					downloadFiles(files, getDownloadDirectory());
				}
			}
		});
		downloadButton.setVisibility(View.GONE);
		downloadToButton = (Button) findViewById(R.id.button_download_to);
		downloadToButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (connectionController.checkNetwork() && hasSelection()) {
					downloadToLocal();
				}
			}
		});
		downloadToButton.setVisibility(View.GONE);
		deleteButton = (Button) findViewById(R.id.button_delete);
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (connectionController.checkNetwork() && hasSelection()) {
					Analytics.getInstance().trackScreen(ConnectionActivity.this,
							"DIALOG_" + networkType + "_MULTI_DELETE");
					showDialog(DIALOG_MULTI_DELETE);
				}
			}
		});
		deleteButton.setVisibility(View.GONE);
		// The same grid serves both states. Taps go to onItemClick and long presses to
		// onCreateContextMenu, and the column count comes from preferences.
		fileGrid = (GridView) findViewById(R.id.file_list);
		fileGrid.setOnItemClickListener(this);
		fileGrid.setOnCreateContextMenuListener(this);
		fileGrid.setEmptyView(findViewById(R.id.empty));
		fileGrid.setTextFilterEnabled(true);
		fileGrid.requestFocus();
		fileGrid.requestFocusFromTouch();
		fileGrid.setNumColumns(PreferenceActivity.getGridColumnCount(this));

		progressBar = (ProgressBar) this.findViewById(R.id.scan_progress);
		emptyText = (TextView) findViewById(R.id.empty_text);
		directoryButtons = (LinearLayout) findViewById(R.id.directory_buttons);

		normalActions = (LinearLayout) findViewById(R.id.action_normal);
		multiselectActions = (LinearLayout) findViewById(R.id.action_multiselect);
		fileNameEdit = (EditText) findViewById(R.id.filename);
		pickButton = (Button) findViewById(R.id.button_pick);
		// Restores which action bar is visible for the saved view state; STATE_SELECTION also
		// hides the breadcrumbs.
		if (viewState == STATE_INTERNAL) {
			fileNameEdit.setVisibility(View.GONE);
			pickButton.setVisibility(View.GONE);
			multiselectActions.setVisibility(View.GONE);
			normalActions.setVisibility(View.VISIBLE);
			directoryButtons.setVisibility(View.VISIBLE);
		} else if (viewState == STATE_SELECTION) {
			fileNameEdit.setVisibility(View.GONE);
			pickButton.setVisibility(View.GONE);
			multiselectActions.setVisibility(View.VISIBLE);
			normalActions.setVisibility(View.GONE);
			directoryButtons.setVisibility(View.GONE);
		}
		setDirectoryInputVisible(isDirectoryInputVisible);
		// The adapter starts without a cursor; displayListing swaps in each loaded one.
		listAdapter = new FileListCursorAdapter(this, null, 2);
		fileGrid.setAdapter(listAdapter);
		jobManager.onStart();
		// A fresh start connects through a job, while a recreated activity only lists the saved
		// directory again.
		if (savedInstanceState == null) {
			connect();
		} else {
			refresh();
		}
	}

	@Override
	protected void onStart() {

		super.onStart();
		// started is the value that isSelectionMode reports.
		started = true;
		// The presenter gets onResume from both onStart and onResume and onPause from both onPause
		// and onStop; its onStart comes from onCreate and its onStop only from onDestroy.
		if (jobManager != null) {
			jobManager.onResume();
		}
		connectionController.registerMediaReceiver();
		// Registered with the system, since CONNECTIVITY_ACTION is a system broadcast. It is paired
		// with the unregister in onStop.
		registerReceiver(connectivityReceiver,
				new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	protected void onResume() {
		super.onResume();
		networkHelper.onResume();
		if (connectionController != null) {
			connectionController.onResume(false);
		}
		if (jobManager != null) {
			jobManager.onResume();
		}
	}

	@Override
	protected void onPause() {
		networkHelper.onPause();
		super.onPause();
		resumed = false;
		if (connectionController != null) {
			connectionController.onPause();
		}
		if (jobManager != null) {
			jobManager.onPause();
		}
	}

	@Override
	protected void onStop() {

		started = false;
		if (jobManager != null) {
			jobManager.onPause();
		}
		connectionController.unregisterMediaReceiver();
		super.onStop();

		// Paired with the registration in onStart; unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		unregisterReceiver(connectivityReceiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (connectionController != null) {
			connectionController.destroy();
		}
		if (jobManager != null) {
			jobManager.onStop();
		}
		// Destroying the loader stops a listing still in flight from being delivered after the
		// activity is gone.
		getSupportLoaderManager().destroyLoader(LOADER_ID);
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("network_id", networkId);
		outState.putString("network_name", networkName);
		outState.putString("network_type", networkType);
		outState.putInt("state", viewState);
		outState.putString("current_directory", currentDirectory);
		outState.putString("current_path_extrass", currentPathExtras);
		outState.putString("previous_directory", previousDirectory);
		outState.putString("previous_current_directory", previousCurrentDirectory);
		outState.putString("previous_previous_directory", previousPreviousDirectory);
		outState.putParcelable("context_file", contextFile);
		// When no context position is set, the first visible grid position is saved in its place,
		// so after recreation displayListing scrolls back to where the user was.
		outState.putInt("context_file_position",
				contextPosition != -1 ? contextPosition : fileGrid.getFirstVisiblePosition());
		outState.putBoolean("show_directory_input", isDirectoryInputVisible());
		outState.putString("mNewFileName", newFileName);
		outState.putBoolean("is_all_selected", allSelected);
		outState.putParcelableArrayList("selectedListItems", new ArrayList<NetworkFile>(selectedFiles));
	}

	// Reloads the listing once the network is back.
	private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			// Only a transition to connected triggers a reload (not the sticky state delivered on
			// registering). Losing the network does nothing here.
			connected = NetworkUtils.isNetworkAvailable(context);
			if (connected && !isInitialStickyBroadcast()) {
				refresh();
			}
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setDirectoryInputVisible(isDirectoryInputVisible());
		fileGrid.setNumColumns(PreferenceActivity.getGridColumnCount(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each result is used only when resultCode is RESULT_OK and data is present.
		switch (requestCode) {

		case REQUEST_PICK_DOWNLOAD_FOLDER:
			if (resultCode == RESULT_OK && data != null) {
				if (connectionController.checkNetwork()) {
					// The picked folder arrives as a URI and is turned into a local path. The
					// files to fetch come back under the same selectedListItems key that
					// downloadToLocal sent them with.
					File copyTo = FileUtils.toFile(data.getData());
					if (copyTo != null) {
						List<NetworkFile> files = data.getParcelableArrayListExtra("selectedListItems");
						downloadFiles(files, copyTo.getPath());
					}
				}
			}
			break;
		case REQUEST_PICK_UPLOAD_FILES:
			if (resultCode == RESULT_OK && data != null && connectionController.checkNetwork()) {
				// The picker returns its own current_directory and a list of file names, and
				// uploadFiles copies them into the current remote directory.
				String dir = data.getStringExtra("current_directory");
				List<String> files = data.getStringArrayListExtra("selectedListItems");
				uploadFiles(files, dir);
			}
			break;
		case 9:
			if (resultCode == RESULT_OK && data != null) {
				connectionController.reloadMenuFragment();
			}
			break;
		case 10:
			if (resultCode == RESULT_OK && data != null) {
				connectionController.reloadMenuFragment();
				int id = data.getIntExtra("network_id", 0);
				final String path = data.getStringExtra("network_name");
				String password = data.getStringExtra("password");
				// An id of 0 opens the returned path on this connection; any other id hands the
				// path, the password and the stored network's type and subtype to the controller.
				if (id == 0) {
					openPath(path);
				} else {
					NetworkSettings network = connectionController.findNetwork(id);
					connectionController.openNetwork(id, path, password, network.getType(), network.getSubType());
				}
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back leaves multi-select first, then closes the path input, and only after that moves up
		// or disconnects.
		if (viewState == STATE_SELECTION) {
			exitMultiSelect();
		} else if (isDirectoryInputVisible()) {
			setDirectoryInputVisible(false);
		} else {
			boolean isTopLevel = isTopLevel();
			// Moving up needs a network, a directory below the top and at most one failed listing.
			// Otherwise, in normal state, the first press shows a toast and arms exitPending, and
			// a second press within 2000 ms stops loading and disconnects through goUp.
			if (NetworkUtils.isNetworkAvailable(this) && !isTopLevel && errorCount <= 1) {
				exitPending = false;
				navigateUp();
				return;
			} else if (viewState == STATE_INTERNAL && !exitPending) {
				exitPending = true;
				Toast.makeText(this, R.string.press_again_to_disconnect, Toast.LENGTH_SHORT).show();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						exitPending = false;
					}
				}, 2000);
			} else {
				cancelLoading();
				goUp();
			}
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Only the hidden-file and sort keys change the listing, because openPath sends them as
		// query parameters; every key is still passed on to the controller.
		if ("displayhiddenfiles".equals(key) || "sortby".equals(key) || "ascending".equals(key)) {
			refresh();
		}
		connectionController.onPreferenceChanged(sharedPreferences, key);
	}

	private boolean isTopLevel() {
		// A null or empty directory counts as the top level, like "/".
		return Strings.isNullOrEmpty(currentDirectory) || currentDirectory.equals("/");
	}

	private void navigateUp() {
		// Steps back to previousDirectory and recomputes its parent. For example, current "/a/b/"
		// with previous "/a/" becomes current "/a/" with previous "/". pathNavigated keeps
		// openPath from overwriting this.
		previousCurrentDirectory = currentDirectory;
		previousPreviousDirectory = previousDirectory;
		if (currentDirectory != null && !Strings.isNullOrEmpty(previousDirectory)) {
			currentDirectory = previousDirectory;
			previousDirectory = parentPath(currentDirectory);
			pathNavigated = true;
			navigateTo(currentDirectory.replaceAll("//", "/"));
		}

	}

	/**
	 * Returns the parent with a trailing slash, after adding a trailing slash to the input if it
	 * lacks one. For "/a/b" the path becomes "/a/b/", the part before its last slash is "/a/b",
	 * and the result is "/a/". Null, empty and "/" give "/"; a bare name such as "a" gives "".
	 */
	public static String parentPath(String path) {
		if (Strings.isNullOrEmpty(path) || path.equals("/")) {
			return "/";
		}
		if (path.lastIndexOf("/") != (path.length() - 1)) {
			path += "/";
		}
		String temp = path.substring(0, path.lastIndexOf("/"));
		return temp.substring(0, temp.lastIndexOf("/") + 1);
	}

	/**
	 * Returns the last segment without slashes. For "/a/b/" the part before the last slash is
	 * "/a/b" and the result is "b"; null, empty and "/" give "/". openPath sends this for
	 * previousDirectory as parent_path.
	 */
	public static String directoryName(String path) {
		if (Strings.isNullOrEmpty(path) || path.equals("/")) {
			return "/";
		}
		if (path.lastIndexOf("/") != (path.length() - 1)) {
			path += "/";
		}
		String temp = path.substring(0, path.lastIndexOf("/"));
		return temp.substring(temp.lastIndexOf("/") + 1, temp.length());

	}

	@Override
	public MainController getNavigator() {
		return connectionController;
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public JobDialogPresenter getJobDialogPresenter() {
		return jobManager;
	}

	@Override
	public void clearSelection() {
	}

	/**
	 * Reports whether the activity is between onStart and onStop, not the value of viewState.
	 */
	@Override
	public boolean isSelectionMode() {

		return started;
	}

	@Override
	public AbsListView getListView() {
		return fileGrid;
	}

	@Override
	public MediaScannerFacade getMediaScannerFacade() {

		return networkHelper;
	}

	@Override
	public void refresh() {
		cancelLoading();
		forceReload = true;
		openPath(currentDirectory);
	}

	@Override
	public void openPath(final String path) {
		cancelLoading();
		// When checkNetwork returns false nothing changes: loading stays false and the old listing
		// stays in place.
		if (connectionController.checkNetwork()) {
			loading = true;

			progressBar.setVisibility(View.VISIBLE);
			supportInvalidateOptionsMenu();

			// A fresh navigation snapshots the history and takes the new path. For current "/a/"
			// and path "/a/b": previousCurrentDirectory becomes "/a/", currentDirectory "/a/b/"
			// and previousDirectory "/a/". An empty path falls back to the old previousDirectory
			// and sets previousDirectory to "/".
			if (!forceReload && !pathNavigated) {
				previousCurrentDirectory = currentDirectory;
				previousPreviousDirectory = previousDirectory;
				currentDirectory = (Strings.isNullOrEmpty(path)) ? previousDirectory : withTrailingSeparator(path);
				previousDirectory = Strings.isNullOrEmpty(currentDirectory) ? "/" : parentPath(withTrailingSeparator(path));
			}

			// getSortBy values 1 to 3 pick the sort key; any other value keeps sort_by_name.
			String sortBy = "sort_by_name";
			switch (PreferenceActivity.getSortBy(this)) {
			case 1:
				sortBy = "sort_by_name";
				break;
			case 2:
				sortBy = "sort_by_size";
				break;
			case 3:
				sortBy = "sort_by_last_modif";
				break;
			}
			// The listing request is a content URI. Its query carries the network id, the path
			// with doubled slashes collapsed, the parent's last segment, the selection state and
			// the sort and hidden-file preferences, and the loader queries the provider with it.
			Uri.Builder uriBuilder = new Uri.Builder();
			uriBuilder.scheme("content");
			uriBuilder.authority("org.b1.android.filemanager.network");
			uriBuilder.appendQueryParameter("network_id", String.valueOf(networkId));
			uriBuilder.appendQueryParameter("network_path", currentDirectory.replaceAll("//", "/"));
			uriBuilder.appendQueryParameter("parent_path", directoryName(previousDirectory));
			uriBuilder.appendQueryParameter("multi_select", String.valueOf(viewState == STATE_SELECTION));
			uriBuilder.appendQueryParameter("sort_by", sortBy);
			uriBuilder.appendQueryParameter("sort_in_ascending_mode",
					String.valueOf(PreferenceActivity.isSortAscending(this)));
			uriBuilder.appendQueryParameter("show_hidden_files",
					String.valueOf(PreferenceActivity.isShowHiddenFiles(this)));
			Bundle bundle = new Bundle();
			bundle.putParcelable("uri", uriBuilder.build());

			logPaths();
			// restartLoader replaces any earlier loader with one for the new URI and forceLoad
			// starts the query at once; onLoadFinished then hands the cursor to displayListing.
			getSupportLoaderManager().restartLoader(LOADER_ID, bundle, this);
			getSupportLoaderManager().getLoader(LOADER_ID).forceLoad();

			newFileName = null;
		}
	}

	@Override
	public void openRemoteFile(String path, final String name) {
		Intent openFileIntent = getViewIntent(Uri.parse(path), name);
		startIntentSafely(openFileIntent, name);
	}

	public Intent getViewIntent(Uri uri, String extension) {
		return buildViewIntent(uri, extension);
	}

	/**
	 * The extension argument receives a file name from openRemoteFile, and the MIME type is looked up
	 * from it.
	 */
	public Intent buildViewIntent(final Uri uri, final String extension) {
		final MimeTypeRegistry mimeTypes = new MimeTypeRegistry();
		final Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		// We use mime-type to open file
		intent.setDataAndType(uri, mimeTypes.getMimeType(extension));
		return intent;
	}

	/**
	 * checkNotNull turns a null intent into a NullPointerException, which is caught together with
	 * any failure from startActivity, such as ActivityNotFoundException, and reported in a dialog
	 * titled with the file name.
	 */
	public void startIntentSafely(final Intent intent, final String file) {
		try {
			startActivity(Preconditions.checkNotNull(intent, "Null intent"));
		} catch (Exception e) {
			Log.w(LOG_TAG, e.getMessage(), e);
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.cannot_open, file))
					.setMessage(R.string.application_not_available)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).show();
		}
	}

	private void logPaths() {
		Log.d("PREVIOUS_PATH", previousDirectory);
		Log.d("CURRENT_PATH", currentDirectory);
	}

	/**
	 * For "/a" this gives "/a/"; null, empty and the bare separator give the separator itself.
	 * File.separator is "/" on Android, so the results match the "/" handling elsewhere.
	 */
	public static String withTrailingSeparator(String path) {
		if (Strings.isNullOrEmpty(path) || path.equals(File.separator)) {
			return File.separator;
		}
		if (path.lastIndexOf(File.separator) != (path.length() - 1)) {
			path += File.separator;
		}
		return path;
	}

	/**
	 * Breadcrumbs, the path input and directory taps all call this. A target outside the current
	 * path, such as "/a/b/c/" from "/a/b/", skips the branch below and falls through to openPath,
	 * which records the history itself.
	 */
	public void navigateTo(String path) {
		if (path.length() > 0 && path.lastIndexOf(File.separator) != (path.length() - 1)) {
			path += File.separator;
		}
		// contains is a substring test, so any path found inside the current one takes this
		// branch. An ancestor such as "/a/" from "/a/b/" records history here and sets
		// pathNavigated, so openPath leaves the fields alone.
		if (currentDirectory.contains(path)) {
			previousCurrentDirectory = currentDirectory;
			previousPreviousDirectory = previousDirectory;
			currentDirectory = path;
			previousDirectory = parentPath(currentDirectory);
			pathNavigated = true;
		}
		openPath(path);
	}

	private void cancelLoading() {
		// The loader is destroyed only while something is running. The next openPath recreates it
		// through restartLoader. A reload dropped here no longer marks the next listing as one.
		if (getSupportLoaderManager().hasRunningLoaders()) {
			getSupportLoaderManager().getLoader(LOADER_ID).stopLoading();
			getSupportLoaderManager().destroyLoader(LOADER_ID);
			forceReload = false;
		}
	}

	/**
	 * The views are looked up only when the path input is first shown; an Enter key-down and the
	 * pick button both submit the typed path.
	 */
	private void initDirectoryInput() {
		directoryInputLayout = (LinearLayout) findViewById(R.id.directory_input);
		directoryText = (EditText) findViewById(R.id.directory_text);
		directoryText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
					submitDirectoryInput();
					handled = true;
				}
				return handled;
			}
		});
		directoryPickButton = (ImageButton) findViewById(R.id.button_directory_pick);
		directoryPickButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitDirectoryInput();
			}
		});
	}

	private void submitDirectoryInput() {
		// Get all the text here
		String browseto = directoryText.getText().toString().replace("\\", "/").trim();
		// Compress multiple slashes
		while (browseto.contains("//")) {
			browseto = browseto.replaceAll("//", "/");
		}

		IBinder windowToken = directoryText.getWindowToken();

		// Text equal to currentDirectory only closes the input; anything else is passed to
		// navigateTo, which adds the trailing slash. Typing "/a/b" while in "/a/b/" therefore
		// differs and lists the same directory again.
		if (browseto.equals(currentDirectory)) {
			setDirectoryInputVisible(false);
			hideKeyboard(windowToken, 0);
		} else {
			setDirectoryInputVisible(false);
			hideKeyboard(windowToken, 0);
			navigateTo(browseto);
		}
	}

	private void hideKeyboard(IBinder windowToken, int flags) {
		if (keyboardHelperAvailable) {
			new KeyboardHelper(this).hideSoftInput(windowToken, flags);
		}
	}

	/**
	 * Creates the input lazily on its first show. The input and the breadcrumb bar take turns
	 * being visible, and before the input exists only the breadcrumbs are rebuilt, by way of
	 * updateDirectoryText.
	 */
	private void setDirectoryInputVisible(boolean show) {
		if (show && directoryInputLayout == null) {
			initDirectoryInput();
		}
		if (directoryInputLayout != null) {
			directoryInputLayout.setVisibility(show ? View.VISIBLE : View.GONE);
			directoryButtons.setVisibility(show ? View.GONE : View.VISIBLE);
		}

		updateDirectoryText();
	}

	private void updateDirectoryText() {
		// Rebuilds the path text from its segments, cutting each at NUL and adding a slash after
		// it, then puts the cursor at the end. For "/a/b/" the split gives "", "a" and "b", and
		// the text becomes "/a/b/".
		if (isDirectoryInputVisible()) {
			StringBuilder builder = new StringBuilder();
			builder.append(File.separator);
			String[] parts = currentDirectory.split("/");
			for (int i = 1; i < parts.length; i++) {
				builder.append(truncateAtNul(parts[i])).append(File.separator);
			}
			directoryText.setText(builder.toString());
			directoryText.setSelection(builder.toString().length());
		} else {
			rebuildBreadcrumbs();
		}
	}

	private boolean isDirectoryInputVisible() {
		return directoryInputLayout != null && directoryInputLayout.getVisibility() == View.VISIBLE;
	}

	/**
	 * Draws a home button plus one button per segment, each tagged with the full path up to it;
	 * for "/a/b/" the tags are "/a/" and "/a/b/". Tapping the crumb of the current directory, or
	 * home while at "/", opens the path input instead of navigating.
	 */
	private void rebuildBreadcrumbs() {
		String currentDir = currentDirectory.replaceAll("//", "/");
		String[] path = currentDir.split("/");

		directoryButtons.removeAllViews();

		final int WRAP_CONTENT = LinearLayout.LayoutParams.WRAP_CONTENT;

		// Home button
		ImageButton home = new ImageButton(this);
		home.setImageResource(R.drawable.ic_launcher_home_small);
		home.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
		home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (currentDirectory.equals("/")) {
					setDirectoryInputVisible(true);
				} else {
					navigateTo("/");
				}
			}
		});
		directoryButtons.addView(home);

		String dir = File.separator;
		for (int i = 1; i < path.length; ++i) {

			dir += path[i] + File.separator;
			Button button = new Button(this);
			button.setSingleLine(true);
			button.setLines(1);
			button.setMaxLines(1);
			button.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
			String name = truncateAtNul(path[i]);
			button.setText(name);
			button.setTag(dir);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String dir = (String) view.getTag();
					if (dir.equals(currentDirectory)) {
						setDirectoryInputVisible(true);
					} else {
						navigateTo(dir);
					}
				}
			});

			// Add button to view
			directoryButtons.addView(button);
		}
		trimBreadcrumbs();
	}

	/**
	 * When the measured bar is wider than the display, a back button is put in front and crumbs
	 * right after it are dropped, home first, until the bar fits or only the back button and one
	 * crumb remain. For a 480 pixel display with crumbs needing 600 and a 60 pixel back button,
	 * crumbs are removed from the left until the total is 480 or less.
	 */
	private void trimBreadcrumbs() {
		final int spec = View.MeasureSpec.UNSPECIFIED;
		directoryButtons.measure(spec, spec);
		int requiredwidth = directoryButtons.getMeasuredWidth();
		int width = getWindowManager().getDefaultDisplay().getWidth();
		if (requiredwidth > width) {
			// Back button
			final int WRAP_CONTENT = LinearLayout.LayoutParams.WRAP_CONTENT;
			ImageButton backButton = new ImageButton(this);
			backButton.setImageResource(R.drawable.ic_menu_back_small);
			backButton.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					navigateUp();
				}
			});

			directoryButtons.addView(backButton, 0);
			backButton.measure(spec, spec);
			requiredwidth += backButton.getMeasuredWidth();
			while (requiredwidth > width && directoryButtons.getChildCount() > 2) {
				View view = directoryButtons.getChildAt(1);
				requiredwidth -= view.getMeasuredWidth();
				directoryButtons.removeViewAt(1);
			}
		}
	}

	private String truncateAtNul(String fileName) {
		// Cut the name at the first NUL character, if any.
		return (fileName.indexOf('\0') == -1) ? fileName : fileName.substring(0, fileName.indexOf('\0'));
	}

	private void runJob(final Job job) {
		// While a listing loads, jobs other than disconnect wait until it has finished.
		if (loading && !(job instanceof NetDisconnectTask)) {
			// Only one job can wait; deferring another before the listing finishes replaces the
			// first.
			pendingJob = job;
		} else {
			jobManager.getJobExecutor().execute(job, this);
			pendingJob = null;
		}
	}

	/**
	 * Runs the connection job for networkId, with the network name as source and the password from
	 * the launching intent; onCreate calls it only on a fresh start.
	 */
	public void connect() {
		NetConnectTask netConnectJob = new NetConnectTask();
		netConnectJob.setTaskId(networkId);
		if (currentDirectory != null) {
			netConnectJob.setSource(networkName);
		}
		if (getIntent() != null) {
			String password = getIntent().getStringExtra("password");
			netConnectJob.setPassword(password);
		}
		runJob(netConnectJob);
		Analytics.getInstance().trackScreen(this, "DIALOG_" + networkType + "_CONNECT");
	}

	@Override
	public void goUp() {
		NetDisconnectTask netDisconnectJob = new NetDisconnectTask();
		netDisconnectJob.setTaskId(networkId);
		runJob(netDisconnectJob);
		Analytics.getInstance().trackScreen(this, "DIALOG_" + networkType + "_DISCONNECT");
	}

	@Override
	public void updateTitle() {
		int resultCode = connectionController.getResultCode();
		Intent intent = getIntent();

		if (resultCode == Activity.RESULT_OK) {
			intent.putExtra("network_id", connectionController.getPendingNetworkId());
			intent.putExtra("network_name", connectionController.getPendingNetworkName());
		}
		setResult(resultCode, intent);
		finish();
	}

	@Override
	public String getCurrentPath() {

		return currentDirectory;
	}

	@Override
	public void setHighlightedFile(String fileName) {
		selectFileName = fileName;
	}

	@Override
	public void setSubtitle(final String text) {

	}

	@Override
	public void navigateTo(File file, boolean isNeedHighlight) {
	}

	@Override
	public void rememberArchivePassword(final String jobId, final String password) {
	}

	@Override
	public void launchIntentForFile(final Intent intent, final File file) {
	}

	@Override
	public Intent createOpenIntent(final File file) {

		return null;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		emptyText.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		setProgressBarIndeterminateVisibility(true);
		Loader<Cursor> loader;
		if (bundle != null) {
			Uri uri = bundle.getParcelable("uri");

			loader = new CursorLoader(getActivity(), uri, null, null, null, null);
		} else {
			loader = new CursorLoader(this);
		}
		return loader;
	}

	/**
	 * Shows a finished listing or handles its failure, then clears the loading flags, starts any
	 * deferred job and reapplies the view state.
	 */
	public void displayListing(Loader<Cursor> cursorLoader, Cursor cursor) {
		setProgressBarIndeterminateVisibility(false);
		progressBar.setVisibility(View.GONE);
		// A null or empty cursor counts as a failure in errorCount and shows the empty text;
		// otherwise the first row decides between error and listing.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			if (cursor.getString(cursor.getColumnIndex("network_listing_error")) != null) {
				String error = cursor.getString(cursor.getColumnIndex("network_listing_error"));
				// The raw error text becomes a message through ErrorMessages and then a string
				// resource for the toast; the message is also compared with the keys below.
				String message = ErrorMessages.getErrorMessage(this, new Throwable(error), new ArrayList());
				int resId = DiagnosticInfo.getResourceId(this, message);
				Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
				errorCount++;
				// On an error, a fresh navigation is undone by restoring the snapshot taken in
				// openPath. Reloads and recorded moves keep their directories.
				if (!forceReload && !pathNavigated) {
					currentDirectory = previousCurrentDirectory;
					previousDirectory = previousPreviousDirectory;
				}
				// An expired token disconnects and finishes this screen with RESULT_FIRST_USER,
				// because updateTitle calls setResult and finish.
				if (message.equals("expired_access_token")) {
					goUp();
					jobManager.getDelegate().getNavigator().setResultCode(Activity.RESULT_FIRST_USER);
					jobManager.getDelegate().updateTitle();
					return;
				}
				// Retry the listing of the restored directory once unless it is the top level. An
				// invalid_path error also retries once at the top level.
				if (errorCount <= 1 && (!Strings.isNullOrEmpty(currentDirectory) && !currentDirectory.equals("/")
						|| message.equals("invalid_path"))) {
					loading = false;
					openPath(currentDirectory);
					// openPath sets loading only when it really started a new listing. In that
					// case this call returns early, so the flags stay set for that listing, and
					// its own displayListing finishes the work.
					if (loading) {
						return;
					}
				}
			} else {
				listAdapter.swapCursor(cursor);

				// A first row with is_parent 0 supplies the directory itself; for any other first
				// row the directory is that row's parent, so a row path "/a/b/c" gives "/a/b/".
				if (cursor.getInt(cursor.getColumnIndex("is_parent")) == 0) {
					currentDirectory = cursor.getString(cursor.getColumnIndex("network_path")).replaceAll("//",
							"/");
				} else {
					currentDirectory = parentPath(cursor.getString(cursor.getColumnIndex("network_path")))
							.replaceAll("//", "/");
				}
				// A name handed over through setHighlightedFile is selected once in the new listing
				// and then cleared.
				if (!Strings.isNullOrEmpty(selectFileName)) {
					contextPosition = listAdapter.findPosition(selectFileName);
					if (contextPosition != -1) {
						int id = listAdapter.getIdAt(contextPosition);
						listAdapter.toggleSelection(id);
						listAdapter.notifyDataSetChanged();
					}
					selectFileName = null;
				}
				// A good listing clears the failure count, allowing another retry and further back
				// navigation.
				errorCount = 0;
			}
		} else {
			emptyText.setVisibility(View.VISIBLE);
			errorCount++;
		}

		pathNavigated = false;
		loading = false;
		forceReload = false;
		supportInvalidateOptionsMenu();
		// Outside multi-select, scrolls to the remembered position, which after recreation is the
		// saved first visible row.
		if (viewState != STATE_SELECTION && contextPosition != -1) {
			fileGrid.setSelection(contextPosition);
		}

		// A job deferred by runJob starts now that the listing is done.
		if (pendingJob != null && !loading) {
			jobManager.getJobExecutor().execute(pendingJob, this);
			pendingJob = null;
		}
		if (exitMultiSelectPending) {
			exitMultiSelect();
		}
		// Refreshes the breadcrumbs or path text for the corrected currentDirectory.
		setDirectoryInputVisible(isDirectoryInputVisible());
		// In multi-select the marks are restored from one source: all rows when select-all was on,
		// else the saved files by id, else the long-pressed row. Below the top level that row is
		// looked up one position earlier.
		if (viewState == STATE_SELECTION) {
			directoryButtons.setVisibility(View.GONE);
			if (directoryInputLayout != null) {
				directoryInputLayout.setVisibility(View.GONE);
			}
			if (allSelected) {
				listAdapter.setMultiSelectMode(true);
				selectAllIcon.setImageResource(allSelected ? R.drawable.ic_button_checked
						: R.drawable.ic_button_unchecked);
				selectAllItems(allSelected);
			} else if (selectedFiles != null && !selectedFiles.isEmpty()) {
				for (NetworkFile file : selectedFiles) {
					listAdapter.toggleSelection(file.getFileId());

				}
				listAdapter.setMultiSelectMode(true);
				listAdapter.notifyDataSetChanged();
			} else if (contextPosition != -1) {
				boolean isTopLevel = isTopLevel();
				fileGrid.setSelection(isTopLevel ? contextPosition : contextPosition - 1);
				Cursor itemCursor = (Cursor) listAdapter.getItem(isTopLevel ? contextPosition : contextPosition - 1);
				if (itemCursor != null) {
					int itemId = itemCursor.getInt(itemCursor.getColumnIndex("_id"));
					listAdapter.toggleSelection(itemId);
					listAdapter.notifyDataSetChanged();
				}
			}
		}
		// Reset so the position is used for one listing only.
		contextPosition = -1;
	}

	@Override
	public void onLoaderReset(Loader loader) {
	}

	/**
	 * Switches the bars and the adapter to selection and lists the directory again with
	 * forceReload, so the query goes out with multi_select=true.
	 */
	private void enterMultiSelect(int contextFilePosition) {
		viewState = STATE_SELECTION;
		multiselectActions.setVisibility(View.VISIBLE);
		listAdapter.setMultiSelectMode(true);
		normalActions.setVisibility(View.GONE);

		directoryButtons.setVisibility(View.GONE);
		if (directoryInputLayout != null) {
			directoryInputLayout.setVisibility(View.GONE);
		}
		forceReload = true;
		openPath(currentDirectory);
		supportInvalidateOptionsMenu();
	}

	/**
	 * Clears every selection record (select-all, context position, saved files), restores the
	 * normal bars and lists again with multi_select=false; displayListing also calls it when
	 * exitMultiSelectPending is set.
	 */
	private void exitMultiSelect() {
		listAdapter.setMultiSelectMode(false);
		viewState = STATE_INTERNAL;
		allSelected = false;
		selectAllIcon.setImageResource(allSelected ? R.drawable.ic_button_checked : R.drawable.ic_button_unchecked);
		exitMultiSelectPending = false;
		multiselectActions.setVisibility(View.GONE);
		normalActions.setVisibility(View.VISIBLE);
		directoryButtons.setVisibility(View.VISIBLE);
		contextPosition = -1;
		selectedFiles.clear();
		forceReload = true;
		openPath(currentDirectory);
		supportInvalidateOptionsMenu();
	}

	/**
	 * Marks or unmarks each row except those with is_parent 0. Only rows whose current mark
	 * differs are toggled, so a second call with the same value changes nothing.
	 */
	private void selectAllItems(boolean isSelected) {
		if (listAdapter == null || listAdapter.getCount() < 1) {
			return;
		}

		for (int position = 0; position < listAdapter.getCount(); position++) {
			Cursor cursor = (Cursor) listAdapter.getItem(position);
			if (cursor != null) {
				boolean isParent = cursor.getInt(cursor.getColumnIndex("is_parent")) == 0;
				if (!isParent) {
					int itemId = cursor.getInt(cursor.getColumnIndex("_id"));
					if (isSelected != listAdapter.getSelectedIds().contains(itemId)) {
						listAdapter.toggleSelection(itemId);
					}
				}
			}
		}
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Shows an error toast when nothing is marked, so callers only need to test the result.
	 */
	private boolean hasSelection() {
		boolean hasSelection = false;
		if ((listAdapter != null) && (listAdapter.getSelectedIds().size() > 0)) {
			hasSelection = true;
		} else {
			Toast.makeText(this, R.string.error_selection, Toast.LENGTH_SHORT).show();
		}
		return hasSelection;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps are ignored while a listing loads.
		if (listAdapter != null && !loading) {
			if (viewState == STATE_SELECTION) {
				// In multi-select the tapped view's id is used as the row id to toggle.
				listAdapter.toggleSelection(view.getId());
				listAdapter.notifyDataSetChanged();
			} else if (viewState == STATE_INTERNAL) {
				final Cursor cursor = (Cursor) listAdapter.getItem(position);
				if (cursor != null) {
					// A value of 0 marks a directory in is_directory and the parent entry in
					// is_parent. The parent entry moves up, a directory opens below the current
					// one, and a file opens the actions dialog with its position kept in
					// contextPosition.
					boolean isDir = cursor.getInt(cursor.getColumnIndex("is_directory")) == 0;
					boolean isParent = cursor.getInt(cursor.getColumnIndex("is_parent")) == 0;
					String name = cursor.getString(cursor.getColumnIndex("_display_name"));
					if (connectionController.checkNetwork()) {
						if (isParent) {
							navigateUp();
						} else if (isDir) {
							contextFile = NetworkFile.fromCursor(cursor, currentDirectory);
							navigateTo(currentDirectory + name + File.separator);
						} else {
							contextPosition = position;
							contextFile = NetworkFile.fromCursor(cursor, currentDirectory);
							showFileActionsDialog();
						}
					}
				}
			}

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		if (viewState == STATE_SELECTION) {
			MenuItemCompat.setShowAsAction(
					menu.add(0, MENU_DELETE, 0, R.string.menu_delete).setIcon(R.drawable.ic_menu_delete),
					MenuItem.SHOW_AS_ACTION_IF_ROOM);
			MenuItemCompat.setShowAsAction(
					menu.add(0, MENU_DOWNLOAD, 0, R.string.menu_download).setIcon(R.drawable.ic_menu_download),
					MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		newFolderItem = menu.add(0, MENU_CREATE_FOLDER, 0, R.string.menu_new_folder)
				.setIcon(R.drawable.ic_menu_add_folder).setShortcut('0', 'f');
		MenuItemCompat.setShowAsAction(newFolderItem, MenuItem.SHOW_AS_ACTION_IF_ROOM);

		if (viewState == STATE_INTERNAL) {
			MenuItemCompat.setShowAsAction(
					menu.add(0, MENU_UPLOAD, 0, R.string.menu_upload).setIcon(R.drawable.ic_menu_upload),
					MenuItem.SHOW_AS_ACTION_IF_ROOM);
			MenuItemCompat.setShowAsAction(
					menu.add(0, MENU_MULTI_SELECT, 0, R.string.menu_multi_select).setIcon(
							R.drawable.ic_menu_multiselect), MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		menu.add(0, MENU_CHOOSE_PATH, 0, R.string.menu_go_to).setIcon(R.drawable.ic_menu_goto);
		refreshItem = menu.add(0, MENU_REFRESH, 0, R.string.menu_refresh).setIcon(R.drawable.ic_menu_refresh);
		MenuItemCompat.setShowAsAction(refreshItem, MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(0, MENU_SET_DEFAULT, 0, R.string.menu_set_as_default_path).setIcon(
				android.R.drawable.ic_menu_rotate);
		menu.add(0, MENU_SETTINGS, 0, R.string.settings).setIcon(android.R.drawable.ic_menu_preferences)
				.setShortcut('9', 'p');

		menu.add(0, MENU_DISCONNECT, 0, R.string.disconnect).setIcon(R.drawable.ic_menu_close_clear_cancel);
		distribution.addMenuItems(menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		if (viewState == STATE_SELECTION) {

			newFolderItem.setVisible(false);
		} else {

			newFolderItem.setVisible(true);
		}

		refreshItem.setEnabled(loading ? false : true);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		boolean handled = true;
		switch (item.getItemId()) {
		case MENU_CHOOSE_PATH:
			setDirectoryInputVisible(true);
			break;
		case MENU_CREATE_FOLDER:
			Analytics.getInstance().trackScreen(this, "DIALOG_" + networkType + "_NEW_FOLDER");
			showDialog(DIALOG_NEW_FOLDER);
			break;
		case MENU_MULTI_SELECT:
			enterMultiSelect(-1);
			break;
		case MENU_REFRESH:
			refresh();
			break;
		case MENU_SETTINGS:
			openPreferences();
			break;
		case MENU_FILTER:
			Analytics.getInstance().trackScreen(this, "DIALOG_FILTER");
			showDialog(DIALOG_FILTER);
			break;
		case MENU_DOWNLOAD:
			if (connectionController.checkNetwork() && hasSelection()) {
				// With the download-to-default preference the files go straight to the downloads
				// folder; otherwise a local folder picker opens first.
				if (PreferenceActivity.isDownloadToDefault(this)) {
					List<NetworkFile> files = getSelectedFiles();
					downloadFiles(files, getDownloadDirectory());
				} else {
					downloadToLocal();
				}
			}
			break;
		case MENU_DELETE:
			if (connectionController.checkNetwork() && hasSelection()) {
				Analytics.getInstance().trackScreen(this, "DIALOG_" + networkType + "_MULTI_DELETE");
				showDialog(DIALOG_MULTI_DELETE);
			}
			break;
		case MENU_UPLOAD:
			uploadFile();
			break;
		case MENU_DISCONNECT:
			goUp();
			break;
		case MENU_SET_DEFAULT:
			// Stores the current directory as the network's remote path and saves the network
			// through the controller.
			final NetworkSettings network = connectionController.findNetwork(networkId);
			if (network != null) {
				network.setRemotePath(currentDirectory);
				connectionController.onNetworkSaved(network);
			}
			break;

		case android.R.id.home:
			handled = connectionController.handleMenuItem(item);
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	private void openPreferences() {
		startActivity(new Intent(this, PreferenceActivity.class));
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		menu.clear();
		final AdapterView.AdapterContextMenuInfo info;
		try {
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			Log.e(LOG_TAG, "bad menuInfo", e);
			return;
		}
		if (listAdapter != null) {
			final Cursor cursor = (Cursor) listAdapter.getItem(info.position);
			if (cursor != null) {
				boolean isDir = cursor.getInt(cursor.getColumnIndex("is_directory")) == 0;
				boolean isParent = cursor.getInt(cursor.getColumnIndex("is_parent")) == 0;
				if (!isParent && viewState == STATE_INTERNAL) {
					contextPosition = info.position;
					contextFile = NetworkFile.fromCursor(cursor, currentDirectory);
					menu.setHeaderTitle(contextFile.getDisplayName());
					menu.setHeaderIcon(listAdapter.getFileIcon(isDir, contextFile.getDisplayName()));
					if (contextFile.hasLink()) {
						menu.add(0, MENU_CREATE_LINK, 0, R.string.menu_share_link);
					}
					menu.add(0, MENU_MULTI_SELECT, 0, R.string.menu_multi_select);
					if (!isDir && contextFile.isBrowsable()) {
						menu.add(0, MENU_OPEN, 0, R.string.menu_open);
					}
					menu.add(0, MENU_DOWNLOAD, 0, R.string.menu_download);
					menu.add(0, MENU_DOWNLOAD_TO, 0, R.string.menu_download_to);
					menu.add(0, MENU_RENAME, 0, R.string.menu_rename);
					menu.add(0, MENU_DELETE, 0, R.string.menu_delete);
					if (isDir) {
						menu.add(0, MENU_SET_DEFAULT, 0, R.string.menu_set_as_default_path);
					}
					menu.add(0, MENU_DETAILS, 0, R.string.menu_details);
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		super.onContextItemSelected(item);
		boolean handled = true;
		switch (item.getItemId()) {
		case MENU_OPEN:
			openRemoteFile();
			break;
		case MENU_DOWNLOAD: {
			List<NetworkFile> files = Lists.newArrayList();
			files.add(contextFile);
			downloadFiles(files, getDownloadDirectory());
		}
			break;
		case MENU_DOWNLOAD_TO:
			// In normal state getSelectedFiles returns an empty list, so downloadToLocal sends
			// only contextFile.
			downloadToLocal();
			break;
		case MENU_CREATE_LINK:
			getLink(contextFile);
			break;
		case MENU_RENAME:
			Analytics.getInstance().trackScreen(this, "DIALOG_" + networkType + "_RENAME");
			showDialog(DIALOG_RENAME);
			break;
		case MENU_DELETE:
			Analytics.getInstance().trackScreen(this, "DIALOG_" + networkType + "_DELETE");
			showDialog(DIALOG_DELETE);
			break;
		case MENU_SET_DEFAULT:
			final NetworkSettings network = connectionController.findNetwork(networkId);
			// The long-pressed directory, not the current one, becomes the remote path; "/a/" plus
			// "b" gives "/a/b/".
			network.setRemotePath(currentDirectory + contextFile.getName() + File.separator);
			connectionController.onNetworkSaved(network);
			break;

		case MENU_MULTI_SELECT:
			enterMultiSelect(contextPosition);
			break;
		case MENU_DETAILS:
			Analytics.getInstance().trackScreen(this, "DIALOG_" + networkType + "_DETAILS");
			showDialog(DIALOG_DETAILS);
			break;
		default:
			handled = false;
		}

		return handled;
	}

	/**
	 * Builds each managed dialog once. Titles taken from contextFile or the selection are fixed at
	 * creation, which is why handlers call removeDialogIfShown so the next show builds the dialog
	 * again.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog result;
		switch (id) {
		case DIALOG_NEW_FOLDER: {

			// Enter, Done and OK all create the folder with the typed name, which createFolder
			// trims, and then drop the dialog.
			inflater = LayoutInflater.from(this);
			final View view = inflater.inflate(R.layout.dialog_new_folder, null);
			final EditText et = (EditText) view.findViewById(R.id.foldername);
			et.setText("");
			TextView.OnEditorActionListener returnListener = new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
					boolean handled = false;
					if (isSubmitAction(actionId, event)) {
						createFolder(et.getText().toString());
						removeDialogIfShown(id);
						handled = true;
					}
					return handled;
				}
			};
			et.setOnEditorActionListener(returnListener);
			currentDialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.create_new_folder).setView(view)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							createFolder(et.getText().toString());
							removeDialogIfShown(id);
						}
					}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {

						}
					}).create();
			result = currentDialog;
			break;
		}

		// The title names contextFile as it was when the dialog was built; both buttons drop the
		// dialog so the next delete builds it again.
		case DIALOG_DELETE:
			currentDialog = new AlertDialog.Builder(ConnectionActivity.this)
					.setTitle(
							getString(R.string.really_delete, contextFile.getDisplayName())).setIcon(
							android.R.drawable.ic_dialog_alert)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							deleteRemoteFile(contextFile.getName());
							removeDialogIfShown(id);
						}
					}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							removeDialogIfShown(id);
						}
					}).create();
			result = currentDialog;
			break;
		case DIALOG_RENAME: {
			View dialogView = inflater.inflate(R.layout.dialog_new_folder, null);
			final EditText newNameEditText = (EditText) dialogView.findViewById(R.id.foldername);
			TextView.OnEditorActionListener renameListener = new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
					boolean handled = false;
					if (isSubmitAction(actionId, event)) {
						// Enter and OK both go through renameFile, which may ask about a changed
						// extension first.
						renameFile(contextFile.getDisplayName(), newNameEditText.getText().toString());
						handled = true;
					}
					return handled;
				}
			};
			newNameEditText.setOnEditorActionListener(renameListener);
			currentDialog = new AlertDialog.Builder(this).setTitle(R.string.menu_rename).setView(dialogView)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							renameFile(contextFile.getDisplayName(), newNameEditText.getText().toString());
						}
					}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create();
			result = currentDialog;
			break;
		}
		// The title counts the selected ids; when exactly one is marked it names that file
		// instead.
		case DIALOG_MULTI_DELETE: {
			String title;
			if (listAdapter.getSelectedIds().size() == 1) {
				title = getString(R.string.really_delete, getSelectedFiles().get(0).getDisplayName());
			} else {
				title = getString(R.string.really_delete_multiselect, getSelectedFiles().size());
			}
			currentDialog = new AlertDialog.Builder(this).setTitle(title)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int which) {
							// deleteSelected runs before exitMultiSelect because getSelectedFiles
							// returns nothing once viewState leaves STATE_SELECTION.
							deleteSelected();
							exitMultiSelect();
							removeDialogIfShown(id);
						}
					}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int which) {
							removeDialogIfShown(id);
						}
					}).create();
			result = currentDialog;
			break;
		}
		case DIALOG_DETAILS: {
			inflater = LayoutInflater.from(this);
			final View view = inflater.inflate(R.layout.dialog_details, null);
			currentDialog = new AlertDialog.Builder(this).setTitle(contextFile.getDisplayName()).setView(view)
					.create();
			result = currentDialog;
			break;
		}
		case DIALOG_CHANGE_FILE_EXTENSION:
			// OK renames to the name kept in newFileName; Cancel reopens the rename dialog, which
			// onPrepareDialog fills with that name again.
			currentDialog = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.change_file_extension)).setIcon(
							android.R.drawable.ic_dialog_alert)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							if (!Strings.isNullOrEmpty(newFileName)) {
								performRename(contextFile.getName(), newFileName);
								newFileName = null;
							}
						}
					}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							Analytics.getInstance().trackScreen(ConnectionActivity.this,
									"DIALOG_" + networkType + "_RENAME");
							showDialog(DIALOG_RENAME);
						}
					}).create();
			result = currentDialog;
			break;
		default:
			result = super.onCreateDialog(id);
		}
		return result;
	}

	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		switch (id) {

		case DIALOG_NEW_FOLDER:
			final EditText etFolder = (EditText) dialog.findViewById(R.id.foldername);
			etFolder.setText("");
			Dialog alertDialog = (AlertDialog) dialog;
			// -1 is DialogInterface.BUTTON_POSITIVE; OK stays disabled until the trimmed name is
			// non-empty.
			final Button okBtn = ((AlertDialog) alertDialog).getButton(-1);
			if (okBtn != null) {
				okBtn.setEnabled(false);
			}
			etFolder.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					if (okBtn != null) {
						if (Strings.isNullOrEmpty(s.toString().trim())) {
							okBtn.setEnabled(false);
						} else {
							okBtn.setEnabled(true);
						}
					}

				}
			});
			break;
		case DIALOG_RENAME: {
			EditText et = (EditText) dialog.findViewById(R.id.foldername);
			if (contextFile != null) {
				// Shows the pending name from the extension dialog if there is one, else the
				// current name, and selects the part before the last dot. For "report.txt" the
				// selection covers "report"; a name without a dot is selected whole.
				et.setText(Strings.isNullOrEmpty(newFileName) ? contextFile.getDisplayName() : newFileName);
				TextView tv = (TextView) dialog.findViewById(R.id.foldernametext);
				if (contextFile.isFile()) {
					tv.setText(R.string.file_name_2);
				} else {
					tv.setText(R.string.folder_name);
				}
				et.setSelection(
						0,
						contextFile.getDisplayName().lastIndexOf(".") == -1 ? contextFile.getDisplayName()
								.length() : contextFile.getDisplayName().lastIndexOf("."));

				if (listAdapter != null) {
					((AlertDialog) dialog).setIcon(listAdapter.getFileIcon(!contextFile.isFile(),
							contextFile.getDisplayName()));
				}
			}
			break;
		}
		case DIALOG_DETAILS: {
			TableRow rowSize = (TableRow) dialog.findViewById(R.id.tableRow1);
			TableRow childCount = (TableRow) dialog.findViewById(R.id.TableRow03);
			// The child-count and hidden rows are hidden, and the size row is shown only for
			// files.
			childCount.setVisibility(View.GONE);
			TextView type = (TextView) dialog.findViewById(R.id.details_type_value);
			type.setText(!contextFile.isFile() ? R.string.details_type_folder
					: contextFile.isFile() ? R.string.details_type_file : R.string.details_type_other);

			TextView size = (TextView) dialog.findViewById(R.id.details_size_value);
			size.setText(FileUtils.formatSize(this, contextFile.getSize()));
			if (!contextFile.isFile()) {
				rowSize.setVisibility(View.GONE);
			} else {
				rowSize.setVisibility(View.VISIBLE);
			}

			String perms = contextFile.getPermissions();
			TextView permissions = (TextView) dialog.findViewById(R.id.details_permissions_value);
			permissions.setText(perms);

			TextView hidden = (TextView) dialog.findViewById(R.id.details_hidden_value);
			hidden.setVisibility(View.GONE);
			TextView lastmodified = (TextView) dialog.findViewById(R.id.details_lastmodified_value);
			lastmodified.setText(FileUtils.formatDate(this, contextFile.getDate()));

			((AlertDialog) dialog).setIcon(getFileIconResId(!contextFile.isFile(), contextFile.getDisplayName()));

			((AlertDialog) dialog).setTitle(contextFile.getDisplayName());

			break;
		}
		}
	}

	/**
	 * removeDialog makes Android forget the managed dialog so the next showDialog calls
	 * onCreateDialog again; it runs only after some dialog has been built.
	 */
	private void removeDialogIfShown(final int id) {
		if (currentDialog != null) {
			removeDialog(id);
		}
	}

	/**
	 * Directories get the folder icon; files get the icon registered for the MIME type of their
	 * name, or a list icon when the registry returns 0 or less.
	 */
	public int getFileIconResId(final boolean isDirectory, final String filename) {
		int resId;
		final MimeTypeRegistry mimeTypes = new MimeTypeRegistry();
		if (isDirectory) {
			resId = R.drawable.ic_launcher_folder;

		} else {
			final String mimeType = mimeTypes.getMimeType(filename);
			resId = mimeTypes.getIconResId(mimeType);
			if (resId <= 0) {
				resId = R.drawable.collections_view_as_list;
			}
		}
		return resId;
	}

	/**
	 * True for Done from a soft keyboard, or for IME_NULL with a key-down event, which is how an
	 * Enter key press arrives.
	 */
	public static boolean isSubmitAction(final int actionId, final KeyEvent event) {
		return actionId == EditorInfo.IME_NULL && event != null && event.getAction() == KeyEvent.ACTION_DOWN
				|| actionId == EditorInfo.IME_ACTION_DONE;
	}

	/**
	 * Rebuilds selectedFiles from the adapter's marked ids, with paths taken from
	 * currentDirectory; outside multi-select it returns an empty list. Callers that read the field
	 * afterwards see the new list.
	 */
	private ArrayList<NetworkFile> getSelectedFiles() {
		selectedFiles = Lists.newArrayList();
		if (listAdapter != null) {
			if (viewState == STATE_SELECTION) {
				for (int position = 0; position < listAdapter.getCount(); position++) {
					Cursor cursor = (Cursor) listAdapter.getItem(position);
					if (cursor != null) {
						int itemId = cursor.getInt(cursor.getColumnIndex("_id"));
						if (listAdapter.getSelectedIds().contains(itemId)) {
							selectedFiles.add(NetworkFile.fromCursor(cursor, currentDirectory));
						}
					}
				}
			}
		}
		return selectedFiles;
	}

	/**
	 * Shows a list of actions whose first entries depend on the file. The click index is shifted
	 * back past the optional share and open entries before the fixed switch; with both present,
	 * item 2 ends as 0 after two decrements and downloads the file to the default folder.
	 */
	private void showFileActionsDialog() {
		if (contextFile == null) {
			return;
		}
		final Resources resources = getResources();
		final List<CharSequence> items = new ArrayList<CharSequence>();
		if (contextFile.hasLink()) {
			items.add(resources.getString(R.string.menu_share_link));
		}
		if (contextFile.isBrowsable()) {
			items.add(resources.getString(R.string.menu_open));
		}
		items.add(resources.getString(R.string.menu_download));
		items.add(resources.getString(R.string.menu_download_to));
		items.add(resources.getString(R.string.menu_rename));

		items.add(resources.getString(R.string.menu_delete));

		items.add(resources.getString(R.string.menu_details));

		new AlertDialog.Builder(this).setTitle(contextFile.getDisplayName())
				.setItems(items.toArray(new CharSequence[items.size()]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (contextFile.hasLink()) {
							if (which == 0) {
								getLink(contextFile);
								return;
							} else {
								which--;
							}
						}
						if (contextFile.isBrowsable()) {
							if (which == 0) {
								openRemoteFile();
								return;
							} else {
								which--;
							}
						}
						switch (which) {
						case 0: {

							List<NetworkFile> files = Lists.newArrayList();
							files.add(contextFile);
							downloadFiles(files, getDownloadDirectory());
						}
							break;
						case 1:
							downloadToLocal();
							break;
						case 2:
							Analytics.getInstance().trackScreen(ConnectionActivity.this,
									"DIALOG_" + networkType + "_RENAME");
							showDialog(DIALOG_RENAME);
							break;
						case 3:
							Analytics.getInstance().trackScreen(ConnectionActivity.this,
									"DIALOG_" + networkType + "_DELETE");
							showDialog(DIALOG_DELETE);
							break;
						case 4:
							Analytics.getInstance().trackScreen(ConnectionActivity.this,
									"DIALOG_" + networkType + "_DETAILS");
							showDialog(DIALOG_DETAILS);
							break;
						}
					}
				}).create().show();
	}

	/**
	 * Builds an open job for contextFile in the current directory; it goes through runJob and so
	 * may wait for a listing.
	 */
	private void openRemoteFile() {
		NetGetOpenTask job = new NetGetOpenTask();
		job.setTaskId(networkId);
		job.setPath(currentDirectory);
		job.setTarget(contextFile.getName());
		runJob(job);
	}

	@Override
	public void shareLink(final String link) {
		if (Strings.isNullOrEmpty(link)) {
			return;
		}
		if (contextFile != null) {
			MimeTypeRegistry mimeTypes = new MimeTypeRegistry();
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, contextFile.getDisplayName());
			shareIntent.setType("message/rfc822");
			shareIntent.putExtra(Intent.EXTRA_TEXT, link);
			shareIntent = Intent.createChooser(shareIntent, getString(R.string.menu_share_link));
			contextFile = null;
			try {
				startActivity(shareIntent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, R.string.send_not_available, Toast.LENGTH_SHORT).show();
				Log.e(LOG_TAG, "Email client not installed");
			}
		}
	}

	private void createFolder(String name) {
		NetCreateDirTask netCreateDirJob = new NetCreateDirTask();
		netCreateDirJob.setTaskId(networkId);
		netCreateDirJob.setTarget(name.trim());
		netCreateDirJob.setPath(currentDirectory);
		runJob(netCreateDirJob);
	}

	/**
	 * Deletes one named entry from currentDirectory; deleteSelected below builds the same job with
	 * every selected name.
	 */
	private void deleteRemoteFile(String file) {
		NetDeleteTask netDeleteJob = new NetDeleteTask();
		netDeleteJob.setTaskId(networkId);
		netDeleteJob.setTarget(currentDirectory);
		netDeleteJob.getSources().add(file);
		runJob(netDeleteJob);
	}

	private void deleteSelected() {
		NetDeleteTask netDeleteJob = new NetDeleteTask();
		netDeleteJob.setTaskId(networkId);
		netDeleteJob.setTarget(currentDirectory);
		for (NetworkFile file : getSelectedFiles()) {
			netDeleteJob.getSources().add(file.getName());
		}
		runJob(netDeleteJob);
	}

	/**
	 * Equal names do nothing. A file whose extension would change waits for confirmation in
	 * DIALOG_CHANGE_FILE_EXTENSION, while a folder or a name with the same extension is renamed at
	 * once after the rename dialog is dropped. "a.txt" to "a.md" asks first; "a.txt" to "b.txt"
	 * renames straight away.
	 */
	private void renameFile(String file, String name) {

		if (!file.equals(name)) {
			if ((name != null && name.length() > 0 && contextFile.isFile())
					&& !FileUtils.getDotExtension(name).equals(FileUtils.getDotExtension(file))) {
				newFileName = name;
				Analytics.getInstance().trackScreen(this, "DIALOG_" + networkType + "_CHANGE_FILE_EXTENSION");
				showDialog(DIALOG_CHANGE_FILE_EXTENSION);
			} else {
				removeDialogIfShown(DIALOG_RENAME);
				performRename(file, name);
			}
		}

	}

	/**
	 * The job's source is contextFile's name. The job goes straight to the executor, so, unlike
	 * jobs sent through runJob, it is not held back while a listing loads.
	 */
	public void performRename(String file, String name) {
		NetRenameTask netRenameJob = new NetRenameTask();
		netRenameJob.setTaskId(networkId);
		netRenameJob.setPath(currentDirectory);
		netRenameJob.setSource(contextFile.getName());
		netRenameJob.setTarget(name);
		jobManager.getJobExecutor().execute(netRenameJob, this);
	}

	/**
	 * Opens the local file manager in upload mode; the chosen files come back through
	 * REQUEST_PICK_UPLOAD_FILES.
	 */
	private void uploadFile() {
		Intent intent = new Intent(this, FileManagerActivity.class);
		intent.setAction("org.openintents.action.UPLOAD");
		intent.putExtra("org.openintents.extra.TITLE", getString(R.string.upload_title));
		intent.putExtra("org.openintents.extra.BUTTON_TEXT", getString(R.string.upload_button));
		intent.putExtra("org.openintents.extra.WRITEABLE_ONLY", true);
		startActivityForResult(intent, REQUEST_PICK_UPLOAD_FILES);
	}

	/**
	 * Mirrors downloadFiles: source id 0 with the picked local directory plus a separator as
	 * source path, and target id networkId with currentDirectory as target.
	 */
	private void uploadFiles(List<String> files, String destPath) {
		NetCopyTask netCopyJob = new NetCopyTask();
		netCopyJob.setRebuildMedia(false);
		netCopyJob.setTaskId(networkId);
		netCopyJob.setSourceId(0);
		netCopyJob.setTargetId(networkId);
		netCopyJob.setTarget(currentDirectory);
		netCopyJob.setSourcePath(destPath + File.separator);
		for (String file : files) {
			netCopyJob.getSources().add(file);
		}
		runJob(netCopyJob);
		Analytics.getInstance().trackScreen(this, "DIALOG_" + networkType + "_UPLOAD");
	}

	/**
	 * Sends the files to fetch along with the folder picker request so they come back with the
	 * result; in normal state the list holds only contextFile.
	 */
	private void downloadToLocal() {
		ArrayList<NetworkFile> files = getSelectedFiles();
		Intent intent = new Intent(this, FileManagerActivity.class);
		intent.setAction("org.openintents.action.PICK_DIRECTORY");
		intent.putExtra("org.openintents.extra.TITLE", getString(R.string.download_title));
		intent.putExtra("org.openintents.extra.BUTTON_TEXT", getString(R.string.download_button));
		intent.putExtra("org.openintents.extra.WRITEABLE_ONLY", true);
		intent.putExtra("context_file", contextFile);
		if (viewState != STATE_SELECTION) {
			files.add(contextFile);
		}
		intent.putParcelableArrayListExtra("selectedListItems", files);
		startActivityForResult(intent, REQUEST_PICK_DOWNLOAD_FOLDER);
	}

	/**
	 * Copies the named files from currentDirectory, with networkId as source id, to destPath plus
	 * a separator with target id 0, then leaves multi-select if it is active.
	 */
	private void downloadFiles(List<NetworkFile> files, String destPath) {
		NetCopyTask netCopyJob = new NetCopyTask();
		netCopyJob.setTaskId(networkId);
		netCopyJob.setSourceId(networkId);
		netCopyJob.setTargetId(0);
		netCopyJob.setTarget(destPath + File.separator);
		netCopyJob.setSourcePath(currentDirectory);
		for (NetworkFile file : files) {
			netCopyJob.getSources().add(file.getName());
		}
		runJob(netCopyJob);
		Analytics.getInstance().trackScreen(this, "DIALOG_" + networkType + "_DOWNLOAD");
		if (viewState == STATE_SELECTION) {
			exitMultiSelect();
		}
	}

	/**
	 * Requests a link for the file's path plus its name; the parameter shadows the field of the
	 * same name.
	 */
	private void getLink(NetworkFile contextFile) {
		NetGetLinkTask netGetLinkJob = new NetGetLinkTask();
		netGetLinkJob.setTaskId(networkId);
		netGetLinkJob.setPath(contextFile.getPath() + contextFile.getName());
		runJob(netGetLinkJob);
	}

	/**
	 * getExternalStoragePublicDirectory exists from API level 8, so older systems fall back to a
	 * Download folder under the external storage root.
	 */
	private String getDownloadDirectory() {
		return (Build.VERSION.SDK_INT > 7) ? Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DOWNLOADS).getPath() : Environment.getExternalStorageDirectory().getPath()
				+ "/Download";
	}

}
