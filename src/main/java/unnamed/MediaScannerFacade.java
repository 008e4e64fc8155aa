package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the system media scanner for one screen while it is resumed: tells whether a scan is
 * running (started by this app through MediaScanner or by the system) and calls its listeners when
 * a scan starts or finishes.
 */
public class MediaScannerFacade {

    private final Activity activity;
    private final List<Runnable> listeners = new CopyOnWriteArrayList<Runnable>();
    private boolean scanning;
    private boolean registered;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            scanning = Intent.ACTION_MEDIA_SCANNER_STARTED.equals(intent.getAction());
            notifyListeners();
        }
    };

    public MediaScannerFacade(Activity activity) {
        this.activity = activity;
    }

    public void onResume() {
        if (!registered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
            filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
            // Scanner broadcasts carry the scanned volume as a file: Uri.
            filter.addDataScheme("file");
            activity.registerReceiver(receiver, filter);
            registered = true;
        }
    }

    public void onPause() {
        if (registered) {
            activity.unregisterReceiver(receiver);
            registered = false;
        }
    }

    public boolean isActive() {
        return scanning || MediaScanner.isScanning();
    }

    public void addListener(Runnable listener) {
        listeners.add(listener);
    }

    public void removeListener(Runnable listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        for (Runnable listener : listeners) {
            listener.run();
        }
    }
}
