/*
 * Shows a DatePickerDialog seeded from static day, month and year, or from today when day is 0,
 * and reports the chosen date with the static ID to the static DateDialogListener. The constructor
 * writes every value into the statics, and the no-argument constructor reuses them, so all
 * instances share the last values.
 */
package au.com.solroro.android.TimeRuler;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * is used to display the initial date dialog to choose which day to make.
 * This is used on several pages, and is called directly from UIAddEvent.
 */

public class UIDialogFragmentDate
	extends DialogFragment
	implements
		DatePickerDialog.OnDateSetListener
{
	/**
	 * private protected interface variables as used when the method is overridden
	 */
	static int ID = -1;
	/**
	 * month follows Calendar and DatePickerDialog, counting from 0 for January.
	 */
	static int year = 0;
	static int month = 0;
	static int day = 0;
	
	/** The activity that creates an instance of this dialog fragment
	 * must implement this interface in order to receive event callbacks.
	 * */
	public interface DateDialogListener
	{
		/**
		 * dialog has a positive button
		 * @param dialog
		 */
		public void onDateDialogPositiveClick (DialogFragment dialog, int id, int day, int month, int year);
		/**
		 * dialog has a negative button
		 * @param dialog
		 */
		public void onDialogNegativeClick (DialogFragment dialog);
	}
	
	/** listener and array/string variables are stored for when super
	 * calls onCreateDialog(...) and to be constructed in override of super
	 * */
	static DateDialogListener mListener;
	
	/** Override the super constructor and initialise the protected values
	 * since the onCreateDialog method for super is called before these can be set
	 * */
	public UIDialogFragmentDate ()
	{
		// Chains with the current statics, so a fragment built this way repeats the last ID, date
		// and listener.
		this (ID, day, month, year, mListener);
	}
	
	/** construct based on values passed through Override of super constructor
	 * */
	public UIDialogFragmentDate (int typeID, int day, int month, int year, DateDialogListener listen)
	{
		//produce global versions of these from values passed through
		UIDialogFragmentDate.ID = typeID;
		UIDialogFragmentDate.day = day;
		UIDialogFragmentDate.month = month;
		UIDialogFragmentDate.year = year;
		UIDialogFragmentDate.mListener = listen;
	}
	
	/**
	 * method is called on creation and creates the DatePickerDialog
	 * displayed on the UIAddEvent page
	 * @param savedInstanceState the bundle using for saving the activity info
	 * @return DatePickerDialog
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// day 0 means no date was given. Today's date is written back into the statics, so a later
		// no-argument construction starts from it too.
		if (day == 0)
		{
			// Use the current date as the default date in the picker
			Calendar c = Calendar.getInstance();
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH);
			day = c.get(Calendar.DAY_OF_MONTH);
		}
		// Return a new instance of DatePickerDialog to use
		return new DatePickerDialog (getActivity(), this, year, month, day);
	}
	
	@Override
	public void onDateSet (DatePicker view, int year, int month, int day)
	{
		// Reorders the picker's year, month, day into the listener's day, month, year; month stays
		// zero-based.
		mListener.onDateDialogPositiveClick (this, ID, day, month, year);
	}
}
