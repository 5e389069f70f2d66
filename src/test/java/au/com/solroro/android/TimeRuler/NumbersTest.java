package au.com.solroro.android.TimeRuler;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NumbersTest extends AppTest {

	private static void chooseList(View page, int list) {
		click(page, R.id.rlList);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(list);
		idle();
	}

	private static void add(View page, String number, String desc) {
		type(page, R.id.txtNumber, number);
		type(page, R.id.txtDesc, desc);
		click(page, R.id.btnAdd);
	}

	private static View listRow(int list, int position) {
		ListView lv = (ListView) TabListener.fragments.get(list).getView().findViewById(android.R.id.list);
		return lv.getAdapter().getView(position, null, lv);
	}

	@Test
	public void numbersAreAddedToEachListWithTheirMessagesAndShownInTheListTabs() {
		UIContainer ui = Robolectric.setupActivity(UIContainer.class);
		View page = tab(ui, UIContainer.ADDNUMBERS);
		add(page, "0412345678", "Boss");
		assertEquals("412345678", arraysNumbers.blacklist.get(0).getNumber());
		assertEquals(context().getString(R.string.PhoneNumber) + "412345678" + context().getString(R.string.wasAddSucc), text(page, R.id.lblStatus));
		chooseList(page, arraysNumbers.GREY);
		click(page, R.id.btnAddPrivate);
		assertEquals("*", arraysNumbers.greylist.get(0).getNumber());
		chooseList(page, arraysNumbers.WHITE);
		add(page, "5550000", "Home");
		assertEquals("Home", arraysNumbers.whitelist.get(0).getDesc());
		add(page, "12ab", "Typo");
		assertEquals(context().getString(R.string.UICall_InvalidNumber), text(page, R.id.lblStatus));
		add(page, "412345678", "Again");
		assertEquals(context().getString(R.string.ErrorThis) + "412345678" + context().getString(R.string.alreadyExists)
				+ " " + context().getString(R.string.BlackList) + ".", text(page, R.id.lblStatus));
		assertEquals(1, arraysNumbers.whitelist.size());
		assertTrue(new File(context().getFilesDir(), "numbers.ser").exists());

		tab(ui, UIContainer.BLACKLIST);
		assertEquals("Boss", text(listRow(UIContainer.BLACKLIST, 0), R.id.txtDesc));
		assertEquals("412345678", text(listRow(UIContainer.BLACKLIST, 0), R.id.txtNumber));
		tab(ui, UIContainer.GREYLIST);
		assertEquals(context().getString(R.string.Private), text(listRow(UIContainer.GREYLIST, 0), R.id.txtNumber));
	}

	@Test
	public void tappedNumberIsEditedMovedAndDeletedAndTheFormThenAddsAgain() {
		arraysNumbers.blacklist.add(new PhoneNumber("111", "One"));
		arraysNumbers.blacklist.add(new PhoneNumber("222", "Two"));
		UIContainer ui = Robolectric.setupActivity(UIContainer.class);
		tab(ui, UIContainer.BLACKLIST);
		((ListView) TabListener.fragments.get(UIContainer.BLACKLIST).getView().findViewById(android.R.id.list)).performItemClick(null, 1, 1);
		idle();
		View page = TabListener.fragments.get(UIContainer.ADDNUMBERS).getView();
		assertEquals("222", text(page, R.id.txtNumber));
		assertEquals(context().getString(R.string.ph_update), text(page, R.id.btnAdd));
		add(page, "2222", "Two");
		assertEquals("2222", arraysNumbers.blacklist.get(1).getNumber());
		assertEquals(context().getString(R.string.ph_updated), text(page, R.id.lblStatus));

		tab(ui, UIContainer.BLACKLIST);
		((ListView) TabListener.fragments.get(UIContainer.BLACKLIST).getView().findViewById(android.R.id.list)).performItemClick(null, 1, 1);
		idle();
		page = TabListener.fragments.get(UIContainer.ADDNUMBERS).getView();
		chooseList(page, arraysNumbers.WHITE);
		add(page, "2222", "Two");
		assertEquals(1, arraysNumbers.blacklist.size());
		assertEquals("2222", arraysNumbers.whitelist.get(0).getNumber());

		tab(ui, UIContainer.BLACKLIST);
		((ListView) TabListener.fragments.get(UIContainer.BLACKLIST).getView().findViewById(android.R.id.list)).performItemClick(null, 0, 0);
		idle();
		click(TabListener.fragments.get(UIContainer.ADDNUMBERS).getView(), R.id.btnDelete);
		arraysNumbers.loadData();	// as saved
		assertEquals(0, arraysNumbers.blacklist.size());
		assertEquals(UIContainer.BLACKLIST, ui.getSupportActionBar().getSelectedNavigationIndex());

		// The Add number tab opened afresh adds, though it last edited
		page = tab(ui, UIContainer.ADDNUMBERS);
		chooseList(page, arraysNumbers.GREY);
		add(page, "333", "Three");
		assertEquals("333", arraysNumbers.greylist.get(0).getNumber());
		assertEquals(context().getString(R.string.PhoneNumber) + "333" + context().getString(R.string.wasAddSucc), text(page, R.id.lblStatus));
	}

	private static View open(UIContainer ui, int list, int position) {
		((ListView) tab(ui, list).findViewById(android.R.id.list)).performItemClick(null, position, position);
		idle();
		return TabListener.fragments.get(UIContainer.ADDNUMBERS).getView();
	}

	@Test
	public void moveDeleteAndInvalidMoveActOnTheListTheNumberCameFrom() {
		arraysNumbers.blacklist.add(new PhoneNumber("111", "One"));
		arraysNumbers.greylist.add(new PhoneNumber("333", "Three"));
		arraysNumbers.whitelist.add(new PhoneNumber("555", "Five"));
		UIContainer ui = Robolectric.setupActivity(UIContainer.class);
		View page = open(ui, UIContainer.BLACKLIST, 0);
		chooseList(page, arraysNumbers.WHITE);
		add(page, "111", "One");
		assertEquals(context().getString(R.string.ph_updated), text(page, R.id.lblStatus));
		add(page, "777", "Seven");	// the form stays on the moved entry
		assertEquals(0, arraysNumbers.blacklist.size());
		assertEquals(2, arraysNumbers.whitelist.size());
		assertEquals("777", arraysNumbers.whitelist.get(1).getNumber());

		page = open(ui, UIContainer.WHITELIST, 0);
		chooseList(page, arraysNumbers.BLACK);
		arraysNumbers.blacklist.add(new PhoneNumber("999", "Nine"));
		click(page, R.id.btnDelete);
		assertEquals("777", arraysNumbers.whitelist.get(0).getNumber());
		assertEquals(1, arraysNumbers.blacklist.size());

		page = open(ui, UIContainer.GREYLIST, 0);
		chooseList(page, arraysNumbers.WHITE);
		add(page, "04OO987654", "Three");
		assertEquals(context().getString(R.string.UICall_InvalidNumber), text(page, R.id.lblStatus));
		assertEquals("333", arraysNumbers.greylist.get(0).getNumber());
		add(page, "999", "Three");	// on the black list: the move is refused
		assertEquals(refusal("999", R.string.BlackList), text(page, R.id.lblStatus));
		assertEquals("333", arraysNumbers.greylist.get(0).getNumber());
		assertEquals(1, arraysNumbers.whitelist.size());

		page = open(ui, UIContainer.BLACKLIST, 0);
		add(page, "777", "Nine");	// on the white list: the edit is refused
		assertEquals(refusal("777", R.string.WhiteList), text(page, R.id.lblStatus));
		assertEquals("999", arraysNumbers.blacklist.get(0).getNumber());
	}

	@Test
	public void listDialogRestoredAfterTheProcessWasKilledAnswersTheNewForm() throws Exception {
		ActivityController<UIContainer> app = Robolectric.buildActivity(UIContainer.class).setup();
		click(tab(app.get(), UIContainer.ADDNUMBERS), R.id.rlList);
		set(UIDialogFragment.class, "titleID", -1);	// as a new process has them
		set(UIDialogFragment.class, "itemsID", -1);
		set(UIDialogFragment.class, "mListener", null);
		app.recreate();
		idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(arraysNumbers.WHITE);
		idle();
		View page = TabListener.fragments.get(UIContainer.ADDNUMBERS).getView();
		assertEquals(context().getResources().getStringArray(R.array.lists)[arraysNumbers.WHITE], text(page, R.id.txt2));
	}

	private static String refusal(String number, int list) {
		return context().getString(R.string.ErrorThis) + number + context().getString(R.string.alreadyExists)
				+ " " + context().getString(list) + ".";
	}

	/** The phone's contacts, as the contacts provider answers for phone numbers. */
	public static class Contacts extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] {1, "Ann", "+61 (412) 555-000"});
			return c;
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void contactPickedFromThePhoneBookFillsTheForm() {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		arraysNumbers.greylist.add(new PhoneNumber("333", "Three"));
		ActivityController<UIContainer> app = Robolectric.buildActivity(UIContainer.class).setup();
		View page = open(app.get(), UIContainer.GREYLIST, 0);	// an edit first: the pick then adds
		click(page, R.id.btnPhoneBook);
		Intent started = shadowOf(app.get()).getNextStartedActivity();
		assertEquals(UIContactList.class.getName(), started.getComponent().getClassName());
		app.pause().stop();
		UIContactList contacts = Robolectric.buildActivity(UIContactList.class, started).setup().get();
		ListView lv = contacts.getListView();
		assertEquals("Ann", text(lv.getAdapter().getView(0, null, lv), android.R.id.text1));
		lv.performItemClick(null, 0, 1);
		assertTrue(contacts.isFinishing());
		app.restart().start().resume();
		idle();
		assertEquals("61412555000", text(page, R.id.txtNumber));
		assertEquals("Ann", text(page, R.id.txtDesc));
		click(page, R.id.btnAdd);
		assertEquals("61412555000", arraysNumbers.blacklist.get(0).getNumber());
		assertEquals(context().getString(R.string.PhoneNumber) + "61412555000" + context().getString(R.string.wasAddSucc), text(page, R.id.lblStatus));
		assertEquals("333", arraysNumbers.greylist.get(0).getNumber());
	}
}
