/*
 * Running the constructor performs one scheduling pass over the events held in arraysAlarms. It
 * finds the earliest enabled event, and if that event is due it applies the event's actions. It
 * then posts a notification and either moves the event to its next repeat time or disables or
 * removes it. Finally it sets a one-shot timed alarm, a repeating alarm, or cancels both, and
 * saves the data. The static fields carry state between the constructor and the two static
 * scheduling methods, so the constructor must have run at least once to set ctxt before either
 * method is called.
 */
package au.com.solroro.android.TimeRuler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;

public class EventManager {

	/**
	 * Request codes that keep the timed and the repeating PendingIntent apart even though both
	 * wrap the same service Intent, so each can be set or cancelled on its own.
	 */
	private static final int TIMED = 1;
	private static final int LOCATION = 2;

	/**
	 * Set only by the constructor and read by the static scheduling methods.
	 */
	private static Context ctxt = null;
	/**
	 * Index into arraysAlarms.Events of the next event, or -1 for none.
	 */
	private static int eventID = -1;
	/**
	 * Wall-clock milliseconds, compared directly with System.currentTimeMillis().
	 */
	private static long eventTime = 0;
	/**
	 * When positive, it decides whether the timed alarm or the repeating alarm is set; the
	 * constructor resets it to 0 at the end of every pass.
	 */
	private static long GPSTime = 0;
	private static long nextRepeatTime = 0;
	/**
	 * Both the first delay and the interval, in milliseconds, for the repeating alarm.
	 */
	private static long timer;
	private static boolean inexact;

	/**
	 * Picks the earliest enabled event. On ties the lowest index wins, because the comparison is
	 * strict. If no event is enabled, or the list is empty, it returns eventTime 0 and eventID -1.
	 */
	private void getNextEventTime() {
		eventTime = 0; eventID = -1;
		if (arraysAlarms.Events.size() > 0) {
			// Long.MAX_VALUE is a sentinel so that any enabled event's time compares smaller;
			// eventID 0 is only provisional until a match is found.
			eventTime = Long.MAX_VALUE;
			eventID = 0;
			for (int i = 0; i < arraysAlarms.Events.size(); i++) {
				if (arraysAlarms.Events.get(i).isEnabled() && arraysAlarms.Events.get(i).getDateUnix() < eventTime) {
					eventTime = arraysAlarms.Events.get(i).getDateUnix();
					eventID = i;
				}
			}
			if (eventTime == Long.MAX_VALUE) { eventTime = 0; eventID = -1; }
		}
	}

