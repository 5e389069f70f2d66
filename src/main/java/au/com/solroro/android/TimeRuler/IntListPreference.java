/*
 * Keeps the chosen list entry value as an int in shared preferences, so the list's entry values
 * must be integer strings.
 */
package au.com.solroro.android.TimeRuler;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * Stores the chosen entry value as an int, since its readers use getInt.
 */
public class IntListPreference extends ListPreference {

	public IntListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected String getPersistedString(String defaultReturnValue) {
		// With nothing stored, the selection reads as "0" whatever default is passed.
		return String.valueOf(getPersistedInt(0));
	}

	@Override
	protected boolean persistString(String value) {
		return persistInt(Integer.parseInt(value));
	}
}
