package com.belmevel.spamresponse.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the backend - ROOM database. This database containing a table of {@link
 * ReportHistory}.
 */
@Database(entities = {ReportHistory.class}, version = 1, exportSchema = false)
public abstract class SRADatabase extends RoomDatabase {
    /**
     * The only instance
     */
    private static SRADatabase INSTANCE;


    /**
     * Gets the singleton instance of SRADatabase.
     *
     * @param context The context.
     * @return The singleton instance of SRADatabase.
     */
    public static synchronized SRADatabase getInMemoryDatabase(Context context) {
        // Built once with the application context so no Activity is held by the static field; the
        // file name is the class simple name, so the data persists on disk.
        if (INSTANCE == null) {
            INSTANCE =
                    Room.databaseBuilder(context.getApplicationContext(),
                        SRADatabase.class,
                        SRADatabase.class.getSimpleName())
                    .build();
        }
        return INSTANCE;
    }


    /**
     * Closes and releases the singleton instance.
     */
    public static synchronized void destroyInstance() {
        // After close, the next getInMemoryDatabase call builds a fresh instance.
        if (INSTANCE != null) {
            INSTANCE.close();
        }
        INSTANCE = null;
    }

    public abstract ReportHistoryDao historyModel();

    /**
     * Adds the SPAM reported numbers on database instance.
     *
     * @param list List of Reported numbers.
     */
    public static void populateHistory(ArrayList<ReportHistory> list) {
        // Null or empty lists are ignored. INSTANCE must already be set by getInMemoryDatabase, or
        // this throws NullPointerException.
        if (null != list && list.size() > 0) {
            ReportHistoryDao dao = INSTANCE.historyModel();
            dao.insertAll(list);

        }
    }


    /**
     * Gets all the SPAM reported history.
     *
     * @return List of reported history entries.
     */
    public static List<ReportHistory> getAllHistory() {
        // Same precondition as populateHistory: the singleton must exist. Not synchronized with
        // destroyInstance.
        ReportHistoryDao dao = INSTANCE.historyModel();
        return dao.getAllReportHistory();
    }


}
