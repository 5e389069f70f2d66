/*
 * Shows a titled list dialog with Select and Cancel buttons and passes every click, including the
 * chosen item's index, to a DialogListener. The three-argument constructor writes the title id,
 * list id and listener into static fields and also into the fragment's arguments. onCreateDialog
 * reads the ids from the arguments, while all clicks go to the static listener. The no-argument
 * constructor reuses the statics, so every instance shares the values from the most recent
 * construction.
 */
package au.com.solroro.android.TimeRuler;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * is used to display the initial selection alert to choose which type of
 * selection to make. This is used on several pages, and is called directly
 * from UIAddEvent.
 */

public class UIDialogFragment
	extends DialogFragment
{
	/**
	 * private protected interface variables as used when the method is overridden
	 */
	static int titleID = -1;
	/**
	 * Both ids default to -1 until the first construction sets them.
	 */
	static int itemsID = -1;
	
	/** The activity that creates an instance of this dialog fragment
	 * must implement this interface in order to receive event callbacks.
	 * */
	public interface DialogListener
	{
		/**
		 * dialog has a positive button
		 * @param dialog
		 */
		public void onDialogPositiveClick (DialogFragment dialog);
		/**
		 * dialog has a negative button
		 * @param dialog
		 */
		public void onDialogNegativeClick (DialogFragment dialog);
		/**
		 * dialog has a list to choose from
		 * @param dialog
		 * @param which the item selected
		 */
		public void onDialogItemSelected (DialogFragment dialog, int which);
	}
	
	/** listener and array/string variables are stored for when super
	 * calls onCreateDialog(...) and to be constructed in override of super
	 * */
	static DialogListener mListener;
	
	/** Override the super constructor and initialise the protected values
	 * since the onCreateDialog method for super is called before these can be set
	 * */
	public UIDialogFragment ()
	{
		// Chains with whatever the statics currently hold, so a fragment built this way copies the
		// title, list and listener of the last one constructed.
		this (titleID, itemsID, mListener);
	}
	
	/** construct based on values passed through Override of super constructor
	 * */
	public UIDialogFragment (int titleID, int itemsID, DialogListener listen)
	{
		//produce global versions of these from values passed through
		UIDialogFragment.titleID = titleID;
		UIDialogFragment.itemsID = itemsID;
		// Being static, this listener receives clicks from every instance, whichever was
		// constructed last.
		UIDialogFragment.mListener = listen;
		//the ids also go with the fragment, as the system restores it after the process is gone
		Bundle args = new Bundle ();
		args.putInt ("titleID", titleID);
		args.putInt ("itemsID", itemsID);
		setArguments (args);
	}
	
	/**
	 * method is called on creation and creates the AlertDialog
	 * displayed on the UIAddEvent page
	 * @param savedInstanceState the bundle using for saving the activity info
	 * @return AlertDialog
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// Use the Builder class for convenient dialog construction
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
	        	.setPositiveButton(R.string.select, new DialogInterface.OnClickListener() {
	                   // Each callback passes this fragment so a listener shared by several
	                   // dialogs can tell which one fired.
	                   public void onClick(DialogInterface dialog, int id)
	                   {
	                       // Send the positive button event back to the host activity
	                       mListener.onDialogPositiveClick(UIDialogFragment.this);
	                   }
	               })
	               .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id)
	                   {
	                       // Send the negative button event back to the host activity
	                       mListener.onDialogNegativeClick(UIDialogFragment.this);
	                   }
	               })
               .setTitle(getArguments ().getInt ("titleID"))
               .setItems (getArguments ().getInt ("itemsID"), new DialogInterface.OnClickListener() {
		                   public void onClick(DialogInterface dialog, int which)
		                   {
		                	   // which is the zero-based index of the tapped entry in the items
		                	   // array.
		                	   mListener.onDialogItemSelected(UIDialogFragment.this, which);
		                   }
		               });
        // Only created here; DialogFragment shows it.
        return builder.create();
	}
}
