/*
 * Keeps a list of installed non-system package names in a single process-wide instance.
 * loadInstalledPackages fills it, and a broadcast receiver then keeps it current as packages are
 * added or removed. All access to the list goes through synchronized methods, so receiver updates
 * and caller lookups do not interleave within a call. registerPackageReceiver and
 * unregisterPackageReceiver are meant as a pair, and both use the application context.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

public class InstalledPackageTracker {
    private static InstalledPackageTracker instance;

    private InstalledPackageTracker() {
    }

    /**
     * Creates the instance on the first call.
     */
    public static InstalledPackageTracker getInstance() {
        if (instance == null) {
            instance = new InstalledPackageTracker();
        }
        return instance;
    }

    private List<String> installedPackages = new ArrayList<String>();
    private boolean loaded;

    /**
     * Rebuilds the list from scratch, and loaded stays false until the scan ends, so isLoaded
     * reads false during a reload. Packages whose application flags include FLAG_SYSTEM are left
     * out.
     */
    public synchronized void loadInstalledPackages(Context context) {
        loaded = false;
        installedPackages.clear();

        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
        for(PackageInfo pi : packageInfos){
            if(pi != null && !isSystemPackage(pi)){
                installedPackages.add(pi.packageName);
            }
        }
        loaded = true;
    }

    public synchronized boolean isLoaded() {
        return loaded;
    }

    private boolean isSystemPackage(PackageInfo pkgInfo) {
        return ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }

    /**
     * Only the argument is trimmed, so " com.example " finds com.example, while stored names are
     * matched exactly.
     */
    public synchronized boolean isInstalled(String packageName){
        return installedPackages.contains(packageName.trim());
    }

    /**
     * Keeps the input order; each lookup locks on its own, so the receiver may change the list
     * between two lookups.
     */
    public List<String> filterInstalled(List<String> packages){
        List<String> installed = new ArrayList<String>();
        for (String p : packages){
            if(isInstalled(p)){
                installed.add(p);
            }
        }
        return installed;
    }

    private synchronized void addPackage(String packageName){
        installedPackages.add(packageName);
    }

    private synchronized void removePackage(String packageName){
        installedPackages.remove(packageName);
    }

    private boolean receiverRegistered;
    public synchronized void registerPackageReceiver(Context context) {
        // The flag keeps a second call from registering the same receiver twice, until
        // unregisterPackageReceiver clears it.
        if (!receiverRegistered) {
            receiverRegistered = true;
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            intentFilter.addDataScheme("package");
            context.getApplicationContext().registerReceiver(packageReceiver, intentFilter);
        }

    }

    /**
     * Clears the flag even when nothing was registered, so the next register call goes ahead.
     */
    public synchronized void unregisterPackageReceiver(Context context) {
        if (receiverRegistered) {
            context.getApplicationContext().unregisterReceiver(packageReceiver);
        }
        receiverRegistered = false;
    }

    /**
     * Registered on the application context, so it keeps running after any one activity ends,
     * until it is unregistered.
     */
    BroadcastReceiver packageReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                String packageName;

                if(intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                    packageName = getPackageNameFromIntent(intent);
                    if(packageName != null){
                        addPackage(packageName);
                    }
                } else if(intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                    packageName = getPackageNameFromIntent(intent);
                    if(packageName != null){
                        removePackage(packageName);
                    }
                }
            }
        }

        // A package broadcast carries a data URI such as "package:com.example", whose
        // scheme-specific part is "com.example"; null when the intent has no data.
        public String getPackageNameFromIntent(Intent intent){
            return intent.getData() != null ? intent.getData().getSchemeSpecificPart() : null;
        }
    };
}
