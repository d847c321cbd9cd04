/*
 * Room entity for one spam report, stored as a row of the ReportHistory table and keyed by the
 * non-null String id; every other column is nullable text except the primitive imageResourceId.
 */
package com.belmevel.spamresponse.db;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class ReportHistory {
    @ColumnInfo(name = "imageResourceId")
    public int imageResourceId;

    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "id")
    public String id;

    @ColumnInfo(name = "number")
    public String number;

    @ColumnInfo(name = "message")
    public String message;

    @ColumnInfo(name = "date_time")
    public String dateTime;

    @ColumnInfo(name = "name")
    public String name = null;

    @ColumnInfo(name = "reported_date")
    public String reportedDate;
}
