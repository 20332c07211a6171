package com.rallezo.pocketplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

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
		Cursor c = db.rawQuery("select name from sqlite_master where type = 'table' order by name", null);
		List<String> tables = new ArrayList<String>();
		while (c.moveToNext()) {
			tables.add(c.getString(0));
		}
		c.close();
		assertTrue(tables.toString(), tables.containsAll(
				List.of("DownloadHistory", "PlayerHistory", "Video", "VideoResource", "events")));

		bindDownloadService();
		assertFalse(app().getDownloadService().isDownloading());
		// the partner-app offer asked for at start arrives from the backend
		waitFor(() -> ApplicationManager.getInstance().mApkInfo != null);
		assertEquals(server.catalogue().partnerApps.get(0).id(), ApplicationManager.getInstance().mApkInfo.getId());
	}
}
