/*
 * Shows a TimePickerDialog seeded from static hour and minute, or from the current time when hour
 * is negative, and reports the chosen time with the static ID to the static TimeDialogListener.
 * The constructor writes all values into the statics and the no-argument constructor reuses them,
 * so instances share the last values.
 */
package au.com.solroro.android.TimeRuler;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * is used to display the initial time dialog to choose which time to make.
 * This is used on several pages, and is called directly from UIAddEvent.
 */

public class UIDialogFragmentTime
	extends DialogFragment
	implements
		TimePickerDialog.OnTimeSetListener
{
	/**
	 * private protected interface variables as used when the method is overridden
	 */
	static int ID = -1;
	/**
	 * An hour of -1 means no time was given; minute is then ignored and replaced along with it.
	 */
	static int hour = -1;
	static int minute = 0;
	
	/** The activity that creates an instance of this dialog fragment
	 * must implement this interface in order to receive event callbacks.
	 * */
	public interface TimeDialogListener
	{
		/**
		 * dialog has a positive button
		 * @param dialog
		 */
		public void onTimeDialogPositiveClick (DialogFragment dialog, int id, int hr, int min);
		/**
		 * dialog has a negative button
		 * @param dialog
		 */
		public void onDialogNegativeClick (DialogFragment dialog);
	}
	
	/** listener and array/string variables are stored for when super
	 * calls onCreateDialog(...) and to be constructed in override of super
	 * */
	static TimeDialogListener mListener;
	
	/** Override the super constructor and initialise the protected values
	 * since the onCreateDialog method for super is called before these can be set
	 * */
	public UIDialogFragmentTime ()
	{
		this (ID, hour, minute, mListener);
	}
	
	/** construct based on values passed through Override of super constructor
	 * */
	public UIDialogFragmentTime (int typeID, int hour, int minute, TimeDialogListener listen)
	{
		//produce global versions of these from values passed through
		UIDialogFragmentTime.ID = typeID;
		UIDialogFragmentTime.hour = hour;
		UIDialogFragmentTime.minute = minute;
		UIDialogFragmentTime.mListener = listen;
	}
	
	/**
	 * method is called on creation and creates the TimePickerDialog
	 * displayed on the UIAddEvent page
	 * @param savedInstanceState the bundle using for saving the activity info
	 * @return TimePickerDialog
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// For example, constructing with hour -1 at 14:05 seeds the picker with 14 and 5 and
		// stores them in the statics for later constructions.
		if (hour < 0)
		{
			// Use the current time as the default time in the picker
			Calendar c = Calendar.getInstance();
			hour = c.get(Calendar.HOUR_OF_DAY);
			minute = c.get(Calendar.MINUTE);
		}
		
		// Return a new instance of TimePickerDialog to use
		return new TimePickerDialog (getActivity(), this, hour, minute, DateFormat.is24HourFormat (getActivity()));
	}
	
	@Override
	public void onTimeSet (TimePicker view, int hourOfDay, int minute)
	{
		// hourOfDay is in the range 0 to 23 whatever the display format.
		mListener.onTimeDialogPositiveClick (this, ID, hourOfDay, minute);
	}
}
