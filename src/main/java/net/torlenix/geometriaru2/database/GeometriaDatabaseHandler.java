/*
 * Adds announcement queries on the AnnouncementItem table and a debug dump of all mapped tables.
 * getAnnouncementsForNotification selects a user's not yet notified announcements dated today, and
 * updateNotifications sets isNotified to 1 on rows matching the same condition, so the two are
 * meant to be called in that order. toLog prints column names and every row of one table or of all
 * tables in mTables.
 */
package net.torlenix.geometriaru2.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.redmadrobot.geometria.api.Announcements;

public class GeometriaDatabaseHandler extends DatabaseHandler {

    public GeometriaDatabaseHandler(Context context, Class... objectClasses) {
        super(context, objectClasses);
    }

    public Announcements.AnnouncementItem[] getAnnouncementsForNotification(int userId) {
        Announcements.AnnouncementItem[] res = null;

        String sort = "";
        // datetime(..., 'start of day') cuts both the stored date and SQLite's current time to
        // midnight, so only the day parts are compared.
        String where = "WHERE isNotified=0 AND datetime(date, 'start of day' ) = datetime('now','start of day' ) AND userLink="+userId+"";
        try {
            // res stays null if the query throws; limit 0 returns every matching row.
            res = (Announcements.AnnouncementItem[])getObject(Announcements.AnnouncementItem.class, 0, 0, where, sort);
        } catch (Exception e) {
            Log.d("", "exception while getting items", e);
        }
        return res;
    }

    public void updateNotifications(int userId) {
        SQLiteDatabase db=null;
        try
        {
            db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("isNotified", 1);

            int count = db.update("AnnouncementItem", values, "isNotified=0 AND datetime(date, 'start of day' ) = datetime('now','start of day' ) AND userLink="+userId, null);
            Log.d("", count + " rows where updated");
        } catch (Exception e) { Log.d("", "exception while updateNotifications", e);
        } finally {
            if(db!=null)
                db.close();
        }
    }


    public void toLog(String tableName)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        for(DatabaseHandler.TableItem t : mTables)
        {
            // The table name is logged before the filter, so skipped tables still appear by name.
            Log.d(tag, "Table: " + t.mName);

            // A null tableName dumps every table.
            if(tableName!=null && !tableName.equals(t.mName))
                continue;

            String selectQuery = "SELECT * FROM " + t.mName;
            Cursor cur = db.rawQuery(selectQuery, null);

            int i;
            String str = "   >";
            for(i=0; i<cur.getColumnCount(); i++)
                str+=cur.getColumnNames()[i]+" ";
            Log.d(tag, str);
            while(cur.moveToNext())
            {

                str = "   ";
                for(i=0; i<cur.getColumnCount(); i++)
                    str+=cur.getString(i)+" ";

                Log.d(tag, str);
            }
            cur.close();
        }
        db.close();
    }
}
