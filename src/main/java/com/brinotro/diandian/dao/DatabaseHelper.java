/*
 * Creates and migrates the app's local SQLite database, local.db, at schema version 10 through the
 * SQLiteOpenHelper callbacks. onCreate builds every table in its current layout. onUpgrade either
 * rebuilds everything or adds columns and tables step by step, so a fresh install and an upgraded
 * one should end up with the same columns.
 */
package com.brinotro.diandian.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public final class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(Context context) {
        super(context, "local.db", null, 10);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // Runs only when no database file exists yet. Every table but DeleteRecord is keyed on a
        // CHAR(32) ID, and every table but LocalDevice has a Version column.
        db.execSQL("CREATE TABLE Restaurant(ID CHAR(32) PRIMARY KEY, Name VARCHAR(120), Info TEXT, Owner VARCHAR(100), AuthPassword VARCHAR(32), Version INTEGER, LastVersion INTEGER)");
        db.execSQL("CREATE TABLE RestaurantPhoto(ID CHAR(32) PRIMARY KEY, RestaurantID CHAR(32), Photo BLOB, Version INTEGER)");
        db.execSQL("CREATE TABLE DinningTable(ID CHAR(32) PRIMARY KEY, Name VARCHAR(20), NumOfChair INTEGER, RestaurantID CHAR(32), QRCode TEXT, Version INTEGER)");
        db.execSQL("CREATE TABLE MenuCategory(ID CHAR(32) PRIMARY KEY, Caption VARCHAR(20), RestaurantID CHAR(32), Version INTEGER, OrderFactor INTEGER)");
        db.execSQL("CREATE TABLE Menu(ID CHAR(32) PRIMARY KEY, CategoryID CHAR(32),Caption VARCHAR(20), Summary VARCHAR(300), Price double, Icon BLOB, PhotoFile VARCHAR(300), Version INTEGER, State INTEGER, MoreInfo TEXT, OrderFactor INTEGER)");
        db.execSQL("CREATE TABLE LocalBill(ID CHAR(32) PRIMARY KEY, RestaurantID CHAR(32), TableName VARCHAR(20), Data TEXT, Remark VARCHAR(50), CreateTime TIMESTAMP, State INTEGER, Version INTEGER, DeviceID CHAR(32), Type INTEGER)");
        db.execSQL("CREATE TABLE DeleteRecord(RecordID VARCHAR(100) PRIMARY KEY, Type INTEGER, Version INTEGER, RestaurantID CHAR(32))");
        db.execSQL("CREATE TABLE Device(ID CHAR(32) PRIMARY KEY, Name VARCHAR(50), Type INTEGER, Version INTEGER, BillLastVersion INTEGER, RestaurantID CHAR(32), State INTEGER)");
        db.execSQL("CREATE TABLE LocalDevice(ID CHAR(32) PRIMARY KEY, LastVersion INTEGER)");
        db.execSQL("CREATE TABLE Misc(ID CHAR(32) PRIMARY KEY, DataJson TEXT, Type INTEGER, Version INTEGER, RestaurantID CHAR(32), Referer CHAR(32))");
        db.execSQL("CREATE TABLE LocalMisc(ID CHAR(32) PRIMARY KEY, DataJson TEXT, Type INTEGER, Version INTEGER, RestaurantID CHAR(32), DeviceID CHAR(32), Referer CHAR(32))");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("SQLITE", "onUpgrade");
        // Databases older than version 5 are not migrated: their tables are dropped, with their
        // rows, and onCreate rebuilds them in the current layout.
        if (5 > oldVersion) {
            db.execSQL("DROP TABLE Restaurant");
            db.execSQL("DROP TABLE RestaurantPhoto");
            db.execSQL("DROP TABLE DinningTable");
            db.execSQL("DROP TABLE MenuCategory");
            db.execSQL("DROP TABLE Menu");
            db.execSQL("DROP TABLE LocalBill");
            db.execSQL("DROP TABLE DeleteRecord");
            db.execSQL("DROP TABLE Device");
            db.execSQL("DROP TABLE LocalDevice");
            // Misc is dropped only when upgrading from version 4; for older versions no DROP is
            // issued for it before onCreate creates it.
            if (4 == oldVersion) {
                db.execSQL("DROP TABLE Misc");
            }
            onCreate(db);
            // The return is needed because falling through would run the ALTER steps below on
            // tables onCreate already built with those columns, and SQLite rejects a duplicate
            // column.
            return;
        }
        // Each step runs when oldVersion is below its threshold, so the steps apply cumulatively
        // in ascending order; from version 7, for example, the 8, 9 and 10 steps run, adding both
        // OrderFactor columns, Misc.Referer and LocalBill.Type.
        if (6 > oldVersion) {
            db.execSQL("ALTER TABLE Menu ADD MoreInfo TEXT");
        }
        if (7 > oldVersion) {
            db.execSQL("CREATE TABLE LocalMisc(ID CHAR(32) PRIMARY KEY, DataJson TEXT, Type INTEGER, Version INTEGER, RestaurantID CHAR(32), DeviceID CHAR(32), Referer CHAR(32))");
        }
        if (8 > oldVersion) {
            db.execSQL("ALTER TABLE MenuCategory ADD OrderFactor INTEGER");
            db.execSQL("ALTER TABLE Menu ADD OrderFactor INTEGER");
        }
        if (9 > oldVersion) {
            db.execSQL("ALTER TABLE Misc ADD Referer CHAR(32)");
        }
        if (10 > oldVersion) {
            // Rows created before this step hold NULL in Type, which LocalBill.fromCursor reads as
            // 0.
            db.execSQL("ALTER TABLE LocalBill ADD Type INTEGER");
        }
    }
}
