/*
 * Stores and reads CollectionRow records in the SQLite table collectionrow through Room,
 * implementing ItemDao. The constructor builds one insertion adapter and three reusable statements
 * against the given database. Write methods run these inside a transaction and commit only when
 * the statement finishes without throwing. Read methods build a query, run it through DBUtil, copy
 * each cursor row field by field into a CollectionRow, and close the cursor and release the query
 * in a finally block. The wishlist column holds each row's boolean as 1 or 0 and splits rows into
 * the collection (0) and the wishlist (1).
 */
package com.elnedex.videogame.helper;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Each instance is bound to one RoomDatabase for its lifetime. All fields are final and set once
 * in the constructor, so every call on this DAO shares the same adapter and statement objects.
 */
public final class ItemDao_Impl implements ItemDao {
    /**
     * Database that every method runs against; it also provides the begin, mark-successful and end
     * transaction calls that wrap each write.
     */
    private final RoomDatabase __db;

    /**
     * Binds a CollectionRow's nine fields to the INSERT OR REPLACE statement; both insertAll and
     * insert go through it.
     */
    private final EntityInsertionAdapter<CollectionRow> __insertionAdapterOfCollectionRow;

    /**
     * Reusable statement that empties the table; used only by deleteAll.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    /**
     * Reusable statement with one placeholder for the itemId to remove; used only by deleteId.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteId;

    /**
     * Reusable statement with six placeholders: five new sort-related values followed by the
     * itemId; used only by updatePrimarySort.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdatePrimarySort;

    /**
     * Only stores the database and defines the SQL for each object; no statement is compiled
     * against the database here.
     */
    public ItemDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfCollectionRow = new EntityInsertionAdapter<CollectionRow>(__db) {
            @Override
            protected void bind(SupportSQLiteStatement statement, CollectionRow value) {
                // Placeholder order must match the column list in createQuery: itemId 1,
                // jsonString 2, wishlist 3, identityId 4, sortTitle 5 and the four sort columns 6
                // to 9. Reordering either side writes values into the wrong columns.
                statement.bindLong(1, value.getItemId());
                statement.bindString(2, value.getJsonString());
                final int _tmp;
                // SQLite has no boolean type, so true is stored as 1 and false as 0. getCollection
                // and getWishlist filter on exactly these two values.
                _tmp = value.getWishlist() ? 1 : 0;
                statement.bindLong(3, _tmp);
                statement.bindLong(4, value.getIdentityId());
                statement.bindString(5, value.getSortTitle());
                statement.bindString(6, value.getPrimarySort());
                statement.bindString(7, value.getSecondarySort());
                statement.bindString(8, value.getThirdSort());
                statement.bindString(9, value.getFourthSort());
            }

            @Override
            protected String createQuery() {
                // OR REPLACE means that when a new row clashes with an existing one on a unique or
                // primary key, the old row is deleted and the new one written. Inserting an item
                // that is already stored therefore overwrites it rather than failing.
                return "INSERT OR REPLACE INTO `CollectionRow` (`itemId`,`jsonString`,`wishlist`,`identityId`,`sortTitle`,`primarySort`,`secondarySort`,`thirdSort`,`fourthSort`) VALUES (?,?,?,?,?,?,?,?,?)";
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Removes every row, both collection and wishlist entries.
                final String _query = "DELETE FROM collectionrow";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteId = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Matches on itemId. itemExists matches on identityId instead, so the two methods
                // are keyed on different columns.
                final String _query = "DELETE FROM collectionrow WHERE itemId = ?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdatePrimarySort = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Rewrites the title and all four sort columns together, not only primarySort.
                // jsonString, wishlist and identityId are left as they were.
                final String _query = "UPDATE collectionrow SET sortTitle = ?, primarySort = ?, secondarySort = ?, thirdSort = ?, fourthSort = ? WHERE itemId = ?";
                return _query;
            }
        };
    }

    @Override
    public void insertAll(final List<CollectionRow> items) {
        // Room's check that this blocking call is not made from inside a suspending transaction.
        __db.assertNotSuspendingTransaction();
        // One transaction around the whole list makes the batch all or nothing. If any row throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back the rows already
        // written.
        __db.beginTransaction();
        try {
            __insertionAdapterOfCollectionRow.insert(items);
            __db.setTransactionSuccessful();
        } finally {
            // endTransaction in finally ends the transaction on both paths; it commits only if
            // setTransactionSuccessful was reached.
            __db.endTransaction();
        }
    }

    @Override
    public void insert(final CollectionRow... item) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfCollectionRow.insert(item);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
        // acquire hands out the shared compiled statement. The release in the outer finally
        // returns it, so later calls can reuse it even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        try {
            __db.beginTransaction();
            try {
                // executeUpdateDelete returns the number of rows removed, but the count is not
                // used.
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public void deleteId(final int id) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteId.acquire();
        int _argIndex = 1;
        // SQLite placeholder indexes start at 1, so the only placeholder is index 1.
        _stmt.bindLong(_argIndex, id);
        try {
            __db.beginTransaction();
            try {
                // If no row has this itemId, nothing is deleted and no error is raised.
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfDeleteId.release(_stmt);
        }
    }

    @Override
    public void updatePrimarySort(final int id, final String title, final String primaryValue,
            final String secondaryValue, final String thirdValue, final String fourthValue) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePrimarySort.acquire();
        int _argIndex = 1;
        // Arguments bind in placeholder order: title 1, the four sort values 2 to 5, and id 6 for
        // the WHERE clause. For example, updatePrimarySort(7, "Halo", "a", "b", "c", "d") sets
        // sortTitle to Halo and the four sort columns to a, b, c and d on the row whose itemId is
        // 7.
        _stmt.bindString(_argIndex, title);
        _argIndex = 2;
        _stmt.bindString(_argIndex, primaryValue);
        _argIndex = 3;
        _stmt.bindString(_argIndex, secondaryValue);
        _argIndex = 4;
        _stmt.bindString(_argIndex, thirdValue);
        _argIndex = 5;
        _stmt.bindString(_argIndex, fourthValue);
        _argIndex = 6;
        _stmt.bindLong(_argIndex, id);
        try {
            __db.beginTransaction();
            try {
                // An id with no matching row changes zero rows without any error.
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfUpdatePrimarySort.release(_stmt);
        }
    }

    @Override
    public List<CollectionRow> getAll() {
        final String _sql = "SELECT * FROM collectionrow";
        // The query takes no bound arguments. It is returned to Room's pool by release in the
        // finally block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        // Runs the query directly on the calling thread and returns a cursor over every row.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column indexes are looked up by name once, before the loop. A missing column throws
            // here instead of reading the wrong field.
            final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "itemId");
            final int _cursorIndexOfJsonString = CursorUtil.getColumnIndexOrThrow(_cursor, "jsonString");
            final int _cursorIndexOfWishlist = CursorUtil.getColumnIndexOrThrow(_cursor, "wishlist");
            final int _cursorIndexOfIdentityId = CursorUtil.getColumnIndexOrThrow(_cursor, "identityId");
            final int _cursorIndexOfSortTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "sortTitle");
            final int _cursorIndexOfPrimarySort = CursorUtil.getColumnIndexOrThrow(_cursor, "primarySort");
            final int _cursorIndexOfSecondarySort = CursorUtil.getColumnIndexOrThrow(_cursor, "secondarySort");
            final int _cursorIndexOfThirdSort = CursorUtil.getColumnIndexOrThrow(_cursor, "thirdSort");
            final int _cursorIndexOfFourthSort = CursorUtil.getColumnIndexOrThrow(_cursor, "fourthSort");
            // getCount gives the initial capacity, so the list does not need to grow while it
            // fills.
            final List<CollectionRow> _result = new ArrayList<CollectionRow>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final CollectionRow _item;
                final int _tmpItemId;
                _tmpItemId = _cursor.getInt(_cursorIndexOfItemId);
                // itemId goes to the constructor; every other field is set afterwards through a
                // setter.
                _item = new CollectionRow(_tmpItemId);
                final String _tmpJsonString;
                // A SQL NULL becomes a Java null rather than an empty string. The same rule holds
                // for each string column below.
                if (_cursor.isNull(_cursorIndexOfJsonString)) {
                    _tmpJsonString = null;
                } else {
                    _tmpJsonString = _cursor.getString(_cursorIndexOfJsonString);
                }
                _item.setJsonString(_tmpJsonString);
                final boolean _tmpWishlist;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfWishlist);
                // Any nonzero value reads as true, so 1 maps to true and 0 maps to false.
                _tmpWishlist = _tmp != 0;
                _item.setWishlist(_tmpWishlist);
                final int _tmpIdentityId;
                _tmpIdentityId = _cursor.getInt(_cursorIndexOfIdentityId);
                _item.setIdentityId(_tmpIdentityId);
                final String _tmpSortTitle;
                if (_cursor.isNull(_cursorIndexOfSortTitle)) {
                    _tmpSortTitle = null;
                } else {
                    _tmpSortTitle = _cursor.getString(_cursorIndexOfSortTitle);
                }
                _item.setSortTitle(_tmpSortTitle);
                final String _tmpPrimarySort;
                if (_cursor.isNull(_cursorIndexOfPrimarySort)) {
                    _tmpPrimarySort = null;
                } else {
                    _tmpPrimarySort = _cursor.getString(_cursorIndexOfPrimarySort);
                }
                _item.setPrimarySort(_tmpPrimarySort);
                final String _tmpSecondarySort;
                if (_cursor.isNull(_cursorIndexOfSecondarySort)) {
                    _tmpSecondarySort = null;
                } else {
                    _tmpSecondarySort = _cursor.getString(_cursorIndexOfSecondarySort);
                }
                _item.setSecondarySort(_tmpSecondarySort);
                final String _tmpThirdSort;
                if (_cursor.isNull(_cursorIndexOfThirdSort)) {
                    _tmpThirdSort = null;
                } else {
                    _tmpThirdSort = _cursor.getString(_cursorIndexOfThirdSort);
                }
                _item.setThirdSort(_tmpThirdSort);
                final String _tmpFourthSort;
                if (_cursor.isNull(_cursorIndexOfFourthSort)) {
                    _tmpFourthSort = null;
                } else {
                    _tmpFourthSort = _cursor.getString(_cursorIndexOfFourthSort);
                }
                _item.setFourthSort(_tmpFourthSort);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the query in finally frees both even when mapping a
            // row throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<CollectionRow> getCollection() {
        // Uses the same row mapping as getAll, limited to rows with wishlist 0. The insertion
        // adapter only ever writes 0 or 1 to that column, so such rows split cleanly between this
        // list and getWishlist.
        final String _sql = "SELECT * FROM collectionrow WHERE wishlist = 0";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "itemId");
            final int _cursorIndexOfJsonString = CursorUtil.getColumnIndexOrThrow(_cursor, "jsonString");
            final int _cursorIndexOfWishlist = CursorUtil.getColumnIndexOrThrow(_cursor, "wishlist");
            final int _cursorIndexOfIdentityId = CursorUtil.getColumnIndexOrThrow(_cursor, "identityId");
            final int _cursorIndexOfSortTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "sortTitle");
            final int _cursorIndexOfPrimarySort = CursorUtil.getColumnIndexOrThrow(_cursor, "primarySort");
            final int _cursorIndexOfSecondarySort = CursorUtil.getColumnIndexOrThrow(_cursor, "secondarySort");
            final int _cursorIndexOfThirdSort = CursorUtil.getColumnIndexOrThrow(_cursor, "thirdSort");
            final int _cursorIndexOfFourthSort = CursorUtil.getColumnIndexOrThrow(_cursor, "fourthSort");
            final List<CollectionRow> _result = new ArrayList<CollectionRow>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final CollectionRow _item;
                final int _tmpItemId;
                _tmpItemId = _cursor.getInt(_cursorIndexOfItemId);
                _item = new CollectionRow(_tmpItemId);
                final String _tmpJsonString;
                if (_cursor.isNull(_cursorIndexOfJsonString)) {
                    _tmpJsonString = null;
                } else {
                    _tmpJsonString = _cursor.getString(_cursorIndexOfJsonString);
                }
                _item.setJsonString(_tmpJsonString);
                final boolean _tmpWishlist;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfWishlist);
                _tmpWishlist = _tmp != 0;
                _item.setWishlist(_tmpWishlist);
                final int _tmpIdentityId;
                _tmpIdentityId = _cursor.getInt(_cursorIndexOfIdentityId);
                _item.setIdentityId(_tmpIdentityId);
                final String _tmpSortTitle;
                if (_cursor.isNull(_cursorIndexOfSortTitle)) {
                    _tmpSortTitle = null;
                } else {
                    _tmpSortTitle = _cursor.getString(_cursorIndexOfSortTitle);
                }
                _item.setSortTitle(_tmpSortTitle);
                final String _tmpPrimarySort;
                if (_cursor.isNull(_cursorIndexOfPrimarySort)) {
                    _tmpPrimarySort = null;
                } else {
                    _tmpPrimarySort = _cursor.getString(_cursorIndexOfPrimarySort);
                }
                _item.setPrimarySort(_tmpPrimarySort);
                final String _tmpSecondarySort;
                if (_cursor.isNull(_cursorIndexOfSecondarySort)) {
                    _tmpSecondarySort = null;
                } else {
                    _tmpSecondarySort = _cursor.getString(_cursorIndexOfSecondarySort);
                }
                _item.setSecondarySort(_tmpSecondarySort);
                final String _tmpThirdSort;
                if (_cursor.isNull(_cursorIndexOfThirdSort)) {
                    _tmpThirdSort = null;
                } else {
                    _tmpThirdSort = _cursor.getString(_cursorIndexOfThirdSort);
                }
                _item.setThirdSort(_tmpThirdSort);
                final String _tmpFourthSort;
                if (_cursor.isNull(_cursorIndexOfFourthSort)) {
                    _tmpFourthSort = null;
                } else {
                    _tmpFourthSort = _cursor.getString(_cursorIndexOfFourthSort);
                }
                _item.setFourthSort(_tmpFourthSort);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<CollectionRow> getWishlist() {
        // Uses the same row mapping as getAll, limited to rows with wishlist 1, which is the value
        // the insertion adapter writes for true.
        final String _sql = "SELECT * FROM collectionrow WHERE wishlist = 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "itemId");
            final int _cursorIndexOfJsonString = CursorUtil.getColumnIndexOrThrow(_cursor, "jsonString");
            final int _cursorIndexOfWishlist = CursorUtil.getColumnIndexOrThrow(_cursor, "wishlist");
            final int _cursorIndexOfIdentityId = CursorUtil.getColumnIndexOrThrow(_cursor, "identityId");
            final int _cursorIndexOfSortTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "sortTitle");
            final int _cursorIndexOfPrimarySort = CursorUtil.getColumnIndexOrThrow(_cursor, "primarySort");
            final int _cursorIndexOfSecondarySort = CursorUtil.getColumnIndexOrThrow(_cursor, "secondarySort");
            final int _cursorIndexOfThirdSort = CursorUtil.getColumnIndexOrThrow(_cursor, "thirdSort");
            final int _cursorIndexOfFourthSort = CursorUtil.getColumnIndexOrThrow(_cursor, "fourthSort");
            final List<CollectionRow> _result = new ArrayList<CollectionRow>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final CollectionRow _item;
                final int _tmpItemId;
                _tmpItemId = _cursor.getInt(_cursorIndexOfItemId);
                _item = new CollectionRow(_tmpItemId);
                final String _tmpJsonString;
                if (_cursor.isNull(_cursorIndexOfJsonString)) {
                    _tmpJsonString = null;
                } else {
                    _tmpJsonString = _cursor.getString(_cursorIndexOfJsonString);
                }
                _item.setJsonString(_tmpJsonString);
                final boolean _tmpWishlist;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfWishlist);
                _tmpWishlist = _tmp != 0;
                _item.setWishlist(_tmpWishlist);
                final int _tmpIdentityId;
                _tmpIdentityId = _cursor.getInt(_cursorIndexOfIdentityId);
                _item.setIdentityId(_tmpIdentityId);
                final String _tmpSortTitle;
                if (_cursor.isNull(_cursorIndexOfSortTitle)) {
                    _tmpSortTitle = null;
                } else {
                    _tmpSortTitle = _cursor.getString(_cursorIndexOfSortTitle);
                }
                _item.setSortTitle(_tmpSortTitle);
                final String _tmpPrimarySort;
                if (_cursor.isNull(_cursorIndexOfPrimarySort)) {
                    _tmpPrimarySort = null;
                } else {
                    _tmpPrimarySort = _cursor.getString(_cursorIndexOfPrimarySort);
                }
                _item.setPrimarySort(_tmpPrimarySort);
                final String _tmpSecondarySort;
                if (_cursor.isNull(_cursorIndexOfSecondarySort)) {
                    _tmpSecondarySort = null;
                } else {
                    _tmpSecondarySort = _cursor.getString(_cursorIndexOfSecondarySort);
                }
                _item.setSecondarySort(_tmpSecondarySort);
                final String _tmpThirdSort;
                if (_cursor.isNull(_cursorIndexOfThirdSort)) {
                    _tmpThirdSort = null;
                } else {
                    _tmpThirdSort = _cursor.getString(_cursorIndexOfThirdSort);
                }
                _item.setThirdSort(_tmpThirdSort);
                final String _tmpFourthSort;
                if (_cursor.isNull(_cursorIndexOfFourthSort)) {
                    _tmpFourthSort = null;
                } else {
                    _tmpFourthSort = _cursor.getString(_cursorIndexOfFourthSort);
                }
                _item.setFourthSort(_tmpFourthSort);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public boolean itemExists(final int id) {
        // Checks identityId, not itemId, so the argument must be an identity id. EXISTS yields one
        // row holding 1 if any row matches and 0 otherwise.
        final String _sql = "SELECT EXISTS(SELECT * FROM collectionrow WHERE identityId = ?)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final boolean _result;
            // getInt(0) reads the single unnamed result column. The else branch returns false only
            // when the cursor comes back with no rows.
            if(_cursor.moveToFirst()) {
                final int _tmp;
                _tmp = _cursor.getInt(0);
                _result = _tmp != 0;
            } else {
                _result = false;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int collectionCount() {
        // Counts rows with wishlist 0, so the result matches the size of the list getCollection
        // would return at the same moment.
        final String _sql = "SELECT COUNT(*) FROM collectionrow WHERE wishlist = 0";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            // COUNT(*) yields one row even on an empty table, giving 0. The else branch also
            // returns 0 if no row comes back.
            if(_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int wishlistCount() {
        // Counts rows with wishlist 1, so the result matches the size of the list getWishlist
        // would return at the same moment.
        final String _sql = "SELECT COUNT(*) FROM collectionrow WHERE wishlist = 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            if(_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns an empty list because every column is read and written directly as an int or a
     * String, with no Room type converter involved.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
