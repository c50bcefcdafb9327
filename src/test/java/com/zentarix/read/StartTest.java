/*
 * Robolectric tests of the first start. They check that the welcome screen builds the database
 * with all its tables, and that it moves on to login only after a second. They also check that a
 * current-version database keeps its data across starts, while a database marked as version 1 is
 * rebuilt empty. Finally, a build that fails halfway must leave no database file, and the next
 * start must then succeed.
 */
package com.zentarix.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.zentarix.read.activity.LoginActivity;
import com.zentarix.read.activity.WelcomeActivity;
import com.zentarix.read.db.DB;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

public class StartTest extends AppTest {

	private WelcomeActivity start() {
		return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
	}

	@Test
	public void firstStartCreatesTheDatabaseAndOpensLoginAfterASecond() {
		WelcomeActivity welcome = start();
		// Reads sqlite_master read-only, so the table check does not go through the app's own DB
		// class.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(DB.DB_PATH + DB.DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("select name from sqlite_master where type='table'", null);
		Set<String> tables = new HashSet<String>();
		while (c.moveToNext())
			tables.add(c.getString(0));
		c.close();
		db.close();
		assertTrue(tables.containsAll(Set.of("keeps", "category", "pagesource", "user", "operate", "dbversion")));
		assertTrue("the database lies in the app's own folder", new File("/data/data/" + app.getPackageName() + "/databases/" + DB.DB_NAME).exists());

		// No activity has started right after setup. Advancing the looper by 1000 ms opens login
		// and finishes the welcome screen.
		assertNull(shadowOf(welcome).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(LoginActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void aVersionTwoDatabaseKeepsItsDataAndAnOlderOneIsRecreated() {
		start();
		// A keep added after the first start survives a second start, because the version check
		// sees the current version.
		DB.getInstance(app).addKeep(keep("1", "t", "2026-01-01 00:00:00"), "ann");
		start();
		assertEquals(1, DB.getInstance(app).fetchAllKeepsByUserId("noread", "ann", 0, 0).size());
		// Marking the database as version 1 makes the next start rebuild it. That drops the keep,
		// and checkUpgrade reports code 2 afterwards.
		DB.getInstance(app).updateVersion(1);
		start();
		assertEquals(0, DB.getInstance(app).fetchAllKeepsByUserId("noread", "ann", 0, 0).size());
		assertEquals(2, DB.getInstance(app).checkUpgrade().getCode());
	}

	@Test
	public void aDatabaseThatCannotBeBuiltIsNotLeftHalfBuilt() throws Exception {
		// Making a directory at the journal's path means SQLite cannot create its rollback
		// journal, so the build fails. The child folder lets mkdirs create that path as a
		// directory.
		File journal = new File(DB.DB_PATH + DB.DB_NAME + "-journal");
		new File(journal, "busy").mkdirs();
		start();
		// The failed build must not leave a database file behind. After the directory is removed,
		// the next start builds a usable version-2 database.
		assertFalse(new File(DB.DB_PATH + DB.DB_NAME).exists());
		new File(journal, "busy").delete();
		journal.delete();
		start();
		assertEquals(2, DB.getInstance(app).checkUpgrade().getCode());
	}
}
