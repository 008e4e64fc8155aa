package unnamed;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbException;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.UniAddress;
import jcifs.Config;
import com.google.common.collect.Lists;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class SmbHostScanner extends Thread {
	static {
		// Applied once when the class loads, for every scanner: broadcast-only name resolution, a
		// 10000 ms response timeout and a 200 ms NetBIOS retry timeout.
		Config.setProperty("jcifs.resolveOrder", "BCAST");
		Config.setProperty("jcifs.smb.client.responseTimeout", "10000");
		Config.setProperty("jcifs.netbios.retryTimeout", "200");
	}

	final static int threadCount = Runtime.getRuntime().availableProcessors() + 2;

	private Context context;
	private ScanListener listener;
	private ExecutorService executor;
	TaskFactory taskFactory;

	public SmbHostScanner(Context context, ScanListener callback) {
		this.context = context;
		this.listener = callback;
	}

	public String ipToString(int addr) {
		return ((addr & 0xFF) + "." + ((addr >>>= 8) & 0xFF) + "." + ((addr >>>= 8) & 0xFF) + "." + ((addr >>> 8) & 0xFF));
	}

	@Override
	public void run() {

		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo d = wifi.getDhcpInfo();

		String domainName = ipToString(d.dns1);
		ipToString(d.netmask);
		ipToString(d.ipAddress);

		Config.setProperty("jcifs.netbios.hostname", domainName);
		executor = Executors.newCachedThreadPool();
		// An interrupt before the scan starts shuts the new pool and skips the finally block, so
		// onScanFinished is not called on this path.
		boolean isCancelled = Thread.currentThread().isInterrupted();
		if (isCancelled) {
			cancel();
		} else {
			try {
				SmbFile smbFile = new SmbFile("smb://", NtlmPasswordAuthentication.ANONYMOUS);
				smbFile.setConnectTimeout(500);
				taskFactory = new TaskFactory() {

					@Override
					public Future<?> submit(SmbFile file, int fileType) {
						// Checks the worker that calls submit; after cancel, the pool rejects
						// further submits with RejectedExecutionException, which ends that task.
						// Any other type gives a null future, which callers skip.
						boolean isCancelled = Thread.currentThread().isInterrupted();
						if (isCancelled) {
							cancel();
						}

						Future<?> future = null;
						switch (fileType) {
						case 2:
							future = executor.submit(new ListFilesTask(file, taskFactory));
							break;
						case 4:
							future = executor.submit(new ResolveHostTask(file, listener));
							break;
						}
						return future;
					}
				};
				waitForResult(executor.submit(new ListFilesTask(smbFile, taskFactory)));

			} catch (IOException e) {
				Log.e("SMB scann", e.getMessage());
			} catch (Exception e) {
				Log.e("SMB scann", e.getMessage());
			} finally {
				// Runs after success or after a logged failure alike, so once the scan has begun
				// the listener always gets onScanFinished.
				executor.shutdown();
				listener.onScanFinished();
			}
		}

	}

	public void cancel() {
		// The pool exists only once run() has got that far.
		if (executor != null)
			executor.shutdownNow();
	}

	private void waitForResult(Future<?> future) {
		try {
			future.get();
		} catch (InterruptedException e) {
			// Restores the interrupt flag so that later isInterrupted checks in this thread see
			// the cancel.
			Thread.currentThread().interrupt();
			Log.e("SMB scann", e.getMessage());
		} catch (ExecutionException e) {
			Log.e("SMB scann", e.getMessage());
		}
	}

	class ResolveHostTask implements Runnable {
		private SmbFile file;
		private ScanListener callback;

		public ResolveHostTask(SmbFile file, ScanListener callback) {
			this.file = file;
			this.callback = callback;
		}

		@Override
		public void run() {
			String address = file.getServer();
			UniAddress hostName = null;
			try {
				hostName = UniAddress.getByName(address);
			} catch (UnknownHostException e) {
				Log.e("SMB scann", e.getMessage());
			}
			// A name that cannot be resolved is still reported, with an empty domain.
			String domenName = hostName != null ? hostName.getHostAddress() : "";
			ScannedHost host = new ScannedHost();
			host.host = address;
			host.domain = domenName;
			callback.onHostFound(host);
		}
	}

	class ListFilesTask implements Runnable {

		private SmbFile file;
		private boolean isRoot = false;
		private List<Future<?>> futures = Lists.newArrayList();
		private TaskFactory taskFactory;

		public ListFilesTask(SmbFile file, TaskFactory taskFactory) {
			this.file = file;
			this.taskFactory = taskFactory;
		}

		@Override
		public void run() {

			int fileType = 0;
			try {
				fileType = file.getType();
			} catch (SmbException e) {
				Log.e("SMB scann", e.getMessage());
			}
			switch (fileType) {
			case 2:
				SmbFile[] files = listFiles(file, isRoot);
				if (files != null) {
					for (SmbFile sf : files) {

						// Passes the parent's type 2, so each child becomes a ListFilesTask; the
						// child's own type is read when that task runs.
						Future<?> f = taskFactory.submit(sf, fileType);
						if (f != null) {
							futures.add(f);
						}
					}
				}
				break;
			case 4:
				Future<?> f = taskFactory.submit(file, fileType);
				if (f != null)
					futures.add(f);
				break;
			}
			for (Future<?> future : futures) {
				waitForResult(future);
			}
		}

		private SmbFile[] listFiles(SmbFile root, boolean isRoot) {
			if (Thread.currentThread().isInterrupted())
				return null;

			try {
				SmbFile[] files = root.listFiles();

				return files;
			} catch (SmbException e) {
				Log.e("SMB scann", e.getMessage());
			}
			return null;
		}

	}

	interface TaskFactory {
		Future<?> submit(SmbFile file, int fileType);
	}

	public interface ScanListener {
		void onScanFinished();

		void onHostFound(ScannedHost host);
	}
}
