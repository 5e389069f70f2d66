/*
 * Turns each Event into a list row. The constructor keeps the adapter's list and, once per
 * process, the localized strings and a date formatter, all in static fields. getView fills a
 * recycled or newly inflated row from one event. It builds a text summary of the event's actions
 * and shows or hides the error rows. It then picks the recurrence rows to show from the event's
 * Recurrence: repeat days or a period, then an end count or an end date. Every field is static, so
 * all instances share them.
 */
package au.com.solroro.android.TimeRuler;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Holds the events to be displayed in the Events list, customises them for better viewing and returns the view
 *
 */
public class ArrayAdapterEvents extends ArrayAdapter<Event> {

	/**
	 * Static, so it is shared by every instance and replaced by each constructor call; getView on
	 * any adapter reads the list passed to the latest one.
	 */
	private static ArrayList<Event> events;
	/**
	 * Formats the recurrence end date; it is built once, in the default locale's date-time style.
	 */
	private static DateFormat df;

	private static Context context;
	private static LayoutInflater inflater;
	private static Resources res;
	/**
	 * Indexed in Conn declaration order: entries 0 to 11 match Bluetooth through MediaVol, so the
	 * setconns array must keep that order and length.
	 */
	private static String[] conns;
	/**
	 * Indexed 0 to 5 for the repeat units minute, hour, day, week, month and year.
	 */
	private static String[] periods;
	/**
	 * Read as 1-based: a repeat day value of d shows DAYS[d-1].
	 */
	private static String[] DAYS;
	private static String yes;
	private static String no;
	private static String date;
	private static String dateTime;
	private static String removeEvent;
	private static String disableEvent;
	private static String enable;
	private static String disable;
	private static String silent;
	private static String vibrate;
	private static String soundVibrate;
	private static String after;
	private static String occurrences;
	private static String on;
	private static String times;


	public ArrayAdapterEvents(Context context, int textViewResourceId, ArrayList<Event> objects) {
		super(context, textViewResourceId, objects);
		events = objects;
		// Inflater, resources and strings are loaded only by the first adapter, from the
		// application's context, which outlives the activity that built it.
		if(ArrayAdapterEvents.context == null) {
			ArrayAdapterEvents.context = context.getApplicationContext();
			inflater = (LayoutInflater) ArrayAdapterEvents.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			res = ArrayAdapterEvents.context.getResources();
			conns = res.getStringArray(R.array.setconns);
			periods = res.getStringArray(R.array.repeatPeriods);
			DAYS = res.getStringArray(R.array.days);
			yes = res.getString(R.string.Yes);
			no = res.getString(R.string.No);
			date = res.getString(R.string.Date);
			dateTime = res.getString(R.string.DateTime);
			removeEvent = res.getString(R.string.RemoveEvent);
			disableEvent = res.getString(R.string.DisableEvent);
			enable = res.getString(R.string.enable);
			disable = res.getString(R.string.disable);
			silent = res.getString(R.string.silent);
			vibrate = res.getString(R.string.vibrate);
			soundVibrate = res.getString(R.string.sound_vibrate);
			after = res.getString(R.string.After);
			occurrences = res.getString(R.string.Occurrences);
			times = res.getString(R.string.times);
			on = res.getString(R.string.On);
			df = DateFormat.getDateTimeInstance();
		}
	}
	
	/**
	 * A given convertView is reused, with its ViewHolder taken from the tag, so each row is
	 * inflated and searched for its children only once. Every visibility below is set in both
	 * branches because a recycled row keeps whatever the previous event left.
	 */
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder vh = null;
        //try to make efficient
        if (row == null)
        {
            row = inflater.inflate(R.layout.item_event, parent, false);
            
            vh = new ViewHolder();
            vh.txtDescription = (TextView) row.findViewById(R.id.txtDescription);
            vh.txtEnabled = (TextView) row.findViewById(R.id.txtEnabled);
            vh.txtDate = (TextView) row.findViewById(R.id.txtDate);
            vh.txtTrigger = (TextView) row.findViewById(R.id.txtTrigger);
            vh.txtConn = (TextView) row.findViewById(R.id.txtConn);
            vh.txtRemove = (TextView) row.findViewById(R.id.txtRemove);
            vh.txtError = (TextView) row.findViewById(R.id.txtError);
            vh.txtDays = (TextView) row.findViewById(R.id.txtDays);
            vh.txtTimeout = (TextView) row.findViewById(R.id.txtTimeout);
            vh.txtRepeatCount = (TextView) row.findViewById(R.id.txtRepeatCount);
            vh.trErrors = row.findViewById(R.id.trErrors);
            vh.trErrorDetails = row.findViewById(R.id.trErrorDetails);
            vh.trRec = row.findViewById(R.id.trRec);
            vh.trDays = row.findViewById(R.id.trDays);
            vh.trTimeout = row.findViewById(R.id.trTimeout);
            vh.trRepeatCount = row.findViewById(R.id.trRepeatCount);
            vh.trOnCompletion = row.findViewById(R.id.trOnCompletion);
            
            row.setTag(vh);
        }
        else
        {
        	vh = (ViewHolder) row.getTag();
        }
        Event event = events.get(position);
        vh.txtDescription.setText(event.getDescription());
        vh.txtEnabled.setText(event.isEnabled() ? yes : no);
        vh.txtDate.setText(event.getDateString());
        // Any trigger other than DATE is labelled as date and time.
        vh.txtTrigger.setText(event.getTrigger() == Trigger.DATE ? date : dateTime);
        // The remove flag only picks the label, remove event or disable event.
        vh.txtRemove.setText(event.getRemove() ? removeEvent : disableEvent);
        
