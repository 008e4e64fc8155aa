/*
 * Builds the job service's notifications through a thin wrapper over NotificationCompat.Builder.
 * Callers chain the setters, and build produces the Notification, moving it onto a shared
 * low-importance channel on Android 8 and later. The wrapper keeps the Context because build needs
 * it to reach the notification service and to read the channel name.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import org.b1.android.filemanager.R;

/**
 * Builds the job service's notifications.
 */
public class NotificationFactory {
    /**
     * From Android 8 a notification is shown only on a channel; every job notification uses this
     * one.
     */
    private static final String CHANNEL_ID = "jobs";

    private NotificationFactory() {
    }

    /**
     * A NotificationCompat.Builder whose setters return this Builder.
     */
    public static class Builder {
        private final Context context;
        private final NotificationCompat.Builder builder;

        public Builder(Context context) {
            this.context = context;
            this.builder = new NotificationCompat.Builder(context);
        }

        public Builder setContentIntent(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public Builder setTitle(String title) {
            builder.setContentTitle(title);
            return this;
        }

        public Builder setText(String text) {
            builder.setContentText(text);
            return this;
        }

        public Builder setTicker(String ticker) {
            builder.setTicker(ticker);
            return this;
        }

        public Builder setIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public Builder setProgress(int max, int progress, boolean indeterminate) {
            builder.setProgress(max, progress, indeterminate);
            return this;
        }

        public Notification build() {
            Notification notification = builder.build();
            // API level 26 is Android 8; older versions have no channels and get the notification
            // as built.
            if (Build.VERSION.SDK_INT >= 26) {
                // NotificationCompat 25 cannot set a channel, so it is added to the built
                // notification.
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Creating a channel whose id already exists keeps the existing one, so repeating
                // this on every build makes no duplicates. Low importance shows the notification
                // without a sound.
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.job_channel_name), NotificationManager.IMPORTANCE_LOW));
                // recoverBuilder rebuilds a platform Notification.Builder holding the content
                // already set, so the channel can be added without repeating each setter.
                notification = Notification.Builder.recoverBuilder(context, notification)
                        .setChannelId(CHANNEL_ID).build();
            }
            return notification;
        }
    }
}
