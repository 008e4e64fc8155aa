/*
 * Tracks which storage roots need a media rescan and starts the rescan on demand. requestScan only
 * marks roots whose path contains the file. hasPendingScan then takes each marked root, clears its
 * mark, and tries a mount broadcast first and the scanner service second. Roots are fixed at
 * construction from FileUtils.getStorageRoots.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Build;

import com.google.common.base.Function;
import com.google.common.collect.Lists;

import java.io.File;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("deprecation")
public class MediaScannerTrigger {

	private static final Logger log = LoggerFactory.getLogger(MediaScannerTrigger.class);

	private final Context context;
	private final StorageRoot[] roots;

	static class StorageRoot {
		public final String path;
		public final String pathPrefix;
		/**
		 * Cleared before the scan is attempted, so a failed attempt is not retried unless the file
		 * is requested again.
		 */
		public boolean pending;

		private StorageRoot(String path) {
			this.path = path;
			// The trailing slash stops a root such as /a/b from matching a sibling /a/bc; the root
			// itself is matched by the equality test.
			this.pathPrefix = path + '/';
		}
	}

	public MediaScannerTrigger(Context context) {
		this.context = context;
		List<String> paths = FileUtils.getStorageRoots();
		roots = new StorageRoot[paths.size()];
		Lists.transform(paths, new Function<String, StorageRoot>() {
			@Override
			public StorageRoot apply(String path) {
				return new StorageRoot(path);
			}
		}).toArray(roots);
	}

	public void requestScan(File file) {
		String canonicalPath = FileUtils.canonicalPathOf(file);
		for (StorageRoot root : roots) {
			// Every root containing the file is marked, so nested roots can both become pending.
			if (canonicalPath.equals(root.path) || canonicalPath.startsWith(root.pathPrefix)) {
				root.pending = true;
			}
		}
	}

	public boolean hasPendingScan() {
		boolean startedScanner = false;
		for (StorageRoot root : roots) {
			if (root.pending) {
				root.pending = false;
				File volume = new File(root.pathPrefix);
				// || short-circuits: the service starts only when the broadcast returns false, and
				// |= keeps the result true once any root succeeds.
				startedScanner |=
						sendMountBroadcast(volume) ||
						startScannerService(volume);
			}
		}
		return startedScanner;
	}

	private boolean sendMountBroadcast(File volume) {
		// On KITKAT and later returns false at once without sending anything.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) return false;
		boolean result = false;
		try {
			Intent broadcast = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(volume));
			PackageManager pm = context.getPackageManager();
			if (pm == null) {
				log.error("Cannot get PackageManager");
			} else {
				List<ResolveInfo> broadcastReceivers = pm.queryBroadcastReceivers(broadcast, 0);
				if (broadcastReceivers.isEmpty()) {
					log.error("Cannot find BroadcastReceivers");
				} else {
					for (ResolveInfo receiver : broadcastReceivers) {
						ActivityInfo ai = receiver.activityInfo;
						// When the platform media provider's scanner receiver is among the
						// matches, the broadcast is made explicit to it; otherwise it still goes
						// out implicitly.
						if (ai != null && "com.android.providers.media".equals(ai.packageName) && "com.android.providers.media.MediaScannerReceiver".equals(ai.name)) {
							broadcast.setClassName(ai.packageName, ai.name);
						}
					}
					context.sendBroadcast(broadcast);
					result = true;
				}
			}
		} catch (Exception e) {
			// ignored; the caller falls back to the scanner service
		}
		return result;
	}

	private boolean startScannerService(File volume) {
		Intent service = new Intent("android.media.IMediaScannerService");
		PackageManager pm = context.getPackageManager();
		if (pm == null) {
			log.error("Cannot get PackageManager");
			return false;
		}
		List<ResolveInfo> queryIntentServices = pm.queryIntentServices(service, 0);
		if (queryIntentServices.isEmpty()) {
			log.error("Cannot find IMediaScannerService");
			return false;
		}
		// Only a single match is used; zero or several matches return false.
		if (queryIntentServices.size() > 1) {
			log.error("Multiple instances of IMediaScannerService");
			return false;
		}
		ResolveInfo resolveInfo = queryIntentServices.get(0);
		ServiceInfo serviceInfo = resolveInfo.serviceInfo;
		if (serviceInfo != null) {
			service.setClassName(serviceInfo.packageName, serviceInfo.name);
		}
		service.putExtra("volume", "external");
		service.putExtra("path", volume.getPath());
		ComponentName componentName = context.startService(service);
		if (componentName == null) {
			log.error("Cannot start IMediaScannerService");
			return false;
		}
		return true;
	}
}
