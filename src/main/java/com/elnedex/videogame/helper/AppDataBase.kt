/*
 * Room database with the single entity CollectionRow, exposed through ItemDao. One instance is
 * created on first use and kept in the companion object. Its file name comes from
 * Config.displayName, so destroyInstance must be called before a different name opens a different
 * file.
 */
package com.elnedex.videogame.helper

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [CollectionRow::class], version = 1, exportSchema = false)
abstract class AppDataBase : RoomDatabase() {
    abstract fun itemDao(): ItemDao

    companion object {
        private var instance: AppDataBase? = null
        fun getInstance(context: Context): AppDataBase {
            if (instance == null) {
                // Slashes become dashes in the file name, e.g. display name "A/B" gives "A-B_db".
                // Destructive migration means a version change drops stored rows.
                instance =
                    Room.databaseBuilder(context, AppDataBase::class.java, (Config.displayName + "_db").replace("/","-"))
                        .fallbackToDestructiveMigration()
                        .build()
            }
            return instance!!
        }

        fun destroyInstance() {
            if (instance != null) {
                if (instance!!.isOpen) {
                    instance!!.close()
                }
            }
            instance = null
        }
    }
}
