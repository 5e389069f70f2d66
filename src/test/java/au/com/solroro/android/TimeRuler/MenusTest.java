/*
 * Opens each screen of the options menu from a started UIContainer and checks the result.
 * Preference changes land in the default shared preferences with the types the app reads, and the
 * call-list settings drive the call receiver. The about screen shows its version and starts view
 * intents for its links.
 */
package au.com.solroro.android.TimeRuler;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@SuppressWarnings("deprecation")
public class MenusTest extends AppTest {

	/** Taps the menu item in the started app and starts the screen it asks for. */
	private static <T extends Activity> T open(int item, Class<T> screen) {
		// The menu click only records the intent; the screen is then built from that same intent,
		// as the app would start it.
		UIContainer ui = Robolectric.setupActivity(UIContainer.class);
		shadowOf(ui).clickMenuItem(item);
		Intent i = shadowOf(ui).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(screen, i).setup().get();
	}

	@Test
	public void settingsAreStoredAsTheAppReadsThem() {
		PreferenceActivity s = open(R.id.menu_settings, MenuSettings.class);
		((EditTextPreference) s.findPreference("updateFreq")).setText("3");
		((ListPreference) s.findPreference("storageLocation")).setValue("Internal");
		((CheckBoxPreference) s.findPreference("enFilterCall")).setChecked(false);
		// getInt returns 3 only because the value was stored as an int; a stored string would make
		// getInt throw ClassCastException.
		assertEquals(3, prefs().getInt("updateFreq", 7));
		// storageLocation stays a string.
		assertEquals("Internal", prefs().getString("storageLocation", "External"));
		s = Robolectric.setupActivity(MenuSettings.class);
		// Reopening the screen shows the stored int as the text "3".
		assertEquals("3", ((EditTextPreference) s.findPreference("updateFreq")).getText());
		// The update check is switched on so that starting the app reads updateFreq.
		prefs().edit().putBoolean("updateCheck", true).putLong("lastCheck", System.currentTimeMillis()).commit();
		Robolectric.setupActivity(UIContainer.class);	// reads updateFreq with getInt

		arraysNumbers.blacklist.add(new PhoneNumber("123", "Spam"));
		prefs().edit().putBoolean("enListBlack", true).commit();
		call("123", TelephonyManager.CALL_STATE_RINGING);
		assertFalse(prefs().contains("phRingMode"));	// the call filter is off
	}

	@Test
	public void callListSettingsAreWhatTheCallReceiverApplies() {
		PreferenceActivity s = open(R.id.menu_call_settings, MenuSettingsCalls.class);
		((CheckBoxPreference) s.findPreference("enListBlack")).setChecked(true);
		((ListPreference) s.findPreference("listBlackAction")).setValue("4");
		((EditTextPreference) s.findPreference("listBlackVolume")).setText("30");
		((EditTextPreference) s.findPreference("listBlackOverrideMins")).setText("10");
		// The list action and override minutes come back as ints, matching how the receiver reads
		// them.
		assertEquals(4, prefs().getInt("listBlackAction", 0));
		assertEquals(10, prefs().getInt("listBlackOverrideMins", 0));

		arraysNumbers.blacklist.add(new PhoneNumber("123", "Spam"));
		// The entry "123" matches "555123" at its end, and the enListBlack ticked on the screen
		// turns the list on.
		call("555123", TelephonyManager.CALL_STATE_RINGING);
		AudioManager sound = SoundController.getAudioManager();
		// Action 4 with listBlackVolume 30 sets the ring stream to 30% of its maximum, truncated:
		// a maximum of 7 gives 2.1, so 2.
		assertEquals((int) (sound.getStreamMaxVolume(AudioManager.STREAM_RING) * 0.3), sound.getStreamVolume(AudioManager.STREAM_RING));
	}

	@Test
	public void aboutShowsTheVersionAndOpensItsLinks() {
		MenuAbout about = open(R.id.menu_about, MenuAbout.class);
		// txt12 shows the about_version label followed by the version name "1.0".
		assertEquals(context().getString(R.string.about_version) + "1.0", text(about.getWindow().getDecorView(), R.id.txt12));
		// txt6 and txt8 each start an ACTION_VIEW for the url_dev and url_help strings.
		about.findViewById(R.id.txt6).performClick();
		Intent i = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(Uri.parse(context().getString(R.string.url_dev)), i.getData());
		about.findViewById(R.id.txt8).performClick();
		assertEquals(Uri.parse(context().getString(R.string.url_help)), shadowOf(about).getNextStartedActivity().getData());
	}
}
