/*
 * Declares the Room queries on the ReportHistory table: read every row, look up one row by id,
 * insert one or many rows, and delete all rows. An insert whose id already exists is skipped.
 */
package com.belmevel.spamresponse.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface ReportHistoryDao {

    @Query("SELECT * From ReportHistory")
    List<ReportHistory> getAllReportHistory();

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insertReportSpam(ReportHistory report);

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insertAll(List<ReportHistory> report);

    @Query("DELETE FROM ReportHistory")
    void deleteAll();

    @Query("SELECT * From ReportHistory WHERE ReportHistory.id = :id")
    ReportHistory findId(String id);
}
