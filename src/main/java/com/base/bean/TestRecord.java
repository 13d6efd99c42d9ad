/*
 * Maps one speed test to a row of the test_record table in the private database speed.db. The
 * database is opened through App's Context, so App.onCreate must have run first. Every call opens
 * the database, creates the table if needed and closes it when done. save inserts while id is 0
 * and keeps the new row id, then updates by id on later calls; findAll reads every row back in id
 * order.
 */
package com.base.bean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.base.app.App;

import java.util.ArrayList;
import java.util.List;

/**
 * One speed test, kept as one row of the app's SQLite database. The first save inserts the row;
 * every later save of the same object updates it.
 */
public class TestRecord {
    private static final String TABLE = "test_record";

    public long id;
    public String type;//网络类型
    public String date;
    public int maxDaikuan;
    public int mindaikuan;
    public int max_down_speed;
    public int min_down_speed;
    public int down_speed;//平均下载速度
    public int dnsyanshi;//DNS延时
    public float yanshi;//ping延时

    /**
     * Runs CREATE TABLE IF NOT EXISTS on every open, so whichever of save or findAll comes first
     * builds the schema; the column names here must match the keys used in save and findAll.
     */
    private static SQLiteDatabase open() {
        SQLiteDatabase db = App.getInstance().openOrCreateDatabase("speed.db", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, date TEXT,"
                + " maxDaikuan INTEGER, mindaikuan INTEGER, max_down_speed INTEGER, min_down_speed INTEGER,"
                + " down_speed INTEGER, dnsyanshi INTEGER, yanshi REAL)");
        return db;
    }

    public void save() {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("date", date);
        values.put("maxDaikuan", maxDaikuan);
        values.put("mindaikuan", mindaikuan);
        values.put("max_down_speed", max_down_speed);
        values.put("min_down_speed", min_down_speed);
        values.put("down_speed", down_speed);
        values.put("dnsyanshi", dnsyanshi);
        values.put("yanshi", yanshi);
        try (SQLiteDatabase db = open()) {
            // id 0 marks a record that was never saved, because AUTOINCREMENT starts row ids at 1.
            // Storing insert's returned row id makes a second save of the same object update its
            // row instead of adding a second row.
            if (id == 0) {
                id = db.insert(TABLE, null, values);
            } else {
                db.update(TABLE, values, "id = ?", new String[]{String.valueOf(id)});
            }
        }
    }

    public static List<TestRecord> findAll() {
        List<TestRecord> list = new ArrayList<>();
        // Ordering by id returns records oldest first, so the history list receives them in the
        // order they were saved.
        try (SQLiteDatabase db = open(); Cursor cursor = db.query(TABLE, null, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                TestRecord record = new TestRecord();
                // getColumnIndexOrThrow throws if a column is missing instead of returning -1 and
                // reading a wrong index.
                record.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
                record.type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
                record.date = cursor.getString(cursor.getColumnIndexOrThrow("date"));
                record.maxDaikuan = cursor.getInt(cursor.getColumnIndexOrThrow("maxDaikuan"));
                record.mindaikuan = cursor.getInt(cursor.getColumnIndexOrThrow("mindaikuan"));
                record.max_down_speed = cursor.getInt(cursor.getColumnIndexOrThrow("max_down_speed"));
                record.min_down_speed = cursor.getInt(cursor.getColumnIndexOrThrow("min_down_speed"));
                record.down_speed = cursor.getInt(cursor.getColumnIndexOrThrow("down_speed"));
                record.dnsyanshi = cursor.getInt(cursor.getColumnIndexOrThrow("dnsyanshi"));
                record.yanshi = cursor.getFloat(cursor.getColumnIndexOrThrow("yanshi"));
                list.add(record);
            }
        }
        return list;
    }
}
