package au.com.solroro.android.TimeRuler;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;

import java.util.List;

/**
 * Fragments are static, so building a new instance replaces them and clears every bundle flag.
 */
public class TabListener extends SherlockFragment implements ActionBar.TabListener{
	private static boolean[] usingBundle;
	public static List<Fragment> fragments;
	
	public TabListener(List<Fragment> _fragments){
		fragments = _fragments;
		usingBundle = new boolean[fragments.size()];
	}
	
	public static void usingBundle(int position, boolean usingBundle)
	{
		TabListener.usingBundle[position] = usingBundle;
	}
	
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) 
	{
		int current_tab = tab.getPosition();
		// Only positions 0 to 2 are checked, and those must hold MyBundle fragments. Unless
		// usingBundle(position, true) was called first, the page gets an empty bundle and opens
		// blank.
		if(tab.getPosition() < 3 && usingBundle[current_tab] == false) //check if we have values from another window to restore to this one
		{
			((MyBundle)fragments.get(current_tab)).setBundle(new Bundle()); //set the bundle to an empty bundle, this blanks the values in the page the first time you load up
			usingBundle[current_tab] = false;
		}
		ft.replace(android.R.id.content, fragments.get(current_tab));
    }

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) 
	{
		//Do Nothing
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) 
    {
    	;
    }

    
    
}
