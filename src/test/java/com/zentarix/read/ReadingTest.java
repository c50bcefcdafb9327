/*
 * Robolectric tests of adding links, listing keeps and reading them. The helpers build each screen
 * through the same intents the app uses. addLink goes through the home plus button, and show opens
 * the reader on a list cid and a position. alert waits for the first real alert after a progress
 * dialog. Reading marks keeps as read, starred or deleted and queues operations, and the tests
 * check both the local database and, after a sync, the service.
 */
package com.zentarix.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zentarix.read.activity.CategoryActivity;
import com.zentarix.read.activity.HomeActivity;
import com.zentarix.read.activity.KeepActivity;
import com.zentarix.read.activity.KeepListActivity;
import com.zentarix.read.activity.SettingActivity;
import com.zentarix.read.activity.ShowActivity;
import com.zentarix.read.controller.KeepUtilityController;
import com.zentarix.read.db.DB;
import com.zentarix.read.model.Keep;
import com.zentarix.read.model.Operate;
import com.zentarix.read.util.IOUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

public class ReadingTest extends AppTest {

	/**
	 * Reads any TextView (and so also an EditText or Button) as a String by id.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The position is the keep's index in the list named by cid. Previous and next move through
	 * that same list from there.
	 */
	private ShowActivity show(String sid, String cid, int position) {
		Intent intent = new Intent(app, ShowActivity.class).putExtra("sid", sid).putExtra("cid", cid).putExtra("position", position);
		return Robolectric.buildActivity(ShowActivity.class, intent).setup().get();
	}

	/**
	 * Opens KeepActivity with the intent the home plus button actually starts, types the URL and
	 * taps keep. It returns straight away, without waiting for the request, so each caller waits
	 * for its own outcome.
	 */
	private KeepActivity addLink(String url) throws InterruptedException {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.home_layout_plus).performClick();
		KeepActivity keep = Robolectric.buildActivity(KeepActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		((EditText) keep.findViewById(R.id.edit_keep_url)).setText(url);
		keep.findViewById(R.id.keep_btn).performClick();
		return keep;
	}

