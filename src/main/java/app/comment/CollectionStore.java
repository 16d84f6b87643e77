/*
 * Stores saved items in the local Collection table, keyed by content type and item id, and reports
 * which items in a list are saved. save inserts one row holding the item's JSON and a millisecond
 * timestamp, unless a row with the same type and id already exists, so repeated saves keep the
 * first timestamp. markCollected clears the read flag on every given item, then sets it again on
 * items whose id comes back from a single OR query. remove deletes by type and id.
 */
package app.comment;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.evrorel.ContentItem;
import app.util.DebugLog;
import share.DatabaseHelper;

/**
 * 收藏本地存储
 */
public abstract class CollectionStore {

    public static void save(ContentItem item) {
        if (!exists(item.getContentType(), item.getItemId())) {
            SQLiteDatabase db = DatabaseHelper.getDatabase();
            ContentValues values = new ContentValues();
            values.put("Type", item.getContentType());
            values.put("CID", item.getItemId());
            // Stored as a decimal string, which the collection lists order by, newest first.
            values.put("CreateTime", System.currentTimeMillis() + "");
            values.put("JsonString", item.getJson());
            db.insert("Collection", "", values);
        }
    }

    /**
     * Counts all matching rows; any count above zero means the item is already saved.
     */
    private static boolean exists(String contentType, String itemId) {
        String sql = "SELECT * FROM Collection WHERE Type=? AND CID=?";
        Cursor cursor = DatabaseHelper.getDatabase().rawQuery(sql,
                new String[]{String.valueOf(contentType), String.valueOf(itemId)});
        boolean exist = cursor.getCount() > 0;
        cursor.close();
        return exist;
    }

    public static void markCollected(List items) {
        if (items != null && items.size() > 0) {
            Iterator iterator = items.iterator();
            String sql = "SELECT CID FROM Collection WHERE ";
            List<String> args = new ArrayList<>();
            while (iterator.hasNext()) {
                ContentItem item = (ContentItem) iterator.next();
                // Each item adds one bracketed pair and two arguments in CID, Type order. Two
                // items give "(CID=? AND Type=?) or (CID=? AND Type=?) or " before trimming.
                sql = sql + "(CID=? AND Type=?) or ";
                args.add(String.valueOf(item.getItemId()));
                args.add(String.valueOf(item.getContentType()));
                item.setRead(false);
            }
            // Cuts the final three characters "or ", leaving a trailing space that the SQL parser
            // ignores.
            sql = sql.substring(0, sql.length() - 3);
            DebugLog.logInfo("sql", "sql: " + sql);
            Cursor cursor = DatabaseHelper.getDatabase().rawQuery(sql, args.toArray(new String[0]));
            while (cursor.moveToNext()) {
                String itemId = cursor.getString(cursor.getColumnIndex("CID"));
                // For each returned CID, rescans the items from the start and stops at the first
                // item with that id.
                iterator = items.iterator();
                while (iterator.hasNext()) {
                    ContentItem item = (ContentItem) iterator.next();
                    if (item.getItemId().equals(itemId)) {
                        item.setRead(true);
                        break;
                    }
                }
            }
            cursor.close();
        }
    }

    public static void remove(ContentItem item) {
        DatabaseHelper.getDatabase().delete(
                "Collection",
                "Type=? AND CID=?",
                new String[]{item.getContentType(), item.getItemId()});
    }
}
