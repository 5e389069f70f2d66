/*
 * Runs EventCreatorService once per check against events placed straight into arraysAlarms.Events
 * and inspects the effects. It looks at connections, ringer and volume, notification 1, the list
 * saved to alarms.ser, and the next RTC_WAKEUP alarm set for the service. Due events are given a
 * time one second in the past so a single run treats them as due. It also covers the boot
 * broadcast that schedules the service and Recurrence arithmetic on its own.
 */
package au.com.solroro.android.TimeRuler;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EventRunTest extends AppTest {

	/**
	 * One minute in milliseconds, the unit of every time here.
	 */
	private static final long MINUTE = 60 * 1000;

	private static Event event(String desc, long when, Recurrence rec, boolean remove, Action... actions) {
		// Every event here fires on date and time; remove decides whether a one-off is deleted
		// rather than disabled once it has run.
		return new Event(desc, Trigger.DATETIME, actions, when, rec, remove);
	}

	private static void runService() {
		// Runs the service once as an alarm would start it, with flags 0 and start id 1.
		Robolectric.buildService(EventCreatorService.class).create().startCommand(0, 1);
	}

	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void dueEventAppliesItsActionsNotifiesAndIsDisabled() {
		WifiManager wifi = (WifiManager) context().getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		BluetoothAdapter.getDefaultAdapter().disable();
		AudioManager am = (AudioManager) context().getSystemService(Context.AUDIO_SERVICE);
		am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		long now = System.currentTimeMillis();
		arraysAlarms.Events.add(event("Night", now - 1000, new Recurrence(), false,
				new Action(Conn.Mobile, Action.ENABLE, 0),	// its reflective call fails here and is only logged
				new Action(Conn.Bluetooth, Action.ENABLE, 0),
				new Action(Conn.Wifi, Action.DISABLE, 0),
				new Action(Conn.GreyList, Action.ENABLE, 0),
				new Action(Conn.RingerVol, Action.SETVOLUME, 50),
				new Action(Conn.RingerMode, Action.SILENT, 0)));
		runService();

		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
		assertFalse(wifi.isWifiEnabled());
		assertTrue(prefs().getBoolean("enListGrey", false));
		AudioManager sound = SoundController.getAudioManager();
		assertEquals(AudioManager.RINGER_MODE_SILENT, sound.getRingerMode());
		// SETVOLUME 50 means half the ring stream maximum with integer division, so a maximum of 7
		// gives 3.
		assertEquals(sound.getStreamMaxVolume(AudioManager.STREAM_RING) / 2, sound.getStreamVolume(AudioManager.STREAM_RING));
		Notification n = shadowOf(Notifier.getInstance(context())).getNotification(1);
		assertEquals(context().getString(R.string.EventTriggered) + " Night", shadowOf(n).getContentText());
		// A one-off not marked for removal stays in the list but is disabled after it runs.
		assertFalse(arraysAlarms.Events.get(0).isEnabled());
		assertTrue(new File(context().getFilesDir(), "alarms.ser").exists());
		// With no enabled event left, no alarm is set for the service.
		assertEquals(0, alarms().getScheduledAlarms().size());
	}

	@Test
	public void dueRecurringEventMovesOnAndTheEarliestEnabledEventIsScheduled() {
		long now = System.currentTimeMillis();
		Action ring = new Action(Conn.RingerMode, Action.RINGVIBRATE, 0);
		// Later is at +90 min, Every hour is due, and Off is at +1 min but disabled.
		arraysAlarms.Events.add(event("Later", now + 90 * MINUTE, new Recurrence(), false, ring));
		arraysAlarms.Events.add(event("Every hour", now - 1000, new Recurrence(1, Calendar.HOUR_OF_DAY, 0, 0), false, ring));
		Event off = event("Off", now + MINUTE, new Recurrence(), false, ring);
		off.setEnabled(false);
		arraysAlarms.Events.add(off);
		runService();

		// The hourly event moves on one hour from its own time, not from now, to now + 59 min 59
		// s. That is the earliest enabled time, ahead of Later at +90 min, while Off at +1 min is
		// skipped as disabled.
		assertEquals(now - 1000 + 60 * MINUTE, arraysAlarms.Events.get(1).getDateUnix());
		assertTrue(arraysAlarms.Events.get(1).isEnabled());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		// Event alarms use wall-clock time and wake the device, unlike the elapsed-time boot alarm
		// below.
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(now - 1000 + 60 * MINUTE, alarm.triggerAtTime);
		// The alarm's PendingIntent starts the service itself, so each firing runs it again.
		assertEquals(EventCreatorService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void dueOneOffToRemoveIsRemovedAndLastRepeatDisablesWithItsReasonListed() {
		long now = System.currentTimeMillis();
		Action ring = new Action(Conn.RingerMode, Action.RINGVIBRATE, 0);
		// A due one-off with remove set is deleted from the list by the run.
		arraysAlarms.Events.add(event("Once", now - 1000, new Recurrence(), true, ring));
		runService();
		assertEquals(0, arraysAlarms.Events.size());

		// Repeats every 1 day for at most 2 runs with no end date; the first run moves it on and
		// the second uses up the count.
		arraysAlarms.Events.add(event("Twice", now - 1000, new Recurrence(1, Calendar.DAY_OF_YEAR, 2, 0), false, ring));
		runService();	// first run: moves on a day
		assertTrue(arraysAlarms.Events.get(0).isEnabled());
		// Puts the next occurrence back into the past so the second run sees the event as due
		// without waiting a day.
		arraysAlarms.Events.get(0).setNextRepeatTime(now - 1000);
		runService();	// second run: the count is used up
		assertFalse(arraysAlarms.Events.get(0).isEnabled());

		// Opening the app shows the disabled event with the reason its recurrence recorded.
		UIContainer ui = Robolectric.setupActivity(UIContainer.class);
		ListView list = (ListView) TabListener.fragments.get(UIContainer.VIEWEVENTS).getView().findViewById(android.R.id.list);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.trErrorDetails).getVisibility());
		assertEquals(context().getString(R.string.Rec_TimeoutQty), text(row, R.id.txtError));
		assertEquals(context().getString(R.string.No), text(row, R.id.txtEnabled));
	}

	@Test
	public void bootBroadcastSetsTheOneMinuteAlarmForTheService() {
		// After boot the app sets a non-waking alarm on elapsed time, one minute ahead, that
		// starts the service.
		context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.type);
		assertEquals(android.os.SystemClock.elapsedRealtime() + MINUTE, alarm.triggerAtTime);
		assertEquals(EventCreatorService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void recurrenceFindsTheNextWeekdayAndStopsAtItsEndDate() {
		// Repeats on Mondays and Fridays with no count or end; the next day wraps from Friday to
		// Monday and passes over days not chosen.
		Recurrence days = new Recurrence(new int[] {Calendar.MONDAY, Calendar.FRIDAY}, 0, 0);
		assertEquals(Calendar.FRIDAY, days.getNextDayOfRecurrence(Calendar.MONDAY));
		assertEquals(Calendar.MONDAY, days.getNextDayOfRecurrence(Calendar.FRIDAY));
		assertEquals(Calendar.FRIDAY, days.getNextDayOfRecurrence(Calendar.WEDNESDAY));
		Calendar friday = Calendar.getInstance();
		// A Friday in the week one week from today, so always in the future.
		friday.add(Calendar.DATE, 7);
		friday.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
		Calendar monday = (Calendar) friday.clone();
		monday.add(Calendar.DATE, 3);
		// From a Friday the next repeat is the Monday three days later at the same time of day.
		assertEquals(monday.getTimeInMillis(), days.getNextRepeatTime(friday.getTimeInMillis(), 0, true, context()));

		Calendar saturday = (Calendar) friday.clone();
		saturday.add(Calendar.DATE, 1);
		// Daily with an end one hour after Saturday's time. From Friday the next is Saturday, but
		// from Saturday the next, Sunday, lies past the end, so -2 is returned and Rec_TimeoutDate
		// recorded.
		Recurrence daily = new Recurrence(1, Calendar.DAY_OF_YEAR, 0, saturday.getTimeInMillis() + 60 * MINUTE);
		assertEquals(saturday.getTimeInMillis(), daily.getNextRepeatTime(friday.getTimeInMillis(), 0, true, context()));
		assertEquals(-2, daily.getNextRepeatTime(saturday.getTimeInMillis(), 0, true, context()));
		assertEquals(context().getString(R.string.Rec_TimeoutDate), daily.getErrorMessage());

		Recurrence hourly = new Recurrence(1, Calendar.HOUR_OF_DAY, 0, 0);
		// -1 and -2 are distinct failure results, and getErrorMessage tells which limit was hit.
		assertEquals(-1, hourly.getNextRepeatTime(System.currentTimeMillis() - 24 * 60 * MINUTE, 0, true, context()));
		assertEquals(context().getString(R.string.Rec_LimitFail), hourly.getErrorMessage());
	}
}
