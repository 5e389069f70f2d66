/*
 * Builds one DialogFragment whose list depends on a static ID: 20, 21 and 22 each have their own
 * list, 7 and above a volume list, 6 a phone-mode list, and 0 to 5 another list. Every dialog has
 * Select and Cancel buttons. A list tap reports the ID and index to the static
 * VolumeDialogListener. The constructor sets ID and listener as statics and the no-argument
 * constructor reuses them, so all instances share the latest values.
 */
package au.com.solroro.android.TimeRuler;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * is used to display alerts depending on the assigned array when
 * called directly from UIAddEvent or UIAddNumber.
 */

public class UIDialogFragmentVolume
	extends DialogFragment
{	
	/**
	 * private protected interface variables as used when the method is overridden
	 */
	static int ID = -1;
	
	/** The activity that creates an instance of this dialog fragment
	 * must implement this interface in order to receive event callbacks.
	 * */
	public interface VolumeDialogListener
	{
		/**
		 * dialog has a positive button
		 * @param dialog
		 */
		public void onVolumeDialogPositiveClick (DialogFragment dialog);
		/**
		 * dialog has a negative button
		 * @param dialog
		 */
		public void onDialogNegativeClick (DialogFragment dialog);
		/**
		 * dialog has a list to choose from
		 * @param dialog
		 * @param id
		 * @param which the item selected
		 */
		public void onVolumeDialogItemSelected (DialogFragment dialog, int id, int which);
	}
	
	/** listener and array/string variables are stored for when super
	 * calls onCreateDialog(...) and to be constructed in override of super
	 * */
	static VolumeDialogListener mListener;
	
	/** Override the super constructor and initialise the protected values
	 * since the onCreateDialog method for super is called before these can be set
	 * */
	public UIDialogFragmentVolume ()
	{
		// Chains with the current statics, repeating the last ID and listener.
		this (ID, mListener);
	}
	
	/** construct based on values passed through Override of super constructor
	 * */
	public UIDialogFragmentVolume (int typeID, VolumeDialogListener listen)
	{
		//produce global versions of these from values passed through
		ID = typeID;
		// Both are static, so constructing another instance changes the ID and listener that every
		// existing instance uses.
		mListener = listen;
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
	            	// The Select button carries no selection; the chosen entry only reaches the
	            	// listener through onVolumeDialogItemSelected.
	            	public void onClick (DialogInterface dialog, int id)
	                {
	                    // Send the positive button event back to the host activity
	                    mListener.onVolumeDialogPositiveClick(UIDialogFragmentVolume.this);
	                }
	            })
	            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int id)
	                {
	                   // Send the negative button event back to the host activity
	                   mListener.onDialogNegativeClick(UIDialogFragmentVolume.this);
	                }
	            });
    	// 20, 21 and 22 must be tested before ID >= 7, which would otherwise catch them. For
    	// example, 9 gets dialog_volume, 3 gets dialog_en, and a negative ID gets no title or
    	// list, only the two buttons.
    	if (ID == 20)
    	{
    		builder.setTitle(R.string.EventTrigger)
	         	.setItems (R.array.UIChoose_EvTypes, new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int which)
	                   {
	                	   // ID is read from the static field when the item is tapped, not when
	                	   // the dialog was built.
	                	   mListener.onVolumeDialogItemSelected(UIDialogFragmentVolume.this, ID, which);
	                   }
	               });
    	} else if (ID == 21) {
    		builder.setTitle(R.string.RepeatUnit)
	             .setItems (R.array.repeatPeriods, new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int which)
	                   {
	                	   mListener.onVolumeDialogItemSelected(UIDialogFragmentVolume.this, ID, which);
	                   }
	               });
    	} else if (ID == 22) {
    		builder.setTitle(R.string.TimeoutType)
	             .setItems (R.array.UIChoose_repTimeout, new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int which)
	                   {
	                	   mListener.onVolumeDialogItemSelected(UIDialogFragmentVolume.this, ID, which);
	                   }
	               });
    	} else if (ID >= 7) {
    		builder.setTitle(R.string.selectvol)
	             .setItems (R.array.dialog_volume, new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int which)
	                   {
	                	   mListener.onVolumeDialogItemSelected(UIDialogFragmentVolume.this, ID, which);
	                   }
	               });
    	} else if (ID == 6) {
    		builder.setTitle (R.string.selectaction)
		         .setItems (R.array.dialog_phmode, new DialogInterface.OnClickListener() {
		                   public void onClick(DialogInterface dialog, int which)
		                   {
		                	   mListener.onVolumeDialogItemSelected(UIDialogFragmentVolume.this, ID, which);
		                   }
		               });
    	} else if (ID >= 0) {
    		builder.setTitle (R.string.selectaction)
		         .setItems (R.array.dialog_en, new DialogInterface.OnClickListener() {
		                   public void onClick(DialogInterface dialog, int which)
		                   {
		                	   mListener.onVolumeDialogItemSelected(UIDialogFragmentVolume.this, ID, which);
		                   }
		               });
    	}
    	// Created only; DialogFragment handles showing it.
    	return builder.create ();
	}
}
