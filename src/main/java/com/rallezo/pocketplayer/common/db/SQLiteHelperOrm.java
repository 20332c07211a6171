/*
 * Opens the app's SQLite database through ORMLite, creating tables for five entity classes on
 * first open and patching older schemas on upgrade. DbHelper builds one per call with the
 * no-argument constructor, which takes the context from ApplicationManager. onUpgrade runs when
 * the stored version is below DATABASE_VERSION. It adds each column only after checkColumnExist1
 * reports it missing, so running the upgrade again never adds the same column twice.
 */
package com.rallezo.pocketplayer.common.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.rallezo.pocketplayer.common.Logger;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.entitys.log.EventData;
import com.rallezo.pocketplayer.entitys.video.DownloadHistory;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.entitys.video.PlayerHistory;
import com.rallezo.pocketplayer.entitys.video.VideoResource;

import java.sql.SQLException;

public class SQLiteHelperOrm extends OrmLiteSqliteOpenHelper {

    private static final String TAG = "SQLiteHelperOrm";

    private static final String DATABASE_NAME = "hhplayer.db";

    /**
     * Raising this number makes the framework call onUpgrade on the next open of any existing
     * database stored with a lower version.
     */
    private static final int DATABASE_VERSION = 16;

    public SQLiteHelperOrm(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * ApplicationManager must already hold the application context before any database call made
     * through this constructor.
     */
    public SQLiteHelperOrm() {
        super(ApplicationManager.getInstance().getAppContext(), DATABASE_NAME,
                null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        // Tables are created in the order listed. If one fails, the remaining tables are skipped,
        // those already created stay, and the failure is logged only at debug level.
        try {
            TableUtils.createTable(connectionSource, VideoResource.class);
            TableUtils.createTable(connectionSource, EventData.class);
            TableUtils.createTable(connectionSource, FeedVideo.class);
            TableUtils.createTable(connectionSource, PlayerHistory.class);
            TableUtils.createTable(connectionSource, DownloadHistory.class);
            Logger.d(TAG, "创建数据库成功");
        } catch (SQLException e) {
            Logger.d(TAG, "创建数据库失败");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
            int oldVersion, int newVersion) {
        try {
            // Each ALTER runs only when its column is missing, so upgrading from any earlier
            // version ends with the same columns. SQLite fills an added column with NULL in
            // existing rows.
            if (!checkColumnExist1(db, "VideoResource", "videoClass")) {
                db.execSQL("ALTER TABLE VideoResource ADD COLUMN videoClass TEXT");
            }
            if (!checkColumnExist1(db, "events", "netstatus")) {
                db.execSQL("ALTER TABLE events ADD COLUMN netstatus TEXT");
            }
            
            if (!checkColumnExist1(db, "Video", "danmu")) {
                db.execSQL("ALTER TABLE Video ADD COLUMN danmu INTEGER");
            }
            
            // PlayerHistory is ensured to exist first, so the three column checks below read a
            // real table. When the table was just created with these columns already present, the
            // checks skip the ALTERs.
            TableUtils.createTableIfNotExists(connectionSource, PlayerHistory.class);
            if (!checkColumnExist1(db, "PlayerHistory", "danmu")) {
                db.execSQL("ALTER TABLE PlayerHistory ADD COLUMN danmu INTEGER");
            }
            
            if (!checkColumnExist1(db, "PlayerHistory", "isPlayCompleted")) {
                db.execSQL("ALTER TABLE PlayerHistory ADD COLUMN isPlayCompleted INTEGER");
            }
            
            if (!checkColumnExist1(db, "PlayerHistory", "playPosition")) {
                db.execSQL("ALTER TABLE PlayerHistory ADD COLUMN playPosition INTEGER");
            }            
            
            // gameName and gameUrl are added when missing, from any old version.
            // Every old version other than 9 also creates the Video and DownloadHistory tables if absent.
            if (!checkColumnExist1(db, "VideoResource", "gameName")) {
                db.execSQL("ALTER TABLE VideoResource ADD COLUMN gameName TEXT");
            }
            if (!checkColumnExist1(db, "VideoResource", "gameUrl")) {
                db.execSQL("ALTER TABLE VideoResource ADD COLUMN gameUrl TEXT");
            }
            if (oldVersion != 9) {
                TableUtils.createTableIfNotExists(connectionSource, FeedVideo.class);
                TableUtils.createTableIfNotExists(connectionSource, DownloadHistory.class);
            }
        } catch (SQLException e) {
            // An SQLException from any step skips every step after it.
            Logger.e(TAG, "onUpgrade FAIL", e);
        }

    }

    private boolean checkColumnExist1(SQLiteDatabase db, String tableName,
            String columnName) {
        boolean result = false;
        Cursor cursor = null;
        try {
            // LIMIT 0 fetches no rows, but the cursor still carries the column names, so
            // getColumnIndex returns -1 exactly when the column is absent. The table name is
            // joined straight into the SQL text.
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0",
                    null);
            result = cursor != null && cursor.getColumnIndex(columnName) != -1;
        } catch (Exception e) {
            Logger.e(TAG, "checkColumnExists1..." + e.getMessage());
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return result;
    }

    private boolean checkColumnExists2(SQLiteDatabase db, String tableName,
            String columnName) {
        boolean result = false;
        Cursor cursor = null;
        try {
            // Searches for the column name as a substring of the table's CREATE statement in
            // sqlite_master. For example, columnName danmu becomes the pattern %danmu%, which also
            // matches any longer name or text containing danmu.
            cursor = db
                    .rawQuery(
                            "select * from sqlite_master where name = ? and sql like ?",
                            new String[] { tableName, "%" + columnName + "%" });

            result = null != cursor && cursor.moveToFirst();
        } catch (Exception e) {
            Logger.e(TAG, "checkColumnExists2..." + e.getMessage());
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return result;
    }
}
