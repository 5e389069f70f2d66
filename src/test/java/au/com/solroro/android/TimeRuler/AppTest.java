/*
 * Gives the app's Robolectric tests a reset static state before each test, plus helpers that drive
 * tabs, views, phone-state broadcasts and dialogs. Each helper that triggers work runs the main
 * looper afterwards, so posted handlers and broadcast receivers have finished before a test
 * asserts. set() writes private static fields by reflection, so renaming those fields in the app
 * breaks every test at setup.
 */
package au.com.solroro.android.TimeRuler;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric keeps one class loader for all tests, so the app's static state is put back as a
 * new process has it. The update check on start is off unless a test turns it on.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Private fields are cleared by reflection and public ones assigned directly; null, false and
	 * empty lists match a class never used in this process.
	 */
	@Before
	public void newProcess() throws Exception {
		set(arraysAlarms.class, "loaded", false);
		set(arraysNumbers.class, "loaded", false);
		set(SoundController.class, "am", null);
		set(Notifier.class, "nm", null);
		set(ArrayAdapterEvents.class, "context", null);
		set(ArrayAdapterPhoneNumber.class, "inflater", null);
		arraysAlarms.Events = new ArrayList<Event>();
		arraysAlarms.eventsArrayAdapter = null;
		arraysAlarms.prefs = null;
		arraysAlarms.editor = null;
		arraysNumbers.blacklist = new ArrayList<PhoneNumber>();
		arraysNumbers.greylist = new ArrayList<PhoneNumber>();
		arraysNumbers.whitelist = new ArrayList<PhoneNumber>();
		arraysNumbers.callsBlack = new ArrayList<CallLogger>();
		arraysNumbers.callsGrey = new ArrayList<CallLogger>();
		arraysNumbers.callsWhite = new ArrayList<CallLogger>();
		// commit() writes synchronously, so the value is in place before the test's first activity
		// starts.
		prefs().edit().putBoolean("updateCheck", false).commit();
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(context());
	}

	static void idle() {
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Selects tab n of the started app, as a tap on it does, and returns its page. */
	static View tab(UIContainer ui, int n) {
		// Selecting the navigation item fires the tab listener; idle() lets the fragment
		// transaction run so the page's view exists when it is fetched.
		ui.getSupportActionBar().setSelectedNavigationItem(n);
		idle();
		return TabListener.fragments.get(n).getView();
	}

	static void click(View page, int id) {
		page.findViewById(id).performClick();
		idle();
	}

	static void type(View page, int id, String text) {
		((TextView) page.findViewById(id)).setText(text);
	}

	static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/** A PHONE_STATE broadcast, the phone being in the given call state. */
	static void call(String number, int state) {
		// The call state reaches the app only through the TelephonyManager shadow; the intent's
		// EXTRA_STATE is sent empty.
		shadowOf((TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
		Intent i = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		i.putExtra(TelephonyManager.EXTRA_STATE, "");
		// A null number sends no EXTRA_INCOMING_NUMBER, standing for a hidden caller or a repeated
		// broadcast.
		if (number != null) i.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
		context().sendBroadcast(i);
		idle();
	}

	/** Waits for the dialog that a background thread of the app posts to the main thread. */
	static AlertDialog awaitDialog(AlertDialog previous) throws InterruptedException {
		// Polls up to 200 times with 25 ms sleeps, about 5 seconds, running the main looper each
		// time so a dialog posted from another thread gets shown.
		for (int i = 0; i < 200; i++) {
			idle();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// previous lets a caller skip a dialog it already handled, since the latest-dialog
			// record still holds it.
			if (d != null && d != previous && d.isShowing()) return d;
			Thread.sleep(25);
		}
		throw new AssertionError("no dialog");
	}

	static void set(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		// setAccessible lets the write reach private fields, and set(null, ...) works only for
		// static ones.
		f.setAccessible(true);
		f.set(null, value);
	}
}
