/*
 * Implements ReportHistoryDao against a RoomDatabase by binding SQLite statements by hand. Both
 * insert methods share one insertion adapter, which binds the seven entity fields by position into
 * an INSERT OR IGNORE. deleteAll reuses one shared DELETE statement. Each write runs inside a
 * database transaction that is ended in a finally block. The two read methods acquire a pooled
 * query and copy cursor columns onto new ReportHistory objects. In a finally block they close the
 * cursor and release the query, even when mapping throws.
 */
package com.belmevel.spamresponse.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class ReportHistoryDao_Impl implements ReportHistoryDao {
    private final RoomDatabase __db;

    /**
     * Built once in the constructor and shared by insertReportSpam and insertAll, so both inserts
     * bind through the same statement text and column order.
     */
    private final EntityInsertionAdapter<ReportHistory> __insertionAdapterOfReportHistory;

    /**
     * Shared DELETE statement; deleteAll must give back whatever it acquires by calling release.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public ReportHistoryDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfReportHistory = new EntityInsertionAdapter<ReportHistory>(__db) {
            @Override
            public String createQuery() {
                // The column order here fixes the bind indexes used in bind: imageResourceId is 1,
                // id is 2, and so on up to reported_date at 7. Because of OR IGNORE, a row whose
                // id already exists is skipped and the stored row is kept unchanged.
                return "INSERT OR IGNORE INTO `ReportHistory`(`imageResourceId`,`id`,`number`,`message`,`date_time`,`name`,`reported_date`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ReportHistory value) {
                // imageResourceId is a primitive int and is always bound. Each String field is
                // checked first, because a null has to go through bindNull rather than bindString.
                stmt.bindLong(1, value.imageResourceId);
                if (value.id == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.id);
                }
                if (value.number == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.number);
                }
                if (value.message == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.message);
                }
                if (value.dateTime == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.dateTime);
                }
                // For example, an entity with id "a1" and a null name binds "a1" at index 2 and
                // SQL NULL at index 6.
                if (value.name == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.name);
                }
                if (value.reportedDate == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.reportedDate);
                }
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM ReportHistory";
                return _query;
            }
        };
    }

    @Override
    public void insertReportSpam(final ReportHistory report) {
        // If insert throws, setTransactionSuccessful is never reached, so endTransaction in the
        // finally block rolls the insert back.
        __db.beginTransaction();
        try {
            __insertionAdapterOfReportHistory.insert(report);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertAll(final List<ReportHistory> report) {
        __db.beginTransaction();
        try {
            // The whole list goes in one transaction, so a failure partway rolls back every row of
            // the batch. Rows that OR IGNORE skips do not count as failures, and an empty list
            // commits nothing.
            __insertionAdapterOfReportHistory.insert(report);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        // The statement is acquired before the transaction and released only after endTransaction.
        // This returns it to the shared slot whether or not the delete succeeds.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public List<ReportHistory> getAllReportHistory() {
        final String _sql = "SELECT * From ReportHistory";
        // The query takes zero bind arguments. The pooled query object is released in the finally
        // block, after the cursor is closed.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column indexes are looked up by name once, before the row loop.
            // getColumnIndexOrThrow fails at once if the result lacks a mapped column.
            final int _cursorIndexOfImageResourceId = _cursor.getColumnIndexOrThrow("imageResourceId");
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfNumber = _cursor.getColumnIndexOrThrow("number");
            final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
            final int _cursorIndexOfDateTime = _cursor.getColumnIndexOrThrow("date_time");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfReportedDate = _cursor.getColumnIndexOrThrow("reported_date");
            // The list is presized from the row count. An empty table gives an empty list, never
            // null.
            final List<ReportHistory> _result = new ArrayList<ReportHistory>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final ReportHistory _item;
                // Each row becomes a new ReportHistory, and a NULL in a text column comes back as
                // a null field.
                _item = new ReportHistory();
                _item.imageResourceId = _cursor.getInt(_cursorIndexOfImageResourceId);
                _item.id = _cursor.getString(_cursorIndexOfId);
                _item.number = _cursor.getString(_cursorIndexOfNumber);
                _item.message = _cursor.getString(_cursorIndexOfMessage);
                _item.dateTime = _cursor.getString(_cursorIndexOfDateTime);
                _item.name = _cursor.getString(_cursorIndexOfName);
                _item.reportedDate = _cursor.getString(_cursorIndexOfReportedDate);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public ReportHistory findId(final String id) {
        final String _sql = "SELECT * From ReportHistory WHERE ReportHistory.id = ?";
        // There is one bind slot for the id. A null id binds SQL NULL, and because id = NULL never
        // matches in SQL, the query returns no row and the method returns null.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, id);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfImageResourceId = _cursor.getColumnIndexOrThrow("imageResourceId");
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfNumber = _cursor.getColumnIndexOrThrow("number");
            final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
            final int _cursorIndexOfDateTime = _cursor.getColumnIndexOrThrow("date_time");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfReportedDate = _cursor.getColumnIndexOrThrow("reported_date");
            final ReportHistory _result;
            // Only the first row is read, and id is the primary key, so at most one row can match.
            // When no row matches the result is null, so callers must check for null.
            if(_cursor.moveToFirst()) {
                _result = new ReportHistory();
                _result.imageResourceId = _cursor.getInt(_cursorIndexOfImageResourceId);
                _result.id = _cursor.getString(_cursorIndexOfId);
                _result.number = _cursor.getString(_cursorIndexOfNumber);
                _result.message = _cursor.getString(_cursorIndexOfMessage);
                _result.dateTime = _cursor.getString(_cursorIndexOfDateTime);
                _result.name = _cursor.getString(_cursorIndexOfName);
                _result.reportedDate = _cursor.getString(_cursorIndexOfReportedDate);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed before the query is released, on both the return path and the
            // exception path.
            _cursor.close();
            _statement.release();
        }
    }
}
