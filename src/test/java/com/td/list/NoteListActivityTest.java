package com.td.list;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NoteListActivityTest {
	@Test
	public void opensWithItsLayout() {
		NoteListActivity a = Robolectric.buildActivity(NoteListActivity.class).setup().get();
		assertNotNull(a.getWindow().getDecorView());
	}
}
