/*
 * Stores assignment records (subject, topics, number and a flag, all passed around as strings) in
 * one SQLite table, and offers insert, update, delete, lookup and listing calls that exchange rows
 * as string maps keyed by column name. The open helper creates the table on first use and rebuilds
 * it empty when the version passed to the constructor rises. Reads map result columns by position,
 * so the column order in the create statement must match the indexes used in getSelected and
 * getAllEntries.
 */
package com.example.assignments;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class TheDb extends SQLiteOpenHelper {

    SQLiteDatabase db1;
    int ass_id;

    public TheDb(Context context) {
        // The file name and version 1 fix which database is opened; raising the version makes the
        // helper call onUpgrade on the next open.
        super(context, "test_four.db", null, 1);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        //creating a table inside the database, can add more tables in the similar way
        String query = "CREATE TABLE assignment (assignmentID INTEGER PRIMARY KEY, sub TEXT, top TEXT, no TEXT, flag INTEGER)";
        // assignmentID is an INTEGER PRIMARY KEY, so SQLite fills it from the row id when an
        // insert leaves it out; the readers take columns 0 to 4 in this order.
        db.execSQL(query);
    }



    @Override
    public void onUpgrade(SQLiteDatabase db, int old_version, int current_version) {
        // Dropping the table discards every stored row before onCreate rebuilds the empty schema.
        String query = "DROP TABLE IF EXISTS assignment";
        db.execSQL(query);
        onCreate(db);
    }

    public long insertEntry(HashMap<String, String> queryValues) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("sub", queryValues.get("sub"));
        values.put("top", queryValues.get("top"));
        values.put("no", queryValues.get("no"));
        values.put("flag", queryValues.get("flag"));
        // No assignmentID is put, so the returned row id is also the new record's key, or -1 if
        // the insert fails; a key missing from the map stores null in its column.
        long rowid = db.insert("assignment", null, values);
        db.close();
        return rowid;
    }

    public int updateEntry(HashMap<String, String> queryValues) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("assignmentID", queryValues.get("assignmentID"));
        values.put("sub", queryValues.get("sub"));
        values.put("top", queryValues.get("top"));
        values.put("no", queryValues.get("no"));
        values.put("flag", queryValues.get("flag"));
        // The map's assignmentID selects the row; the result is the number of rows changed, 0 when
        // no row has that id.
        return db.update("assignment", values, "assignmentID" + "=?", new String[] { queryValues.get("assignmentID") });
    }

    public void deleteSelected(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "DELETE FROM assignment WHERE assignmentID = '" + id + "'";
        db.execSQL(query);
    }
    
    public void deleteSelected2(String recordfile) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "DELETE FROM assignment WHERE sub = ?";
        // Removes every row with this subject, which may be several or none.
        db.execSQL(query, new Object[] { recordfile });
    }

    public HashMap<String, String> getSelected(int id) {
        HashMap<String, String> entry = new HashMap<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM assignment WHERE assignmentID = '" + id + "' ";
        Cursor cursor = db.rawQuery(selectQuery, null);
        // The id is the primary key, so at most one row matches; with none the returned map stays
        // empty.
        if (cursor.moveToFirst()) {
            do {
                entry.put("assignmentID", cursor.getString(0));
                entry.put("sub", cursor.getString(1));
                entry.put("top", cursor.getString(2));
                entry.put("no", cursor.getString(3));
                entry.put("flag", cursor.getString(4));
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        return entry;
    }

    public ArrayList<HashMap<String, String>> getAllEntries() {
        ArrayList<HashMap<String, String>> entryList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM assignment";
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> map = new HashMap<>();
                map.put("assignmentID", cursor.getString(0));
                map.put("sub", cursor.getString(1));
                map.put("top", cursor.getString(2));
                map.put("no", cursor.getString(3));
                map.put("flag", cursor.getString(4));
                // Each row gets its own map; an empty table yields an empty list.
                entryList.add(map);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        return entryList;
    }

    public int exists(int id) {
        int response=0;
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT 1 FROM assignment WHERE assignmentID = '" + id + "' ";

        Cursor cursor = db.rawQuery(query, null);//cursor points to a row, in lists of rows
        // Returns 1 when a row with this id is present and 0 otherwise.
        if (cursor.getCount() > 0)
            response =  1;
        cursor.close();                         // Dont forget to close your cursor
        return response;
    }

}
