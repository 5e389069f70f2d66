package au.com.solroro.android.TimeRuler;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

public class Notifier {
	// Notification Manager for device notifications
	private static NotificationManager nm = null;
	private static NotificationCompat.Builder noti = null;

	/**
	 * The NotificationManager is fetched once, from the first context passed in, and then reused.
	 */
	public static NotificationManager getInstance(Context c) {
		if (nm == null) nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
		return nm;
	}

	/**
	 * A message to be displayed to the user via an Android Notification.
	 * @param c The Context of the application
	 * @param message The message to be displayed to the user
	 * @param list The list passed to the opened activity as the "List" extra
	 */
	public static void displayCall(Context c, String message, int list) {
		// A missing preference counts as enabled, so notifications show by default.
		if (arraysAlarms.prefs.getBoolean("enShowNoti", true)) {
			getInstance(c);
			// The builder is rebuilt on every call. The static field only holds the most recent
			// one.
			noti =
					new NotificationCompat.Builder(c)
							.setSmallIcon(R.drawable.ic_app)
							.setContentTitle(c.getResources().getString(R.string.app_name))
							.setContentText(message)
							.setAutoCancel(true);

			if (arraysAlarms.prefs.getBoolean("enPlayNoti", true)) {
				noti.setDefaults(Notification.DEFAULT_SOUND);
			}

			// Creates an explicit intent for an Activity in app
			Intent resultIntent = new Intent(c, UIContainer.class)
					.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
					.putExtra("List",list);

			// Both display methods use request code 0 for the same activity. With
			// FLAG_UPDATE_CURRENT, the latest call's extras replace earlier ones, so a later
			// displayEvent drops the "List" extra.
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(c);
			stackBuilder.addNextIntent(resultIntent);

			// Gets a PendingIntent containing the entire back stack
			PendingIntent resultPendingIntent =
					stackBuilder.getPendingIntent(
							0,
							PendingIntent.FLAG_UPDATE_CURRENT
					);

			noti.setContentIntent(resultPendingIntent);
			// Notification ID 1 is shared by displayCall and displayEvent, so each new
			// notification replaces the previous one.
			nm.cancel(1);
			nm.notify(1, noti.build());
		}
	}

	/**
	 * A message to be displayed to the user via an Android Notification.
	 * @param c The Context of the application
	 * @param message The message to be displayed to the user
	 */
	public static void displayEvent(Context c, String message) {

		if (arraysAlarms.prefs.getBoolean("enShowNoti", true)) {
			getInstance(c);
			noti =
					new NotificationCompat.Builder(c)
							.setSmallIcon(R.drawable.ic_app)
							.setContentTitle(c.getResources().getString(R.string.app_name))
							.setContentText(message)
							.setAutoCancel(true);

			if (arraysAlarms.prefs.getBoolean("enPlayNoti", true)) {
				noti.setDefaults(Notification.DEFAULT_SOUND);
			}

			// Creates an explicit intent for an Activity in app
			Intent resultIntent = new Intent(c, UIContainer.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

			TaskStackBuilder stackBuilder = TaskStackBuilder.create(c);
			stackBuilder.addNextIntent(resultIntent);

			// Gets a PendingIntent containing the entire back stack
			PendingIntent resultPendingIntent =
					stackBuilder.getPendingIntent(
							0,
							PendingIntent.FLAG_UPDATE_CURRENT
					);

			noti.setContentIntent(resultPendingIntent);
			nm.cancel(1);
			nm.notify(1, noti.build());
		}
	}
}
