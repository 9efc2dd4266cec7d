/*
 * Keeps each push notification shown on this device as one row of the "notification" table in
 * notification.db. getInstance hands out a single shared helper per process, built from the
 * application context so that no activity is held. save inserts through writableDatabase, which
 * opens or creates the file on first use.
 */
package com.galnebex.module

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.galnebex.bean.XGNotification

/**
 * The push notifications shown on this device (MessageReceiver), one row each, in a local SQLite
 * database.
 */
class NotificationStore private constructor(context: Context) :
        SQLiteOpenHelper(context.applicationContext, "notification.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        // Runs only when notification.db does not exist yet; SQLite fills in id on each insert.
        db.execSQL("CREATE TABLE notification (id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id INTEGER, title TEXT, " +
                "content TEXT, activity TEXT, notificationActionType INTEGER, update_time TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    /**
     * Adds the notification as a new row and gives it that row's id.
     */
    fun save(notification: XGNotification) {
        val values = ContentValues()
        values.put("msg_id", notification.msg_id)
        values.put("title", notification.title)
        values.put("content", notification.content)
        values.put("activity", notification.activity)
        values.put("notificationActionType", notification.notificationActionType)
        values.put("update_time", notification.update_time)
        // insert returns the new row id, or -1 when the insert fails, so id is -1 in that case.
        notification.id = writableDatabase.insert("notification", null, values).toInt()
    }

    companion object {
        @Volatile
        private var instance: NotificationStore? = null

        /**
         * The lock is taken only while instance is still null, and the second check stops two
         * threads from each building a helper.
         */
        fun getInstance(context: Context): NotificationStore =
                instance ?: synchronized(this) {
                    instance ?: NotificationStore(context).also { instance = it }
                }
    }
}
