/*
 * Shows one of three phone-number lists in a ListView and hands over to the add-numbers tab when a
 * row or the footer is tapped. Which list it shows comes from an int in the Bundle passed in
 * through setBundle; onCreate reads it, so setBundle has to be called before onCreate for the grey
 * or white list to appear. onStart, which runs after onCreateView, sets the header text, fills one
 * of three dot images and builds an adapter over the matching static list in arraysNumbers. A
 * click packs the list and row position into a new Bundle for the ADDNUMBERS fragment and then
 * switches the action bar to that tab.
 */
package au.com.solroro.android.TimeRuler;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;

public class UIViewNumbers extends SherlockFragment implements MyBundle, AdapterView.OnItemClickListener {
	/**
	 * Holds arraysNumbers.BLACK, GREY or WHITE (0, 1 or 2), and stays 0, the black list, when no
	 * bundle was given.
	 */
	private int list;
	private Bundle bundle;
	private ArrayAdapterPhoneNumber adapter = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.listview_num, null);
    	
    	ListView lv = (ListView)view.findViewById(android.R.id.list);
    	lv.setOnItemClickListener(this);
    	
    	// add "add item" on the end, just incase
    	View addItem = inflater.inflate(R.layout.item_add, null);
    	lv.addFooterView(addItem);
    	
    	return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The bundle field is set only through setBundle, so with none the fragment falls back to
		// the black list.
		if (bundle == null) {
			list = 0;
		}
		else {
			list = bundle.getInt("List", 0);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();

        // This is the view returned by onCreateView, so the lookups below depend on that layout
        // holding txt1, img0 to img2 and the list.
        View contentView = getView();

        // Set title and logo
        if (list == arraysNumbers.BLACK) {
        	TextView txt = (TextView)contentView.findViewById(R.id.txt1);
        	txt.setText(R.string.UINumb_h_blacklist);
        	
        	ImageView img = (ImageView)contentView.findViewById(R.id.img0);
        	img.setImageResource(R.drawable.dot_filled);
        	
        	// Initialize the array adapter
    		adapter = new ArrayAdapterPhoneNumber(this.getActivity(), R.id.txtDesc, arraysNumbers.blacklist);
        }
        else if (list == arraysNumbers.GREY) {
        	TextView txt = (TextView)contentView.findViewById(R.id.txt1);
        	txt.setText(R.string.UINumb_h_greylist);
        	
        	ImageView img = (ImageView)contentView.findViewById(R.id.img1);
        	img.setImageResource(R.drawable.dot_filled);
        	
        	// Initialize the array adapter
    		adapter = new ArrayAdapterPhoneNumber(this.getActivity(), R.id.txtDesc, arraysNumbers.greylist);
        }
        else if (list == arraysNumbers.WHITE) {
        	TextView txt = (TextView)contentView.findViewById(R.id.txt1);
        	txt.setText(R.string.UINumb_h_whitelist);
        	
        	ImageView img = (ImageView)contentView.findViewById(R.id.img2);
        	img.setImageResource(R.drawable.dot_filled);

        	// Initialize the array adapter
    		adapter = new ArrayAdapterPhoneNumber(this.getActivity(), R.id.txtDesc, arraysNumbers.whitelist);
        }
    	
        ListView numberList = (ListView)contentView.findViewById(android.R.id.list);
        numberList.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View clickedView, int position, long id) {
        Bundle bund = new Bundle();
        bund.putInt("List", list);
        // A tap on the footer row reports an id of -1, so it sends position -1 instead of its row
        // index.
        if (id >= 0)
        	bund.putInt("position", position);
        else
        	bund.putInt("position", -1);
        
        ActionBar bar = getSherlockActivity().getSupportActionBar();
        
        ((MyBundle)TabListener.fragments.get(UIContainer.ADDNUMBERS)).setBundle(bund);
        TabListener.usingBundle(UIContainer.ADDNUMBERS, true);
        // Selecting the tab is done last, so the tab change happens only after the bundle has been
        // handed over.
        bar.setSelectedNavigationItem(UIContainer.ADDNUMBERS);
	}
	
	@Override
	public void setBundle(Bundle bundle) { this.bundle = bundle; }
	
	@Override
	public Bundle getBundle() { return bundle; }
}
