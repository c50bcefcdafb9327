/*
 * Robolectric tests of sign-in and registration. They check what a successful login or
 * registration stores (the preferences user, the app's current user and the database row) and
 * which screen comes next. They also check that each wrong input is refused, either by a toast
 * before any request or by an alert after the service answers. The local alert helper dismisses
 * each alert it reads, so the next call waits for a new one.
 */
package com.zentarix.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.zentarix.read.activity.CategoryActivity;
import com.zentarix.read.activity.HomeActivity;
import com.zentarix.read.activity.LoginActivity;
import com.zentarix.read.activity.RegisterActivity;
import com.zentarix.read.controller.KeepUtilityController;
import com.zentarix.read.controller.StorageController;
import com.zentarix.read.controller.UserUtilityController;
import com.zentarix.read.db.DB;
import com.zentarix.read.model.Keep;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class SignInTest extends AppTest {

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Class name of the next started activity. It throws NullPointerException if the screen
	 * started none.
	 */
	private static String next(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/** Waits for the alert that follows the progress dialog and returns its message. */
	private static String alert() throws InterruptedException {
		// Requiring isShowing and dismissing afterwards both matter. Without them, a later call
		// would return the previous alert, which is still the latest dialog, instead of waiting
		// for the new one.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
		Dialog d = ShadowDialog.getLatestDialog();
		d.dismiss();
		return shadowOf((AlertDialog) d).getMessage().toString();
	}

	@Test
	public void signInStoresTheUserAndOpensHome() throws Exception {
		signIn("ann1");
		UserInfo stored = StorageController.getUser(app);
		assertEquals("ann1", stored.UserName);
		assertTrue(stored.Check());
		assertEquals("ann1", Reader.instance.getUserInfo().UserName);
		// A freshly signed-in user has lastupdate "0" in the database until the first sync.
		assertEquals("0", DB.getInstance(app).fetchUserByUserName("ann1").getLastupdate());
		// With a stored user, opening login again forwards straight to home.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(HomeActivity.class.getName(), next(again));
	}

	@Test
	public void signInRefusals() throws Exception {
		// No signIn in this test, so the database is created here and the account is registered on
		// the service directly.
		DB.getInstance(app).createDataBase();
		UserUtilityController.instance().register("ann1", "secret1", "ann@mail.cn");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The empty fields are reported one by one, in order: user name first, then password, each
		// as a toast without any request.
		login.findViewById(R.id.login_submit).performClick();
		assertEquals(app.getString(R.string.hint_username), ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_username, "ann1");
		login.findViewById(R.id.login_submit).performClick();
		assertEquals(app.getString(R.string.hint_password), ShadowToast.getTextOfLatestToast());
		// A wrong password gets past the local checks and ends in the login-error alert.
		type(login, R.id.login_password, "wrong");
		login.findViewById(R.id.login_submit).performClick();
		assertEquals(app.getString(R.string.tip_login_error), alert());

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network gives the network-error alert on the next submit.
		shadowOf(cm).setActiveNetworkInfo(null);
		login.findViewById(R.id.login_submit).performClick();
		assertEquals(app.getString(R.string.tip_network_error_context), alert());

		login.findViewById(R.id.login_register).performClick();
		assertEquals(RegisterActivity.class.getName(), next(login));
	}

	@Test
	public void registerStoresTheUserKeepsTheWelcomeItemsAndOpensCategories() throws Exception {
		DB.getInstance(app).createDataBase();
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.register_username, "bob_2");
		type(reg, R.id.register_email, "bob@mail.cn");
		type(reg, R.id.register_password, "pw");
		// Success finishes the screen and opens categories. Only progress dialogs were shown along
		// the way, never an alert.
		reg.findViewById(R.id.register_submit).performClick();
		waitFor(reg::isFinishing);
		assertEquals(CategoryActivity.class.getName(), next(reg));
		assertEquals(app.getString(R.string.tip_regsiter_success), ShadowToast.getTextOfLatestToast());
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertTrue(d instanceof ProgressDialog);
		assertEquals("bob_2", StorageController.getUser(app).UserName);
		assertEquals("bob_2", DB.getInstance(app).fetchUserByUserName("bob_2").getUsername());
		ArrayList<String> sids = new ArrayList<String>();
		// Polls the service until both welcome items are kept. A failed fetch simply counts as not
		// yet, because the items may arrive after the screen has finished.
		waitFor(() -> {
			sids.clear();
			try {
				for (Keep k : KeepUtilityController.instance().getPages("", "", "page", -1, -1, 0, 30))
					sids.add(k.getSid());
			} catch (Exception e) {
			}
			return sids.size() == 2;
		});
		assertTrue(sids.contains("10203087") && sids.contains("10203086"));
	}

	@Test
	public void registerRefusals() throws Exception {
		// The account "taken" exists beforehand, so the last two cases hit a duplicate user name
		// and a duplicate email.
		UserUtilityController.instance().register("taken", "pw", "taken@mail.cn");
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		reg.findViewById(R.id.register_submit).performClick();
		assertEquals(app.getString(R.string.hint_register_uname), ShadowToast.getTextOfLatestToast());
		type(reg, R.id.register_username, "carl");
		reg.findViewById(R.id.register_submit).performClick();
		assertEquals(app.getString(R.string.hint_register_email), ShadowToast.getTextOfLatestToast());
		type(reg, R.id.register_email, "carl@mail.cn");
		reg.findViewById(R.id.register_submit).performClick();
		assertEquals(app.getString(R.string.hint_password), ShadowToast.getTextOfLatestToast());

		type(reg, R.id.register_password, "pw");
		// Each case is user name, email and expected alert. They cover a disallowed character, a
		// 3-character name (below the 4–16 range), an email without "@", and the two duplicates.
		String[][] cases = { { "carl!", "carl@mail.cn", "用户名格式不对" }, { "car", "carl@mail.cn", "用户名长度需要在4-16字符范围" },
				{ "carl", "carl.mail.cn", "邮箱格式不正确" }, { "taken", "carl@mail.cn", "用户名已存在，请更换" },
				{ "carl", "taken@mail.cn", "该邮箱已被使用" } };
		for (String[] c : cases) {
			type(reg, R.id.register_username, c[0]);
			type(reg, R.id.register_email, c[1]);
			reg.findViewById(R.id.register_submit).performClick();
			assertEquals(c[2], alert());
		}
		assertTrue(!reg.isFinishing());
	}
}
