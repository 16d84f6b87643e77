package share;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void schemaHoldsTheFiveTables() {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        assertSame(db, DatabaseHelper.getDatabase());
        for (String table : new String[]{"article", "Collection", "Vote", "CommentDraft", "CommentTemp"}) {
            Cursor c = db.rawQuery("SELECT * FROM " + table, null);
            assertTrue(table, c.getColumnIndex("_id") >= 0);
            c.close();
        }

        // article ids are unique
        ContentValues article = new ContentValues();
        article.put("article_id", "1");
        assertTrue(db.insert("article", null, article) > 0);
        assertEquals(-1, db.insert("article", null, article));

        // a vote row inserted with one pair keeps 0 in the others, and SubmitStatus='1' matches 1
        ContentValues vote = new ContentValues();
        vote.put("UID", "9");
        vote.put("Type", "vote_type_jd");
        vote.put("LikeStatus", 1);
        vote.put("LikeNum", 4);
        vote.put("SubmitStatus", 1);
        db.insert("Vote", null, vote);
        Cursor c = db.rawQuery("SELECT * FROM Vote WHERE SubmitStatus='1'", null);
        assertTrue(c.moveToFirst());
        assertEquals(0, c.getInt(c.getColumnIndex("DisLikeStatus")));
        assertEquals(0, c.getInt(c.getColumnIndex("DisLikeNum")));
        assertEquals(4, c.getInt(c.getColumnIndex("LikeNum")));
        c.close();
    }
}
