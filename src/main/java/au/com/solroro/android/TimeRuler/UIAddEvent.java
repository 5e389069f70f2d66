package au.com.solroro.android.TimeRuler;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Screen for creating, editing and copying an event in arraysAlarms.Events. Every dialog selection
 * is routed through the listener callbacks below, which both store the choice and update its
 * label. onResume reuses those same callbacks with a null dialog to fill the form.
 */
public class UIAddEvent extends SherlockFragment implements
View.OnClickListener, CompoundButton.OnCheckedChangeListener, UIDialogFragmentVolume.VolumeDialogListener,
UIDialogFragmentDate.DateDialogListener, UIDialogFragmentTime.TimeDialogListener, MyBundle {

	Resources resources;
	EditText txtDescription;
	CheckBox cbxRepeat,
		cbxRepeatDays, 
		cbxAllDays,
		cbxSun, 
		cbxMon, 
		cbxTue, 
		cbxWed, 
		cbxThu, 
		cbxFri, 
		cbxSat, 
		cbxRepeatTimeout,
		cbxRemove;
	Button btnSubmit, btnRemove, btnEnableToggle, btnCopy;
	RelativeLayout rlBluetooth, 
		rlMobile,
		rlWifi;
	
	private View rootview;

	String[] events, 
		stateText,
		periods, 
		repTimeout;

	// Array of Text Views for the list of Connections and Volume events.
	TextView[] stateViews = new TextView[12];

	// States of the TextViews must be stored and set on
	// resume.
	int[] states = new int[12];
	/**
	 * states2[0] holds the trigger index (0 = date and time, otherwise date only). states2[1]
	 * holds the repeat period unit index (0..5, minute to year). states2[2] holds the repeat end
	 * kind (0 = end date, 1 = quantity).
	 */
	int[] states2 = new int[3];

	// Volume % for the volume entries.
	int[] volume = new int[12];

	// Bundle to include position of an event when edited.
	private Bundle bundle;
	// Position of the event when edited.
	int position;

	// Store date and time entered for event.
	int day, month, year, hour, minute;
	// Store date for repeating until.
	int repDay, repMonth, repYear;

	/**
	 * isDateValid checks strings built as day-(month+1)-year. The +1 is needed because Calendar
	 * months are zero based.
	 */
	private final static String DATE_FORMAT = "dd-MM-yyyy";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootview = inflater.inflate(R.layout.add_event, null);
		return rootview;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		resources = getResources();
		// Dialogs that the system restores with the activity answer to this form.
		UIDialogFragmentVolume.mListener = this;
		UIDialogFragmentDate.mListener = this;
		UIDialogFragmentTime.mListener = this;

		// Get the description entry box.
		txtDescription = (EditText)rootview.findViewById(R.id.txtDesc);

		// Get Array of Strings for the connections
		stateText = resources.getStringArray(R.array.UIChoose_stateText);

		// Get the Text Views for the connection states from the array.
		stateViews[0] = (TextView)rootview.findViewById(R.id.txtBluetooth);
		stateViews[1] = (TextView)rootview.findViewById(R.id.txtMobile);
		stateViews[2] = (TextView)rootview.findViewById(R.id.txtWifi);
		stateViews[3] = (TextView)rootview.findViewById(R.id.txtBlackList);
		stateViews[4] = (TextView)rootview.findViewById(R.id.txtGreyList);
		stateViews[5] = (TextView)rootview.findViewById(R.id.txtWhiteList);
		stateViews[6] = (TextView)rootview.findViewById(R.id.txtModeRinger);
		stateViews[7] = (TextView)rootview.findViewById(R.id.txtVolRinger);
		stateViews[8] = (TextView)rootview.findViewById(R.id.txtVolNotifications);
		stateViews[9] = (TextView)rootview.findViewById(R.id.txtVolSystem);
		stateViews[10] = (TextView)rootview.findViewById(R.id.txtVolAlarms);
		stateViews[11] = (TextView)rootview.findViewById(R.id.txtVolMedia);

		/******* 	Get handles to all controls	 *******/
		// CheckBox
		cbxRepeat = (CheckBox)rootview.findViewById(R.id.cbxRepeat);
		cbxRepeatDays = (CheckBox)rootview.findViewById(R.id.cbxRepeatDays);
		cbxAllDays = (CheckBox)rootview.findViewById(R.id.cbxAllDays);
		cbxSun = (CheckBox)rootview.findViewById(R.id.cbxSunday);
		cbxMon = (CheckBox)rootview.findViewById(R.id.cbxMonday);
		cbxTue = (CheckBox)rootview.findViewById(R.id.cbxTuesday);
		cbxWed = (CheckBox)rootview.findViewById(R.id.cbxWednesday);
		cbxThu = (CheckBox)rootview.findViewById(R.id.cbxThursday);
		cbxFri = (CheckBox)rootview.findViewById(R.id.cbxFriday);
		cbxSat = (CheckBox)rootview.findViewById(R.id.cbxSaturday);
		cbxRepeatTimeout = (CheckBox)rootview.findViewById(R.id.cbxRepeatTimeout);
		cbxRemove = (CheckBox)rootview.findViewById(R.id.cbxRemove);

		// Button and RelativeLayout
		btnSubmit = (Button)rootview.findViewById(R.id.btnSelect);
		rlBluetooth = (RelativeLayout)rootview.findViewById(R.id.rlBluetooth);
		rlMobile = (RelativeLayout)rootview.findViewById(R.id.rlMobile);
		rlWifi = (RelativeLayout)rootview.findViewById(R.id.rlWifi);

		/******* 	Set OnClickListener for each control that needs one	 *******/
		rlBluetooth.setOnClickListener(this);
		rlMobile.setOnClickListener(this);
		rlWifi.setOnClickListener(this);
		rootview.findViewById(R.id.rlBlackList).setOnClickListener(this);
		rootview.findViewById(R.id.rlGreyList).setOnClickListener(this);
		rootview.findViewById(R.id.rlWhiteList).setOnClickListener(this);
		rootview.findViewById(R.id.rlModeRinger).setOnClickListener(this);
		rootview.findViewById(R.id.rlVolRinger).setOnClickListener(this);
		rootview.findViewById(R.id.rlVolNotifications).setOnClickListener(this);
		rootview.findViewById(R.id.rlVolSystem).setOnClickListener(this);
		rootview.findViewById(R.id.rlVolAlarms).setOnClickListener(this);
		rootview.findViewById(R.id.rlVolMedia).setOnClickListener(this);
		rootview.findViewById(R.id.rlEventTrigger).setOnClickListener(this);
		rootview.findViewById(R.id.rlEventDate).setOnClickListener(this);
		rootview.findViewById(R.id.rlEventTime).setOnClickListener(this);
		rootview.findViewById(R.id.rlRepeatPeriod).setOnClickListener(this);
		rootview.findViewById(R.id.rlRepeatTimeout).setOnClickListener(this);
		rootview.findViewById(R.id.rlRepeatDate).setOnClickListener(this);
		cbxRepeat.setOnCheckedChangeListener(this);
		cbxRepeatDays.setOnCheckedChangeListener(this);
		cbxAllDays.setOnCheckedChangeListener(this);
		cbxRepeatTimeout.setOnCheckedChangeListener(this);
		btnSubmit.setOnClickListener(this);

		// Load the texts for the selection dialogs.
		events = resources.getStringArray(R.array.UIChoose_EvTypes);
		periods = resources.getStringArray(R.array.repeatPeriods);
		repTimeout = resources.getStringArray(R.array.UIChoose_repTimeout);

		// These checks are to hide any connection buttons that don't apply
		// to this device.
		if (BluetoothAdapter.getDefaultAdapter() == null)
			rlBluetooth.setVisibility(RelativeLayout.GONE);
		TelephonyManager teleMgr = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		int type = teleMgr.getPhoneType();
		if (type == TelephonyManager.PHONE_TYPE_NONE
				|| type == TelephonyManager.PHONE_TYPE_SIP)
			rlMobile.setVisibility(RelativeLayout.GONE);
		@SuppressWarnings("deprecation")
		boolean validWifi = ConnectivityManager.isNetworkTypeValid(ConnectivityManager.TYPE_WIFI);
		if(!validWifi)
			rlWifi.setVisibility(RelativeLayout.GONE);
	}

	@Override
	public void onResume(){
		super.onResume();

		// Directs keyboard focus to description box
		txtDescription.requestFocus();

		// Top views and main Event data

		// Without a bundle a new event is created.
		// If an event is selected in the ListView to be edited, then the position of that object
		// in the array is stored here.
		if(bundle==null){
			// -1 means a new event. onClick uses -2 while a copy is being created, so createEvent
			// adds it as new but keeps this screen.
			position = -1;
		}
		else{
			position = bundle.getInt("position", -1);
			// The bundle is consumed once. A later onResume without a fresh setBundle shows an
			// empty new event form.
			bundle=null;
		}

		// Create instance of Calendar
		Calendar cal = Calendar.getInstance(); 

		// Clear the actions and boxes of the event shown before; an edited event sets its own below.
		for(int i = 0; i < stateViews.length; i++)
			onVolumeDialogItemSelected(null, i, 0);
		cbxRepeat.setChecked(false);
		cbxRepeatTimeout.setChecked(false);
		cbxRemove.setChecked(false);
		checkAllDays(false);

		// Show the stored repeat period and timeout selections.
		onVolumeDialogItemSelected(null, 21, states2[1]);
		onVolumeDialogItemSelected(null, 22, states2[2]);

		// If the position is set to something, then we edit an existing event.
		// Otherwise we are creating a new event.
		if(position >= 0 && position < arraysAlarms.Events.size()){	// Edit Existing		
			txtDescription.setText(arraysAlarms.Events.get(position).getDescription());
			// getDate() is read as [0] year, [1] month (zero based), [2] day, [3] hour, [4]
			// minute. The day, month and year fields must be set here before the repeat end date
			// fallback further down uses them.
			onDateDialogPositiveClick(null, 1, arraysAlarms.Events.get(position).getDate()[2], arraysAlarms.Events.get(position).getDate()[1], arraysAlarms.Events.get(position).getDate()[0]);
			onTimeDialogPositiveClick(null, 1, arraysAlarms.Events.get(position).getDate()[3], arraysAlarms.Events.get(position).getDate()[4]);

			Action[] actions = arraysAlarms.Events.get(position).getActions();
			for(int c=0; c < actions.length; c++){
				// Each Conn is mapped to the dialog type that indexes stateViews, states and
				// volume. The stored volume is turned back into a dialog index as volume/10+1, the
				// inverse of (index-1)*10. For example, 50% gives index 6; a value such as 55%
				// rounds down to the same index.
				if(actions[c].getConn() == Conn.Bluetooth) onVolumeDialogItemSelected(null, 0, actions[c].getAction());
				else if(actions[c].getConn() == Conn.Mobile) onVolumeDialogItemSelected(null, 1, actions[c].getAction());
				else if(actions[c].getConn() == Conn.Wifi) onVolumeDialogItemSelected(null, 2, actions[c].getAction());
				else if(actions[c].getConn() == Conn.BlackList) onVolumeDialogItemSelected(null, 3, actions[c].getAction());
				else if(actions[c].getConn() == Conn.GreyList) onVolumeDialogItemSelected(null, 4, actions[c].getAction());
				else if(actions[c].getConn() == Conn.WhiteList) onVolumeDialogItemSelected(null, 5, actions[c].getAction());
				else if(actions[c].getConn() == Conn.RingerMode){
					// Inverse of the type 6 mapping in onVolumeDialogItemSelected: SILENT, VIBRATE and
					// RINGVIBRATE become dialog index 1, 2 and 3. Any other value leaves no ringer mode
					// chosen.
					if(actions[c].getAction() == Action.SILENT) onVolumeDialogItemSelected(null, 6, 1);
					else if(actions[c].getAction() == Action.VIBRATE) onVolumeDialogItemSelected(null, 6, 2);
					else if(actions[c].getAction() == Action.RINGVIBRATE) onVolumeDialogItemSelected(null, 6, 3);
				}
				else if(actions[c].getConn() == Conn.RingerVol)
					onVolumeDialogItemSelected(null, 7, (actions[c].getVolume()/10)+1);
				else if(actions[c].getConn() == Conn.RingerVol || actions[c].getConn() == Conn.NotiVol)
					onVolumeDialogItemSelected(null, 8, (actions[c].getVolume()/10)+1);
				else if(actions[c].getConn() == Conn.SystemVol)
					onVolumeDialogItemSelected(null, 9, (actions[c].getVolume()/10)+1);
				else if(actions[c].getConn() == Conn.AlarmsVol)
					onVolumeDialogItemSelected(null, 10, (actions[c].getVolume()/10)+1);
				else if(actions[c].getConn() == Conn.MediaVol)
					onVolumeDialogItemSelected(null, 11, (actions[c].getVolume()/10)+1);
			}

			Trigger trigger = arraysAlarms.Events.get(position).getTrigger();
			// A trigger other than DATETIME or DATE keeps the previous states2[0].
			if(trigger == Trigger.DATETIME)
				states2[0] = 0;
			else if(trigger == Trigger.DATE)
				states2[0] = 1;
			onVolumeDialogItemSelected(null, 20, states2[0]);
			
			Recurrence rec = arraysAlarms.Events.get(position).getRecurrence();
			if(rec.inUse()){
				cbxRepeat.setChecked(true);
				// A null repeat days array marks a recurrence by period. A non-null array marks a
				// recurrence on weekdays.
				if(rec.getRepeatDays() == null){ // No repeat days, the event repeats by period.
					cbxRepeatDays.setChecked(false);
					((TextView) 
							rootview.findViewById(R.id.txtRepeatDigit)).setText(Integer.toString(rec.getRepeatPeriod()));

					// Inverse of the unit mapping in createEvent. An unknown unit keeps the
					// previous states2[1].
					if(rec.getRepeatUnit() == Calendar.MINUTE) states2[1] = 0;
					else if(rec.getRepeatUnit() == Calendar.HOUR_OF_DAY) states2[1] = 1;
					else if(rec.getRepeatUnit() == Calendar.DAY_OF_YEAR) states2[1] = 2;
					else if(rec.getRepeatUnit() == Calendar.WEEK_OF_YEAR) states2[1] = 3;
					else if(rec.getRepeatUnit() == Calendar.MONTH) states2[1] = 4;
					else if(rec.getRepeatUnit() == Calendar.YEAR) states2[1] = 5;
					onVolumeDialogItemSelected(null, 21, states2[1]);
				}
				else{
					cbxRepeatDays.setChecked(true);
					int[] repeatDays = rec.getRepeatDays();	
					for(int i = 0; i<repeatDays.length; i++){
						if(repeatDays[i] == Calendar.SUNDAY) cbxSun.setChecked(true);
						else if(repeatDays[i] == Calendar.MONDAY) cbxMon.setChecked(true);
						else if(repeatDays[i] == Calendar.TUESDAY) cbxTue.setChecked(true);
						else if(repeatDays[i] == Calendar.WEDNESDAY) cbxWed.setChecked(true);
						else if(repeatDays[i] == Calendar.THURSDAY) cbxThu.setChecked(true);
						else if(repeatDays[i] == Calendar.FRIDAY) cbxFri.setChecked(true);
						else if(repeatDays[i] == Calendar.SATURDAY) cbxSat.setChecked(true);
					}
				}
				
				// An end count takes precedence over an end date. With neither set, the repeat end
				// date defaults to the event date loaded above.
				if(rec.getRepeatEndCount() > 0){
					cbxRepeatTimeout.setChecked(true);
					onVolumeDialogItemSelected(null, 22, 1);	// Force Quantity
					((TextView) rootview.findViewById(R.id.txtRepeatTimeoutQty)).setText(Integer.toString(rec.getRepeatEndCount()));
				}
				else if(rec.getRepeatEndDate() > 0){
					cbxRepeatTimeout.setChecked(true);
					onVolumeDialogItemSelected(null, 22, 0);	// Force Date
					Calendar c = Calendar.getInstance();
					c.setTimeInMillis(rec.getRepeatEndDate());
					// Calendar.MONTH is zero based, which matches how month and repMonth are
					// stored.
					onDateDialogPositiveClick(null, 2, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH), c.get(Calendar.YEAR));
				}
				else
					onDateDialogPositiveClick(null, 2, day, month, year);
			}

			cbxRemove.setChecked(arraysAlarms.Events.get(position).getRemove());
			
			// These buttons are only looked up and wired in edit mode. onClick relies on that,
			// because their handlers use position as a valid index.
			btnRemove = (Button)rootview.findViewById(R.id.btnRemove);
			btnEnableToggle = (Button)rootview.findViewById(R.id.btnEnableToggle);
			btnCopy = (Button)rootview.findViewById(R.id.btnCopy);

			// The toggle label offers the opposite of the event's enabled state.
			if(!arraysAlarms.Events.get(position).isEnabled())
				btnEnableToggle.setText(R.string.EnableEvent);
			else
				btnEnableToggle.setText(R.string.DisableEvent);
			btnSubmit.setText(R.string.UpdateEvent);
			btnRemove.setOnClickListener(this);
			btnEnableToggle.setOnClickListener(this);
			btnCopy.setOnClickListener(this);

			btnRemove.setVisibility(Button.VISIBLE);
			btnEnableToggle.setVisibility(Button.VISIBLE);
			btnCopy.setVisibility(Button.VISIBLE);			
		}
		else{	// Create New Event
			txtDescription.setText("");
			onVolumeDialogItemSelected(null, 20, states2[0]);
			// A new event defaults to the current minute. createEvent zeroes the seconds and
			// requires a time after now, so submitting without choosing a later time is rejected
			// as in the past.
			onDateDialogPositiveClick(null, 1, cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.MONTH), cal.get(Calendar.YEAR));
			onTimeDialogPositiveClick(null, 1, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
			// The repeat end date also defaults to today.
			onDateDialogPositiveClick(null, 2, cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.MONTH), cal.get(Calendar.YEAR));
		}
	}

	/*
	 * Handler used to handle all OnClick events for all controls contained on the screen.
	 */
	@Override
	public void onClick(View v) {
		Activity activity = getActivity();

		// Based on the view ID described by the variable 'v', show the selection dialog
		if (v.getId() == R.id.rlBluetooth) showSelectDialog(0);
		else if (v.getId() == R.id.rlMobile) showSelectDialog(1);
		else if (v.getId() == R.id.rlWifi) showSelectDialog(2);
		else if (v.getId() == R.id.rlBlackList) showSelectDialog(3);
		else if (v.getId() == R.id.rlGreyList) showSelectDialog(4);
		else if (v.getId() == R.id.rlWhiteList) showSelectDialog(5);
		else if (v.getId() == R.id.rlModeRinger) showSelectDialog(6);
		else if (v.getId() == R.id.rlVolRinger) showSelectDialog(7);
		else if (v.getId() == R.id.rlVolNotifications) showSelectDialog(8);
		else if (v.getId() == R.id.rlVolSystem) showSelectDialog(9);
		else if (v.getId() == R.id.rlVolAlarms) showSelectDialog(10);
		else if (v.getId() == R.id.rlVolMedia) showSelectDialog(11);
		else if (v.getId() == R.id.rlEventTrigger) showSelectDialog(20);
		else if (v.getId() == R.id.rlEventDate) showDateDialog(1);
		else if (v.getId() == R.id.rlEventTime) showTimeDialog(1);
		else if (v.getId() == R.id.rlRepeatPeriod) showSelectDialog(21);
		else if (v.getId() == R.id.rlRepeatTimeout) showSelectDialog(22);
		else if (v.getId() == R.id.rlRepeatDate) showDateDialog(2);
		else if (v.getId() == R.id.btnSelect) createEvent();	
		else if (v.getId() == R.id.btnRemove) {
			// EventManager is constructed after the list changes to rebuild the alarms for all
			// events.
			arraysAlarms.Events.remove(position);
			new EventManager(activity);
			Toast.makeText(activity, R.string.Event_Removed, Toast.LENGTH_LONG).show();
			ActionBar actionBar = getSherlockActivity().getSupportActionBar();
			actionBar.setSelectedNavigationItem(UIContainer.VIEWEVENTS);				
		}
		else if (v.getId() == R.id.btnEnableToggle) {
			if(arraysAlarms.Events.get(position).isEnabled()){
				arraysAlarms.Events.get(position).setEnabled(false);
				Toast.makeText(activity, R.string.Event_Disabled, Toast.LENGTH_LONG).show();
			}
			else{
				arraysAlarms.Events.get(position).setEnabled(true);
				Toast.makeText(activity, R.string.Event_Enabled, Toast.LENGTH_LONG).show();
			}			
			new EventManager(activity);	// Rebuild the alarms for all events.
			// Re-running onResume with the same position refreshes the form and the toggle label
			// from the updated event.
			bundle = new Bundle();
			bundle.putInt("position", position);
			onResume();
		}
		else if (v.getId() == R.id.btnCopy) {
			// -2 makes createEvent append a new event with the "Copy" suffix and stay on this
			// screen. The form then edits the copy at the end of the list, or the original again
			// when createEvent refused the copy.
			int original = position, count = arraysAlarms.Events.size();
			position = -2;
			txtDescription.setText(txtDescription.getText().toString() + " " + resources.getString(R.string.Copy));
			createEvent();
			bundle = new Bundle();
			bundle.putInt("position", arraysAlarms.Events.size() > count ? arraysAlarms.Events.size()-1 : original);
			onResume();
		}
	}
	
	public void createEvent(){

		Activity activity = getActivity();

		try{
			Trigger trigger = Trigger.DATE;
			// A date-only trigger places the event at midnight, leaving the chosen time in the form.
			// As a result, a date-only event for today is always rejected as in the past.
			int eventHour = hour, eventMinute = minute;
			if(states2[0] == 0)
				trigger = Trigger.DATETIME;
			else{
				eventHour = 0; eventMinute = 0;
			}
			
			// A non-lenient parse rejects impossible dates. For example, day 31 with month index 1
			// builds "31-2-<year>", which fails to parse.
			if(!isDateValid(day +"-"+ (month+1) +"-"+ year))
				throw new ExceptionEvent(resources.getString(R.string.Exc_InvalidDate));

			// Set calendar to the date entered for alarm.
			Calendar calendar = Calendar.getInstance();
			// now is captured before the calendar is moved to the event time. The same calendar is
			// reused below for the end date.
			long now = calendar.getTimeInMillis();
			calendar.set(year, month, day, eventHour, eventMinute, 0);
			long eventTime = calendar.getTimeInMillis();

			if(eventTime > now){
				// Event time is after current time.

				int repeatPeriod = 0;
				// repeatUnit stays -1 if states2[1] is outside 0..5.
				int repeatUnit = -1;
				int repeatEndCount = 0;
				int[] repeatDays;
				long repeatEndDate = 0;
				Recurrence rec = new Recurrence();

				if(cbxRepeat.isChecked()){
					if(cbxRepeatTimeout.isChecked()){
						// Timeout at an end date
						if(states2[2] == 0){
							if(!isDateValid(repDay +"-"+ (repMonth+1) +"-"+ repYear))
								throw new ExceptionEvent(resources.getString(R.string.Exc_InvalidEndDate));
							// Set calendar to the end date entered.
							calendar.set(repYear, repMonth, repDay, 0, 0, 0);
							repeatEndDate = calendar.getTimeInMillis();
							if(repeatEndDate <= now)
								throw new ExceptionEvent(resources.getString(R.string.Exc_EndsBeforeNow));
							if(repeatEndDate <= eventTime)
								throw new ExceptionEvent(resources.getString(R.string.Exc_EndAfterEvent));
						}
						else{
							TextView txtTimeoutQty = (TextView)rootview.findViewById(R.id.txtRepeatTimeoutQty);
							// An empty or non-numeric quantity leaves repeatEndCount at 0, which
							// means no end count.
							try{	repeatEndCount = Integer.parseInt(txtTimeoutQty.getText().toString());		}catch(NumberFormatException nfe){}
						}
					}

					if(cbxRepeatDays.isChecked()){
						// No Periods for Event, instead set repeat days.
						int repDaysValue = 0;
						if(cbxSun.isChecked()) repDaysValue++;
						if(cbxMon.isChecked()) repDaysValue++;
						if(cbxTue.isChecked()) repDaysValue++;
						if(cbxWed.isChecked()) repDaysValue++;
						if(cbxThu.isChecked()) repDaysValue++;
						if(cbxFri.isChecked()) repDaysValue++;
						if(cbxSat.isChecked()) repDaysValue++;

						if(repDaysValue != 0){
							repeatDays = new int[repDaysValue];
							
							repDaysValue = 0;
							if(cbxSun.isChecked()){
								repeatDays[repDaysValue] = Calendar.SUNDAY;
								repDaysValue++;
							}
							if(cbxMon.isChecked()){
								repeatDays[repDaysValue] = Calendar.MONDAY;
								repDaysValue++;
							}
							if(cbxTue.isChecked()){
								repeatDays[repDaysValue] = Calendar.TUESDAY;
								repDaysValue++;
							}
							if(cbxWed.isChecked()){
								repeatDays[repDaysValue] = Calendar.WEDNESDAY;
								repDaysValue++;
							}
							if(cbxThu.isChecked()){
								repeatDays[repDaysValue] = Calendar.THURSDAY;
								repDaysValue++;
							}
							if(cbxFri.isChecked()){
								repeatDays[repDaysValue] = Calendar.FRIDAY;
								repDaysValue++;
							}
							if(cbxSat.isChecked()){
								repeatDays[repDaysValue] = Calendar.SATURDAY;
								repDaysValue++;
							}
							
							rec = new Recurrence(repeatDays, repeatEndCount, repeatEndDate);
						}
						else
							throw new ExceptionEvent(resources.getString(R.string.Exc_NoDaysSelected));
					}
					else{
						TextView txtRepeatDigit = (TextView)rootview.findViewById(R.id.txtRepeatDigit);
						// An empty repeat number is reported separately from one that does not
						// parse or is zero or negative.
						if(txtRepeatDigit.getText().length() > 0){
							try{
								repeatPeriod = Integer.parseInt(txtRepeatDigit.getText().toString());
								if(repeatPeriod <= 0)
									throw new ExceptionEvent(resources.getString(R.string.Exc_RepeatUnitLess0));

								if(states2[1] == 0) repeatUnit = Calendar.MINUTE;
								else if(states2[1] == 1) repeatUnit = Calendar.HOUR_OF_DAY;
								else if(states2[1] == 2) repeatUnit = Calendar.DAY_OF_YEAR;
								else if(states2[1] == 3) repeatUnit = Calendar.WEEK_OF_YEAR;
								else if(states2[1] == 4) repeatUnit = Calendar.MONTH;
								else if(states2[1] == 5) repeatUnit = Calendar.YEAR;
								
								rec = new Recurrence(repeatPeriod, repeatUnit, repeatEndCount, repeatEndDate);
								
							} catch(NumberFormatException nfe){
								throw new ExceptionEvent(resources.getString(R.string.Exc_InvalidRepeatUnit));
							}
						}
						else
							throw new ExceptionEvent(getString(R.string.Exc_NoRepeatUnit));
					}
				}

				// States are added as actions in the order of the connections;
				// the ringer mode is added separately below.

				Conn[] conns = Conn.values();
				// This relies on Conn.values() being declared in the same order as the state
				// indices 0..11 used by stateViews. Conn must not have more than 12 constants, or
				// states[i] goes out of bounds.
				ArrayList<Action> actionsAL = new ArrayList<Action>(12);

				for(int i = 0; i < conns.length; i++)
					if(states[i] != 0 && i != 6)
						actionsAL.add(new Action(conns[i], states[i], volume[i]));

				// Ringer mode is only added when one is selected.
				if(states[6] != 0){
					// RINGVIBRATE is inserted at the front of the action list. Any other
					// ringer mode is appended after all the other actions.
					if(states[6] == Action.RINGVIBRATE)
						actionsAL.add(0, new Action(conns[6], states[6], volume[6]));	// RINGVIBRATE goes first, before all other actions.
					else
						actionsAL.add(new Action(conns[6], states[6], volume[6]));  // Other ringer modes go last, after the volume actions.
				}

				// If no events are selected, then display error msg and cancel creation of event.
				if(actionsAL.size() == 0)
					throw new ExceptionEvent(resources.getString(R.string.Exc_NoEventsSelected));

				Action[] actions = new Action[actionsAL.size()];
				actions = actionsAL.toArray(actions);

				// Get text entered for event description.
				String description = txtDescription.getText().toString();

				// -1 (new) and -2 (copy) both append a new Event. Only a real index updates the
				// event in place.
				if(position >= 0){	//Event is Updated
					arraysAlarms.Events.get(position).UpdateEvent(description, trigger, actions, eventTime, rec, cbxRemove.isChecked());
					Toast.makeText(activity, R.string.Event_Updated, Toast.LENGTH_LONG).show();
				}
				else{	//Event is Created
					arraysAlarms.Events.add(new Event(description, trigger, actions, eventTime, rec, cbxRemove.isChecked()));
					if(position == -2)
						Toast.makeText(activity, R.string.Event_Copied, Toast.LENGTH_LONG).show();
					else
						Toast.makeText(activity, R.string.Event_Created, Toast.LENGTH_LONG).show();
				}

				// Rebuild the alarms for all events.
				new EventManager(activity);

				// Finished here forwards user to the Event Lists.
				if(position != -2){	// A copied event stays on this screen.
					ActionBar actionBar = getSherlockActivity().getSupportActionBar();
					actionBar.setSelectedNavigationItem(UIContainer.VIEWEVENTS);
				}
			}
			else
				throw new ExceptionEvent(resources.getString(R.string.Exc_DateInPast));
		} catch(ExceptionEvent ee){
			Toast.makeText(activity, ee.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checking repeat also checks repeat days. That listener call then shows the weekday boxes
		// and hides the period fields.
		if(buttonView.getId() == R.id.cbxRepeat){
			if(cbxRepeat.isChecked()){
				showRepeat(View.VISIBLE);
				showDays(View.VISIBLE);
				cbxRepeatDays.setChecked(true);
			}
			else{
				showRepeat(View.GONE);
				showDays(View.GONE);
				showTimer(View.GONE);
			}
		}
		else if(buttonView.getId() == R.id.cbxAllDays){
			// checkAllDays sets cbxAllDays to the value it already has. Because no change occurs,
			// this does not fire the listener again.
			if(cbxAllDays.isChecked())
				checkAllDays(true);
			else
				checkAllDays(false);
		}
		else if(buttonView.getId() == R.id.cbxRepeatDays){
			if(cbxRepeatDays.isChecked()){
				showDays(View.VISIBLE);
				showTimer(View.GONE);
			}
			else{
				showDays(View.GONE);
				showTimer(View.VISIBLE);
			}
		}	
		else if(buttonView.getId() == R.id.cbxRepeatTimeout){
			if(cbxRepeatTimeout.isChecked()){
				rootview.findViewById(R.id.llRepeatTimeout).setVisibility(View.VISIBLE);
				// Re-applies the stored end kind so that only the matching date or quantity row is
				// shown.
				onVolumeDialogItemSelected(null, 22, states2[2]);
			}
			else{
				rootview.findViewById(R.id.llRepeatTimeout).setVisibility(View.GONE);
				rootview.findViewById(R.id.llRepeatDate).setVisibility(View.GONE);
				rootview.findViewById(R.id.llRepeatQuantity).setVisibility(View.GONE);
			}
		}
	}
	private void checkAllDays(boolean isChecked){
		cbxAllDays.setChecked(isChecked);
		cbxSun.setChecked(isChecked);
		cbxMon.setChecked(isChecked);
		cbxTue.setChecked(isChecked);
		cbxWed.setChecked(isChecked);
		cbxThu.setChecked(isChecked);
		cbxFri.setChecked(isChecked);
		cbxSat.setChecked(isChecked);
	}
	private void showTime(int visible){
		rootview.findViewById(R.id.rlEventTime).setVisibility(visible);
	}
	private void showDays(int visible){
		rootview.findViewById(R.id.txtRepeatDays).setVisibility(visible);
		cbxAllDays.setVisibility(visible);
		cbxSun.setVisibility(visible);
		cbxMon.setVisibility(visible);
		cbxTue.setVisibility(visible);
		cbxWed.setVisibility(visible);
		cbxThu.setVisibility(visible);
		cbxFri.setVisibility(visible);
		cbxSat.setVisibility(visible);
	}
	private void showTimer(int visible){
		rootview.findViewById(R.id.txtRepeatTimer).setVisibility(visible);
		rootview.findViewById(R.id.txtFreq).setVisibility(visible);
		rootview.findViewById(R.id.txtRepeatDigit).setVisibility(visible);
		rootview.findViewById(R.id.rlRepeatPeriod).setVisibility(visible);
	}
	private void showRepeat(int visible){
		rootview.findViewById(R.id.rlRepeatDays).setVisibility(visible);

		rootview.findViewById(R.id.txtRepeatTimeoutHeader).setVisibility(visible);
		rootview.findViewById(R.id.rlTimeout).setVisibility(visible);
		// When repeat is shown, the end options row only appears if its checkbox is already
		// checked. When repeat is hidden, the row is always hidden.
		if(visible == View.VISIBLE){
			if(cbxRepeatTimeout.isChecked())
				rootview.findViewById(R.id.llRepeatTimeout).setVisibility(visible);
		}
		else{
			rootview.findViewById(R.id.llRepeatTimeout).setVisibility(visible);
		}

	}

	/**
	 * Non-lenient parsing against DATE_FORMAT. The result is only used to validate the date and is
	 * then discarded.
	 */
	private static boolean isDateValid(String date) {
		boolean valid;
		try {
			DateFormat df = new SimpleDateFormat(DATE_FORMAT);
			df.setLenient(false);
			df.parse(date);
			valid = true;
		} catch (ParseException e) {
			valid = false;
		}
		return valid;
	}

	/**
	 * Show selection dialog using <UIDialogFragmentVolume>
	 * 
	 * @param type
	 *            Variable used to provide an ID for the selection
	 */
	public void showSelectDialog(int type) {

		// Create an instance of the dialog fragment and show it
		DialogFragment dialog = new UIDialogFragmentVolume(type, this);
		// The dialog calls back into onVolumeDialogItemSelected with the same type.
		dialog.show(getActivity().getSupportFragmentManager(), "Volume_Select_Dialog");
	}

	/**
	 * Type 1 edits the event date and type 2 the repeat end date. Any other type shows nothing.
	 */
	public void showDateDialog(int type) {
		if (type == 1) {
			DialogFragment dialog = new UIDialogFragmentDate(type, day, month, year, this);
			dialog.show(getActivity().getSupportFragmentManager(), "Date_Select_Dialog");
		}
		else if (type == 2) {
			DialogFragment dialog = new UIDialogFragmentDate(type, repDay, repMonth, repYear, this);
			dialog.show(getActivity().getSupportFragmentManager(), "Date_Select_Dialog");
		}
	}

	public void showTimeDialog(int type) {
		// Create an instance of the dialog fragment and show it
		DialogFragment dialog = new UIDialogFragmentTime(type, hour, minute, this);
		dialog.show(getActivity().getSupportFragmentManager(), "Time_Select_Dialog");
	}

	/*
	 * The dialog fragments receive a reference to this fragment through their
	 * constructor, which they use to call the following listener methods.
	 */
	@Override
	public void onVolumeDialogItemSelected(DialogFragment dialog, int type, int index) {

		// Types 20 to 22 are selection lists, not volumes. They must be tested before the type >=
		// 7 branch, which would otherwise catch them.
		if(type == 20){
			states2[0] = index;	// Store for resuming
			((TextView) rootview.findViewById(R.id.txtEventTrigger)).setText(events[index]);
			
			if(index == 0)
				showTime(View.VISIBLE);
			else	// Hide the time selection for date-only events.
				showTime(View.GONE);
		}
		else if(type == 21){
			states2[1] = index;
			((TextView) rootview.findViewById(R.id.txtRepeatPeriod)).setText(periods[index]);
		}
		else if(type == 22){
			states2[2] = index;
			((TextView) rootview.findViewById(R.id.txtRepeatTimeout)).setText(repTimeout[index]);
			if(index == 0){
				rootview.findViewById(R.id.llRepeatQuantity).setVisibility(View.GONE);
				rootview.findViewById(R.id.llRepeatDate).setVisibility(View.VISIBLE);
			}
			else if(index == 1){
				rootview.findViewById(R.id.llRepeatQuantity).setVisibility(View.VISIBLE);
				rootview.findViewById(R.id.llRepeatDate).setVisibility(View.GONE);
			}
		}
		// Volume entries start from type 7 onwards.
		else if(type >= 7){	// Volume List Items must be set before general types because type ints overlap.
			// Index 0 = no change
			// Index n > 0 = volume of (n-1)*10%, 0% is shown as silent

			if(index > 0){
				// SETVOLUME marks a volume change. For example, index 6 stores (6-1)*10 = 50%, and
				// index 1 stores 0%, which is labelled silent.
				states[type] = Action.SETVOLUME;
				volume[type] = (index-1)*10;
				stateViews[type].setText(
						stateText[states[type]] 
								+ " "
								+ resources.getString(R.string.to)
								+ " "
								+ volume[type] 
										+ "%"
										+ ((volume[type] == 0) ? 
												" (" + resources.getString(R.string.silent) + ")"
												: "" 
												)
												);
			}
			else{
				// Index 0 clears the volume action. volume[type] keeps its old value, but
				// createEvent skips it because the state is 0.
				states[type] = 0;
				stateViews[type].setText(stateText[states[type]]);
			}
		}
		else if(type == 6){	// Ringer mode
			// Map the dialog index to the ringer mode state, 0 = no change.
			if(index == 0)		states[type] = 0;
			else if(index == 1)	states[type] = Action.SILENT;
			else if(index == 2)	states[type] = Action.VIBRATE;
			else if(index == 3)	states[type] = Action.RINGVIBRATE;
			// These states are written back as ringer mode actions in createEvent. Index 0
			// means no change.
			stateViews[type].setText(stateText[states[type]]);
		}
		else if(type >= 0){	// Connection and list types use the index as their state.
			// For types 0 to 5 the dialog index is stored directly as the action state. Negative
			// types are ignored.
			states[type] = index;
			stateViews[type].setText(stateText[states[type]]);
		}

		// The dialog is null when this method is called internally to restore the form.
		if(dialog != null)
			dialog.dismiss();
	}

	@Override
	public void onVolumeDialogPositiveClick(DialogFragment dialog) {
		dialog.dismiss();
	}

	@Override
	public void onDateDialogPositiveClick(DialogFragment dialog, int typeID, int d, int m, int y) {
		Calendar c = Calendar.getInstance();
		// Time is zeroed because only the date is formatted for display.
		c.set(y, m, d, 0, 0, 0);
		if(typeID == 1){	// Event date
			day = d;
			month = m;
			year = y;
			((TextView) rootview.findViewById(R.id.txtEventDate)).setText(DateFormat.getDateInstance().format(new Date(c.getTimeInMillis())));
		}
		else if(typeID == 2){	// Repeat end date
			repDay = d;
			repMonth = m;
			repYear = y;
			((TextView) rootview.findViewById(R.id.txtRepeatDate)).setText(DateFormat.getDateInstance().format(new Date(c.getTimeInMillis())));
		}

		if(dialog != null)
			dialog.dismiss();
	}

	@Override
	public void onTimeDialogPositiveClick(DialogFragment dialog, int typeID, int h, int m) {
		if(typeID == 1){
			hour = h;
			minute = m;
			Calendar c = Calendar.getInstance();
			// The stored event date is used, so the displayed time is formatted for that day
			// rather than for today.
			c.set(year, month, day, h, m, 0);
			((TextView) rootview.findViewById(R.id.txtEventTime)).setText(DateFormat.getTimeInstance().format(new Date(c.getTimeInMillis())));
		}

		if(dialog != null)
			dialog.dismiss();
	}

	@Override
	public void onDialogNegativeClick(DialogFragment dialog) {
		dialog.dismiss();
	}

	@Override
	public void setBundle(Bundle bundle) {
		// Read and cleared by the next onResume to choose between edit and create.
		this.bundle = bundle;
	}

	@Override
	public Bundle getBundle() {
		return bundle;
	}

}
