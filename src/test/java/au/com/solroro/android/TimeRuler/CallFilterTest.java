/*
 * Checks the call filter through real broadcasts. A ringing broadcast with a listed number changes
 * the ringer through SoundController and posts notification 1, and an idle broadcast restores the
 * ringer and volume. Lists are filled directly in arraysNumbers and their switches and actions set
 * in the default shared preferences, so no UI is involved.
 */
package au.com.solroro.android.TimeRuler;

import android.content.Context;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CallFilterTest extends AppTest {

	private static AudioManager audio() {
		return (AudioManager) context().getSystemService(Context.AUDIO_SERVICE);
	}

	private static String notified() {
		// Reads the text of notification id 1, the id under which every filtered call checked here
		// is reported.
		return shadowOf(shadowOf(Notifier.getInstance(context())).getNotification(1)).getContentText().toString();
	}

	@Test
	public void ringingCallerOnAnEnabledListGetsItsActionAndTheRingerComesBackAfter() {
		audio().setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		arraysNumbers.blacklist.add(new PhoneNumber("5551234", "Spam"));
		// Action 0 for a list is silent, as the assertion below shows.
		prefs().edit().putBoolean("enListBlack", true).putInt("listBlackAction", 0).commit();
		// The entry "5551234" matches the incoming "+615551234", so the whole number need not be
		// equal.
		call("+615551234", TelephonyManager.CALL_STATE_RINGING);
		assertEquals(AudioManager.RINGER_MODE_SILENT, SoundController.getAudioManager().getRingerMode());
		assertEquals(context().getString(R.string.CallFrom) + " Spam, Silent", notified());
		call(null, TelephonyManager.CALL_STATE_RINGING);	// the same call broadcast again, without its number
		// The numberless repeat does not disturb the restore: idle still brings back the normal
		// mode set before the first ring.
		call(null, TelephonyManager.CALL_STATE_IDLE);
		assertEquals(AudioManager.RINGER_MODE_NORMAL, SoundController.getAudioManager().getRingerMode());
	}

	@Test
	public void hiddenNumberMatchesAPrivateEntryAndTheLaterListWins() {
		audio().setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		arraysNumbers.blacklist.add(new PhoneNumber("*", "Blocked"));
		arraysNumbers.whitelist.add(new PhoneNumber("*", "Blocked"));
		prefs().edit().putBoolean("enListBlack", true).putInt("listBlackAction", 0)
				.putBoolean("enListWhite", true).putInt("listWhiteAction", 1).commit();
		// No number stands for a hidden caller, matched by "*" entries. Both lists match, and the
		// white list, applied after the black one, leaves vibrate (action 1).
		call(null, TelephonyManager.CALL_STATE_RINGING);
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, SoundController.getAudioManager().getRingerMode());

		prefs().edit().putBoolean("enListWhite", false).commit();	// a list that is off does nothing
		call(null, TelephonyManager.CALL_STATE_RINGING);
		assertEquals(AudioManager.RINGER_MODE_SILENT, SoundController.getAudioManager().getRingerMode());
	}

	@Test
	public void overrideForcesTheRingerOnTheNthCallWithinItsMinutes() {
		audio().setRingerMode(AudioManager.RINGER_MODE_VIBRATE);	// as a timed event may leave it
		audio().setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		arraysNumbers.greylist.add(new PhoneNumber("777", "Mum"));
		prefs().edit().putBoolean("enListGrey", true).putInt("listGreyAction", 0)
				.putInt("listGreyOverrideQty", 2).putInt("listGreyOverrideMins", 5).commit();
		call("777", TelephonyManager.CALL_STATE_RINGING);
		assertEquals(AudioManager.RINGER_MODE_SILENT, SoundController.getAudioManager().getRingerMode());
		call(null, TelephonyManager.CALL_STATE_IDLE);
		assertEquals(1, arraysNumbers.callsGrey.size());	// still inside the window

		call("777", TelephonyManager.CALL_STATE_RINGING);
		AudioManager sound = SoundController.getAudioManager();
		assertEquals(AudioManager.RINGER_MODE_NORMAL, sound.getRingerMode());
		// The override raises the ring stream to its maximum.
		assertEquals(sound.getStreamMaxVolume(AudioManager.STREAM_RING), sound.getStreamVolume(AudioManager.STREAM_RING));
		assertEquals(context().getString(R.string.OverrodeCall) + " Mum " + context().getString(R.string.OverrodeQty), notified());

		// A record dated 6 minutes ago, outside the 5-minute window, is put at the front; of the 3
		// records, idle keeps only this test's 2 calls.
		arraysNumbers.callsGrey.add(0, new CallLogger(System.currentTimeMillis() - 6 * 60 * 1000, "777"));
		call(null, TelephonyManager.CALL_STATE_IDLE);
		assertEquals(2, arraysNumbers.callsGrey.size());	// the call from before the window is trimmed
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, sound.getRingerMode());	// as before the call
		// The volume 5 set before the calls comes back too, replacing the maximum set by the
		// override.
		assertEquals(5, sound.getStreamVolume(AudioManager.STREAM_RING));
	}
}
