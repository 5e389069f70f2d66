/*
 * Runs the app's main screen: six tab fragments sit in an action bar, and the shared static stores
 * (arraysAlarms, arraysNumbers, preferences, EventManager) are set up before any of them are used.
 * The starting tab comes from saved state, or else from an int "List" extra in the launch intent,
 * or else defaults to View Events. After the layout is built, it may warn once that the app is
 * installed on external storage. It may also start an update check on a background thread.
 * doUpdateCheck fetches JSON, compares version codes and posts its result back to the UI thread
 * through MyRunnable. Both dialogs are kept in ad and ad2 so onStop can dismiss them.
 */
package au.com.solroro.android.TimeRuler;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.apache.http.HttpException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * is a container Activity for UIAddEvent, UIViewEvents and UIViewNumbers
 * this allows either to appear in their own right in the TabBar.
 * 
 */
public class UIContainer
	extends SherlockFragmentActivity
{
	/**
	 * Tab indices. They must match both the order the tabs are added in onCreate and the order of
	 * the fragments list, because UIViewEvents uses ADDEVENT to index TabListener.fragments and to
	 * select that tab.
	 */
	public static final int ADDEVENT = 0;
	public static final int VIEWEVENTS = 1;
	public static final int ADDNUMBERS = 2;
	public static final int BLACKLIST = 3;
	public static final int GREYLIST = 4;
	public static final int WHITELIST = 5;
	
	List<Fragment> fragments;
	TabListener tabListener; //for the Tab Bar
	ActionBar actionBar;
	/**
	 * Written by doUpdateCheck on a background thread when a newer version is reported, and read
	 * by the update dialog's download button, which falls back to urlHome while this is null.
	 */
	private String urlUpdate;
	/**
	 * pkg and origin are sent unchanged as query parameters of the update check request.
	 */
	private static final String pkg = "free";
	private static final String origin = "default";
	private static final String urlHome =
		"https://www.app-vendor.example/apps/timeruler/";
	
	/**
	 * ad holds the external-storage warning and ad2 the latest update status dialog; only these
	 * references are dismissed in onStop.
	 */
	AlertDialog ad, ad2;
	
/**
 * method is called on creation and creates the layout
 * @param savedInstance the bundle using for saving the activity info
 */
	@Override
	public void onCreate (Bundle savedInstance)
	{
		// The arraysAlarms and arraysNumbers objects created below are not kept; later code
		// reaches these classes only through static members such as arraysAlarms.prefs.
		super.onCreate (savedInstance);
		//set event arrays
		new arraysAlarms(this);
		//set number arrays
		new arraysNumbers(this);
		//set prefs and editor
		arraysAlarms.prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// prefs and editor must be assigned here, before the warning thread and the update check
		// below read them.
		arraysAlarms.editor = arraysAlarms.prefs.edit();
		//set EventManager (if not already set)
		new EventManager (this);
		
		actionBar = getSupportActionBar ();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowTitleEnabled(true);
		// Tab navigation mode is what makes the tabs added below appear in the bar.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		
		Bundle bundleBlack = new Bundle ();
		Bundle bundleGrey = new Bundle ();
		Bundle bundleWhite  = new Bundle ();
		// The three UIViewNumbers instances differ only by this "List" value. It is handed over
		// through MyBundle.setBundle rather than fragment arguments, so the cast below needs
		// UIViewNumbers to implement MyBundle.
		bundleBlack.putInt ("List", arraysNumbers.BLACK);
		bundleGrey.putInt ("List", arraysNumbers.GREY);
		bundleWhite.putInt ("List", arraysNumbers.WHITE);
		Fragment blackFrag = Fragment.instantiate (this, UIViewNumbers.class.getName ());
		Fragment greyFrag = Fragment.instantiate (this, UIViewNumbers.class.getName ());
		Fragment whiteFrag = Fragment.instantiate (this, UIViewNumbers.class.getName ());
		((MyBundle) blackFrag).setBundle (bundleBlack);
		((MyBundle) greyFrag).setBundle (bundleGrey);
		((MyBundle) whiteFrag).setBundle (bundleWhite);
        
        // Positions in this list are the tab indices, ADDEVENT at 0 through WHITELIST at 5, and
        // TabListener is built from it.
        List<Fragment> fragments = new ArrayList<Fragment> ();
        fragments.add (Fragment.instantiate (this, UIAddEvent.class.getName ()));
        fragments.add (Fragment.instantiate (this, UIViewEvents.class.getName ()));
        fragments.add (Fragment.instantiate (this, UIAddNumber.class.getName ()));
        fragments.add (blackFrag);
        fragments.add (greyFrag);
        fragments.add (whiteFrag);
        
        tabListener = new TabListener (fragments);
        
		// All six tabs share one TabListener and are added in the same order as the fragments
		// list, so a tab's index is also its fragment's index.
		ActionBar.Tab tab = actionBar.newTab ()
			.setTabListener (tabListener);
		tab.setIcon (R.drawable.add_event);
		tab.setText (R.string.menuAddEvent);
		actionBar.addTab (tab);
		
		tab = actionBar.newTab ()
			.setTabListener (tabListener);
        tab.setIcon (R.drawable.view_event);
        tab.setText (R.string.menuViewEvents);
        actionBar.addTab (tab);
        
		tab = actionBar.newTab ()
			.setTabListener (tabListener);
		tab.setIcon (R.drawable.add_numb);
        tab.setText (R.string.menuAddNumb);
        actionBar.addTab (tab);
        
		tab = actionBar.newTab ()
			.setTabListener (tabListener);
        tab.setIcon (R.drawable.view_numb);
        tab.setText (R.string.BlackList);
        actionBar.addTab (tab);
        
		tab = actionBar.newTab ()
			.setTabListener (tabListener);
        tab.setIcon (R.drawable.view_numb);
        tab.setText (R.string.GreyList);
        actionBar.addTab (tab);
        
		tab = actionBar.newTab ()
			.setTabListener (tabListener);
        tab.setIcon (R.drawable.view_numb);
        tab.setText (R.string.WhiteList);
        actionBar.addTab (tab);
        
        //Choose where to start at
        if (savedInstance == null)
		 {
		 	// The extra is an offset from BLACKLIST: 0 selects tab 3, 1 selects tab 4, 2 selects
		 	// tab 5. A missing extra gives -1 and falls back to View Events.
		 	int list = getIntent ().getIntExtra ("List", -1);
		 	if (list >= 0)
		 		actionBar.setSelectedNavigationItem (list + BLACKLIST);
		 	else
		 		actionBar.setSelectedNavigationItem (VIEWEVENTS);
		 }
		 else
			{
				// The index is read from the "tab" key written in onSaveInstanceState.
				int savedPos = savedInstance.getInt ("tab", VIEWEVENTS);
				actionBar.setSelectedNavigationItem (savedPos);
			}
        
        //check if installed on external memory
        new Thread (new Runnable ()
		{
			@Override
			public void run ()
			{
				// The worker thread only posts back to the UI thread, so the preference read, the
				// package check and the dialog all run later on the UI thread, after the current
				// onCreate work has finished.
				runOnUiThread (new Runnable ()
					{
							@Override
							public void run ()
							{
								//if warningExternal is set to true and installed externally
								if (arraysAlarms.prefs.getBoolean ("warningExternal", true)
									&& isInstalledExternally (UIContainer.this))
								{
									//listen for closing of dialog
									DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
									{
									    @Override
									    public void onClick (DialogInterface dialog, int which)
									    {
									    	// Only "don't show" clears warningExternal; "proceed"
									    	// just dismisses, so the warning returns on the next
									    	// launch.
									    	if (which == DialogInterface.BUTTON_NEGATIVE)
									    	{
									    		arraysAlarms.editor.putBoolean ("warningExternal", false).commit ();
									    	}
											dialog.dismiss ();
									    }
									};
									//build display message and display metadata
									SpannableString message = new SpannableString(getResources().getString(R.string.warningExternalPrompt));
								    // Linkify turns web addresses in the text into link spans;
								    // they only respond to taps once the message TextView gets a
								    // LinkMovementMethod, which exists only after show().
								    Linkify.addLinks(message, Linkify.WEB_URLS);
								    //build and show dialog
								    ad = new AlertDialog.Builder (UIContainer.this)
								    	.setTitle (R.string.warningExternalTitle)
								    	.setMessage (message)
								    	.setPositiveButton(R.string.proceed, dialogClickListener)
								    	.setNegativeButton(R.string.dontshow, dialogClickListener)
								    	.show ();
									// Make the textview clickable. Must be called after show()
									((TextView) ad.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
								}
							}
					});
			}
		}).start();
        
        //if updates can be checked (pref) and the last check was long enough ago
        if (arraysAlarms.prefs.getBoolean ("updateCheck", true))
        {
	        // A missing lastCheck of 0 makes the first launch always check. With the default
	        // updateFreq of 7, freq is 7*24*60*60*1000 = 604,800,000 ms. The 24L makes the product
	        // long so large day counts cannot overflow int.
	        long lastCheck = arraysAlarms.prefs.getLong ("lastCheck", 0);
	        long freq = arraysAlarms.prefs.getInt ("updateFreq", 7) * 24L * 60 * 60 * 1000;
	        long nextCheck = lastCheck + freq;
	        if (System.currentTimeMillis () > nextCheck)
	        {
	        	//check updates
	        	new Thread (new Runnable ()
					{
							@Override
							public void run ()
							{
								doUpdateCheck ();
							}
					}).start();
	        	// The toast is shown straight away on the UI thread while the request runs in the
	        	// background.
	        	Toast.makeText (this, R.string.Update_Checking, Toast.LENGTH_SHORT).show ();
	        }
        }
	}
	
	/**
	 * Built by doUpdateCheck on its background thread and run on the UI thread via runOnUiThread.
	 * The message is HTML; a button resource id of 0 leaves that button out, while the negative
	 * button is always added.
	 */
	private class MyRunnable
		implements Runnable
	{
		private String message;
		private int positive, negative, neutral;
		
		public MyRunnable (String htmlMessage, int btnPositive, int btnNegative, int btnNeutral)
		{
			message = htmlMessage;
			positive = btnPositive;
			negative = btnNegative;
			neutral = btnNeutral;
		}
		
		@Override
		public void run()
		{
			//an activity destroyed while the check ran has no window left to show the dialog in
			if (getSupportFragmentManager ().isDestroyed ())
				return;
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener ()
				{
					@Override
					public void onClick (DialogInterface dialog, int which)
					{
						if (which == DialogInterface.BUTTON_POSITIVE)
						{
							//take user to url to download
							Intent i = new Intent (Intent.ACTION_VIEW);
							// The download button is only offered when a newer version was found,
							// and that path has already set urlUpdate.
							i.setData (Uri.parse (urlUpdate == null ? urlHome : urlUpdate));
							startActivity(i);
						} else if (which == DialogInterface.BUTTON_NEUTRAL) {
							//try again, off the UI thread as the menu item does
							new Thread (new Runnable ()
								{
									@Override
									public void run ()
									{
										doUpdateCheck ();
									}
								}).start();
						}
						dialog.dismiss ();
					}
				};
			
			AlertDialog.Builder builder = new AlertDialog.Builder (UIContainer.this);
			builder.setTitle (R.string.Update_Status);
			builder.setMessage (Html.fromHtml (message));
			builder.setNegativeButton (negative, listener);
			
			// A found update passes download/later/0 (positive and negative buttons); failures
			// pass 0/cancel/retry (negative and neutral buttons).
			if (positive > 0)
			{
				builder.setPositiveButton (positive, listener);
			}
			if (neutral > 0)
			{
				builder.setNeutralButton (neutral, listener);
			}
			
			// ad2 is replaced on each show, so onStop dismisses only the most recent status
			// dialog.
			ad2 = builder.show ();
		}
	}
	
//adds the option menu to the activity
	@Override
	public boolean onCreateOptionsMenu (Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate (R.menu.main, menu);
		// Returning true makes the inflated menu visible.
		return true;
	}
	
	// Add function to the menu options
	@Override
	public boolean onOptionsItemSelected (MenuItem item)
	{
		//Settings menu item
		if (item.getItemId () == R.id.menu_settings)
		{
			Intent i = new Intent (getApplicationContext (), MenuSettings.class);
			startActivity (i);
		} else if (item.getItemId () == R.id.menu_call_settings)
		{
			Intent i = new Intent (getApplicationContext (), MenuSettingsCalls.class);
			startActivity (i);
		} else if (item.getItemId () == R.id.menu_about)
		{
			//About page
			Intent i = new Intent (getApplicationContext (), MenuAbout.class);
			startActivity (i);
		} else if (item.getItemId () == R.id.menu_updateCheck) {
			// The network request runs off the UI thread, since Android rejects network access on
			// the main thread on newer platforms.
			new Thread (new Runnable ()
				{
					@Override
					public void run ()
					{
						doUpdateCheck ();
					}
				}).start();
			
			Toast.makeText (this, R.string.Update_Checking, Toast.LENGTH_SHORT).show ();
		}
		// Every item, handled or not, is still passed on to the superclass.
		return super.onOptionsItemSelected (item);
	}
/**
 * sets important elements to the saved instance state
 * @param outState the bundle to set the activity details into
 */
	@Override
	protected void onSaveInstanceState (Bundle outState)
	{
		// Read back under the same "tab" key in onCreate to restore the selected tab.
		outState.putInt ("tab", actionBar.getSelectedNavigationIndex ());
		super.onSaveInstanceState (outState);
	}
	
	/**
	 * dismiss the dialog boxes as it is moved to another activity
	 */
	@Override
	public void onStop ()
	{
		super.onStop ();
		// Dialogs are closed when the activity stops so they are not left attached to a window it
		// no longer shows.
		if (ad != null) {
			ad.dismiss ();
		}
		if (ad2 != null) {
			ad2.dismiss ();
		}
	}
	
	/** detects whether the app is installed externally.
	 */
	public static boolean isInstalledExternally(Context c) {
	    // From FROYO onwards the install location is read from FLAG_EXTERNAL_STORAGE. A package
	    // lookup failure returns false.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
	        PackageManager pm = c.getPackageManager();
	        try {
	            PackageInfo pi = pm.getPackageInfo(c.getPackageName(), 0);
	            ApplicationInfo ai = pi.applicationInfo;
	            if ((ai.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE) {
	                return true;
	            }
	        } catch (PackageManager.NameNotFoundException e) {
	            // Fall through and return false
	        }
	        return false;
	    } else {
	        try {
	            // Older platforms guess from the files directory path, in this order: a "/data/"
	            // prefix means internal; "/mnt/" or "/sdcard/" anywhere, or the external storage
	            // path, means external. Any Throwable or other path gives false.
	            String filesDir = c.getFilesDir().getAbsolutePath();
	            if (filesDir.startsWith("/data/")) {
	                return false;
	            }
	            else if (filesDir.contains("/mnt/") || filesDir.contains("/sdcard/")) {
	                return true;
	            }
	            else if (filesDir.contains(Environment.getExternalStorageDirectory().getPath())) {
	                return true;
	            }
	        } catch (Throwable e) {
	            // Fall through and return false
	        }
	        return false;
	    }
	}
	
	/**
	 * check for updated version
	 **/
	public void doUpdateCheck ()
	{
		// Runs on a background thread and touches the UI only through runOnUiThread. Failures show
		// a message tagged (1) for I/O, (2) for JSON or (3) for a redirect to another host, each
		// with Cancel and Retry.
		HttpURLConnection urlConnection = null;
		try {
			//get current version
			int vThis = getPackageManager ().getPackageInfo (getPackageName(), 0).versionCode;
			
			//get remote version
			URL url = new URL (urlHome + "download/check.php?package=" + pkg + "&origin=" + origin + "&version=" + vThis);
			// The query carries pkg, origin and the installed versionCode.
			urlConnection = (HttpURLConnection) url.openConnection ();
			// getInputStream follows redirects, so getURL afterwards holds the final address; its
			// host is compared with the requested one.
			InputStream in = new BufferedInputStream (urlConnection.getInputStream ());
			if (!url.getHost ().equals (urlConnection.getURL ().getHost ()))
			{
				//if a different host name after url redirection - block it
				throw new HttpException ();
			}
			
			StringBuilder sb = new StringBuilder ();
			Scanner s = new Scanner (in);
			// Lines are joined without separators, which still parses because JSON does not need
			// the line breaks.
			while (s.hasNext ())
			{
				sb.append (s.nextLine ());
			}
			
			// The response must have versionCode, and when newer also url, description, changes
			// (an array) and updated; a missing key throws JSONException. urlUpdate may already be
			// set when a later key is missing.
			JSONObject json = new JSONObject (sb.toString ());
			
			//parse results
			int vNew = json.getInt ("versionCode");
			
			//compare numbers to see if updated (greater) - only works if increasing consistently
			if (vNew > vThis)
			{
				//updated vesion exists
				urlUpdate = json.getString ("url");
				
				// The dialog text is HTML: the description, a "what's new" heading, one paragraph
				// per change, then the last-updated line; MyRunnable renders it with
				// Html.fromHtml.
				sb = new StringBuilder ();
				sb.append (json.getString ("description"));
				sb.append ("\n\n<h3>" + getString (R.string.Update_WhatsNew) + "</h3>");
				JSONArray jsonArray = json.getJSONArray ("changes");
				for (int i = 0; i < jsonArray.length (); i++)
				{
					sb.append ("<p>- " + jsonArray.get (i) + "</p>");
				}
				String updated = json.getString ("updated");
				sb.append ("<p>" + getString (R.string.last_updated) + updated + "</p>");
				
				// No neutral button here, so a found update offers only download or later.
				runOnUiThread (new MyRunnable (sb.toString(), R.string.download, R.string.later, 0));
			} else {
				//display toast to notify that app is up to date
				runOnUiThread (new Runnable ()
					{
						@Override
						public void run ()
						{
							Toast.makeText (UIContainer.this, R.string.Update_UpToDate, Toast.LENGTH_LONG).show();
						}
					});
			}
			//store when last checked
			arraysAlarms.editor.putLong ("lastCheck", System.currentTimeMillis ());
			// lastCheck is stored and committed only on the two success paths. Any caught
			// exception skips this, so the next onCreate checks again regardless of updateFreq.
			arraysAlarms.editor.commit ();
		} catch (IOException e) {
			//IO errors - display message
			runOnUiThread (new MyRunnable (getString (R.string.Update_Failed) + " (1)", 0, R.string.cancel, R.string.retry));
		} catch (JSONException e) {
			//JSON errors - display message
			runOnUiThread (new MyRunnable (getString (R.string.Update_Failed) + " (2)", 0, R.string.cancel, R.string.retry));
		} catch (PackageManager.NameNotFoundException e) {
			//Can't find version code - nothing to display
		} catch (HttpException e) {
			//Can't be sure URL from host - display message
			runOnUiThread (new MyRunnable (getString (R.string.Update_Failed) + " (3)", 0, R.string.cancel, R.string.retry));
		} finally {
			// The connection is released on every path, including failures.
			if (urlConnection != null)
			{
				urlConnection.disconnect ();
			}
		}
	}
}
