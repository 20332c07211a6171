/*
 * Checks what the application sets up at start under AppHost: the storage folders, the ORMLite
 * tables, the download service binding and a partner-app record fetched from the stub server. A
 * second test runs the ORM helper's onUpgrade from version 8 to 16 on a bare in-memory schema.
 */
package com.rallezo.pocketplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.rallezo.pocketplayer.common.db.SQLiteHelperOrm;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.common.manager.SavePathManager;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HHApplicationTest extends AppHost {

	@Test
	public void startMakesFoldersAndDatabaseAndBindsTheDownloadService() throws Exception {
		assertTrue(new File(SavePathManager.getImagePath()).isDirectory());
		assertTrue(new File(SavePathManager.getVideoPath()).isDirectory());
		assertTrue(new File(SavePathManager.getVideoTempPath()).isDirectory());

		SQLiteDatabase db = new SQLiteHelperOrm().getReadableDatabase();
		// The check uses containsAll, so extra tables such as Android's android_metadata do not
		// fail it.
		Cursor c = db.rawQuery("select name from sqlite_master where type = 'table' order by name", null);
		List<String> tables = new ArrayList<String>();
		while (c.moveToNext()) {
			tables.add(c.getString(0));
		}
		c.close();
		// The table list is the failure message, so a failing run shows what was actually created.
		assertTrue(tables.toString(), tables.containsAll(
				List.of("DownloadHistory", "PlayerHistory", "Video", "VideoResource", "events")));

		bindDownloadService();
		// A service that has just been bound must not report a download in progress.
		assertFalse(app().getDownloadService().isDownloading());
		// the partner-app offer asked for at start arrives from the backend
		waitFor(() -> ApplicationManager.getInstance().mApkInfo != null);
		assertEquals(server.catalogue().partnerApps.get(0).id(), ApplicationManager.getInstance().mApkInfo.getId());
	}

	@Test
	public void aDatabaseFromBeforeThePlayHistoryIsUpgradedToTheColumnsTheAppReads() throws Exception {
		// Passing null to create opens an in-memory database, so no file is left behind.
		SQLiteDatabase db = SQLiteDatabase.create(null);
		// Only three old tables are created, each with nothing but a key. PlayerHistory is absent,
		// so the upgrade has to create it for the playPosition check to pass.
		db.execSQL("CREATE TABLE VideoResource (id TEXT PRIMARY KEY)");
		db.execSQL("CREATE TABLE events (id INTEGER PRIMARY KEY)");
		db.execSQL("CREATE TABLE Video (id TEXT PRIMARY KEY)");
		new SQLiteHelperOrm().onUpgrade(db, new AndroidConnectionSource(db), 8, 16);
		String[][] columns = { { "VideoResource", "gameName" }, { "VideoResource", "gameUrl" }, { "PlayerHistory", "playPosition" } };
		for (String[] column : columns) {
			Cursor c = db.rawQuery("PRAGMA table_info(" + column[0] + ")", null);
			List<String> names = new ArrayList<String>();
			while (c.moveToNext()) {
				names.add(c.getString(1));
			}
			c.close();
			assertTrue(column[1], names.contains(column[1]));
		}
		db.close();
	}
}
