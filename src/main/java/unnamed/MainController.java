/*
 * Coordinates the main file manager screen around a host activity: the navigation drawer and menu
 * fragment, options menu items, in-app billing, banner and interstitial ads, media mount
 * broadcasts and the opening of local or network locations. The host calls initialize first, which
 * looks up the drawer and menu fragment, starts billing and, only while checkProStatus is true,
 * creates the ads; onResume, onPause and destroy then drive the ad lifecycle. Choosing a location
 * either asks the host to open a path, starts a connection or settings activity for a result, or
 * stores a pending result code, network id and name and calls goUp so the host can read them
 * through the getters. Billing callbacks clear the host's selection and rebuild the options menu
 * once the unlimited product is found purchased.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.common.base.Strings;
import com.nordenor.android.sdk.listeners.ClientAdListener;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.type.ParamsType;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AdClientInterstitial;
import com.nordenor.android.sdk.view.AdClientView;

import java.util.HashMap;

import org.b1.android.filemanager.R;
import org.openintents.filemanager.CloudConnectionActivity;
import org.openintents.filemanager.ConnectionActivity;
import org.openintents.filemanager.ConnectionSettingsActivity;
import org.openintents.filemanager.PreferenceActivity;
import org.openintents.filemanager.fragment.MenuFragment;
import org.openintents.filemanager.search.SearchActivity;

public class MainController implements MenuModel {

    /**
     * The host is cast to Activity and FragmentActivity in several places, so the object passed in
     * must be both.
     */
    private FileManagerHost activity;
    private MenuFragment menuFragment;
    private DrawerLayout drawerLayout;
    /**
     * Set in initialize and nulled by destroy; callbacks that may run after destroy check it for
     * null before use.
     */
    private BillingHelper billing;
    /**
     * True when the host shows a network location; it changes how openItem handles a LOCAL item
     * and how openNetwork handles a choice.
     */
    private boolean isNetwork;
    /**
     * Launch flag from initialize; loadLaunchAd requires it as well as showInterstitial.
     */
    private boolean isLaunch;
    /**
     * Network currently on screen, set by the host; openNetwork skips a choice equal to it, and 0
     * is the id openNetwork treats as local.
     */
    private int activeNetworkId = 0;
    /**
     * Pending result read by the host after openNetwork calls goUp: RESULT_OK with the chosen id
     * and name, or RESULT_CANCELED until a choice is made or setResultCode changes it.
     */
    private int pendingResultCode = Activity.RESULT_CANCELED;
    private int pendingNetworkId = 0;
    private String pendingNetworkName;
    /**
     * The ad views stay null while checkProStatus is false, and the interstitials also stay null
     * unless initialize ran for a launch with interstitials enabled, so every lifecycle method
     * null-checks them.
     */
    private AdClientView bannerAd;
    private AdClientInterstitial launchAd;
    private AdClientInterstitial extractAd;
    private LinearLayout adContainer;
    private boolean paused;

    /**
     * Gates both interstitial loads; it is set only in initialize while checkProStatus is true and
     * cleared by destroy, so no load starts after destroy.
     */
    private boolean showInterstitial;

    public MainController(FileManagerHost activity, boolean isNetwork) {
        this.activity = activity;
        this.isNetwork = isNetwork;
    }

    /**
     * True for the five job classes listed; instanceof is used, so subclasses of them count too.
     */
    public static boolean isSupportedJob(Job job) {
        return job instanceof CompressJob || job instanceof ExtractJob || job instanceof CopyJob || job instanceof DeleteJob || job instanceof MoveTask;
    }

    /**
     * Returns checkProStatus for the host, which is true while the unlimited product is not
     * recorded as purchased; this decides whether the purchase item and the ads appear.
     */
    public boolean hasSupportedJob() {
        return checkProStatus(activity.getActivity());
    }

    /**
     * Must run before the menu, billing and ad methods, since it sets menuFragment, billing and
     * the ad views that they use.
     */
    public void initialize(boolean isLaunch, boolean showInterstitial) {
        this.isLaunch = isLaunch;
        // The drawer may be missing from the layout, so it is null-checked here and in
        // handleMenuItem. openItem uses it without a check.
        drawerLayout = (DrawerLayout) activity.getActivity().findViewById(R.id.activity_main_nav_drawer);
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(Gravity.START);
        }

        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        menuFragment = (MenuFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_menu_fragment);
        // Setup reports back through billingListener, whose onSetupReady loads the prices and
        // reads the purchase state.
        billing = new BillingHelper(activity.getActivity(), "YOUR_BASE64_PUBLIC_KEY", billingListener);
        billing.setDebugLogging(true);
        billing.startSetup();
        // While checkProStatus is false no ads are created and showInterstitial stays false, so
        // reloadExtractAd and loadLaunchAd do nothing.
        if (hasSupportedJob()) {
            this.showInterstitial = showInterstitial;

            // The container must exist in the layout whenever ads are created, because
            // createBannerAd uses it without a null check.
            adContainer = (LinearLayout) ((Activity) activity).findViewById(R.id.ad_container_layout);

            if ("YOUR_BANNER_PLACEMENT_KEY" != null) {
                createBannerAd();
            }

            // The interstitials are created only on a launch with interstitials enabled. Otherwise
            // launchAd and extractAd stay null and their loads do nothing.
            if (isLaunch && showInterstitial && "YOUR_INTERSTITIAL_PLACEMENT_KEY" != null) {
                launchAd = createInterstitial(launchAdListener);
                createExtractAd();
            }
        }
    }

    /**
     * The receiver reloads the menu fragment on each mount or unmount; pair this call with
     * unregisterMediaReceiver.
     */
    public void registerMediaReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // Media broadcasts carry a file: Uri, so the filter must name that scheme to match them.
        intentFilter.addDataScheme("file");
        activity.getActivity().registerReceiver(mediaReceiver, intentFilter);
    }

    /**
     * Resumes whichever ad views exist. The launch interstitial is requested only when the caller
     * passes true, and loadLaunchAd then applies its own checks.
     */
    public void onResume(boolean isLaunch) {
        paused = false;

        if (bannerAd != null) {
            bannerAd.resume();
        }

        if (launchAd != null) {
            launchAd.resume();
        }

        if (extractAd != null) {
            extractAd.resume();
        }

        if (isLaunch) {
            loadLaunchAd();
        }
    }

    /**
     * Pausing leaves the ad views in place; only destroy releases them.
     */
    public void onPause() {
        if (launchAd != null) {
            launchAd.pause();
        }

        if (extractAd != null) {
            extractAd.pause();
        }

        paused = true;

        if (bannerAd != null) {
            bannerAd.pause();
        }
    }

    /**
     * The platform throws IllegalArgumentException if the receiver is not registered, so call this
     * only after registerMediaReceiver.
     */
    public void unregisterMediaReceiver() {
        activity.getActivity().unregisterReceiver(mediaReceiver);
    }

    /**
     * Clearing showInterstitial first stops reloadExtractAd from loading again, and nulling
     * billing makes the guarded billing calls in the listener and the purchase dialog skip their
     * work.
     */
    public void destroy() {
        showInterstitial = false;
        if (billing != null) {
            billing.dispose();
        }

        billing = null;

        if (launchAd != null) {
            launchAd.destroy();
        }

        if (extractAd != null) {
            extractAd.destroy();
        }

        if (bannerAd != null) {
            bannerAd.destroy();
        }
    }

    /**
     * Called when the user declines a purchase dialog opened with withNotSuccessfulOperationDialog
     * false.
     */
    public void reloadExtractAd() {
        if (showInterstitial) {
            loadExtractAd();
        }
    }

    /**
     * Each callback rereads the unlimited purchase state, clears the host's selection when the
     * product is owned and invalidates the options menu so the host rebuilds it.
     */
    BillingHelper.BillingListener billingListener = new BillingHelper.BillingListener() {
        boolean purchased = false;

        @Override
        public void onSetupReady() {
            // Loads prices for both products so that showPurchaseDialog can put the price on its
            // button.
            billing.loadPrice("org.b1.android.filemanager.unlimited");
            billing.loadPrice("org.b1.android.filemanager.android.archiver.5.extracts");

            purchased = billing.isPurchased("org.b1.android.filemanager.unlimited");

            if (purchased) {
                activity.clearSelection();
            }
            ((FragmentActivity) activity).supportInvalidateOptionsMenu();
        }

        @Override
        public void onInventoryLoaded() {
            // billing can already be null here if destroy ran first, so the check guards the
            // lookup.
            if (billing != null) {
                purchased = billing.isPurchased("org.b1.android.filemanager.unlimited");
                if (purchased) {
                    activity.clearSelection();
                    // Once the unlimited product is owned, the banner is torn down.
                    if (bannerAd != null) {
                        bannerAd.destroy();
                    }
                }
            }
            ((FragmentActivity) activity).supportInvalidateOptionsMenu();
        }

        @Override
        public void onProductUnlocked(String productId) {
            ((FragmentActivity) activity).supportInvalidateOptionsMenu();
            purchased = billing.isPurchased("org.b1.android.filemanager.unlimited");
            if (purchased) {
                activity.clearSelection();
                if (bannerAd != null) {
                    bannerAd.destroy();
                }
            }
        }
    };

    /**
     * menuFragment must already be set by initialize when a broadcast arrives, since it is
     * reloaded without a null check.
     */
    BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_MEDIA_MOUNTED.equals(action) || Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
                // MEDIA_MOUNTED indicates that an sd card has been inserted
                //   MEDIA_UNMOUNTED indicates that sd card has been removed
                menuFragment.reload();
            }
        }
    };

    /**
     * Banner events are only logged and sent to analytics; no ad state changes here.
     */
    private ClientAdListener bannerAdListener = new ClientAdListener() {

        @Override
        public void onReceivedAd(AbstractAdClientView adClientView) {
            Analytics.getInstance().trackEvent((Activity) activity, "ON_AD_BANNER", "ON_AD_BANNER_FOUND");
            Log.d("B1FMAdTag", "ON_AD_BANNER=ON_AD_BANNER_FOUND");
        }

        @Override
        public void onLoadingAd(AbstractAdClientView abstractAdClientView, String url) {

        }

        @Override
        public void onClosedAd(AbstractAdClientView abstractAdClientView) {

        }

        @Override
        public void onFailedToReceiveAd(AbstractAdClientView adClientView) {
            Analytics.getInstance().trackEvent((Activity) activity, "ON_AD_BANNER", "ON_AD_BANNER_NOT_FOUND");
            Log.d("B1FMAdTag", "ON_AD_BANNER=ON_AD_BANNER_NOT_FOUND");
        }

        @Override
        public void onClickedAd(AbstractAdClientView adClientView) {
            Analytics.getInstance().trackEvent((Activity) activity, "ON_AD_BANNER", "ON_AD_BANNER_SHOW");
            Log.d("B1FMAdTag", "ON_AD_BANNER=ON_AD_BANNER_SHOW");
        }
    };

    private void createBannerAd() {
        bannerAd = new AdClientView((Activity) activity);

        HashMap<ParamsType, Object> configuration = new HashMap<ParamsType, Object>();

        configuration.put(ParamsType.AD_PLACEMENT_KEY, "YOUR_BANNER_PLACEMENT_KEY");
        configuration.put(ParamsType.REFRESH_INTERVAL, 30);
        configuration.put(ParamsType.ADTYPE, AdType.BANNER_320X50.toString());
        configuration.put(ParamsType.AD_SERVER_URL, "http://appservestar.com/");

        bannerAd.setConfiguration(configuration);

        bannerAd.addClientAdListener(bannerAdListener);
        // Removes any earlier view so the container holds only this banner.
        adContainer.removeAllViews();
        adContainer.addView(bannerAd);
    }

    /**
     * The launch interstitial is shown from onLoadingAd once isAdLoaded reports true; the other
     * events are only tracked.
     */
    private ClientAdListener launchAdListener = new ClientAdListener() {

        @Override
        public void onLoadingAd(AbstractAdClientView abstractAdClientView, String url) {
            Log.d("B1FMAdTag", "START_ON_AD_INTERSTITIAL=START_ON_AD_INTERSTITIAL_LOADED");
            if (launchAd != null && launchAd.isAdLoaded()) {
                launchAd.show();
            }
        }

        @Override
        public void onClosedAd(AbstractAdClientView abstractAdClientView) {

        }

        @Override
        public void onReceivedAd(AbstractAdClientView adClientView) {
            Analytics.getInstance().trackEvent((Activity) activity, "START_ON_AD_INTERSTITIAL", "START_ON_AD_INTERSTITIAL_FOUND");
            Log.d("B1FMAdTag", "START_ON_AD_INTERSTITIAL=START_ON_AD_INTERSTITIAL_FOUND");
        }

        @Override
        public void onFailedToReceiveAd(AbstractAdClientView adClientView) {
            Analytics.getInstance().trackEvent((Activity) activity, "START_ON_AD_INTERSTITIAL", "START_ON_AD_INTERSTITIAL_NOT_FOUND");
            Log.d("B1FMAdTag", "START_ON_AD_INTERSTITIAL=START_ON_AD_INTERSTITIAL_NOT_FOUND");
        }

        @Override
        public void onClickedAd(AbstractAdClientView adClientView) {
            Analytics.getInstance().trackEvent((Activity) activity, "START_ON_AD_INTERSTITIAL", "START_ON_AD_INTERSTITIAL_SHOW");
            Log.d("B1FMAdTag", "START_ON_AD_INTERSTITIAL=START_ON_AD_INTERSTITIAL_SHOW");
        }
    };

    /**
     * An earlier extract interstitial is destroyed before it is replaced, so only one instance
     * stays live.
     */
    private void createExtractAd() {
        if (extractAd != null) {
            extractAd.destroy();
        }

        extractAd = createInterstitial(extractAdListener);
    }

    /** An interstitial of the interstitial placement, heard by the listener. */
    private AdClientInterstitial createInterstitial(ClientAdListener listener) {
        AdClientInterstitial interstitial = new AdClientInterstitial((Activity) activity);

        HashMap<ParamsType, Object> configuration = new HashMap<ParamsType, Object>();

        configuration.put(ParamsType.AD_PLACEMENT_KEY, "YOUR_INTERSTITIAL_PLACEMENT_KEY");
        configuration.put(ParamsType.ADTYPE, AdType.INTERSTITIAL.toString());
        configuration.put(ParamsType.AD_SERVER_URL, "http://appservestar.com/");


        interstitial.setConfiguration(configuration);

        interstitial.addClientAdListener(listener);
        return interstitial;
    }

    /**
     * Works like launchAdListener but for extractAd, which reloadExtractAd requests after a
     * purchase dialog is declined.
     */
    private ClientAdListener extractAdListener = new ClientAdListener() {

        @Override
        public void onLoadingAd(AbstractAdClientView abstractAdClientView, String url) {
            Log.d("B1FMAdTag", "EXTRACT_ON_AD_INTERSTITIAL=EXTRACT_ON_AD_INTERSTITIAL_LOADED");
            if (extractAd != null && extractAd.isAdLoaded()) {
                extractAd.show();
            }
        }

        @Override
        public void onClosedAd(AbstractAdClientView abstractAdClientView) {

        }

        @Override
        public void onReceivedAd(AbstractAdClientView adClientView) {
            Analytics.getInstance().trackEvent((Activity) activity, "EXTRACT_ON_AD_INTERSTITIAL", "EXTRACT_ON_AD_INTERSTITIAL_FOUND");
            Log.d("B1FMAdTag", "EXTRACT_ON_AD_INTERSTITIAL=EXTRACT_ON_AD_INTERSTITIAL_FOUND");
        }

        @Override
        public void onFailedToReceiveAd(AbstractAdClientView adClientView) {
            Analytics.getInstance().trackEvent((Activity) activity, "EXTRACT_ON_AD_INTERSTITIAL", "EXTRACT_ON_AD_INTERSTITIAL_NOT_FOUND");
            Log.d("B1FMAdTag", "EXTRACT_ON_AD_INTERSTITIAL=EXTRACT_ON_AD_INTERSTITIAL_NOT_FOUND");
        }

        @Override
        public void onClickedAd(AbstractAdClientView adClientView) {
            Analytics.getInstance().trackEvent((Activity) activity, "EXTRACT_ON_AD_INTERSTITIAL", "EXTRACT_ON_AD_INTERSTITIAL_SHOW");
            Log.d("B1FMAdTag", "EXTRACT_ON_AD_INTERSTITIAL=EXTRACT_ON_AD_INTERSTITIAL_SHOW");
        }
    };

    /**
     * All three must hold: showInterstitial and isLaunch come from initialize, and launchAd exists
     * only if initialize created it.
     */
    private void loadLaunchAd() {
        if (showInterstitial && isLaunch && launchAd != null) {
            launchAd.load();
        }
    }

    /**
     * extractAd is null unless initialize created it, so this does nothing outside a launch with
     * interstitials enabled.
     */
    private void loadExtractAd() {
        if (showInterstitial && extractAd != null) {
            extractAd.load();
        }
    }

    /**
     * The host records the network on screen here so that openNetwork can skip choosing it again.
     */
    public void setActiveNetworkId(int id) {
        activeNetworkId = id;
    }

    /**
     * Returns activeNetworkId, which is the value openNetwork compares against to avoid reopening
     * the network that is already shown.
     */
    @Override
    public int getActiveNetworkId() {
        return activeNetworkId;
    }

    public void applyTitle(String title) {
        activity.getSupportActionBar().setTitle(title);
    }

    public void reloadMenuFragment() {
        if (menuFragment != null) {
            menuFragment.reload();
        }
    }

    /**
     * Adds the purchase item (id 37) while checkProStatus is true, and the search item (id 33)
     * only when count is 1; handleMenuItem dispatches on these ids.
     */
    public void populateMenu(Menu menu, int count) {
        if (hasSupportedJob()) {
            menu.add(Menu.NONE, 37, 0, R.string.purchase);
        }
        if (count == 1) {
            MenuItem searchItem = menu.add(Menu.NONE, 33, Menu.NONE, R.string.menu_search).
                    setIcon(R.drawable.ic_menu_search);
            MenuItemCompat.setShowAsAction(searchItem, MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
    }

    public boolean handleMenuItem(MenuItem item) {
        // The purchase item opens the dialog for the unlimited product with
        // withNotSuccessfulOperationDialog true, so declining does not request the extract
        // interstitial; it then falls through the switch and returns false.
        if (item.getItemId() == 37 && billing != null) {
            showPurchaseDialog(activity.getActivity().getString(R.string.get_pro_version), activity.getActivity().getString(R.string.purchase_confirmation), "org.b1.android.filemanager.unlimited", true);
        }

        switch (item.getItemId()) {
            // Home toggles the drawer when there is one and is reported as handled even when there
            // is no drawer.
            case android.R.id.home:
                if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                } else if (drawerLayout != null) {
                    drawerLayout.openDrawer(Gravity.START);
                }
                return true;
            default:
                // Search starts SearchActivity but still returns false, as every item except home
                // does.
                if (item.getItemId() == 33) {
                    openSearch();
                }
        }

        return false;
    }

    /**
     * Static and read from BillingPreferences rather than from the billing helper; true means the
     * unlimited product is not recorded as purchased.
     */
    public static boolean checkProStatus(Context context) {
        BillingPreferences preferences = BillingPreferences.getInstance(context);
        return !preferences.isPurchased("org.b1.android.filemanager.unlimited");
    }

    /**
     * Builds a dialog from purchase_dialog whose button starts the purchase of billingId. When
     * withNotSuccessfulOperationDialog is false, the decline button requests the extract
     * interstitial. Touching outside the dialog does not dismiss it.
     */
    public void showPurchaseDialog(String title, String message, final String billingId, final boolean withNotSuccessfulOperationDialog) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity.getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        View view = LayoutInflater.from(activity.getActivity()).inflate(R.layout.purchase_dialog, null);
        builder.setView(view);
        builder.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!withNotSuccessfulOperationDialog) {
                    reloadExtractAd();
                }
                dialog.cancel();
            }
        });
        final AlertDialog dialog = builder.create();
        // The price is appended in parentheses, giving "label (price)", and left off when getPrice
        // returns null or empty.
        String pricePro = billing.getPrice(billingId);
        final String purchaseProBtnText = activity.getActivity().getString(R.string.upgrade_to_pro_version) + (Strings.isNullOrEmpty(pricePro) ? "" : " (" + pricePro + ")");
        Button purchasePro = (Button) view.findViewById(R.id.purchase_pro);
        purchasePro.setText(purchaseProBtnText);
        purchasePro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // destroy may clear billing while the dialog is open, so it is checked again
                // before the purchase.
                if (billing != null) {
                    billing.purchase(activity.getActivity(), billingId, true);
                }
                dialog.cancel();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    /**
     * Passes the host's current path as current_directory and waits for the result with request
     * code 8.
     */
    private void openSearch() {
        Analytics.getInstance().trackScreen(activity.getActivity(), "ACTIVITY_SEARCH");
        Intent intent = new Intent(activity.getActivity(), SearchActivity.class)
                .putExtra("current_directory", activity.getCurrentPath());
        activity.getActivity().startActivityForResult(intent, 8);
    }

    /**
     * Only the view_mode key is handled, and the host's list view must be a GridView here or the
     * cast throws.
     */
    public void onPreferenceChanged(SharedPreferences prefs, String key) {
        if ("view_mode".equals(key)) {
            ((GridView) activity.getListView()).setNumColumns(PreferenceActivity.getGridColumnCount(activity.getActivity()));
        }
    }



    /**
     * Same null-guarded reload as reloadMenuFragment.
     */
    public void reloadFragment() {
        if (menuFragment != null) {
            menuFragment.reload();
        }
    }


    /**
     * The drawer is closed first, even for a null item. A LOCAL entry in network mode goes through
     * openNetwork with id 0. Outside network mode the host opens its path (openPath).
     */
    @Override
    public void openItem(ListItem item) {
        drawerLayout.closeDrawer(Gravity.START);
        if (item != null) {
            if (item.getType() == ListItem.ItemType.LOCAL) {
                if (isNetwork) {
                    openNetwork(0, item.getPath(), null, 0, 0);
                } else {
                    activity.openPath(item.getPath());
                }
            }
            // The two type checks are separate ifs, but an item has only one type, so at most one
            // branch runs.
            if (item.getType() == ListItem.ItemType.NETWORK) {
                openNetwork(item.getId(), item.getTitle(), null, item.getNetworkType(), item.getSubType());
            }
        }
    }

    /**
     * Id 0 means the local location, which records RESULT_OK and goes up without a connectivity
     * check. Any other id runs checkNetwork first. Outside network mode it starts
     * ConnectionActivity with request code 7; in network mode it records the choice and goes up,
     * as for local.
     */
    public void openNetwork(int networkId, String name, String password, int networkType, int networkSubType) {
        // For example, openItem on a LOCAL item in network mode calls openNetwork(0, path, ...),
        // so pendingNetworkName then holds a path rather than a network title.
        if (networkId == 0) {
            pendingResultCode = Activity.RESULT_OK;
            pendingNetworkId = networkId;
            pendingNetworkName = name;
            activity.goUp();
        } else {
            if (checkNetwork()) {
                if (!isNetwork) {
                    Intent intent = new Intent(activity.getActivity(), ConnectionActivity.class);
                    intent.putExtra("network_id", networkId);
                    intent.putExtra("network_name", name);
                    intent.putExtra("password", password);
                    // network_type carries the display title from getNetworkTypeTitle here, while
                    // the settings intents pass the int type.
                    intent.putExtra("network_type", getNetworkTypeTitle(activity.getActivity(), networkType, networkSubType));
                    activity.getActivity().startActivityForResult(intent, 7);
                } else {
                    // In network mode, choosing the network already shown (activeNetworkId) does
                    // nothing.
                    if (networkId != activeNetworkId) {
                        pendingResultCode = Activity.RESULT_OK;
                        pendingNetworkId = networkId;
                        pendingNetworkName = name;
                        activity.goUp();
                    }
                }
            }
        }
    }

    /**
     * Maps a type to a title from resources. Types 2 and 5 index their own arrays by
     * networkSubType, and the others pick a fixed entry of menu_group_network_titles; for example,
     * type 4 gives networkTitles[3]. Type 0 and unknown types give an empty string, and a subtype
     * outside its array throws ArrayIndexOutOfBoundsException.
     */
    public static String getNetworkTypeTitle(Context context, int networkType, int networkSubType) {
        String networkTypeTilte;
        Resources res = context.getResources();
        String[] networkTitles = res.getStringArray(R.array.menu_group_network_titles);
        switch (networkType) {
            case 0:
                networkTypeTilte = "";
                break;
            case 1:
                networkTypeTilte = networkTitles[0];
                break;
            case 2:
                String[] ftpSubTypeTitles = res.getStringArray(R.array.ftp_subtypes_titles);
                networkTypeTilte = ftpSubTypeTitles[networkSubType];
                break;
            case 3:
                networkTypeTilte = networkTitles[2];
                break;
            case 4:
                networkTypeTilte = networkTitles[3];
                break;
            case 5:
                String[] cloudTitles = res.getStringArray(R.array.menu_group_cloud_titles);
                networkTypeTilte = cloudTitles[networkSubType];
                break;
            case 6:
                networkTypeTilte = networkTitles[5];
                break;
            case 7:
                networkTypeTilte = networkTitles[6];
                break;
            default:
                networkTypeTilte = "";
                break;
        }
        return networkTypeTilte;
    }

    /**
     * The host reads these after goUp to learn which location was chosen; see openNetwork.
     */
    public int getResultCode() {
        return pendingResultCode;
    }

    public void setResultCode(int returnResultCode) {
        pendingResultCode = returnResultCode;
    }

    public int getPendingNetworkId() {
        return pendingNetworkId;
    }

    public String getPendingNetworkName() {
        return pendingNetworkName;
    }

    /**
     * With no connection it calls goUp on the host before it shows an alert whose OK button only
     * dismisses it, and then returns false.
     */
    public boolean checkNetwork() {
        boolean connected = NetworkUtils.isNetworkAvailable(activity.getActivity());
        if (connected) {
            return true;
        } else {
            activity.goUp();
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity.getActivity());
            dialogBuilder.setTitle(R.string.no_network_connection);
            dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            AlertDialog dialog = dialogBuilder.create();
            dialog.show();
            return false;
        }
    }

    @Override
    public void openNewNetworkSettings(NetworkSettings networkSettings) {
        // Only cloud entries (type 5) need a connection before opening. Each new entry uses
        // request code 10 whatever its type, with network_is_new true.
        if (networkSettings.getType() != 5 || checkNetwork()) {
            Intent intent = new Intent(activity.getActivity(), networkSettings.getType() == 5 ? CloudConnectionActivity.class : ConnectionSettingsActivity.class);
            intent.putExtra("network_id", networkSettings.getId());
            intent.putExtra("network_name", networkSettings.getName());
            intent.putExtra("network_type", networkSettings.getType());
            intent.putExtra("network_sub_type", networkSettings.getSubType());
            intent.putExtra("network_is_new", true);
            activity.getActivity().startActivityForResult(intent, 10);
        }
    }

    /**
     * Opens the existing entry's settings with network_is_new false, using request code 10 for
     * cloud entries and 9 otherwise.
     */
    @Override
    public void openNetworkSettings(NetworkSettings networkSettings) {
        Intent intent = new Intent(activity.getActivity(), networkSettings.getType() == 5 ? CloudConnectionActivity.class : ConnectionSettingsActivity.class);
        intent.putExtra("network_id", networkSettings.getId());
        intent.putExtra("network_name", networkSettings.getName());
        intent.putExtra("network_type", networkSettings.getType());
        intent.putExtra("network_sub_type", networkSettings.getSubType());
        intent.putExtra("network_is_new", false);
        activity.getActivity().startActivityForResult(intent, networkSettings.getType() == 5 ? 10 : 9);
    }

    /**
     * Shows the toast and reloads the menu only when NetworkStore.update reports success; a false
     * result gives no feedback.
     */
    public void onNetworkSaved(NetworkSettings networkSettings) {
        boolean result = NetworkStore.update(activity.getActivity(), networkSettings);
        if (result) {
            Toast.makeText(activity.getActivity(), R.string.connetion_properties_changed, Toast.LENGTH_SHORT).show();
            menuFragment.reload();
        }
    }

    public NetworkSettings findNetwork(int id) {
        NetworkSettings network = NetworkStore.load(activity.getActivity(), id);

        return network;
    }

    /**
     * Only request code 2557 goes to billing, which must not have been destroyed when that result
     * arrives; false tells the host that this method did not handle the result.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2557) {
            return billing.handleActivityResult(requestCode, resultCode, data);
        }
        return false;
    }
}
