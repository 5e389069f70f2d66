/*
 * Shows every contact phone number sorted by display name. On a tap it strips the number to
 * digits, passes it with the name to the listener held in UIAddNumber, and closes.
 */
package au.com.solroro.android.TimeRuler;

import android.app.ListActivity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

/**
 * Lists the phone's contacts that have a number. The one picked is handed to UIAddNumber.listener.
 */
public class UIContactList extends ListActivity {

	/**
	 * Receives the contact picked from the list.
	 */
	public interface UpdateNumberListener {
		public void onNumberSelected(PhoneNumber number);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The _ID column is requested because a cursor adapter needs an _id column, though only
		// name and number are displayed.
		Cursor c = getContentResolver().query(Phone.CONTENT_URI,
				new String[] {Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, Phone.DISPLAY_NAME);
		// The activity then deactivates and requeries the cursor along with its own lifecycle.
		startManagingCursor(c);
		setListAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, c,
				new String[] {Phone.DISPLAY_NAME, Phone.NUMBER}, new int[] {android.R.id.text1, android.R.id.text2}));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The adapter's item at a position is the cursor moved to that row.
		Cursor c = (Cursor) l.getItemAtPosition(position);
		// Only the digits are kept, as the Add button accepts nothing else.
		String number = c.getString(c.getColumnIndex(Phone.NUMBER)).replaceAll("[^0-9]", "");
		// For example "+61 555-1234" arrives as "615551234". UIAddNumber.listener must be set
		// before this screen opens, or the tap fails.
		UIAddNumber.listener.onNumberSelected(new PhoneNumber(number, c.getString(c.getColumnIndex(Phone.DISPLAY_NAME))));
		finish();
	}
}
