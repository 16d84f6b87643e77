/*
 * Gives the whole app one writable SQLite handle and builds its five tables. Callers go through
 * getDatabase, which creates a helper on the application context and keeps the opened database in
 * a static field. The database is reopened only when the application instance changes.
 * SQLiteOpenHelper calls onCreate once, when the database file is first created, and it makes
 * every table at schema version 1.
 */
package share;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bramemex.app.wowtu.core.WLTApplication;

/**
 * The app's one database: read article flags, collections, votes, comment drafts and the local
 * copies of sent comments.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Shared handle returned to every caller; it is set only inside the class-locked getDatabase.
     */
    private static SQLiteDatabase database;
    /**
     * The application the handle was opened for; a different instance from getInstance forces a
     * new helper and a new handle.
     */
    private static WLTApplication owner;

    private DatabaseHelper() {
        super(WLTApplication.getInstance(), "evrorel.db", null, 1);
    }

    public static synchronized SQLiteDatabase getDatabase() {
        // Opened once per application instance.
        if (database == null || owner != WLTApplication.getInstance()) {
            owner = WLTApplication.getInstance();
            database = new DatabaseHelper().getWritableDatabase();
        }
        return database;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // article_id is UNIQUE, so a second row for the same article conflicts instead of being
        // added.
        db.execSQL("CREATE TABLE article (_id INTEGER PRIMARY KEY AUTOINCREMENT, article_id TEXT UNIQUE,"
                + " is_read INTEGER DEFAULT 0, content TEXT)");
        db.execSQL("CREATE TABLE Collection (_id INTEGER PRIMARY KEY AUTOINCREMENT, Type TEXT, CID TEXT,"
                + " CreateTime INTEGER, JsonString TEXT)");
        // Rows are inserted with only one of the Like/DisLike pairs, so the other keeps its default.
        db.execSQL("CREATE TABLE Vote (_id INTEGER PRIMARY KEY AUTOINCREMENT, UID TEXT, Type TEXT,"
                + " LikeStatus INTEGER DEFAULT 0, DisLikeStatus INTEGER DEFAULT 0, LikeNum INTEGER DEFAULT 0,"
                + " DisLikeNum INTEGER DEFAULT 0, SubmitStatus INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE CommentDraft (_id INTEGER PRIMARY KEY AUTOINCREMENT, PostID TEXT, DraftContent TEXT)");
        db.execSQL("CREATE TABLE CommentTemp (_id INTEGER PRIMARY KEY AUTOINCREMENT, PostID TEXT, CommentID TEXT,"
                + " CommentJson TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
