/*
 * Stores one scheduled event: its description, trigger kind and time in epoch milliseconds,
 * actions, recurrence and remove flag. Recurrence questions go to the Recurrence when it is in use
 * and get -1 otherwise, so rec must not be null. getNextRepeatTime can disable the event as a side
 * effect.
 */
package au.com.solroro.android.TimeRuler;

import android.content.Context;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The storage object for an event. Describes the event in all its facets
 *
 */
public class Event implements Serializable {
	/**
	 * Changing this makes previously serialized events fail to deserialize.
	 */
	private static final long serialVersionUID = 6L;
	private String description;
	private boolean enabled;
	
	private long unix;
	private Trigger trigger;
	private String errorMsg;
	private Recurrence rec;
	private boolean remove;
	private Action[] actions;

	public Event(String descr, Trigger t, Action[] a, long u, Recurrence r, boolean rem){
		description = descr;
		enabled = true;
		trigger = t;
		actions = a;
		unix = u;
		rec = r;
		this.remove = rem;
	}
	
	/**
	 * Replaces every field as the constructor does, re-enabling the event even if it was disabled.
	 */
	public void UpdateEvent(String descr, Trigger t, Action[] a, long u, Recurrence r, boolean rem){
		description = descr;
		enabled = true;
		trigger = t;
		actions = a;
		unix = u;
		rec = r;
		this.remove = rem;
	}
	
	public String getDescription(){
		return description;
	}
	
	public Action[] getActions(){
		return actions;
	}
	
	public long getDateUnix(){
		return unix;
	}
	
	/**
	 * Fields come from the default time zone, and month is zero-based as in Calendar, so January
	 * gives 0.
	 */
	public int[] getDate(){
		final Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(unix);
		return new int[]{
				cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH),
				cal.get(Calendar.DATE),
				cal.get(Calendar.HOUR_OF_DAY),
				cal.get(Calendar.MINUTE)
		};
	}
	
	public String getDateString(){
		if (trigger == Trigger.DATE){
			return DateFormat.getDateInstance().format(new Date(unix));
		}else{
			return DateFormat.getDateTimeInstance().format(new Date(unix));
		}
	}
	
	public Trigger getTrigger(){
		return trigger;
	}
	
	public boolean isEnabled(){
		return enabled;
	}
	
	public void setEnabled(boolean b){
		enabled = b;
	}
	
	public boolean isRecurring(){
		return rec.inUse();
	}
	
	public String getErrorMessage(){
		if(rec.inUse()) {
			return rec.getErrorMessage();
		}else{
			return errorMsg;
		}
	}
	
	public int getNextDayOfRecurrence(int from){
		if(rec.inUse())
			return rec.getNextDayOfRecurrence(from);
		else
			return -1;
	}
	
	public int getDaysUntilNextRecurrence(){
		if(rec.inUse())
			return rec.getDaysUntilNextRecurrence(unix);
		else
			return -1;
	}
	
	/**
	 * Returns -1 when the event is disabled or not recurring. If the Recurrence reports no later
	 * time (zero or less), the event is also disabled, so later calls return -1 until
	 * setEnabled(true).
	 */
	public long getNextRepeatTime(Context con){
		long nextRepeat = -1;
		if(enabled && rec.inUse()){
			nextRepeat = rec.getNextRepeatTime(unix, 0, enabled, con);
			//no further repeat: disable the event
			if(nextRepeat <= 0) {
				nextRepeat = -1;
				enabled = false;
			}
		}
		return nextRepeat;
	}
	
	public void setDescription(String s) {
		description = s;
	}
	
	/**
	 * Moves the trigger time only; enabled is left unchanged and true is always returned.
	 */
	public boolean setNextRepeatTime(long time) {
		unix = time;
		return true;
	}
	
	public Recurrence getRecurrence() {
		return rec;
	}
	
	public boolean getRemove() {
		return remove;
	}
}