        //If error with event show it, else hide the error rows
        String err = event.getErrorMessage();
        if(err != null) {
        	vh.trErrors.setVisibility(View.VISIBLE);
        	vh.trErrorDetails.setVisibility(View.VISIBLE);
	        vh.txtError.setText(err);
        }else{
        	vh.trErrors.setVisibility(View.GONE);
        	vh.trErrorDetails.setVisibility(View.GONE);
        }
        
        // Each action becomes one line starting with " - ", and lines are joined with newlines
        // with none after the last. For example, ENABLE on Wifi then SETVOLUME on RingerVol at 0
        // gives " - " + enable + " " + conns[2], a newline, then " - " + conns[7] + " 0%" + " (" +
        // silent + ")".
        final Action[] ac = event.getActions();
        String act = "";
        for(int i = 0; i < ac.length; i++) {
        	act += " - ";
        	// Only ENABLE and DISABLE take this branch; every other action code, SETVOLUME and
        	// IGNORE included, goes to the ringer or volume text below.
        	if(ac[i].getAction() == Action.ENABLE || ac[i].getAction() == Action.DISABLE){
	        	if(ac[i].getAction() == Action.ENABLE) {
	        		act += enable;
	        	}else if(ac[i].getAction() == Action.DISABLE){
	        		act += disable;
	        	}
	        	act += " ";
	        	// A Conn after WhiteList here appends no name, leaving only the verb and a space.
	        	if(ac[i].getConn() == Conn.Bluetooth) {
	        		act += conns[0];
				}else if(ac[i].getConn() == Conn.Mobile) {
					act += conns[1];
				}else if(ac[i].getConn() == Conn.Wifi) {
					act += conns[2];
				}else if(ac[i].getConn() == Conn.BlackList){
					act += conns[3];
				}else if(ac[i].getConn() == Conn.GreyList){
					act += conns[4];
				}else if(ac[i].getConn() == Conn.WhiteList){
					act += conns[5];
				}
        	}else{
        		// For RingerMode the action code picks the mode word; any code other than SILENT,
        		// VIBRATE or RINGVIBRATE, such as SETVOLUME or IGNORE, leaves only the conns[6]
        		// label.
        		if(ac[i].getConn() == Conn.RingerMode) {
        			act += conns[6] + " ";
                	if(ac[i].getAction() == Action.SILENT) {
                		act += silent;
        			}else if(ac[i].getAction() == Action.VIBRATE) {
        				act += vibrate;
        			}else if(ac[i].getAction() == Action.RINGVIBRATE){
        				act += soundVibrate;
        			}
        		}else{
        			// Every other Conn lands here and shows its volume as a percent; a Conn with
        			// no match below, such as Wifi with IGNORE, gets only the number.
        			final String percent = "%";
        			final String zero = " (" + silent + ")";
        			if(ac[i].getConn() == Conn.RingerVol){
        				act += conns[7];
        			}else if(ac[i].getConn() == Conn.NotiVol){
        				act += conns[8];
        			}else if(ac[i].getConn() == Conn.SystemVol){
        				act += conns[9];
        			}else if(ac[i].getConn() == Conn.AlarmsVol){
        				act += conns[10];
        			}else if(ac[i].getConn() == Conn.MediaVol){
        				act += conns[11];
        			}
        			// The stored volume is printed as is, so 40 shows " 40%"; a volume of 0 also
        			// gets the silent label.
        			act += " " + ac[i].getVolume() + percent;
        			if(ac[i].getVolume() == 0) {
        				act += zero;
        			}
        		}
        	}
        	if(i != ac.length-1){
        		act += "\n";
        	}
        }
        vh.txtConn.setText(act);
        
