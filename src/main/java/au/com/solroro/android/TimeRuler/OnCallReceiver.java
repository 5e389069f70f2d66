package au.com.solroro.android.TimeRuler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

/**
 * Reacts to phone-state broadcasts. While ringing, it saves the ringer settings and applies the
 * action of each enabled list the caller matches. In any other state it restores the saved
 * settings.
 */
public class OnCallReceiver extends BroadcastReceiver{
    private static TelephonyManager tm;
    private static Context ctxt;
    private static SoundController sound;
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
    	ctxt = context;

    	// The preferences and editor are statics on arraysAlarms and are created here on first
    	// use.
    	if (arraysAlarms.prefs == null) 
    		arraysAlarms.prefs = PreferenceManager.getDefaultSharedPreferences(ctxt);
    	
    	//check if alarm system is enabled
    	if(arraysAlarms.prefs.getBoolean("enApplication", true)==false)
    		return;
    	//check if call filter is enabled
    	else if(arraysAlarms.prefs.getBoolean("enFilterCall", true)==false)
    		return;
    	
    	new arraysNumbers(ctxt);
    	
    	tm = (TelephonyManager) ctxt.getSystemService(Context.TELEPHONY_SERVICE);
    	sound = new SoundController(ctxt);
 
    	arraysAlarms.editor = arraysAlarms.prefs.edit();
    	
    	// Any state other than ringing (idle or off-hook) counts as the call ending. A missing
    	// saved mode reads as -1, which takeAction ignores; a missing volume is left alone.
    	if(tm.getCallState() != TelephonyManager.CALL_STATE_RINGING)
    	{
    		//restore the saved ring volume, then the ringer mode
    		if(arraysAlarms.prefs.contains("phRingVolume"))
    			sound.setVolume(arraysAlarms.prefs.getInt("phRingVolume", 0), AudioManager.STREAM_RING);
    		takeAction(arraysAlarms.prefs.getInt("phRingMode", -1), arraysAlarms.prefs.getInt("phRingVolume", -1));
    		arraysAlarms.editor.remove("phRingMode").commit();
    		arraysAlarms.editor.remove("phRingVolume").commit();
    		
    		//trim our allowed override arraylists
    		long rawTime = System.currentTimeMillis();
    		long time = rawTime - (long)arraysAlarms.prefs.getInt("listBlackOverrideMins", 0) * 60000;
    		// Entries are appended with the current time, so the list runs oldest first. Each
    		// pass drops the head entry; the loop stops at the first entry still inside the
    		// window, or when the list is empty.
    		while(arraysNumbers.callsBlack.size() > 0 && arraysNumbers.callsBlack.get(0).getTime() <= time)
    			arraysNumbers.callsBlack.remove(0);
    		time = rawTime - (long)arraysAlarms.prefs.getInt("listGreyOverrideMins", 0) * 60000;
    		while(arraysNumbers.callsGrey.size() > 0 && arraysNumbers.callsGrey.get(0).getTime() <= time)
    			arraysNumbers.callsGrey.remove(0);
    		time = rawTime - (long)arraysAlarms.prefs.getInt("listWhiteOverrideMins", 0) * 60000;
    		while(arraysNumbers.callsWhite.size() > 0 && arraysNumbers.callsWhite.get(0).getTime() <= time)
    			arraysNumbers.callsWhite.remove(0);
    		return;
    	}
    	
    	// Saved before any list action changes the ringer, so the non-ringing branch can put it
    	// back. Volume is stored as a percentage. A ringing call can be broadcast twice, with and
    	// without its number, so only the first saves.
    	if(!arraysAlarms.prefs.contains("phRingMode"))
    	{
    		arraysAlarms.editor.putInt("phRingMode", sound.getRingerMode());
    		arraysAlarms.editor.putInt("phRingVolume", sound.getVolume(AudioManager.STREAM_RING)).commit();
    	}
    	
    	//we're still here, and there's a call ringing
    	String number = intent.getExtras().getString("incoming_number");
    	// A missing caller number becomes "*", so it matches entries added with the private
    	// button.
    	if(number == null)
    		number = "*";
    	long time = System.currentTimeMillis();
    	
    	//process any phone number lists that are enabled
    	if(arraysAlarms.prefs.getBoolean("enListBlack", false))
    	{
    		// Matching is by suffix: an entry of 5551234 matches an incoming +615551234. Only the
    		// first matching entry in each list is used.
    		for(int i = 0; i < arraysNumbers.blacklist.size(); i++)
        		if( number.endsWith(arraysNumbers.blacklist.get(i).getNumber()) )
        		{
        			int overrideQty = arraysAlarms.prefs.getInt("listBlackOverrideQty", 0);
    				if(overrideQty > 0)
    				{
    					long overrideTime = time - (long)arraysAlarms.prefs.getInt("listBlackOverrideMins", 0) * 60000;
    					arraysNumbers.callsBlack.add( new CallLogger(time, number) );
    					int c = 0;
    					for(int x = 0; x < arraysNumbers.callsBlack.size(); x++)
    						if(arraysNumbers.callsBlack.get(x).getTime() >= overrideTime && arraysNumbers.callsBlack.get(x).getNumber().equals(number) )
    							c++;
    					// The count includes the call just logged, so with a quantity of 3 the
    					// third call from the same number inside the window forces the ring. The
    					// break leaves the list loop and skips the list's normal action.
    					if(c >= overrideQty) //we've now made enough calls in enough time for the action to be forced
    					{
    						takeAction(2, 0);
    						takeAction(4, 100); //max the ringer
    						Notifier.displayCall(ctxt, ctxt.getString(R.string.OverrodeCall) + " " + arraysNumbers.blacklist.get(i).getDesc() + " " + ctxt.getString(R.string.OverrodeQty), arraysNumbers.BLACK);
    						break;
    					}
    				}//end override
        			
        			takeAction(arraysAlarms.prefs.getInt("listBlackAction", 0), arraysAlarms.prefs.getInt("listBlackVolume", 100));
        			// The stored action doubles as an index into pref_call_actions, so both must
        			// keep the same order.
        			Notifier.displayCall(ctxt, ctxt.getString(R.string.CallFrom) + " " + arraysNumbers.blacklist.get(i).getDesc() + ", " + ctxt.getResources().getStringArray(R.array.pref_call_actions)[arraysAlarms.prefs.getInt("listBlackAction", 0)],arraysNumbers.BLACK);
        			break;
        		}//end list process
    	}//end black list
    	
