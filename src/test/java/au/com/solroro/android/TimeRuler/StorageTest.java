package au.com.solroro.android.TimeRuler;

import android.os.Environment;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StorageTest extends AppTest {

	private void saveAndStartAgain() throws Exception {
		new arraysAlarms(context());
		new arraysNumbers(context());
		arraysAlarms.Events.add(new Event("Gym", Trigger.DATE, new Action[] {new Action(Conn.MediaVol, Action.SETVOLUME, 20)},
				1000L, new Recurrence(new int[] {Calendar.TUESDAY}, 4, 0), true));
		arraysNumbers.addNumber(new PhoneNumber("999", "Coach"), arraysNumbers.WHITE);
		arraysNumbers.callsWhite.add(new CallLogger(5, "999"));
		arraysAlarms.saveData();
		arraysNumbers.saveData();
		newProcess();
		new arraysAlarms(context());
		new arraysNumbers(context());
		Event e = arraysAlarms.Events.get(0);
		assertEquals("Gym", e.getDescription());
		assertEquals(20, e.getActions()[0].getVolume());
		assertEquals(Calendar.TUESDAY, e.getRecurrence().getRepeatDays()[0]);
		assertEquals("Coach", arraysNumbers.whitelist.get(0).getDesc());
		assertEquals(5, arraysNumbers.callsWhite.get(0).getTime());
	}

	@Test
	public void eventsAndNumbersAreKeptOnExternalStorage() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		saveAndStartAgain();
		assertTrue(new File(context().getExternalFilesDir(null), "alarms.ser").exists());
		assertTrue(new File(context().getExternalFilesDir(null), "numbers.ser").exists());
	}

	@Test
	public void withoutExternalStorageTheyAreKeptInternallyAndTheSwitchIsRemembered() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		saveAndStartAgain();
		assertEquals("Internal", prefs().getString("storageLocation", "External"));
		assertTrue(new File(context().getFilesDir(), "numbers.ser").exists());
	}
}