	// This method determines the appropriate "time"-based (as opposed to "location"-based) action, based on a user-defined event.
	public EventManager (Context ct) {

		ctxt = ct;
		// The new instance is discarded; only the static members of arraysAlarms are used below.
		new arraysAlarms(ctxt);

		if (arraysAlarms.prefs.getBoolean("enApplication", true)) {		// Determine whether the alarm application is enabled

			// The editor is created once and reused for the list-flag writes.
			if (arraysAlarms.editor == null) arraysAlarms.editor = arraysAlarms.prefs.edit();

			// With the time filter off, eventTime is still 0 from the previous pass's reset, so no
			// event fires in this pass.
			if (arraysAlarms.prefs.getBoolean("enFilterTime", true)) getNextEventTime();

			if (eventID != -1 && eventTime > 0 ) {
				// An event counts as due up to one second early, and also when it is overdue. For
				// example, an event at now+800 ms fires now, while one at now+1500 ms is only
				// scheduled.
				if (eventTime <= System.currentTimeMillis() + 1000) {

					// eventID will only be a ___valid___ integer if there is an entry in the Events ArrayList at the specified INT position.
					// Therefore, eventID != -1 means the next upcoming Event to trigger.

					Action[] actions = arraysAlarms.Events.get(eventID).getActions();
					// One SoundController is shared by all ringer and volume actions of this
					// event.
					SoundController sc = new SoundController(ctxt);

					// Actions are applied in array order, so a later action on the same connection
					// overrides an earlier one.
					for (int i = 0; i < actions.length; i++) {
						if (actions[i].getConn() == Conn.Bluetooth) {
							BluetoothAdapter bta = BluetoothAdapter.getDefaultAdapter();
							if (bta != null) {
								// Any code other than ENABLE or DISABLE does nothing.
								if (actions[i].getAction() == Action.ENABLE)
									bta.enable();
								else if (actions[i].getAction() == Action.DISABLE)
									bta.disable();
							}
						} else if (actions[i].getConn() == Conn.Mobile) {
							// Mobile data is switched by reading ConnectivityManager's private
							// mService field and invoking its setMobileDataEnabled(boolean). Any
							// exception is only logged, and the loop goes on with the remaining
							// actions.
							try {
								ConnectivityManager cm = (ConnectivityManager) ctxt.getSystemService(Context.CONNECTIVITY_SERVICE);

								// getDeclaredField searches only this concrete runtime class, not
								// its superclasses.
								Class<?> cmClass = Class.forName(cm.getClass().getName());

								Field iConnectivityManagerField = cmClass.getDeclaredField("mService");

								iConnectivityManagerField.setAccessible(true);
								Object iConnectivityManager = iConnectivityManagerField.get(cm);

								Class<?> iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName());

								Method setMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);

								setMobileDataEnabledMethod.setAccessible(true);

								if (actions[i].getAction() == Action.ENABLE)
									setMobileDataEnabledMethod.invoke(iConnectivityManager, true);
								else if (actions[i].getAction() == Action.DISABLE)
									setMobileDataEnabledMethod.invoke(iConnectivityManager, false);

							} catch (Exception e) {
								arraysAlarms.LogIt("DEBUG: EXCEPTION while trying to en/disable Mobile Phone Data");
							}
						} else if (actions[i].getConn() == Conn.Wifi) {
							WifiManager wifi = (WifiManager) ctxt.getSystemService(Context.WIFI_SERVICE);
							if (wifi != null) {
								if (actions[i].getAction() == Action.ENABLE)
									wifi.setWifiEnabled(true);
								else if (actions[i].getAction() == Action.DISABLE)
									wifi.setWifiEnabled(false);
							}
						} else if (actions[i].getConn() == Conn.BlackList) {
							// The list switches are stored as preferences. apply() writes them
							// asynchronously.
							if (actions[i].getAction() == Action.ENABLE)
								arraysAlarms.editor.putBoolean("enListBlack", true).apply();
							else if (actions[i].getAction() == Action.DISABLE)
								arraysAlarms.editor.putBoolean("enListBlack", false).apply();
						} else if (actions[i].getConn() == Conn.GreyList) {
							if (actions[i].getAction() == Action.ENABLE)
								arraysAlarms.editor.putBoolean("enListGrey", true).apply();
							else if (actions[i].getAction() == Action.DISABLE)
								arraysAlarms.editor.putBoolean("enListGrey", false).apply();
						} else if (actions[i].getConn() == Conn.WhiteList) {
							if (actions[i].getAction() == Action.ENABLE)
								arraysAlarms.editor.putBoolean("enListWhite", true).apply();
							else if (actions[i].getAction() == Action.DISABLE)
								arraysAlarms.editor.putBoolean("enListWhite", false).apply();
						} else if (actions[i].getConn() == Conn.RingerMode) {
							// Other codes leave the mode unchanged.
							if (actions[i].getAction() == Action.RINGVIBRATE) {
								sc.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
							} else if (actions[i].getAction() == Action.VIBRATE) {
								sc.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
							} else if (actions[i].getAction() == Action.SILENT) {
								sc.setRingerMode(AudioManager.RINGER_MODE_SILENT);
							}

						} else if (actions[i].getConn() == Conn.RingerVol) {
							// The ring volume is also applied to the DTMF stream at the same
							// level.
							sc.setVolume(actions[i].getVolume(), AudioManager.STREAM_RING);
							sc.setVolume(actions[i].getVolume(), AudioManager.STREAM_DTMF);
						} else if (actions[i].getConn() == Conn.NotiVol) {
							sc.setVolume(actions[i].getVolume(), AudioManager.STREAM_NOTIFICATION);
						} else if (actions[i].getConn() == Conn.SystemVol) {
							sc.setVolume(actions[i].getVolume(), AudioManager.STREAM_SYSTEM);
						} else if (actions[i].getConn() == Conn.AlarmsVol) {
							sc.setVolume(actions[i].getVolume(), AudioManager.STREAM_ALARM);
						} else if (actions[i].getConn() == Conn.MediaVol) {
							sc.setVolume(actions[i].getVolume(), AudioManager.STREAM_MUSIC);
						}
					}

					// Notify user of event trigger via Android's Notification feature
					if (arraysAlarms.Events.get(eventID).getDescription().length() > 0)
						Notifier.displayEvent(ctxt, ctxt.getString(R.string.EventTriggered) + " " + arraysAlarms.Events.get(eventID).getDescription());
					else
						Notifier.displayEvent(ctxt, ctxt.getString(R.string.EventTriggered) + " " +  ctxt.getResources().getStringArray(R.array.setconns)[actions[0].getConn().ordinal()]);

					// A recurring event keeps its slot with a new time. A non-recurring event, or
					// a recurring one whose next time comes back as 0 or less, is removed or
					// disabled.
					if (arraysAlarms.Events.get(eventID).isRecurring()) {
						nextRepeatTime = arraysAlarms.Events.get(eventID).getNextRepeatTime(ctxt);
					} else
						nextRepeatTime = 0;

					if (nextRepeatTime > 0) {
						arraysAlarms.Events.get(eventID).setNextRepeatTime(nextRepeatTime);
					} else {
						if (arraysAlarms.Events.get(eventID).getRemove()) {
							// Removal goes through the adapter when a list UI exists. Otherwise it
							// is made directly on the list by index.
							if (arraysAlarms.eventsArrayAdapter != null)
								arraysAlarms.eventsArrayAdapter.remove(arraysAlarms.Events.get(eventID));
							else
								arraysAlarms.Events.remove(eventID);
						} else arraysAlarms.Events.get(eventID).setEnabled(false);
					}

					// The event times are recomputed so that the scheduling below targets the next
					// event rather than the one that just fired.
					getNextEventTime();

				}
			}

