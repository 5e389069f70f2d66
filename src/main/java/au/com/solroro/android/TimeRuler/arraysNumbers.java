/*
 * Holds the black, grey and white phone-number lists and three call-log lists as static
 * ArrayLists, and saves all six to one serialized file named "numbers.ser". Each list is selected
 * by the int codes BLACK, GREY and WHITE, which the UI also uses. addNumber and updateNumber first
 * search all three lists for the same number, compared ignoring case, and change a list only when
 * no match turns up, returning a message in either case. The storage location is read from
 * arraysAlarms.prefs. If that is still null when the constructor calls loadData, the load fails,
 * returns false, and is not retried.
 */
package au.com.solroro.android.TimeRuler;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class arraysNumbers {
	public static final int BLACK = 0;
	public static final int GREY = 1;
	public static final int WHITE = 2;

	/**
	 * Used to build file paths and to fetch the list names and messages from string resources.
	 */
	private static Context ctxt;

	protected static ArrayList<PhoneNumber> blacklist = new ArrayList<PhoneNumber>();
	protected static ArrayList<PhoneNumber> greylist = new ArrayList<PhoneNumber>();
	protected static ArrayList<PhoneNumber> whitelist = new ArrayList<PhoneNumber>();
	
	protected static ArrayList<CallLogger> callsBlack = new ArrayList<CallLogger>();
	protected static ArrayList<CallLogger> callsGrey = new ArrayList<CallLogger>();
	protected static ArrayList<CallLogger> callsWhite = new ArrayList<CallLogger>();
	
	/**
	 * Set after the first load attempt whether or not it succeeded, so a failed load leaves the
	 * lists empty for the rest of the run.
	 */
	private static boolean loaded = false;
	
	public arraysNumbers(Context context) {
		ctxt = context;
		
		// Do only once
		if (loaded == false) {
			loadData();
			loaded = true;
		}
	}
	
	// Returns a success or "already exists" message, or null if the list is invalid
	public static String addNumber(PhoneNumber number, int list) {
		// Example: adding "123" while the white list already holds "123" returns the white list's
		// name here, so nothing is added and an "already exists" message is returned.
		String listname = exists(number);
		// An invalid list code returns null only for a new number; a duplicate still gets the
		// "already exists" message whatever the code.
		if (listname == null) {
			if (list == BLACK) blacklist.add(number);
			else if (list == GREY) greylist.add(number);
			else if (list == WHITE) whitelist.add(number);
			else {
				// Invalid state
				return null;
			}
		}
		return generateMessage(number, listname);
	}
	
	public static PhoneNumber getNumber(int position, int list) {
		// A position out of range throws from ArrayList.get, and an unknown list code gives null.
		if (list == BLACK) return blacklist.get(position);
		if (list == GREY) return greylist.get(position);
		if (list == WHITE) return whitelist.get(position);
		return null;
	}
	
	public static String updateNumber(PhoneNumber number, int position, int list) {
		// The entry being edited is skipped, so saving it unchanged does not count as a duplicate
		// of itself. For example, when editing grey position 2 holding "555", the grey loop skips
		// i=2, finds no match, and the entry is replaced.
		String listname = existsExcept(number, position, list);
		if (listname == null) {
			if (list == BLACK) blacklist.set(position, number);
			else if (list == GREY) greylist.set(position, number);
			else if (list == WHITE) whitelist.set(position, number);
		}
		return generateMessage(number, listname);
	}
	
	public static boolean removeNumber(int position, int list) {
		// Removing by index shifts later entries down by one, so any positions held elsewhere
		// point at different rows afterwards.
		if (list == BLACK) blacklist.remove(position);
		else if (list == GREY) greylist.remove(position);
		else if (list == WHITE) whitelist.remove(position);
		else {
			return false;
		}
		return true;
	}
	
	// Returns the name of the list holding the number, or null if none does.
	// Lists are checked in the order black, white, grey
	public static String exists(PhoneNumber number) {
		// Check black
		for (int i=0; i < blacklist.size(); i++)
			if (blacklist.get(i).getNumber().equalsIgnoreCase(number.getNumber()))
				return ctxt.getString(R.string.BlackList);
		// Check white
		for (int i=0; i < whitelist.size(); i++)
			if (whitelist.get(i).getNumber().equalsIgnoreCase(number.getNumber()))
				return ctxt.getString(R.string.WhiteList);
		// Check grey
		for (int i=0; i < greylist.size(); i++)
			if (greylist.get(i).getNumber().equalsIgnoreCase(number.getNumber()))
				return ctxt.getString(R.string.GreyList);
		
		// This null is what generateMessage takes to mean the number was not found.
		return null;
	}
	
	// Like exists(), but ignores the entry at position in the given list
	public static String existsExcept(PhoneNumber number, int position, int list) {
		// Check black
		for (int i=0; i < blacklist.size(); i++)
			if ((list != BLACK || i != position) &&
					blacklist.get(i).getNumber().equalsIgnoreCase(number.getNumber()))
				return ctxt.getString(R.string.BlackList);
		// Check white
		for (int i=0; i < whitelist.size(); i++)
			if ((list != WHITE || i != position)
					&& whitelist.get(i).getNumber().equalsIgnoreCase(number.getNumber()))
				return ctxt.getString(R.string.WhiteList);
		// Check grey
		for (int i=0; i < greylist.size(); i++)
			if ((list != GREY || i != position)
					&& greylist.get(i).getNumber().equalsIgnoreCase(number.getNumber()))
				return ctxt.getString(R.string.GreyList);
		
		// If position lies outside the given list's range, nothing is skipped and the result is
		// the same as exists().
		return null;
	}
	
	// whatList should be null if search negative
	private static String generateMessage(PhoneNumber number, String whatList) {
		// The success text is the number set between two string resources, for example PhoneNumber
		// + "123" + wasAddSucc.
		if (whatList == null) {
			return ctxt.getString(R.string.PhoneNumber)+ number.getNumber() +ctxt.getString(R.string.wasAddSucc);
		} else {
			// The name of the list holding the number is added after a space and ends with a full
			// stop.
			return ctxt.getString(R.string.ErrorThis)+ number.getNumber() +ctxt.getString(R.string.alreadyExists)+ " "+ whatList +".";
		}
	}
	
	public static boolean saveData() {
		try {
			blacklist.trimToSize();
			greylist.trimToSize();
			whitelist.trimToSize();
			callsBlack.trimToSize();
			callsGrey.trimToSize();
			callsWhite.trimToSize();
			

			// Load storage location
			String storageLocation = arraysAlarms.prefs.getString("storageLocation", "External");

			// This uses the same "storageLocation" setting as arraysAlarms, so a fallback to
			// "Internal" here also changes where alarms.ser is saved next time.
			File endcodedFile = null;
			if (storageLocation.equalsIgnoreCase("External")) {
				if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED))
					endcodedFile = new File(ctxt.getExternalFilesDir(null), "numbers.ser");
				else {
					storageLocation = "Internal";
					
					if (arraysAlarms.editor == null)
						arraysAlarms.editor = arraysAlarms.prefs.edit();
					arraysAlarms.editor.putString("storageLocation", storageLocation).commit();
				}
			}
			if (storageLocation.equalsIgnoreCase("Internal"))
				endcodedFile = new File(ctxt.getFilesDir(), "numbers.ser");
			
			if (endcodedFile != null) {
				FileOutputStream fos = new FileOutputStream(endcodedFile);
				try {
					ObjectOutputStream os = new ObjectOutputStream(fos);
					// The six lists are written in a fixed order: black, grey and white, then the
					// three call lists. loadData reads them back in exactly this order, so adding
					// or reordering a list means changing both methods, and files written in the
					// old order will no longer load.
					os.writeObject(blacklist);
					os.writeObject(greylist);
					os.writeObject(whitelist);
					
					os.writeObject(callsBlack);
					os.writeObject(callsGrey);
					os.writeObject(callsWhite);
					os.close();
				} finally {
					fos.close();
				}
			
				return true;
			}
		} catch (IOException ioe) {
			arraysAlarms.LogIt("arraysNumbers.saveData: IOE: ERROR WHILE SAVING PHONE NUMBERS");
			ioe.printStackTrace();
		}
		return false;
	}
	
	public static boolean loadData() {
		try {
			// Load storage location
			String storageLocation = arraysAlarms.prefs.getString("storageLocation", "External");
			
			File endcodedFile = null;
			// An unmounted card leaves endcodedFile null, so nothing loads and the setting is not
			// changed.
			if (storageLocation.equalsIgnoreCase("External")) {
				if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED))
					endcodedFile = new File(ctxt.getExternalFilesDir(null), "numbers.ser");
			}
			if (storageLocation.equalsIgnoreCase("Internal"))
				endcodedFile = new File(ctxt.getFilesDir(), "numbers.ser");
				
			// A missing file returns false and leaves every list as it was.
			if (endcodedFile != null && endcodedFile.exists()) {
				FileInputStream fis = new FileInputStream(endcodedFile);
				try {
					ObjectInputStream is = new ObjectInputStream(fis);
					// Each read replaces one list right away. If a later read fails, the earlier
					// lists are already replaced, the later ones keep their old contents, and
					// false is returned.
					blacklist = (ArrayList<PhoneNumber>)is.readObject();
					greylist = (ArrayList<PhoneNumber>)is.readObject();
					whitelist = (ArrayList<PhoneNumber>)is.readObject();
					
					callsBlack = (ArrayList<CallLogger>)is.readObject();
					callsGrey = (ArrayList<CallLogger>)is.readObject();
					callsWhite = (ArrayList<CallLogger>)is.readObject();

					// Cleanup
					is.close();
				} finally {
					fis.close();
				}
				
				// Finished
				return true;
			}
		} catch (IOException ioe) {
			arraysAlarms.LogIt("arraysNumbers.saveData: IOE: "+ "numbers.ser" +" FILE DOES NOT EXIST");
			ioe.printStackTrace();
		} catch (ClassNotFoundException cnfe) {
			arraysAlarms.LogIt("arraysNumbers..loadData: CNFE: CLASS NOT FOUND");
			cnfe.printStackTrace();
		} catch (Exception e) {
			arraysAlarms.LogIt("arraysNumbers.loadData: E");
			e.printStackTrace();
		}

		return false;
	}
}
