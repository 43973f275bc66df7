/*
 * A SQLite helper for launch.db at schema version 1, with one launch table; insertAll writes a
 * batch of events in a single transaction.
 */
package launch

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import events.LaunchEvent

/** The launch events, in SQLite. */
class LaunchStore(context: Context) : SQLiteOpenHelper(context, "launch.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE launch (id INTEGER PRIMARY KEY AUTOINCREMENT, sid TEXT, local_id INTEGER, ts INTEGER," +
                " app_version TEXT, app_channel TEXT, session_type INTEGER, user_unique_id TEXT, ssid TEXT," +
                " ab_sdk_version TEXT, flags INTEGER)"
        )
    }

    /**
     * Empty, so raising the version keeps the existing table and rows as they are.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun insertAll(events: List<LaunchEvent>) {
        // Opens or creates the database, running onCreate the first time.
        val db = writableDatabase
        // All rows commit together or none do: if any insert throws, the transaction ends without
        // being marked successful and is rolled back.
        db.beginTransaction()
        try {
            for (event in events) {
                val values = ContentValues()
                values.put("sid", event.sid)
                values.put("local_id", event.localId)
                values.put("ts", event.ts)
                values.put("app_version", event.appVersion)
                values.put("app_channel", event.appChannel)
                values.put("session_type", event.sessionType)
                values.put("user_unique_id", event.userUniqueId)
                values.put("ssid", event.ssid)
                values.put("ab_sdk_version", event.abSdkVersion)
                values.put("flags", event.flags)
                // Throws on a failed row instead of returning -1, which aborts the whole batch.
                db.insertOrThrow("launch", null, values)
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }
}
