package au.com.solroro.android.TimeRuler;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class UIContainerTest extends AppTest {

	@Test
	public void opensOnViewEventsWithSixTabsOrOnTheListOfAnExtraAndKeepsTheTab() {
		ActivityController<UIContainer> app = Robolectric.buildActivity(UIContainer.class).setup();
		assertEquals(6, app.get().getSupportActionBar().getTabCount());
		assertEquals(UIContainer.VIEWEVENTS, app.get().getSupportActionBar().getSelectedNavigationIndex());
		app.get().getSupportActionBar().setSelectedNavigationItem(UIContainer.WHITELIST);
		app.recreate();
		assertEquals(UIContainer.WHITELIST, app.get().getSupportActionBar().getSelectedNavigationIndex());

		Intent i = new Intent(context(), UIContainer.class).putExtra("List", 1);
		UIContainer grey = Robolectric.buildActivity(UIContainer.class, i).setup().get();
		assertEquals(UIContainer.GREYLIST, grey.getSupportActionBar().getSelectedNavigationIndex());
	}

	@Test
	public void warnsWhenInstalledExternallyUntilToldNotTo() throws Exception {
		shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(context().getPackageName())
				.applicationInfo.flags |= ApplicationInfo.FLAG_EXTERNAL_STORAGE;
		Robolectric.setupActivity(UIContainer.class);
		AlertDialog warning = awaitDialog(null);
		assertEquals(context().getString(R.string.warningExternalTitle), shadowOf(warning).getTitle());
		warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(prefs().getBoolean("warningExternal", true));

		ShadowAlertDialog.reset();
		Robolectric.setupActivity(UIContainer.class);
		Thread.sleep(200);
		idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
