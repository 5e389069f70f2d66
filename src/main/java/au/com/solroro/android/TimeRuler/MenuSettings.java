/*
 * Opens a settings screen built from the settings XML resource, using the platform's deprecated
 * preference-activity API.
 */
package au.com.solroro.android.TimeRuler;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The general preferences, in the default shared preferences.
 */
public class MenuSettings extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}
}
