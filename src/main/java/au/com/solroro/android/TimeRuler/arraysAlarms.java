/*
 * Keeps the app's alarm events in one static list and writes it to, or reads it from, a single
 * serialized file named "alarms.ser". A shared-preferences value chooses between internal and
 * external storage for that file. The constructor stores the Context and loads once. Both saveData
 * and loadData need that Context, and saveData also needs prefs, which only loadData sets, so the
 * constructor must run first. arraysNumbers reads prefs and editor from here as well. If external
 * storage is chosen but not mounted when saving, the setting is rewritten to "Internal" and the
 * save goes there.
 */
package au.com.solroro.android.TimeRuler;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class arraysAlarms {
	/**
	 * loadData replaces this whole list, so any reference taken to the old list will not see the
	 * loaded events.
	 */
	public static ArrayList<Event> Events = new ArrayList<Event>();
	
	public static SharedPreferences prefs;
	public static SharedPreferences.Editor editor;
	
	public static ArrayAdapterEvents eventsArrayAdapter = null;
	
	/**
	 * Static, so the load happens once for the class however many instances are built, even if it
	 * fails.
	 */
	private static boolean loaded = false;
	private static Context ctxt;
	
	public static long NextRepeat = 0;
	
	public arraysAlarms(Context context) {
		ctxt = context;
		
		// Do only once
		if (loaded == false) {
			loadData();
			loaded = true;
		}
	}
	
	public static void LogIt(String s) {
	}
	
	public static boolean saveData() {
		try {
			Events.trimToSize();

			// Load storage location
			String storageLocation = prefs.getString("storageLocation", "External");
			
			File endcodedFile = null;
			// With "External" and a mounted card, the file goes in the app's external files
			// directory; otherwise the setting becomes "Internal" and the next check picks the
			// internal files directory.
			if (storageLocation.equalsIgnoreCase("External")) {
				if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED))
					endcodedFile = new File(ctxt.getExternalFilesDir(null), "alarms.ser");
				else {
					storageLocation = "Internal";
					
					// The editor is created once on first need and then reused, and arraysNumbers
					// uses it in the same way.
					if (editor == null)
						editor = prefs.edit();
					editor.putString("storageLocation", storageLocation).commit();
				}
			}
			if (storageLocation.equalsIgnoreCase("Internal")) {
				endcodedFile = new File(ctxt.getFilesDir(), "alarms.ser");
			}
			
			// endcodedFile stays null only when the stored value is neither "External" nor
			// "Internal"; then nothing is written and false is returned.
			if (endcodedFile != null) {
				FileOutputStream fos = new FileOutputStream(endcodedFile);
				try {
					ObjectOutputStream os = new ObjectOutputStream(fos);
					// The list is written as one object, so loadData must read it back as a single
					// ArrayList<Event>.
					os.writeObject(Events);
					os.close();
				} finally {
					fos.close();
				}
				
				return true;
			}
		} catch (IOException ioe) {
			LogIt("arraysAlarms.SaveData: IOE: CANNOT ACCESS FILESYSTEM");
			ioe.printStackTrace();
		}
		
		return false;
	}
	
	public static boolean loadData() {
		try {
			prefs = PreferenceManager.getDefaultSharedPreferences(ctxt);

			// Load storage location
			String storageLocation = prefs.getString("storageLocation", "External");
			
			File endcodedFile = null;
			// Unlike saveData, an unmounted card leaves endcodedFile null here, so nothing loads
			// and the setting is not changed.
			if (storageLocation.equalsIgnoreCase("External")) {
				if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED))
					endcodedFile = new File(ctxt.getExternalFilesDir(null), "alarms.ser");
			}
			if (storageLocation.equalsIgnoreCase("Internal"))
				endcodedFile = new File(ctxt.getFilesDir(), "alarms.ser");
				
			// A missing file is not treated as an error: false comes back and Events keeps its
			// current contents.
			if (endcodedFile != null && endcodedFile.exists()) {
				FileInputStream fis = new FileInputStream(endcodedFile);
				try {
					ObjectInputStream is = new ObjectInputStream(fis);
					Events = (ArrayList<Event>)is.readObject();
					
					// Cleanup
					is.close();
				} finally {
					fis.close();
				}
				
				// Finished
				return true;
			}
		} catch (IOException ioe) {
			LogIt("arraysAlarms.loadData: IOE: "+ "alarms.ser" +" FILE DOES NOT EXIST");
			ioe.printStackTrace();
		} catch (ClassNotFoundException cnfe) {
			LogIt("arraysAlarms.loadData: CNFE: CLASS NOT FOUND");
			cnfe.printStackTrace();
		} catch (Exception e) {
			LogIt("arraysAlarms.loadData: E");
			e.printStackTrace();
		}

		return false;
	}
}