	/**
	 * ProgressDialog extends AlertDialog, so the second instanceof check is needed to skip the
	 * spinner and wait for the alert that carries the result message.
	 */
	private static String alert() throws InterruptedException {
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	@Test
	public void addALinkKeepsItOnTheService() throws Exception {
		signIn("ann1");
		// waitFor(keep::isFinishing) waits until the keep request has finished and the screen
		// closed itself. After that, the newest item on the service must be the new page.
		KeepActivity keep = addLink(page("/new"));
		waitFor(keep::isFinishing);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		ArrayList<Keep> kept = KeepUtilityController.instance().getPages("", "", "page", -1, -1, 0, 30);
		assertEquals("Page /new", kept.get(0).getTitle());
	}

	@Test
	public void addALinkRefusalsAndASharedLink() throws Exception {
		signIn("ann1");
		keepOnServer("/old");
		// An empty URL is refused with the hint toast before any request is sent.
		addLink("");
		assertEquals(app.getString(R.string.hint_keepurl), ShadowToast.getTextOfLatestToast());
		// A URL the test server cannot serve ends in the keep-error alert.
		addLink(page("/missing"));
		assertEquals(app.getString(R.string.tip_keep_error), alert());
		// A URL that is already kept gives the duplicate toast, and the screen stays open so the
		// user can enter another link.
		KeepActivity again = addLink(page("/old"));
		waitFor(() -> "忘了吗？你已经收藏过了哦~".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the screen report no connection. This setting persists for
		// the rest of this test.
		shadowOf(cm).setActiveNetworkInfo(null);
		addLink(page("/new"));
		assertEquals(app.getString(R.string.tip_network_sync_context), alert());

		// A plain-text ACTION_SEND share opens KeepActivity with the shared URL already filled in.
		Intent share = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, page("/shared")).setType("text/plain");
		KeepActivity shared = Robolectric.buildActivity(KeepActivity.class, share).setup().get();
		assertEquals(page("/shared"), text(shared, R.id.edit_keep_url));
	}

	@Test
	public void keepListShowsTwentyAtATimeAndATapOpensReading() throws Exception {
		signIn("ann1");
		// Builds 25 keeps, from t10 to t34. Starting at 10 keeps the seconds two digits wide, so
		// the timestamp strings sort in creation order.
		for (int i = 10; i < 35; i++)
			DB.getInstance(app).addKeep(keep(String.valueOf(i), "t" + i, "2026-01-01 00:00:" + i), "ann1");
		Intent intent = new Intent(app, KeepListActivity.class).putExtra("cid", "noread").putExtra("cname", "未读");
		KeepListActivity list = Robolectric.buildActivity(KeepListActivity.class, intent).setup().get();
		ListView view = list.getListView();
		// The first page holds 20 rows, newest first, so row 0 is t34.
		assertEquals(20, view.getAdapter().getCount());
		assertEquals("t34", ((Keep) view.getAdapter().getItem(0)).getTitle());
		// Selecting row 19, the last loaded row, triggers the next page. After idle() the list
		// holds 20 + 5 = 25 rows.
		view.setSelection(19);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(25, view.getAdapter().getCount());

		// Row 3 is t31, so the reader is opened with sid "s31" and position 3.
		view.performItemClick(view, 3, 3);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(ShowActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("s31", open.getStringExtra("sid"));
		assertEquals(3, open.getIntExtra("position", -1));

		// Reusing the intent with cid "star" finds no starred keeps, so the empty message is shown
		// instead of rows.
		intent.putExtra("cid", "star");
		KeepListActivity empty = Robolectric.buildActivity(KeepListActivity.class, intent).setup().get();
		assertEquals(View.VISIBLE, empty.findViewById(R.id.empty_message).getVisibility());
	}

	@Test
	public void myCategoryListAndReadingAgreeWithItsCount() throws Exception {
		signIn("ann1");
		DB db = DB.getInstance(app);
		// Keeps 1 and 3 get category "7", while keep 2 gets an empty cid, which counts as no
		// category. The count, the list and the reader must all agree on two.
		for (int i = 1; i <= 3; i++) {
			Keep k = keep(String.valueOf(i), "t" + i, "2026-01-0" + i + " 00:00:00");
			k.setCid(i == 2 ? "" : "7");
			db.addKeep(k, "ann1");
		}
		assertEquals(2, (int) db.fetchKeepCountByUserIdAndCategory("mycategory", "ann1"));
		Intent intent = new Intent(app, KeepListActivity.class).putExtra("cid", "mycategory").putExtra("cname", "我的分类");
		ListView view = Robolectric.buildActivity(KeepListActivity.class, intent).setup().get().getListView();
		assertEquals(2, view.getAdapter().getCount());
		// Opens t3, the newest keep in mycategory, at position 0. Next skips t2, which has no
		// category, and lands on t1.
		ShowActivity reading = show("s3", "mycategory", 0);
		reading.findViewById(R.id.show_next).performClick();
		assertEquals("t1", text(reading, R.id.show_title));
	}

	@Test
	public void categoriesShowTheSyncedCountsAndOpenTheirKeepList() throws Exception {
		signIn("ann1");
		// Keeps two items by sid on the service. After the sync, both appear under the single
		// category the service returns, so its count label reads 2.
		KeepUtilityController.instance().keep("10203087");
		KeepUtilityController.instance().keep("10203086");
		sync();
		CategoryActivity categories = Robolectric.buildActivity(CategoryActivity.class).setup().get();
		ListView view = categories.getListView();
		assertEquals(1, view.getAdapter().getCount());
		View row = view.getAdapter().getView(0, null, view);
		assertEquals("新手指南", ((TextView) row.findViewById(R.id.category_text)).getText().toString());
		assertEquals("2", ((Button) row.findViewById(R.id.category_count)).getText().toString());
		// Tapping a category opens the keep list with the service's category id as cid and its
		// name as cname.
		view.performItemClick(row, 0, 0);
		Intent open = shadowOf(categories).getNextStartedActivity();
		assertEquals(KeepListActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1", open.getStringExtra("cid"));
		assertEquals("新手指南", open.getStringExtra("cname"));
	}

	@Test
	public void readingMarksReadStarsAndDeletesAndTheNextSyncTellsTheService() throws Exception {
		signIn("ann1");
		Keep a = keepOnServer("/a"), b = keepOnServer("/b");
		sync();
		// Opening a keep in the reader marks it read locally at once.
		ShowActivity reading = show(a.getSid(), "noread", 0);
		assertEquals("Page /a", text(reading, R.id.show_title));
		assertEquals("Text of /a", text(reading, R.id.show_content));
		assertEquals(1, DB.getInstance(app).fetchKeepByUidAndSid(a.getSid(), "ann1").getRead());
		// Starring updates the database and switches the button label to the unstar text.
		reading.findViewById(R.id.show_star).performClick();
		assertEquals(1, DB.getInstance(app).fetchKeepByUidAndSid(a.getSid(), "ann1").getStar());
		assertEquals(app.getString(R.string.btn_unstar), text(reading, R.id.show_star));
		ShowActivity deleting = show(b.getSid(), "noread", 0);
		// Delete closes the reader. The lookup then returns a Keep with a null sid, not null.
		// Opening a, starring it, and opening and deleting b leave three queued operations.
		deleting.findViewById(R.id.show_delete).performClick();
		assertTrue(deleting.isFinishing());
		assertEquals(null, DB.getInstance(app).fetchKeepByUidAndSid(b.getSid(), "ann1").getSid());
		assertEquals(3, DB.getInstance(app).fetchAllOperateByUserId("ann1").size());

		// This sync sends the queued operations. The service then holds only a, read and starred,
		// and the local queue is empty.
		sync();
		ArrayList<Keep> onServer = KeepUtilityController.instance().getPages("", "", "page", -1, -1, 0, 30);
		assertEquals(1, onServer.size());
		assertEquals(1, onServer.get(0).getRead());
		assertEquals(1, onServer.get(0).getStar());
		assertEquals(0, DB.getInstance(app).fetchAllOperateByUserId("ann1").size());
	}

	@Test
	public void previousAndNextFollowTheListAndAStarToggledBackIsNotSent() throws Exception {
		signIn("ann1");
		DB db = DB.getInstance(app);
		db.addKeep(keep("1", "old", "2026-01-01 00:00:00"), "ann1");
		db.addKeep(keep("2", "mid", "2026-01-02 00:00:00"), "ann1");
		db.addKeep(keep("3", "new", "2026-01-03 00:00:00"), "ann1");
		// The noread list is ordered newest first: new(0), mid(1), old(2). Starting at mid, the
		// clicks go next to old, next again stays on old at the end, prev to mid, prev to new, and
		// prev again stays on new at the start.
		ShowActivity reading = show("s2", "noread", 1);
		String[] clicks = { "show_next", "show_next", "show_prev", "show_prev", "show_prev" };
		String[] titles = { "old", "old", "mid", "new", "new" };
		for (int i = 0; i < clicks.length; i++) {
			// Looks up the view id by its resource name, so the click sequence can be written as
			// strings.
			reading.findViewById(app.getResources().getIdentifier(clicks[i], "id", app.getPackageName())).performClick();
			assertEquals(titles[i], text(reading, R.id.show_title));
		}
		// Starring and then unstarring leaves the star at 0, and no star operation is queued. The
		// three queued operations are the reads from viewing mid, old and new.
		reading.findViewById(R.id.show_star).performClick();
		reading.findViewById(R.id.show_star).performClick();
		assertEquals(0, db.fetchKeepByUidAndSid("s3", "ann1").getStar());
		for (Operate o : db.fetchAllOperateByUserId("ann1"))
			assertEquals("read", o.getType());
		assertEquals(3, db.fetchAllOperateByUserId("ann1").size());
	}

	@Test
	public void settingsClearTheImageCacheAndTheLocalData() throws Exception {
		signIn("ann1");
		// Marks external storage as mounted so that IOUtil can create the cached file in the temp
		// folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File cached = IOUtil.createFile(IOUtil.getExternalFile("zentarix_readlate/temp/abc"));
		DB.getInstance(app).addKeep(keep("1", "t", "2026-01-01 00:00:00"), "ann1");
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Clear cache deletes the cached file. Clear data then empties the user's local keeps, and
		// each action shows its own toast.
		settings.findViewById(R.id.setting_clear_cache).performClick();
		assertFalse(cached.exists());
		assertEquals(app.getString(R.string.tip_clear_cache), ShadowToast.getTextOfLatestToast());
		settings.findViewById(R.id.setting_clear_data).performClick();
		assertEquals(0, DB.getInstance(app).fetchAllKeepsByUserId("noread", "ann1", 0, 0).size());
		assertEquals(app.getString(R.string.tip_clear_data), ShadowToast.getTextOfLatestToast());
	}
}
