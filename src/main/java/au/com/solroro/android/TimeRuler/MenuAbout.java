/*
 * Shows an about screen that displays the installed version name read from the package manager.
 * Tapping txt6 opens the developer address in a viewer, and tapping txt8 opens the help address
 * the same way, each through an ACTION_VIEW intent.
 */
package au.com.solroro.android.TimeRuler;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class MenuAbout extends Activity implements View.OnClickListener {

	@Override
	// OS LIFECYCLE
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		findViewById(R.id.txt6).setOnClickListener(this);
		findViewById(R.id.txt8).setOnClickListener(this);

		// Get and display the version of the application.
		try {
			// If the package lookup fails, txt12 keeps the text it has in the layout.
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.txt12)).setText(getString(R.string.about_version)+versionName);
		} catch (PackageManager.NameNotFoundException e) { }

	}

	// UI
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.txt6) {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_dev)));
			startActivity(i);
		} else if (view.getId() == R.id.txt8) {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_help)));
			startActivity(i);
		}
	}

}
