/*
 * Keeps the events waiting to be sent as rows of one SQLite table in gata_events.db, with one
 * helper per application context. add stamps each row with the current time and an autoincrement
 * id; the queries read whole rows back as GATAEventBean sorted by id, so the oldest come first;
 * delete removes a given list by id. Reads and writes are synchronized on the store instance.
 */
package com.quadatix.android.gatasdkbase.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quadatix.android.gatasdkbase.bean.GATAEventBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The events waiting to be sent, one row each, in a SQLite table; oldest first in every query.
 */
public class EventStore extends SQLiteOpenHelper {

	private static final String TABLE = "events";
	private static EventStore instance = null;

	private final Context context;

	/**
	 * One store per application; a new Application (a new process) opens its own.
	 */
	public static synchronized EventStore getInstance(Context context) {
		Context app = context.getApplicationContext();
		// Compared by identity, so a different application context replaces the shared store
		// instead of reusing one tied to the old one.
		if (instance == null || instance.context != app) {
			instance = new EventStore(app);
		}
		return instance;
	}

	private EventStore(Context app) {
		super(app, "gata_events.db", null, 1);
		this.context = app;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, dataType INTEGER NOT NULL,"
				+ " identifier INTEGER NOT NULL, content TEXT NOT NULL, time INTEGER NOT NULL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public synchronized long add(int dataType, int identifier, String content) {
		ContentValues values = new ContentValues();
		values.put("dataType", dataType);
		values.put("identifier", identifier);
		values.put("content", content);
		values.put("time", System.currentTimeMillis());
		// Returns the new row's id, or -1 when SQLite cannot insert the row.
		return getWritableDatabase().insert(TABLE, null, values);
	}

	public List<GATAEventBean> queryAll() {
		return query(null, null);
	}

	/**
	 * The events of one data type; an identifier below 0 takes every identifier.
	 */
	public List<GATAEventBean> queryByType(int dataType, int identifier) {
		if (identifier < 0) {
			return query("dataType = ?", new String[] {String.valueOf(dataType)});
		}
		return query("dataType = ? AND identifier = ?", new String[] {String.valueOf(dataType), String.valueOf(identifier)});
	}

	/**
	 * For [31, 400] the clause is "dataType NOT IN (?,?)" with args "31" and "400"; an empty list
	 * gives "NOT IN ()", which SQLite accepts and which matches every row.
	 */
	public List<GATAEventBean> queryExcluding(ArrayList<Integer> dataTypes) {
		StringBuilder marks = new StringBuilder();
		String[] args = new String[dataTypes.size()];
		for (int i = 0; i < args.length; i++) {
			marks.append(i == 0 ? "?" : ",?");
			args[i] = String.valueOf(dataTypes.get(i));
		}
		return query("dataType NOT IN (" + marks + ")", args);
	}

	public synchronized void delete(List<GATAEventBean> events) {
		SQLiteDatabase db = getWritableDatabase();
		// If any delete throws, setTransactionSuccessful is skipped and endTransaction rolls back,
		// so either all listed rows go or none do.
		db.beginTransaction();
		try {
			for (GATAEventBean event : events) {
				db.delete(TABLE, "id = ?", new String[] {String.valueOf(event.getId())});
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private synchronized List<GATAEventBean> query(String where, String[] args) {
		List<GATAEventBean> events = new ArrayList<GATAEventBean>();
		try (Cursor cursor = getReadableDatabase().query(TABLE, new String[] {"id", "dataType", "identifier", "content", "time"},
				where, args, null, null, "id")) {
			while (cursor.moveToNext()) {
				events.add(new GATAEventBean(cursor.getLong(0), cursor.getInt(1), cursor.getInt(2), cursor.getString(3), cursor.getLong(4)));
			}
		}
		return events;
	}
}
