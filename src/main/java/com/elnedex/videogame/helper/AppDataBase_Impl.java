/*
 * Sets up the Room database at schema version 1. createOpenHelper gives Room a delegate that
 * creates, drops, validates and opens the CollectionRow table, and builds the SQLite helper from
 * the configured factory. The invalidation tracker watches that table for changes. itemDao hands
 * out one ItemDao_Impl per database, built on first use. clearAllTables empties the table in a
 * transaction, then checkpoints the write-ahead log and vacuums.
 */
package com.elnedex.videogame.helper;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room database holding the single CollectionRow table. Room.databaseBuilder finds this class by
 * the name AppDataBase_Impl. The table's columns are the ones ItemDao_Impl reads and writes.
 */
public final class AppDataBase_Impl extends AppDataBase {
    /**
     * Being volatile lets itemDao read it outside the lock and still see a fully built instance.
     */
    private volatile ItemDao _itemDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
        // 1 is the schema version. The first string passed after this delegate is the same
        // identity hash that createAllTables stores in room_master_table.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(final SupportSQLiteDatabase db) {
                // Every column is NOT NULL and itemId is the primary key; IF NOT EXISTS leaves an
                // existing table alone.
                db.execSQL("CREATE TABLE IF NOT EXISTS `CollectionRow` (`itemId` INTEGER NOT NULL, `jsonString` TEXT NOT NULL, `wishlist` INTEGER NOT NULL, `identityId` INTEGER NOT NULL, `sortTitle` TEXT NOT NULL, `primarySort` TEXT NOT NULL, `secondarySort` TEXT NOT NULL, `thirdSort` TEXT NOT NULL, `fourthSort` TEXT NOT NULL, PRIMARY KEY(`itemId`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE keeps a single row under the fixed id, so running again
                // overwrites the hash instead of adding a row.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c4a1f0e2b7d94e6a8f3b5d2c1e0a9b87')");
            }

            @Override
            public void dropAllTables(final SupportSQLiteDatabase db) {
                // Only the data table is dropped, and the callbacks learn of the destructive
                // migration after the drop.
                db.execSQL("DROP TABLE IF EXISTS `CollectionRow`");
                // Copied to a local so the callback list is read once for the loop.
                final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(final SupportSQLiteDatabase db) {
                final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(final SupportSQLiteDatabase db) {
                // The open database is stored and the invalidation tracker initialised before the
                // callbacks run, so onOpen callbacks see a tracked database.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(final SupportSQLiteDatabase db) {
                // Runs before any migration; this schema declares no FTS table.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public void onPostMigrate(final SupportSQLiteDatabase db) {
            }

            /**
             * An existing table whose columns differ from these fails validation; with
             * fallbackToDestructiveMigration the table is then dropped and created again.
             */
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
                // Sized for the nine columns. Each Column gives the name, SQL type, not-null flag,
                // primary-key position (1 for itemId, 0 for the rest) and no default, mirroring
                // createAllTables.
                final HashMap<String, TableInfo.Column> _columnsCollectionRow = new HashMap<String, TableInfo.Column>(9);
                _columnsCollectionRow.put("itemId", new TableInfo.Column("itemId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCollectionRow.put("jsonString", new TableInfo.Column("jsonString", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCollectionRow.put("wishlist", new TableInfo.Column("wishlist", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCollectionRow.put("identityId", new TableInfo.Column("identityId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCollectionRow.put("sortTitle", new TableInfo.Column("sortTitle", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCollectionRow.put("primarySort", new TableInfo.Column("primarySort", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCollectionRow.put("secondarySort", new TableInfo.Column("secondarySort", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCollectionRow.put("thirdSort", new TableInfo.Column("thirdSort", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCollectionRow.put("fourthSort", new TableInfo.Column("fourthSort", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysCollectionRow = new HashSet<TableInfo.ForeignKey>(0);
                // No foreign keys or indices are expected, so an existing table that carries
                // either one fails the comparison.
                final HashSet<TableInfo.Index> _indicesCollectionRow = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoCollectionRow = new TableInfo("CollectionRow", _columnsCollectionRow, _foreignKeysCollectionRow, _indicesCollectionRow);
                final TableInfo _existingCollectionRow = TableInfo.read(db, "CollectionRow");
                if (!_infoCollectionRow.equals(_existingCollectionRow)) {
                    // The message names the entity class and prints both schemas, so the differing
                    // column can be seen.
                    return new RoomOpenHelper.ValidationResult(false, "CollectionRow(com.elnedex.videogame.helper.CollectionRow).\n"
                            + " Expected:\n" + _infoCollectionRow + "\n"
                            + " Found:\n" + _existingCollectionRow);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "c4a1f0e2b7d94e6a8f3b5d2c1e0a9b87", "5e0b8d3f2a6c4e1b9d7f0a2c4e6b8d1f");
        // The file name comes from the configuration, and the factory held there decides which
        // SQLite implementation opens it.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name)
                .callback(_openCallback)
                .build();
        return config.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // There are no shadow tables or views, so change notifications track CollectionRow only.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "CollectionRow");
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, unless the builder allowed main-thread queries.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // If the DELETE throws, success is never marked, so endTransaction rolls the
            // transaction back.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `CollectionRow`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs in finally once the transaction has ended, checkpointing the write-ahead log;
            // the returned cursor is closed at once.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite rejects VACUUM inside a transaction, so it is skipped while a caller's outer
            // transaction is still open.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // Maps the DAO interface to the converter classes that ItemDao_Impl declares it needs.
        _typeConvertersMap.put(ItemDao.class, ItemDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // There are no auto-migration specs, and getAutoMigrations below returns an empty list
        // whatever map it is given.
        return new HashSet<Class<? extends AutoMigrationSpec>>();
    }

    @Override
    public List<Migration> getAutoMigrations(final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        return new ArrayList<Migration>();
    }

    @Override
    public ItemDao itemDao() {
        // Double-checked locking: once the field is set, the fast path skips the lock, and the
        // second null check under the lock stops two threads from each building a DAO.
        if (_itemDao != null) {
            return _itemDao;
        } else {
            synchronized (this) {
                if (_itemDao == null) {
                    _itemDao = new ItemDao_Impl(this);
                }
                return _itemDao;
            }
        }
    }
}
