/*
 * Shows one notification per call, under a single channel titled with the app name. getInstance
 * hands out one shared object that holds no state, so each call uses the context passed to it. The
 * notification id is also the PendingIntent's request code, so each id keeps its own tap intent,
 * and posting an id that is already shown replaces that notification.
 */
package isc.app.autocareplus;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * Posts the web service's notifications; a tap opens the app's start.
 */
public class NotificationHandler {
	private static final String CHANNEL_ID = "autocare";
	private static NotificationHandler instance;

	public static synchronized NotificationHandler getInstance(Context context) {
		if (instance == null) {
			instance = new NotificationHandler();
		}
		return instance;
	}

	public void createSimpleNotification(Context context, String details, int id, String userId,
			String comp_id, String webserviceurl) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		String title = context.getString(R.string.app_name);
		// Channels are needed from Android O on. Creating the channel again with the same id on
		// later calls is allowed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title,
					NotificationManager.IMPORTANCE_DEFAULT));
		}
		PendingIntent open = PendingIntent.getActivity(context, id,
				new Intent(context, AutocareMasterActivity.class), PendingIntent.FLAG_IMMUTABLE);
		manager.notify(id, new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(android.R.drawable.ic_dialog_info)
				.setContentTitle(title)
				.setContentText(details)
				.setContentIntent(open)
				.setAutoCancel(true)
				.build());
	}
}
