/*
 * Opens the call-list settings screen, built from the settings_calls XML resource with the
 * deprecated preference-activity API.
 */
package au.com.solroro.android.TimeRuler;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The black, grey and white list preferences that OnCallReceiver reads.
 */
public class MenuSettingsCalls extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings_calls);
	}
}