    	// The lists run black, grey, then white, so when a number matches several, the later
    	// list's action is applied last and wins.
    	if(arraysAlarms.prefs.getBoolean("enListGrey", false))
    	{
    		for(int i = 0; i < arraysNumbers.greylist.size(); i++)
        		if( number.endsWith(arraysNumbers.greylist.get(i).getNumber()) )
        		{
        			int overrideQty = arraysAlarms.prefs.getInt("listGreyOverrideQty", 0);
    				if(overrideQty > 0)
    				{
    					long overrideTime = time - (long)arraysAlarms.prefs.getInt("listGreyOverrideMins", 0) * 60000;
    					arraysNumbers.callsGrey.add( new CallLogger(time, number) );
    					int c = 0;
    					for(int x = 0; x < arraysNumbers.callsGrey.size(); x++)
    						if(arraysNumbers.callsGrey.get(x).getTime() >= overrideTime && arraysNumbers.callsGrey.get(x).getNumber().equals(number) )
    							c++;
    					if(c >= overrideQty)
    					{
    						takeAction(2, 0);
    						takeAction(4, 100);
    						Notifier.displayCall(ctxt, ctxt.getString(R.string.OverrodeCall) + " " + arraysNumbers.greylist.get(i).getDesc() + " " + ctxt.getString(R.string.OverrodeQty), arraysNumbers.GREY); 
    						break;
    					}
    				}//end override
    				
        			takeAction(arraysAlarms.prefs.getInt("listGreyAction", 0), arraysAlarms.prefs.getInt("listGreyVolume", 100));
        			Notifier.displayCall(ctxt, ctxt.getString(R.string.CallFrom) + " " + arraysNumbers.greylist.get(i).getDesc() + ", " + ctxt.getResources().getStringArray(R.array.pref_call_actions)[arraysAlarms.prefs.getInt("listGreyAction", 0)],arraysNumbers.GREY);
        			break;
        		}
    	}
    	
    	if(arraysAlarms.prefs.getBoolean("enListWhite", false))
    	{
    		for(int i = 0; i < arraysNumbers.whitelist.size(); i++)
        		if( number.endsWith(arraysNumbers.whitelist.get(i).getNumber()) )
        		{
        			int overrideQty = arraysAlarms.prefs.getInt("listWhiteOverrideQty", 0);
    				if(overrideQty > 0)
    				{
    					long overrideTime = time - (long)arraysAlarms.prefs.getInt("listWhiteOverrideMins", 0) * 60000;
    					arraysNumbers.callsWhite.add( new CallLogger(time, number) );
    					int c = 0;
    					for(int x = 0; x < arraysNumbers.callsWhite.size(); x++)
    						if(arraysNumbers.callsWhite.get(x).getTime() >= overrideTime && arraysNumbers.callsWhite.get(x).getNumber().equals(number) )
    							c++;
    					if(c >= overrideQty)
    					{
    						takeAction(2, 0);
    						takeAction(4, 100);
    						Notifier.displayCall(ctxt, ctxt.getString(R.string.OverrodeCall) + " " + arraysNumbers.whitelist.get(i).getDesc() + " " + ctxt.getString(R.string.OverrodeQty), arraysNumbers.WHITE);
    						break;
    					}
    					
    				}//end override
        			takeAction(arraysAlarms.prefs.getInt("listWhiteAction", 0), arraysAlarms.prefs.getInt("listWhiteVolume", 100));
        			Notifier.displayCall(ctxt, ctxt.getString(R.string.CallFrom) + " " + arraysNumbers.whitelist.get(i).getDesc() + ", " + ctxt.getResources().getStringArray(R.array.pref_call_actions)[arraysAlarms.prefs.getInt("listWhiteAction", 0)],arraysNumbers.WHITE);
        			break;
        		}
    	}
    	
    }//end oncall
    
    /**
     * Actions 0, 1 and 2 set the ringer mode, and 4 sets ring and DTMF volume to value percent.
     * Negative actions do nothing and return true. Other codes change nothing and return false.
     */
    private boolean takeAction(int action, int value)
    {
    	boolean retval = true;
		if(action >= 0)
		{
			if(action == 0) //ringer off
				sound.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			else if(action == 1) //vibrate
				sound.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
			else if(action == 2) //normal ringer
				sound.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			else if(action == 4) //set ring volume
			{
				sound.setVolume(value, AudioManager.STREAM_RING);
				sound.setVolume(value, AudioManager.STREAM_DTMF);
			}
			else
				retval = false;
		}
		
		return retval;
    }//end take action
}
