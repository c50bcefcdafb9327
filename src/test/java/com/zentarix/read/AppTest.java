/*
 * Base class for the app's Robolectric tests. Before each test it starts a replacement service and
 * a small page server on the loopback interface, and points Controller at the replacement through
 * the reader.server property. The helpers drive the real flows: keepOnServer keeps a page through
 * the controllers, signIn uses the login screen, and sync runs MyService. waitFor pumps the main
 * looper until that background work is done.
 */
package com.zentarix.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.EditText;

import com.zentarix.read.activity.HomeActivity;
import com.zentarix.read.activity.LoginActivity;
import com.sun.net.httpserver.HttpServer;
import com.zentarix.read.controller.Controller;
import com.zentarix.read.controller.KeepUtilityController;
import com.zentarix.read.controller.UserUtilityController;
import com.zentarix.read.db.DB;
import com.zentarix.read.model.Keep;
import com.zentarix.read.service.MyService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.ReadServer;

/**
 * Each test gets an empty database and its own service replacement on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected ReadServer server;
	protected HttpServer pages;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		new File(DB.DB_PATH + DB.DB_NAME).delete();
		// Port 0 lets the system pick a free port, which is then read back through port().
		server = ReadServer.start(0);
		System.setProperty("reader.server", "http://127.0.0.1:" + server.port() + "/");
		// The static flag lives on between tests in the same JVM, so it is reset here.
		Controller.synced = false;
		app = RuntimeEnvironment.getApplication();
		pages = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		pages.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			// Every path gets a page whose title, description and body name that path, so lookups
			// can be checked by path.
			byte[] body = ("<html><head><title>Page " + path + "</title><meta name=\"description\" content=\"About " + path
					+ "\"></head><body><p>Text of " + path + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(path.equals("/missing") ? 404 : 200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		pages.start();
	}

	@After
	public void stopServer() {
		server.stop();
		pages.stop(0);
	}

	/** A page on 127.0.0.1 whose title is "Page " and its path; /missing is not found. */
	protected String page(String path) {
		return "http://127.0.0.1:" + pages.getAddress().getPort() + path;
	}

	/** Keeps the page on the service for the signed-in user. */
	protected Keep keepOnServer(String path) throws Exception {
		// Looks the page up to learn its sid, then keeps it by that sid; both posts carry the
		// signed-in user's token, so a user must be signed in first.
		return KeepUtilityController.instance().keep(KeepUtilityController.instance().getUrl(page(path)).getSid());
	}

	/** Runs the main looper until done holds, while the app's work goes on in the background. */
	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 1500 rounds of 10 ms, about 15 seconds, before the final assert fails the test.
		for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
			// Idling the main looper runs posted callbacks, such as onPostExecute, that background
			// tasks need in order to finish.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	/** Registers the user on the service and signs it in on the login screen, which opens Home. */
	protected String signIn(String name) throws Exception {
		DB.getInstance(app).createDataBase();
		UserUtilityController.instance().register(name, "secret1", name + "@mail.cn");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_username)).setText(name);
		((EditText) login.findViewById(R.id.login_password)).setText("secret1");
		login.findViewById(R.id.login_submit).performClick();
		// Sign-in counts as done once the login screen is finishing, and the next started activity
		// must then be Home.
		waitFor(login::isFinishing);
		assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		return name;
	}

	/** Runs the sync service as Android starts it and returns the steps that it broadcast. */
	protected List<String> sync() throws InterruptedException {
		List<String> steps = new ArrayList<String>();
		// Collects the "key" extra of each sync broadcast in the order they arrive.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				steps.add(intent.getStringExtra("key"));
			}
		}, new IntentFilter(MyService.SYNC_BROADCAST_KEY), Context.RECEIVER_NOT_EXPORTED);
		// startCommand(0, 1) passes flags 0 and start id 1, as a first start would.
		Robolectric.buildService(MyService.class, new Intent(app, MyService.class)).create().startCommand(0, 1);
		waitFor(() -> steps.contains("sync_end"));
		return steps;
	}

	protected static Keep keep(String kid, String title, String time) {
		Keep k = new Keep();
		k.setKid(kid);
		// sid is "s" plus the kid, and cid is empty, so these keeps belong to no category; the url
		// does not point at the page server.
		k.setSid("s" + kid);
		k.setUrl("http://127.0.0.1/" + kid);
		k.setTitle(title);
		k.setCid("");
		k.setTime(time);
		return k;
	}
}
