package au.com.solroro.android.TimeRuler;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;

public class UIContainerTest extends AppTest {

	@Test
	public void opensOnViewEventsWithSixTabsAndOnTheListOfAnExtra() {
		UIContainer ui = Robolectric.setupActivity(UIContainer.class);
		assertEquals(6, ui.getSupportActionBar().getTabCount());
		assertEquals(UIContainer.VIEWEVENTS, ui.getSupportActionBar().getSelectedNavigationIndex());

		Intent i = new Intent(context(), UIContainer.class).putExtra("List", 1);
		UIContainer grey = Robolectric.buildActivity(UIContainer.class, i).setup().get();
		assertEquals(UIContainer.GREYLIST, grey.getSupportActionBar().getSelectedNavigationIndex());
	}
}
