package au.com.solroro.android.TimeRuler;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;

/**
 * Form to add, edit, move or delete an entry on a number list chosen by list: 0 black, 1 grey, 2
 * white.
 */
public class UIAddNumber extends SherlockFragment implements View.OnClickListener, UIDialogFragment.DialogListener, UIContactList.UpdateNumberListener, MyBundle{
	private int list;
	private int loadList;
	private int position;
	private boolean editing = false;
	private EditText txtNumber;
	private EditText txtDesc;
	private TextView txtListType;
	private TextView lblStatus;
	private String[] lists;
	private View view;
	
	private Bundle bundle;
	private boolean resetValues = true;
	protected static UIContactList.UpdateNumberListener listener = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		view = inflater.inflate(R.layout.add_numb, null);
		
		view.findViewById(R.id.rlList).setOnClickListener(this);
		txtListType = (TextView) view.findViewById(R.id.txt2);
		txtNumber = (EditText) view.findViewById(R.id.txtNumber);
		txtDesc = (EditText) view.findViewById(R.id.txtDesc);
		lblStatus = (TextView) view.findViewById(R.id.lblStatus);
			
		view.findViewById(R.id.btnPhoneBook).setOnClickListener(this);
		view.findViewById(R.id.btnAdd).setOnClickListener(this);
		view.findViewById(R.id.btnAddPrivate).setOnClickListener(this);
		view.findViewById(R.id.btnDelete).setOnClickListener(this);
	