        final Recurrence rec = event.getRecurrence();
        // Without recurrence only the on-completion row is shown, and with it that row is always
        // hidden.
        if(rec.inUse()){
        	vh.trRec.setVisibility(View.VISIBLE);
        	vh.trDays.setVisibility(View.VISIBLE);
	        //Use the appropriate string resource according to recurrence
	        final int[] dayz = rec.getRepeatDays();
	        // A non-null day list takes precedence over the repeat unit and period. It must hold
	        // at least one entry, since the first is read unchecked, and each day goes on its own
	        // line.
	        if(dayz != null){
	        	String days = DAYS[dayz[0]-1];
	        	if(dayz.length > 1) {
		        	for(int i = 1; i < dayz.length; i++) {
		        		days += "\n" + DAYS[dayz[i]-1];
		        	}
	        	}
	        	vh.txtDays.setText(days);
	        }else{
	        	//repeat unit codes map to the entries of the repeatPeriods array
	        	final int p = rec.getRepeatUnit();
	        	// Only the units minute to year are mapped, to periods[0..5]. A period of 2 in
	        	// DAY_OF_YEAR shows "2 " + periods[2]. Any other code sets no text.
	        	if(p == Calendar.MINUTE) {
	        		vh.txtDays.setText(rec.getRepeatPeriod() + " " + periods[0]);
	        	}else if(p == Calendar.HOUR_OF_DAY) {
	        		vh.txtDays.setText(rec.getRepeatPeriod() + " " + periods[1]);
	        	}else if(p == Calendar.DAY_OF_YEAR) {
	        		vh.txtDays.setText(rec.getRepeatPeriod() + " " + periods[2]);
	        	}else if(p == Calendar.WEEK_OF_YEAR) {
	        		vh.txtDays.setText(rec.getRepeatPeriod() + " " + periods[3]);
	        	}else if(p == Calendar.MONTH) {
	        		vh.txtDays.setText(rec.getRepeatPeriod() + " " + periods[4]);
	        	}else if(p == Calendar.YEAR) {
	        		vh.txtDays.setText(rec.getRepeatPeriod() + " " + periods[5]);
	        	}        	
	        }
	        //set the timeout string resource if used
	        if(rec.getRepeatEndCount() > 0) {
	        	vh.trTimeout.setVisibility(View.VISIBLE);
	        	vh.txtTimeout.setText(after + " " + rec.getRepeatEndCount() + " " + occurrences);
	        	vh.trRepeatCount.setVisibility(View.VISIBLE);
	        	vh.txtRepeatCount.setText(rec.getRepeatedCount() + " " + times);
	        	vh.trOnCompletion.setVisibility(View.GONE);
	        }else if(rec.getRepeatEndDate() > 0) {
	        	vh.trTimeout.setVisibility(View.VISIBLE);
	        	// The end date is read as epoch milliseconds and formatted with the shared df.
	        	vh.txtTimeout.setText(on + " " + df.format(new Date(rec.getRepeatEndDate())));
	        	vh.trRepeatCount.setVisibility(View.GONE);
	        	vh.trOnCompletion.setVisibility(View.GONE);
	        }else{
	        	vh.trTimeout.setVisibility(View.GONE);
	        	vh.trRepeatCount.setVisibility(View.GONE);
	        	vh.trOnCompletion.setVisibility(View.GONE);
	        }
        }else{
        	vh.trRec.setVisibility(View.GONE);
        	vh.trDays.setVisibility(View.GONE);
        	vh.trTimeout.setVisibility(View.GONE);
        	vh.trRepeatCount.setVisibility(View.GONE);
        	vh.trOnCompletion.setVisibility(View.VISIBLE);
        }
        return row;
    }
	
	/**
	 * Caches a row's child views, found once at inflation and kept in the row's tag; the tr fields
	 * are whole rows toggled by visibility, and the txt fields hold their text.
	 */
	static class ViewHolder {
		TextView txtDescription;
		TextView txtEnabled;
		TextView txtDate;
		TextView txtTrigger;
		TextView txtConn;
		TextView txtRemove;
		TextView txtError;
        TextView txtDays;
        TextView txtTimeout;
        TextView txtRepeatCount;
		View trErrors;
		View trErrorDetails;
		View trRec;
		View trDays;
		View trTimeout;
		View trRepeatCount;
		View trOnCompletion;
    }
}
