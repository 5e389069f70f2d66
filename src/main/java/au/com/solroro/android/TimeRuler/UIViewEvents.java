/*
 * Lists the events in arraysAlarms.Events with an "add" footer. Tapping a row or the footer passes
 * a bundle to the Add Event fragment through TabListener and switches to that tab. The adapter is
 * rebuilt on every onResume, so changes made on other tabs appear when the user returns.
 */
package au.com.solroro.android.TimeRuler;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListFragment;

/**
 * is called to create the tab when View Events is selected from the tabs at the
 * bottom of the screen, and is displayed to the user as an ArrayAdapter listing
 * the scheduled and parameters for each event found in the list.
 */

public class UIViewEvents
	extends SherlockListFragment
	implements
		MyBundle
	{
	private Bundle bundle;
	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup group, Bundle saved)
	{
		View view = inflater.inflate (R.layout.listview, null);
		ListView list = (ListView) view.findViewById (android.R.id.list);
		// The footer is added here, before onResume sets the adapter; older ListView versions
		// require footers to be added before setAdapter.
		list.addFooterView (inflater.inflate (R.layout.item_add, null));
		
		return view;
	}
	
/**
 * this method allows the selection of an event and opens its details in the first tab.
 * selecting the footer opens the first tab to add a new event.
 */
	@Override
	public void onListItemClick (ListView l, View v, int position, long id)
	{
		Bundle bundle = new Bundle ();
		// For adapter rows the id equals the position, while the footer reports id -1. For
		// example, tapping the third event gives position 2 and id 2, so that event is edited;
		// tapping the footer gives id -1, so a new event is added.
		if (id == position) {
			//go to edit that event
			bundle.putInt ("position", position);
		} else {
			//go to add new event
			bundle.putInt ("position", -1);
		}
		
		ActionBar actionBar = getSherlockActivity ().getSupportActionBar ();
		
		((MyBundle) TabListener.fragments.get (UIContainer.ADDEVENT)).setBundle(bundle);
		TabListener.usingBundle (UIContainer.ADDEVENT, true);
		
		actionBar.setSelectedNavigationItem (UIContainer.ADDEVENT);
	}
	
	/**
	 * refresh the list when user returns to this activity
	 */
	@Override
	public void onResume ()
	{
		super.onResume ();
		// A new adapter over arraysAlarms.Events is built and stored in the shared static field
		// each time the fragment resumes.
		arraysAlarms.eventsArrayAdapter = new ArrayAdapterEvents (
				getActivity (),
				R.id.txtEnabled,
				arraysAlarms.Events
		);
		setListAdapter (arraysAlarms.eventsArrayAdapter);
	}

	@Override
	public void setBundle (Bundle bundle)
	{
		// Stores the bundle passed through MyBundle; getBundle returns it as given.
		this.bundle = bundle;
	}

	@Override
	public Bundle getBundle ()
	{
		return bundle;
	}
}
