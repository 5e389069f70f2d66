/*
 * Drives the Add event and View events tabs of UIContainer as a user would. It fills the form,
 * picks options from list dialogs and submits with btnSelect. It then checks the toast,
 * arraysAlarms.Events, alarms.ser, the scheduled service alarm and the rows of the events list.
 * Tapping a row opens the event in the form for update, enable toggle, copy or remove. Some dates
 * and times go straight to UIAddEvent's dialog callbacks instead of through pickers, with 1 as the
 * event date and 2 as the repeat end date.
 */
package au.com.solroro.android.TimeRuler;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EventsTest extends AppTest {

	/**
	 * Taps a form row, which opens a list dialog, and clicks the item at that index; idle() then
	 * lets the form update.
	 */
	private static void choose(View page, int row, int item) {
		click(page, row);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	private static Calendar tomorrow() {
		// Same time of day tomorrow, so a date-and-time event built from it is in the future.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 1);
		return c;
	}

	@Test
	public void createdEventIsSavedScheduledAndListed() {
		UIContainer ui = Robolectric.setupActivity(UIContainer.class);
		View page = tab(ui, UIContainer.ADDEVENT);
		type(page, R.id.txtDesc, "Quiet night");
		choose(page, R.id.rlBluetooth, 2);	// disable
		choose(page, R.id.rlModeRinger, 2);	// vibrate
		choose(page, R.id.rlVolMedia, 6);	// 50%
		choose(page, R.id.rlEventTrigger, 1);	// date only
		// Choosing date only hides the time row.
		assertEquals(View.GONE, page.findViewById(R.id.rlEventTime).getVisibility());
		click(page, R.id.rlEventDate);
		Calendar c = tomorrow();
		// The tap opened the date dialog as the latest dialog; setting tomorrow and pressing OK
		// sets the event date.
		Dialog picker = ShadowDialog.getLatestDialog();
		((DatePickerDialog) picker).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		((DatePickerDialog) picker).getButton(Dialog.BUTTON_POSITIVE).performClick();
		idle();
		((CheckBox) page.findViewById(R.id.cbxRepeat)).setChecked(true);
		((CheckBox) page.findViewById(R.id.cbxMonday)).setChecked(true);
		((CheckBox) page.findViewById(R.id.cbxFriday)).setChecked(true);
		((CheckBox) page.findViewById(R.id.cbxRemove)).setChecked(true);
		click(page, R.id.btnSelect);

		assertEquals(context().getString(R.string.Event_Created), ShadowToast.getTextOfLatestToast());
		assertEquals(1, arraysAlarms.Events.size());
		Event e = arraysAlarms.Events.get(0);
		// Actions are ordered Bluetooth, media volume, ringer mode, not in the order they were
		// chosen (ringer before volume).
		assertEquals(Conn.Bluetooth, e.getActions()[0].getConn());
		assertEquals(Action.DISABLE, e.getActions()[0].getAction());
		assertEquals(50, e.getActions()[1].getVolume());
		assertEquals(Action.VIBRATE, e.getActions()[2].getAction());
		assertEquals(Trigger.DATE, e.getTrigger());
		// getDate() keeps the hour at [3] and minute at [4]; a date-only event is set to 00:00.
		assertEquals(0, e.getDate()[3] + e.getDate()[4]);	// at midnight
		assertTrue(new File(context().getFilesDir(), "alarms.ser").exists());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		// The only enabled event is the earliest, so the service alarm is set for its time.
		assertEquals(e.getDateUnix(), alarm.triggerAtTime);
		assertEquals(EventCreatorService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		// View events shows it with its actions, weekdays and what happens when done
		assertEquals(UIContainer.VIEWEVENTS, ui.getSupportActionBar().getSelectedNavigationIndex());
		ListView list = (ListView) TabListener.fragments.get(UIContainer.VIEWEVENTS).getView().findViewById(android.R.id.list);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Quiet night", text(row, R.id.txtDescription));
		// The row lists the actions one per line in their stored order.
		assertEquals(" - Disable Bluetooth\n - Media volume 50%\n - Ringer mode Vibrate", text(row, R.id.txtConn));
		assertEquals("Monday\nFriday", text(row, R.id.txtDays));
		assertEquals(View.VISIBLE, row.findViewById(R.id.trDays).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.trErrors).getVisibility());
		assertEquals(2, list.getAdapter().getCount());	// the event and the footer that adds one
		assertEquals(context().getString(R.string.Date), text(row, R.id.txtTrigger));
		// Position 1 is the footer; tapping it opens an empty form on the Add event tab.
		list.performItemClick(null, 1, -1);
		idle();
		assertEquals("", text(TabListener.fragments.get(UIContainer.ADDEVENT).getView(), R.id.txtDesc));
		assertEquals(UIContainer.ADDEVENT, ui.getSupportActionBar().getSelectedNavigationIndex());
	}

	@Test
	public void eachFormErrorIsShownAndAddsNothing() {
		UIContainer ui = Robolectric.setupActivity(UIContainer.class);
		View page = tab(ui, UIContainer.ADDEVENT);
		UIAddEvent form = (UIAddEvent) TabListener.fragments.get(UIContainer.ADDEVENT);
		Calendar c = tomorrow();

		assertError(page, R.string.Exc_DateInPast);	// the form opens on the current minute
		// Date 1 is the event date, tomorrow, at 10:30 by the time callback below.
		form.onDateDialogPositiveClick(null, 1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH), c.get(Calendar.YEAR));
		form.onTimeDialogPositiveClick(null, 1, 10, 30);
		choose(page, R.id.rlEventTrigger, 1);	// date only, refused, then date and time again
		// With no action chosen yet the form refuses the event.
		assertError(page, R.string.Exc_NoEventsSelected);
		choose(page, R.id.rlEventTrigger, 0);
		// Wifi item 1 gives the event its one action; the next errors come from the repeat fields.
		choose(page, R.id.rlWifi, 1);
		((CheckBox) page.findViewById(R.id.cbxRepeat)).setChecked(true);
		// Repeat starts in weekday mode, and no weekday is ticked.
		assertError(page, R.string.Exc_NoDaysSelected);
		((CheckBox) page.findViewById(R.id.cbxRepeatDays)).setChecked(false);
		assertError(page, R.string.Exc_NoRepeatUnit);
		// The interval must be an integer above 0: empty, "x" and "0" each get their own message.
		type(page, R.id.txtRepeatDigit, "x");
		assertError(page, R.string.Exc_InvalidRepeatUnit);
		type(page, R.id.txtRepeatDigit, "0");
		assertError(page, R.string.Exc_RepeatUnitLess0);
		// 2 is accepted. Ticking cbxRepeatTimeout then adds an end date, which must be after now,
		// after the event's date, and a real calendar date.
		type(page, R.id.txtRepeatDigit, "2");
		((CheckBox) page.findViewById(R.id.cbxRepeatTimeout)).setChecked(true);
		assertError(page, R.string.Exc_EndsBeforeNow);	// the end date opens on today
		form.onDateDialogPositiveClick(null, 2, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH), c.get(Calendar.YEAR));
		assertError(page, R.string.Exc_EndAfterEvent);
		// 31 February of next year is refused as invalid rather than rolled over to March.
		form.onDateDialogPositiveClick(null, 2, 31, Calendar.FEBRUARY, c.get(Calendar.YEAR) + 1);
		assertError(page, R.string.Exc_InvalidEndDate);

		((CheckBox) page.findViewById(R.id.cbxRepeat)).setChecked(false);
		// With repeat off none of the repeat checks apply, so the event is saved.
		click(page, R.id.btnSelect);
		assertEquals(10, arraysAlarms.Events.get(0).getDate()[3]);	// at the time still shown
		assertEquals(30, arraysAlarms.Events.get(0).getDate()[4]);
	}

	/**
	 * Submits the form and expects the toast and an empty list, since a refused event is never
	 * added.
	 */
	private static void assertError(View page, int message) {
		click(page, R.id.btnSelect);
		assertEquals(context().getString(message), ShadowToast.getTextOfLatestToast());
		assertEquals(0, arraysAlarms.Events.size());
	}

	@Test
	public void tappedEventIsEditedDisabledCopiedAndRemoved() throws Exception {
		Calendar c = tomorrow();
		// Repeats daily for at most 3 runs; the form shows that 3 back.
		arraysAlarms.Events.add(new Event("Work", Trigger.DATETIME, new Action[] {new Action(Conn.Wifi, Action.ENABLE, 0)},
				c.getTimeInMillis(), new Recurrence(1, Calendar.DAY_OF_YEAR, 3, 0), false));
		UIContainer ui = Robolectric.setupActivity(UIContainer.class);
		ListView list = (ListView) TabListener.fragments.get(UIContainer.VIEWEVENTS).getView().findViewById(android.R.id.list);
		// Tapping row 0 loads the event into the form and switches to Add event, where btnRemove
		// is shown for an existing event.
		list.performItemClick(null, 0, 0);
		idle();
		assertEquals(UIContainer.ADDEVENT, ui.getSupportActionBar().getSelectedNavigationIndex());
		View page = TabListener.fragments.get(UIContainer.ADDEVENT).getView();
		assertEquals("Work", text(page, R.id.txtDesc));
		assertEquals("3", text(page, R.id.txtRepeatTimeoutQty));
		assertEquals(View.VISIBLE, page.findViewById(R.id.btnRemove).getVisibility());

		type(page, R.id.txtDesc, "Office");
		// Submitting an opened event updates it in place instead of adding one.
		click(page, R.id.btnSelect);
		assertEquals(context().getString(R.string.Event_Updated), ShadowToast.getTextOfLatestToast());
		assertEquals("Office", arraysAlarms.Events.get(0).getDescription());
		assertEquals(UIContainer.VIEWEVENTS, ui.getSupportActionBar().getSelectedNavigationIndex());

		list = (ListView) TabListener.fragments.get(UIContainer.VIEWEVENTS).getView().findViewById(android.R.id.list);
		list.performItemClick(null, 0, 0);
		idle();
		page = TabListener.fragments.get(UIContainer.ADDEVENT).getView();
		// Each toggle flips the event, relabels the button and reschedules: with the only event
		// off no alarm is left, and when it is on again one is set.
		click(page, R.id.btnEnableToggle);
		assertFalse(arraysAlarms.Events.get(0).isEnabled());
		assertEquals(context().getString(R.string.EnableEvent), text(page, R.id.btnEnableToggle));
		assertEquals(0, alarms().getScheduledAlarms().size());	// nothing enabled is left
		click(page, R.id.btnEnableToggle);
		assertTrue(arraysAlarms.Events.get(0).isEnabled());
		assertEquals(context().getString(R.string.DisableEvent), text(page, R.id.btnEnableToggle));
		assertNotNull(alarms().peekNextScheduledAlarm());

		// Copy appends an event named with " Copy" and the form switches to editing it, so Remove
		// then deletes the copy, not Office.
		click(page, R.id.btnCopy);
		assertEquals(context().getString(R.string.Event_Copied), ShadowToast.getTextOfLatestToast());
		assertEquals(2, arraysAlarms.Events.size());
		assertEquals("Office Copy", arraysAlarms.Events.get(1).getDescription());
		assertEquals("Office Copy", text(page, R.id.txtDesc));	// the form now edits the copy

		click(page, R.id.btnRemove);
		assertEquals(context().getString(R.string.Event_Removed), ShadowToast.getTextOfLatestToast());
		assertEquals(1, arraysAlarms.Events.size());
		assertEquals("Office", arraysAlarms.Events.get(0).getDescription());

		// a copy refused as in the past leaves the form on the event it was copied from
		c.add(Calendar.DATE, -2);
		// c is now yesterday, so Old at index 0 is in the past.
		arraysAlarms.Events.add(0, new Event("Old", Trigger.DATETIME, new Action[] {new Action(Conn.Wifi, Action.ENABLE, 0)},
				c.getTimeInMillis(), new Recurrence(), false));
		// tab() is needed here because the form, not the list, is showing.
		list = (ListView) tab(ui, UIContainer.VIEWEVENTS).findViewById(android.R.id.list);
		list.performItemClick(null, 0, 0);
		idle();
		page = TabListener.fragments.get(UIContainer.ADDEVENT).getView();
		click(page, R.id.btnCopy);
		// Nothing is added, so the list still holds Old and Office.
		assertEquals(context().getString(R.string.Exc_DateInPast), ShadowToast.getTextOfLatestToast());
		assertEquals(2, arraysAlarms.Events.size());
		assertEquals("Old", text(page, R.id.txtDesc));
	}

	@Test
	public void eachEventKeepsOnlyItsOwnChoices() {
		UIContainer ui = Robolectric.setupActivity(UIContainer.class);
		View page = tab(ui, UIContainer.ADDEVENT);
		UIAddEvent form = (UIAddEvent) TabListener.fragments.get(UIContainer.ADDEVENT);
		Calendar c = tomorrow();
		type(page, R.id.txtDesc, "Hydrate");
		form.onDateDialogPositiveClick(null, 1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH), c.get(Calendar.YEAR));
		// Hydrate gets Wifi item 2, ringer item 2 and an interval repeat of 3.
		choose(page, R.id.rlWifi, 2);
		choose(page, R.id.rlModeRinger, 2);
		((CheckBox) page.findViewById(R.id.cbxRepeat)).setChecked(true);
		((CheckBox) page.findViewById(R.id.cbxRepeatDays)).setChecked(false);
		type(page, R.id.txtRepeatDigit, "3");
		click(page, R.id.btnSelect);

		// After a save the Add event tab opens blank; Holiday picks only the alarm volume, and the
		// checks below show none of Hydrate's actions or repeat carry over.
		page = tab(ui, UIContainer.ADDEVENT);
		type(page, R.id.txtDesc, "Holiday");
		form.onDateDialogPositiveClick(null, 1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH), c.get(Calendar.YEAR));
		choose(page, R.id.rlVolAlarms, 11);	// 100%
		click(page, R.id.btnSelect);
		assertEquals(1, arraysAlarms.Events.get(1).getActions().length);
		assertFalse(arraysAlarms.Events.get(1).getRecurrence().inUse());

		// the one-off, opened after the repeating event, is saved as it was
		for (int i = 0; i < 2; i++) {
			// Opens row 0, Hydrate, and then row 1, Holiday, each time through the list tab, so
			// the form loads the repeating event before the one-off.
			ListView list = (ListView) tab(ui, UIContainer.VIEWEVENTS).findViewById(android.R.id.list);
			list.performItemClick(null, i, i);
			idle();
		}
		// Saving Holiday unchanged must still give one action and no recurrence, so nothing from
		// Hydrate is left behind in the form.
		click(TabListener.fragments.get(UIContainer.ADDEVENT).getView(), R.id.btnSelect);
		assertEquals(context().getString(R.string.Event_Updated), ShadowToast.getTextOfLatestToast());
		assertEquals(Conn.AlarmsVol, arraysAlarms.Events.get(1).getActions()[0].getConn());
		assertEquals(1, arraysAlarms.Events.get(1).getActions().length);
		assertFalse(arraysAlarms.Events.get(1).getRecurrence().inUse());
	}

	private static ShadowAlarmManager alarms() {
		// Reads the scheduled alarms through the AlarmManager shadow.
		return shadowOf((android.app.AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
	}
}
