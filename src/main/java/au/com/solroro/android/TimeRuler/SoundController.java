/*
 * Converts stream volumes between percentages and device steps and sets the ringer mode through
 * the system AudioManager. The context and manager are static and shared, so a SoundController
 * must be constructed before any other call.
 */
package au.com.solroro.android.TimeRuler;

import android.content.Context;
import android.media.AudioManager;

public class SoundController 
{
	private static Context ctxt;	
	private static AudioManager am;

	public SoundController(Context c)
	{
		ctxt = c;
		getAudioManager();
	}
	
	public static AudioManager getAudioManager()
	{
		if(am == null)
			am = (AudioManager) ctxt.getSystemService(Context.AUDIO_SERVICE);
		return am;
	}
	
	public void setVolume(int val, int stream)
	{
		// Truncates to a step: 72 percent of 7 gives 5; a stream with exactly 100 steps takes the
		// value unchanged.
		if(am.getStreamMaxVolume(stream) != 100)
			val = (int) (am.getStreamMaxVolume(stream) * (val/100.0)); //convert to percentage
		am.setStreamVolume(stream, val, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
	}
	
	public void setRingerMode(int mode)
	{
		am.setRingerMode(mode);
	}
	
	public int getRingerMode()
	{
		return am.getRingerMode();
	}
	
	public int getVolume(int stream)
	{
		// Reverse scale, rounded up so that setVolume gives the same step back: 5 of 7 gives 72.
		int value = (am.getStreamVolume(stream) * 100 + am.getStreamMaxVolume(stream) - 1) / am.getStreamMaxVolume(stream);
		if(value > 100)
			value = 100;
		
		return value;
	}
	
}
