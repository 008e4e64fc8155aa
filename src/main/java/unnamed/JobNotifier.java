/*
 * Turns job state changes into one status-bar notification under id 1, so each post replaces the
 * previous one and each cancel removes it. showRunning starts ExecutionService, builds a progress
 * builder and keeps it in progressBuilder. updateProgress reuses that builder for a foreground
 * notification only while it is set. Locked, complete and failed states stop the foreground state
 * and the service, clear the builder, and post a final notification with a ticker and a status
 * icon. Scheduled, stopping and empty states do the same but cancel the notification instead of
 * posting one.
 */
package unnamed;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import org.b1.android.filemanager.R;
import org.openintents.executor.service.ExecutionService;
import org.openintents.filemanager.FileManagerActivity;

public class JobNotifier implements JobDisplay {
    private final NotificationManager notificationManager;
    private final Service service;
    private final PendingIntent contentIntent;
    /**
     * Non-null only between showRunning and the next stopService; while it is null, updateProgress
     * does nothing.
     */
    private NotificationFactory.Builder progressBuilder;

    public JobNotifier(Service service) {
        this.service = service;
        notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Created once and attached by buildNotification to every notification here, so tapping
        // any of them opens FileManagerActivity.
        contentIntent = PendingIntent.getActivity(service, 0, new Intent(service, FileManagerActivity.class), PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void showScheduled(Job job) {
        cancelNotification();
    }

    @Override
    public void showLocked(Job job) {
        String message = JobMessages.getMessage(service, job);
        postNotification(buildNotification(message).setTicker(message).setIcon(R.drawable.stat_encrypted));
    }

    @Override
    public void showRunning(Job job) {
        service.startService(new Intent(service, ExecutionService.class));
        JobTitleVisitor visitor = new JobTitleVisitor(service.getResources());
        job.accept(visitor);
        // The bar starts indeterminate at 0 of 100 until updateProgress receives a value above 1.
        progressBuilder = buildNotification(visitor.getTitle()).setIcon(R.drawable.stat_progress_000).setProgress(100, 0, true);
        updateProgress(0);
    }

    @Override
    public void updateProgress(int progress) {
        if (progressBuilder != null) {
            // Values 0 and 1 show an indeterminate bar with no text; 45 gives a bar at 45, the
            // text "45%" and the stat_progress_040 icon.
            boolean indeterminate = progress <= 1;
            startForegroundNotification(progressBuilder
                    .setIcon(progressIcon(progress))
                    .setProgress(100, progress, indeterminate)
                    .setText(indeterminate ? "" : progress + "%"));
        }
    }

    @Override
    public void showStopping(Job job) {
        cancelNotification();
    }

    @Override
    public void showComplete(Job job) {
        JobMessageBuilder visitor = new JobMessageBuilder(service);
        job.accept(visitor);
        String message = visitor.getMessage();
        postNotification(buildNotification(message).setTicker(message).setIcon(R.drawable.stat_success));
    }

    @Override
    public void showFailed(Job job) {
        JobErrorListener visitor = new JobErrorListener(service);
        job.accept(visitor);
        String message = visitor.getErrorMessage();
        postNotification(buildNotification(message).setTicker(message).setIcon(R.drawable.stat_error));
    }

    @Override
    public void showEmpty() {
        cancelNotification();
    }

    private NotificationFactory.Builder buildNotification(String message) {
        return new NotificationFactory.Builder(service).setContentIntent(contentIntent).setTitle(message).setText("");
    }

    private void startForegroundNotification(NotificationFactory.Builder builder) {
        service.startForeground(1, builder.build());
    }

    private void postNotification(NotificationFactory.Builder builder) {
        // Leaves the foreground state before notifying. Both use id 1, so stopForeground(true)
        // removes the progress notification, and the result posted next is not removed by it.
        stopService();
        notificationManager.notify(1, builder.build());
    }

    private void cancelNotification() {
        stopService();
        notificationManager.cancel(1);
    }

    private void stopService() {
        // The job left RUNNING: a late progress update (ExecutionThread's 99) must not bring its progress back.
        progressBuilder = null;
        service.stopForeground(true);
        service.stopSelf();
    }

    /**
     * Picks the icon by band: below 10 uses 000, 10 to 29 uses 020, and so on in steps of 20, with
     * 90 and above using 100. For example, 55 maps to stat_progress_060.
     */
    private static int progressIcon(int progress) {
        return progress < 10 ? R.drawable.stat_progress_000 :
                progress < 30 ? R.drawable.stat_progress_020 :
                        progress < 50 ? R.drawable.stat_progress_040 :
                                progress < 70 ? R.drawable.stat_progress_060 :
                                        progress < 90 ? R.drawable.stat_progress_080 :
                                                R.drawable.stat_progress_100;
    }
}
