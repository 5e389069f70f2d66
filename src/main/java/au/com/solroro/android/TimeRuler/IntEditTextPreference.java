/*
 * Keeps a text-entry preference's value as an int in shared preferences, parsing the typed text on
 * save and formatting the stored int on load.
 */
package au.com.solroro.android.TimeRuler;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

/**
 * Stores the typed number as an int, since its readers use getInt.
 */
public class IntEditTextPreference extends EditTextPreference {

	public IntEditTextPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected String getPersistedString(String defaultReturnValue) {
		// Shows 0 when nothing is stored; the default argument passed in is not used.
		return String.valueOf(getPersistedInt(0));
	}

	@Override
	protected boolean persistString(String value) {
		try {
			// Text that does not parse, such as "3.5" or "", stores nothing and returns false.
			return persistInt(Integer.parseInt(value));
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
