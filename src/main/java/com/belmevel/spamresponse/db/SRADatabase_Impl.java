/*
 * Supplies the concrete SRADatabase. It tells the open helper how to create, drop and validate the
 * single ReportHistory table. It registers that table with the invalidation tracker and lazily
 * hands out one ReportHistoryDao_Impl per database instance. On open, the delegate stores the live
 * SupportSQLiteDatabase and starts invalidation tracking before any registered callbacks run.
 * clearAllTables empties the table in a transaction, then checkpoints the write-ahead log and
 * vacuums the file.
 */
package com.belmevel.spamresponse.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SRADatabase_Impl extends SRADatabase {
    // volatile so that the unsynchronized first check in historyModel sees a fully built DAO
    // published by another thread.
    private volatile ReportHistoryDao _reportHistoryDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The delegate version 1 matches the version in SRADatabase's @Database annotation. The
        // two hash strings passed at the end are compared with the hash stored in
        // room_master_table when an existing database is opened.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // The table mirrors ReportHistory. imageResourceId is NOT NULL because it is a
                // primitive int, id is NOT NULL as the @NonNull primary key, and the other text
                // columns accept NULL.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `ReportHistory` (`imageResourceId` INTEGER NOT NULL, `id` TEXT NOT NULL, `number` TEXT, `message` TEXT, `date_time` TEXT, `name` TEXT, `reported_date` TEXT, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Records this schema's identity hash so that a later open can tell whether the
                // table definitions have changed.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"2fd57bdd836cd8dfe98c022961f45d66\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Only the entity table is dropped; room_master_table stays in place.
                _db.execSQL("DROP TABLE IF EXISTS `ReportHistory`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // mCallbacks may be null when no callbacks were added to the builder, so it is
                // checked before looping.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase is set before the invalidation tracker is initialised and before the
                // callbacks run, so both of them see the open database.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // Gives the expected layout column by column: the SQL type, the NOT NULL flag and
                // the primary-key position. id has position 1 and every other column has 0 as a
                // non-key column.
                final HashMap<String, TableInfo.Column> _columnsReportHistory = new HashMap<String, TableInfo.Column>(7);
                _columnsReportHistory.put("imageResourceId", new TableInfo.Column("imageResourceId", "INTEGER", true, 0));
                _columnsReportHistory.put("id", new TableInfo.Column("id", "TEXT", true, 1));
                _columnsReportHistory.put("number", new TableInfo.Column("number", "TEXT", false, 0));
                _columnsReportHistory.put("message", new TableInfo.Column("message", "TEXT", false, 0));
                _columnsReportHistory.put("date_time", new TableInfo.Column("date_time", "TEXT", false, 0));
                _columnsReportHistory.put("name", new TableInfo.Column("name", "TEXT", false, 0));
                _columnsReportHistory.put("reported_date", new TableInfo.Column("reported_date", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysReportHistory = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesReportHistory = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoReportHistory = new TableInfo("ReportHistory", _columnsReportHistory, _foreignKeysReportHistory, _indicesReportHistory);
                final TableInfo _existingReportHistory = TableInfo.read(_db, "ReportHistory");
                // Any difference between the expected table and the one on disk, such as a missing
                // column or changed nullability, stops the open with an IllegalStateException that
                // prints both.
                if (! _infoReportHistory.equals(_existingReportHistory)) {
                    throw new IllegalStateException("Migration didn't properly handle ReportHistory(com.belmevel.spamresponse.db.ReportHistory).\n"
                            + " Expected:\n" + _infoReportHistory + "\n"
                            + " Found:\n" + _existingReportHistory);
                }
            }
        }, "2fd57bdd836cd8dfe98c022961f45d66", "44b0b45ae1c4b4727b23c3703d46501e");
        // The database file name comes from the configuration, which SRADatabase sets to its
        // simple class name.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Only ReportHistory is tracked, so observers are notified only of writes to that table.
        return new InvalidationTracker(this, "ReportHistory");
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, because the delete, checkpoint and VACUUM below
        // all block.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `ReportHistory`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Once the transaction has ended, a full WAL checkpoint writes the logged pages into
            // the main file. VACUUM runs only when no outer transaction is still open, because
            // SQLite rejects VACUUM inside a transaction.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public ReportHistoryDao historyModel() {
        // Double-checked locking: once the DAO exists, the fast path skips the lock. The second
        // null check under the lock stops two racing threads from each building their own DAO.
        if (_reportHistoryDao != null) {
            return _reportHistoryDao;
        } else {
            synchronized(this) {
                if(_reportHistoryDao == null) {
                    _reportHistoryDao = new ReportHistoryDao_Impl(this);
                }
                return _reportHistoryDao;
            }
        }
    }
}
