/*
 * Robolectric tests of the home screen. They check that the four list rows count the signed-in
 * user's local keeps by state, and that each row or button starts the expected screen or link.
 * They also check that refresh starts the sync service and shows its progress, that the version
 * dialog depends on the server's version, and that the logout menu item clears the stored user.
 * The helpers count and click read a row's label and capture the intent a tap starts, so the tests
 * stay short.
 */
package com.zentarix.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zentarix.read.activity.CategoryActivity;
import com.zentarix.read.activity.HomeActivity;
import com.zentarix.read.activity.KeepActivity;
import com.zentarix.read.activity.KeepListActivity;
import com.zentarix.read.activity.LoginActivity;
import com.zentarix.read.activity.SettingActivity;
import com.zentarix.read.controller.StorageController;
import com.zentarix.read.db.DB;
import com.zentarix.read.model.Keep;
import com.zentarix.read.service.MyService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class HomeTest extends AppTest {

	/**
	 * Returns the count label of a home row as text, so the tests compare strings such as "2"
	 * rather than numbers.
	 */
	private static String count(HomeActivity home, int id) {
		return ((Button) home.findViewById(id)).getText().toString();
	}

	/**
	 * Taps the view and returns the intent the activity started. getNextStartedActivity removes
	 * that intent from the shadow's queue, so repeated clicks each see their own intent, and a tap
	 * that starts nothing gives null.
	 */
	private static Intent click(HomeActivity home, int id) {
		home.findViewById(id).performClick();
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void homeCountsTheLocalKeepsAndItsRowsOpenTheirScreens() throws Exception {
		signIn("ann1");
		// The three keeps give each count one case. The unread keep counts only as noread. The
		// starred keep is read and starred. The filed keep is read and has category "7". That
		// yields noread 1, read 2, star 1 and mycategory 1 (only the filed keep has a category).
		Keep unread = keep("1", "a", "2026-01-01 00:00:00");
		Keep starred = keep("2", "b", "2026-01-02 00:00:00");
		starred.setRead(1);
		starred.setStar(1);
		Keep filed = keep("3", "c", "2026-01-03 00:00:00");
		filed.setRead(1);
		filed.setCid("7");
		for (Keep k : new Keep[] { unread, starred, filed })
			DB.getInstance(app).addKeep(k, "ann1");
		// setup() runs create, start and resume, so the counts are filled in before they are read.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals("1", count(home, R.id.category_count_noread));
		assertEquals("2", count(home, R.id.category_count_read));
		assertEquals("1", count(home, R.id.category_count_star));
		assertEquals("1", count(home, R.id.category_count_mycategory));

		// The star row opens the keep list with cid "star" and its display name. The noread and
		// read rows pass their own cid in the same extra.
		Intent list = click(home, R.id.home_layout_star);
		assertEquals(KeepListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("star", list.getStringExtra("cid"));
		assertEquals("星标", list.getStringExtra("cname"));
		assertEquals("noread", click(home, R.id.home_layout_noread).getStringExtra("cid"));
		assertEquals("read", click(home, R.id.home_layout_read).getStringExtra("cid"));
		assertEquals(CategoryActivity.class.getName(), click(home, R.id.home_layout_mycategory).getComponent().getClassName());
		assertEquals(KeepActivity.class.getName(), click(home, R.id.home_layout_plus).getComponent().getClassName());
		assertEquals(SettingActivity.class.getName(), click(home, R.id.home_layout_setting).getComponent().getClassName());
		// The site row opens a browser link that carries the user name. The check on the next line
		// makes sure the password is never put into the link.
		Intent site = click(home, R.id.home_layout_zentarix);
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertTrue(site.getDataString().contains("username=ann1"));
		assertFalse(site.getDataString().contains("secret1"));
	}

	@Test
	public void refreshSyncsShowsItsStepsAndUpdatesTheCounts() throws Exception {
		signIn("ann1");
		keepOnServer("/one");
		keepOnServer("/two");
		// The two keeps exist only on the server, so before a refresh the local unread count is
		// still 0.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals("0", count(home, R.id.category_count_noread));
		home.findViewById(R.id.refresh).performClick();
		// The tap stamps LastUpdateTime 10800000 ms behind the clock. For example, with now = T,
		// the stored value must lie between T − 10800000 − 59999 and T − 10800000 for since to
		// fall in [0, 60000).
		long since = System.currentTimeMillis() - 10800000 - Long.parseLong(Reader.instance.getUserInfo().LastUpdateTime);
		assertTrue(since >= 0 && since < 60000);
		assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_syncing_layout).getVisibility());
		// A second refresh while the sync layout is showing only shows a toast. The assertNull
		// proves that no second service start was queued.
		home.findViewById(R.id.head_refresh).performClick();
		assertEquals("正在执行同步请求,请稍候...", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedService());

		// Once the sync has run, the two server keeps are counted as unread, and the end tip
		// replaces the progress text.
		sync();
		assertEquals("2", count(home, R.id.category_count_noread));
		assertEquals(app.getString(R.string.tip_sync_end), ((TextView) home.findViewById(R.id.home_syncing_text)).getText());
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_syncing_layout).getVisibility());
		// The end tip stays visible until the main looper is advanced by one second, after which
		// the sync layout is hidden.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, home.findViewById(R.id.home_syncing_layout).getVisibility());
	}

	@Test
	public void versionDialogShowsOnlyForANewerVersion() throws Exception {
		signIn("ann1");
		Robolectric.buildActivity(HomeActivity.class).setup();
		// Polls until the stored version matches the app's version. With equal versions only the
		// ProgressDialog has been shown, and no update alert.
		waitFor(() -> StorageController.getVersion(app) == Reader.version);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		// Raising the server's version by one makes the next home launch store that version and
		// show the version message in an AlertDialog.
		server.version = Reader.version + 1;
		Robolectric.buildActivity(HomeActivity.class).setup();
		waitFor(() -> StorageController.getVersion(app) == Reader.version + 1);
		assertEquals(app.getString(R.string.version), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
	}

	@Test
	public void logoutFromTheMenuRemovesTheUserAndOpensLogin() throws Exception {
		signIn("ann1");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Logout first asks for confirmation. After the positive button, idle() runs the posted
		// work: login is opened and the stored user no longer passes Check().
		shadowOf(home).clickMenuItem(R.id.menu_logout);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.tip_logout_confirm), shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertFalse(StorageController.getUser(app).Check());
	}
}
