/*
 * Prints what a user would see, screen by screen, without asserting anything. It starts the test
 * server on any free port (port 0), points the app at it through the reader.server property, and
 * then launches the app's launcher activity. After each screen is set up, the loop prints its
 * visible texts, advances the main looper one second so that delayed starts can fire, and follows
 * the intent that screen started. It stops when a screen starts nothing.
 */
package com.zentarix.read;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import server.ReadServer;

/**
 * The app's start: the service replacement on 127.0.0.1, then the launcher activity run as
 * Android runs it, following each screen that it opens and printing its name and texts.
 * Run it with `mvn -q test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void run() throws Exception {
		ReadServer server = ReadServer.start(0);
		System.setProperty("reader.server", "http://127.0.0.1:" + server.port() + "/");
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The loop ends only when a screen starts no activity within its second of idling.
		while (intent != null) {
			Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
			System.out.println("== " + screen.getClass().getSimpleName());
			print(screen.getWindow().getDecorView());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			intent = shadowOf(screen).getNextStartedActivity();
		}
		server.stop();
	}

	/**
	 * Depth-first walk that stops at any view that is not VISIBLE, so hidden subtrees print
	 * nothing. An EditText prints its hint in brackets and then its text, and TextViews with empty
	 * text are skipped.
	 */
	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof EditText)
			System.out.println("  [" + ((EditText) v).getHint() + "] " + ((EditText) v).getText());
		else if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("  " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
