/*
 * Room database holding one WidgetInfoModel table, built once into a companion-held instance; init
 * must run before requireInstance, and later init calls keep the first instance.
 */
package com.cyvelia.widgetphotoframe.widgetdata.widgetDb

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [WidgetInfoModel::class],
    version = 1,
    autoMigrations = [],
)
abstract class PhotoWidgetDb : RoomDatabase() {
    abstract fun widgetInfoDao(): WidgetInfoDao


    companion object {
        var instance: PhotoWidgetDb? = null

        fun init(context: Context) {
            if (instance == null) {
                val builder = Room.databaseBuilder(
                    context,
                    PhotoWidgetDb::class.java,
                    "PhotoWidgetDb.db"
                )
                // A version change without a migration drops and recreates the table, losing saved
                // widget rows.
                builder.fallbackToDestructiveMigration()
                builder.allowMainThreadQueries() // todo 异步
                instance = builder.build()
            }
        }

        @Synchronized
        fun requireInstance(): PhotoWidgetDb {
            // Throws NullPointerException before init.
            return instance!!
        }
    }
}
