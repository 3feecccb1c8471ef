package com.pelnoza.animerious;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The app's SQLite database, closed after each call. bookmarkTable holds the bookmarked steps;
 * capture_id is the chapter.
 */
public class DBAccess extends SQLiteOpenHelper {
	private static final String DB_NAME = "animerious.db";
	private static final int DB_VERSION = 1;

	public DBAccess(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE bookmarkTable (title TEXT, subtitle TEXT, tutorial_id INTEGER, "
				+ "capture_id INTEGER, step_id INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * The table's column names, in their order.
	 */
	public String[] getColomns(String table) {
		Cursor cursor = getReadableDatabase().query(table, null, null, null, null, null, null, "0");
		String[] columns = cursor.getColumnNames();
		cursor.close();
		close();
		return columns;
	}

	public void insert(String table, String[] columns, String[] values) {
		ContentValues contentValues = new ContentValues();
		for (int i = 0; i < columns.length; i++)
			contentValues.put(columns[i], values[i]);
		getWritableDatabase().insert(table, null, contentValues);
		close();
	}

	/**
	 * The rows that match the where clause, each with the given columns' values in their order.
	 */
	public ArrayList<String[]> select(String table, String[] columns, String where) {
		ArrayList<String[]> rows = new ArrayList<String[]>();
		Cursor cursor = getReadableDatabase().query(table, columns, where, null, null, null, null);
		while (cursor.moveToNext()) {
			String[] row = new String[columns.length];
			for (int i = 0; i < columns.length; i++)
				row[i] = cursor.getString(i);
			rows.add(row);
		}
		cursor.close();
		close();
		return rows;
	}
}