			// With GPSTime not positive, the next event gets a timed alarm. If the event comes no
			// later than GPSTime, it also gets a timed alarm. Otherwise the repeating alarm is set
			// instead, and no timed alarm is set.
			if (eventTime > 0 && eventTime < Long.MAX_VALUE) {
				if (GPSTime <= 0) {
					arraysAlarms.LogIt("DEBUG: path 3 - THREE");
					scheduleNextAlarm(eventTime);
				}
				else if (eventTime <= GPSTime) {
					arraysAlarms.LogIt("DEBUG: path 1 - ONE");
					scheduleNextAlarm(eventTime);
					eventTime = 0;
				} else {
					arraysAlarms.LogIt("DEBUG: path 2 - TWO::: GPSTime = "+GPSTime);
					scheduleAlarms();
				}
			} else if (GPSTime > 0) {
				arraysAlarms.LogIt("DEBUG: path 4 - FOUR");
				scheduleAlarms();
			}
			else { // Nothing pending: cancel both the timed and the location alarm
				arraysAlarms.LogIt("DEBUG: path 5 - UNSCHEDULE");
				// Cancelling matches on the same Intent and request code, so both alarms go.
				Intent i = new Intent(ctxt, EventCreatorService.class);
				PendingIntent pi = PendingIntent.getService(ctxt, TIMED, i, 0);
				PendingIntent pi2 = PendingIntent.getService(ctxt, LOCATION, i, 0);
				AlarmManager mgr = (AlarmManager) ctxt.getSystemService(Context.ALARM_SERVICE);
				mgr.cancel(pi);
				mgr.cancel(pi2);
			}

			// eventID is not reset here; the next call to getNextEventTime overwrites it.
			eventTime = 0;
			GPSTime = 0;

			// The view is refreshed, then the removals, disables and new repeat times from this
			// pass are persisted.
			if (arraysAlarms.eventsArrayAdapter != null) arraysAlarms.eventsArrayAdapter.notifyDataSetChanged(); 	// Save data points one data structure changes
			arraysAlarms.saveData();
		} else {
			// When disabled, no alarm is set or cancelled, so alarms already pending stay as they
			// are.
			arraysAlarms.LogIt("Time Ruler Application disabled through Preferences");
		}
	}

	/**
	 * Sets a one-shot RTC_WAKEUP alarm at a wall-clock time; it replaces any pending timed alarm
	 * because the PendingIntent is the same. The log shows the remaining seconds: 90,000 ms ahead
	 * logs 90.
	 */
	public static void scheduleNextAlarm(long UNIXtime) {

		Calendar calendar = Calendar.getInstance();

		arraysAlarms.LogIt("scheduleNextAlarm() {Event_ID: " + eventID + "} - Setting Alarm for " + UNIXtime + "ms. In " + ((UNIXtime - calendar.getTimeInMillis())/1000) + " seconds. ***");

		Intent i = new Intent(ctxt, EventCreatorService.class);
		PendingIntent pi = PendingIntent.getService(ctxt, TIMED, i, 0);

		AlarmManager mgr = (AlarmManager) ctxt.getSystemService(Context.ALARM_SERVICE);

		mgr.set(AlarmManager.RTC_WAKEUP, UNIXtime, pi);
	}

	/**
	 * Fires first after timer ms of elapsed realtime and then every timer ms, so 300,000 fires in
	 * 5 minutes and every 5 minutes after. Inexact mode lets the system batch deliveries.
	 */
	public static void scheduleAlarms() {
		arraysAlarms.LogIt("scheduleAlarms() {Event_ID: " + eventID + "} [Recurring] - Setting Alarm for " + timer + " ms. In " + (timer/1000) + " seconds. ***");

		Intent i = new Intent(ctxt, EventCreatorService.class);
		PendingIntent pi = PendingIntent.getService(ctxt, LOCATION, i, 0);

		AlarmManager mgr = (AlarmManager) ctxt.getSystemService(Context.ALARM_SERVICE);
		if (inexact) {
			mgr.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + timer, timer, pi);
		} else {
			mgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + timer, timer, pi);
		}
	}


}
