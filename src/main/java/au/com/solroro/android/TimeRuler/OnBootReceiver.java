/*
 * On each broadcast it receives, it sets a one-shot alarm that starts EventCreatorService one
 * minute later.
 */
package au.com.solroro.android.TimeRuler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class OnBootReceiver extends BroadcastReceiver {
	/**
	 * 1000 ms × 60 = 60,000 ms.
	 */
	private static final long SLEEP = 1000l *60;	// Wait a minute until scheduling an action

	@Override
	public void onReceive(Context c, Intent i) {
		Intent i1 = new Intent(c, EventCreatorService.class);

		// Request code 0 differs from EventManager's 1 and 2, so this alarm does not replace
		// either of those.
		PendingIntent pi = PendingIntent.getService(c, 0, i1, 0);

		AlarmManager mgr = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
		// ELAPSED_REALTIME does not wake the device; the alarm is delivered once the device is
		// next awake.
		mgr.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + SLEEP, pi);
	}
}