		return view;
	}//end oncreateview
	
	@Override
	public void onResume()
	{
		super.onResume();
		if(this.bundle != null)
		{
			// The bundle is read once and dropped, so a later resume opens list 0 in add mode.
			// loadList keeps the source list so that saving to another list moves the entry.
			loadList = list = this.bundle.getInt("List", 0);
			position = bundle.getInt("position", -1);
			this.bundle = null; //clear bundle
		}
		else
		{
			loadList = list = 0;
			position = -1;
			editing = false;
		}
		
		// A null dialog only sets the list label.
		onDialogItemSelected(null, loadList);
		
		int size = (list==arraysNumbers.BLACK ? arraysNumbers.blacklist.size() : (list==arraysNumbers.GREY ? arraysNumbers.greylist.size() : (list==arraysNumbers.WHITE ? arraysNumbers.whitelist.size() : 0)));
		// resetValues is false only right after a contact pick, so returning from the contact list
		// keeps those fields. It is then set back for the next resume.
		if(resetValues)
		{
			// A list index outside 0 to 2 gives size 0, so nothing loads for editing.
			if(position >= 0 && position < size) //we are editing a number
			{
				editing = true;
				PhoneNumber pn = arraysNumbers.getNumber(position, list);
				txtDesc.setText(pn.getDesc());
				// Stored "*" shows as the localized Private text, which getNumber maps back to
				// "*".
				if(!"*".equals(pn.getNumber()))
					txtNumber.setText(pn.getNumber());
				else
					txtNumber.setText(getString(R.string.Private));
				view.findViewById(R.id.btnAddPrivate).setVisibility(Button.GONE);
				view.findViewById(R.id.btnDelete).setVisibility(Button.VISIBLE);
				((Button)view.findViewById(R.id.btnAdd)).setText(getString(R.string.ph_update));
				((TextView)view.findViewById(R.id.lblHeading)).setText(getString(R.string.ph_edit_heading));
			}
			else //adding a new number
			{
				position = -1;
				editing = false;
				txtNumber.setText("");
				txtDesc.setText("");
			}
		}
		resetValues = true;
	}//end onresume
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		listener = this;
		// A list dialog that the system restores with the activity answers to this form.
		UIDialogFragment.mListener = this;
		lists = this.getResources().getStringArray(R.array.lists);

		new arraysNumbers(getActivity());
	}

	@Override
	public void onClick(View v) 
	{
		if(v.getId() == R.id.rlList)
		{
			DialogFragment df = new UIDialogFragment(R.string.listType, R.array.lists, this);
			df.show(getActivity().getSupportFragmentManager(), "Call_List_Select_Dialog");
		}
		else if(v.getId() == R.id.btnAdd)
		{
			PhoneNumber pn = getNumber();
			//either add or update the record
			if(editing && loadList != list && pn != null && arraysNumbers.existsExcept(pn, position, loadList) == null) //let's move
			{
				// With a valid number that no other entry holds, the old entry is removed first, then
				// added to the end of the new list as new, since position -1 means add. The form then
				// stays on the moved entry. A refused move updates in place below, which refuses too.
				arraysNumbers.removeNumber(position, loadList);
				position = -1;
				addNumber( pn );
				position = (list==arraysNumbers.BLACK ? arraysNumbers.blacklist : (list==arraysNumbers.GREY ? arraysNumbers.greylist : arraysNumbers.whitelist)).size() - 1;
				loadList = list;
			}
			else
			{
				addNumber( pn );
			}
			txtNumber.setText("");
			txtDesc.setText("");
		}//end add button
		else if(v.getId() == R.id.btnAddPrivate)
		{
			// Matches calls with no number, which the call receiver reads as "*".
			addNumber(new PhoneNumber("*", "Blocked"));
		}
		else if(v.getId() == R.id.btnDelete)
		{
			if(position >= 0)
			{
				arraysNumbers.removeNumber(position, loadList);
				arraysNumbers.saveData();
				ActionBar aBar = this.getSherlockActivity().getSupportActionBar();
				aBar.setSelectedNavigationItem(loadList+UIContainer.BLACKLIST); //move to the tab of the list the number was loaded from
			}
		}
		else if(v.getId() == R.id.btnPhoneBook)
		{
			Intent newActivity = new Intent(v.getContext(), UIContactList.class);
			newActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			v.getContext().startActivity(newActivity);
		}
	}

	private PhoneNumber getNumber() 
	{
		if(txtNumber.getText().toString().equals(getString(R.string.Private)))
		{
			return new PhoneNumber("*", "Blocked");
		}
		else
		{//verify the number is valid
			try
			{
				// Round-tripping through a long drops leading zeros: "0412" is stored as "412".
				// Suffix matching still catches the full incoming number.
				long number = Long.parseLong(txtNumber.getText().toString());
				return new PhoneNumber(Long.toString(number), txtDesc.getText().toString());
			}//end try
			catch(NumberFormatException e)
			{
				lblStatus.setVisibility(View.VISIBLE);
				lblStatus.setText(getString(R.string.UICall_InvalidNumber));
				// null marks invalid input, and addNumber then does nothing.
				return null;
			}//end catch
		}//end else
	}

	private void addNumber(PhoneNumber pn)
	{
		if(pn != null)
		{
			String msg; 
			// Another entry holding the number refuses the add or update, which then changes nothing.
			boolean taken = arraysNumbers.existsExcept(pn, position, loadList) != null;
			// position -1 adds a new entry; otherwise the entry at position in loadList is replaced.
			// An empty message leaves the status label alone.
			if(position == -1)
				msg = arraysNumbers.addNumber(pn, list);
			else
				msg = arraysNumbers.updateNumber(pn, position, loadList);
			arraysNumbers.saveData();
			if(msg.length() > 0)
			{
				lblStatus.setVisibility(View.VISIBLE);
				if(editing && !taken)
					lblStatus.setText(R.string.ph_updated);
				else
					lblStatus.setText(msg);
			}
		}
	}
	
	@Override
	public void onDialogItemSelected(DialogFragment df, int index) {
		this.list = index;
		this.txtListType.setText(lists[index]);
		if(df != null)
			df.dismiss();
	}

	@Override
	public void onDialogPositiveClick(DialogFragment df) {
		if(df != null)
			df.dismiss();
	}

	@Override
	public void onDialogNegativeClick(DialogFragment df) {
		if(df != null)
			df.dismiss();
	}

	@Override
	public void onNumberSelected(PhoneNumber number) {
		// Called through the static listener set in onCreate.
		this.txtDesc.setText(number.getDesc());
		this.txtNumber.setText(number.getNumber());
		resetValues = false;
	}

	@Override
	public void setBundle(Bundle bundle) {
		this.bundle = bundle;
		
	}

	@Override
	public Bundle getBundle() {
		return this.bundle;
	}
}
