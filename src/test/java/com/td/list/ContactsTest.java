/*
 * Checks the address book screen contactsearch in three ways: listing contacts, opening one in
 * contactview, and exporting everyone into the phone contacts through a ContentProvider registered
 * under ContactsContract.AUTHORITY. The nested Contacts provider keeps the given name and phone
 * number of each inserted data row in static lists. KnownNumbers overrides only query, so numbers
 * inserted earlier are found on lookup. The lists are static and cleared in onCreate, so each test
 * that registers a provider starts from empty lists. The duplicate test reads the lists through
 * Contacts even though it registers KnownNumbers, because a subclass shares the same static
 * fields.
 */
package com.td.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ListView;

import com.android.TongDagov.R;
import com.td.view.Calls;
import com.td.view.contactview;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.LoggedIn;

/** 通讯簿：按拼音排好的列表、联系人详情、全部导出到手机通讯录 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ContactsTest {

	private LoggedIn in;

	@Before
	public void login() throws Exception {
		in = LoggedIn.start();
	}

	@After
	public void stop() {
		in.close();
	}

	@Test
	public void listsContactsAndOpensOne() throws Exception {
		final contactsearch a = Robolectric.buildActivity(contactsearch.class, new Intent().putExtra("title", "通讯簿")).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.contactlist);
		Calls.until(() -> list.getAdapter() != null);
		// Exactly two entries are expected, and the psn_name of row 0 pins down which contact the
		// list puts first.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("孙磊", ((Map<?, ?>) list.getAdapter().getItem(0)).get("psn_name"));

		// Position 1 is clicked with id 1, and the started intent must carry q_id "1", the id
		// behind that row.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals("1", open.getStringExtra("q_id"));
		final contactview v = Robolectric.buildActivity(contactview.class, open).setup().get();
		// Details load asynchronously, so the test waits for the department text before checking
		// the phone number in the same layout.
		Calls.until(() -> Calls.texts(v.findViewById(R.id.linearLayout1)).contains("市财政局/预算科"));
		assertTrue(Calls.texts(v.findViewById(R.id.linearLayout1)).contains("13900000001"));
	}

	@Test
	public void exportsEveryoneToThePhoneContacts() throws Exception {
		// Registering the provider under the contacts authority routes the app's ContentResolver
		// calls to Contacts. Its onCreate empties the static lists.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		contactsearch a = Robolectric.buildActivity(contactsearch.class).setup().get();
		a.findViewById(R.id.btnsynchronizations).performClick();
		// Two names means exactly one StructuredName insert per listed contact.
		Calls.until(() -> Contacts.names.size() == 2);
		assertTrue(Contacts.names.contains("赵敏"));
		assertTrue(Contacts.numbers.contains("13900000002"));
	}

	@Test
	public void secondExportAddsNoDuplicates() throws Exception {
		// KnownNumbers answers lookups for numbers that are already stored, so a second export
		// should find both contacts and insert nothing.
		Robolectric.setupContentProvider(KnownNumbers.class, ContactsContract.AUTHORITY);
		contactsearch a = Robolectric.buildActivity(contactsearch.class).setup().get();
		a.findViewById(R.id.btnsynchronizations).performClick();
		// Each export ends with one toast, so the toast count marks when each run has finished.
		Calls.until(() -> ShadowToast.shownToastCount() == 1);
		a.findViewById(R.id.btnsynchronizations).performClick();
		Calls.until(() -> ShadowToast.shownToastCount() == 2);
		// After two runs the inherited list still holds only the first run's two names; a third
		// entry would be a duplicate insert.
		assertEquals(2, Contacts.names.size());
	}

	/** 手机通讯录：按号码查，查得到已写进来的号码 */
	public static class KnownNumbers extends Contacts {
		/**
		 * The last path segment of the lookup URI is taken as the phone number. A one-value row is
		 * added only for a number inserted earlier, so the cursor has 0 or 1 rows, and the
		 * projection must name a single column.
		 */
		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(p);
			if (numbers.contains(uri.getLastPathSegment()))
				c.addRow(new Object[] { uri.getLastPathSegment() });
			return c;
		}
	}

	/** 手机通讯录：记下写进来的姓名和号码，按号码查总是查不到 */
	public static class Contacts extends ContentProvider {
		/**
		 * The lists are static so the tests can read them without reaching the provider instance
		 * Robolectric creates. Every instance and subclass shares them.
		 */
		static List<String> names = new ArrayList<String>(), numbers = new ArrayList<String>();
		/**
		 * This is a per-instance counter for returned row ids: the first insert yields 1, the next
		 * 2.
		 */
		private long id;

		@Override
		public boolean onCreate() {
			names.clear();
			numbers.clear();
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues v) {
			// Only MIMETYPE decides which list receives a value. Inserts of any other kind, such
			// as raw contact rows, just get an id and are otherwise ignored.
			String kind = v.getAsString(ContactsContract.Data.MIMETYPE);
			if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(kind))
				names.add(v.getAsString(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
			if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(kind))
				numbers.add(v.getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER));
			// Pre-incrementing gives every insert a distinct id appended to the given URI, for
			// example uri/1 and then uri/2, which callers can parse back as a row id.
			return ContentUris.withAppendedId(uri, ++id);
		}

		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			// Always returns an empty cursor with the requested columns, so every lookup misses
			// and every export inserts everyone again.
			return new MatrixCursor(p);
		}

		@Override
		public String getType(Uri uri) {
			// None of the tests relies on a MIME type, on deletes or on updates, so these return
			// null or 0.
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}
}
