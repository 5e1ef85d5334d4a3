/*
 * Base class for the table adapters: it keeps a Context and a SQLiteDatabase handle, open()
 * connects the handle to the file at DBDefine's path, close() releases it, and subclasses wrap
 * every query between those two calls.
 */
package au.com.LorlaRa.LiveProject.Database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseAdapter {

	private static DatabaseHelper mDbHelper;
	protected Context mCtx;
	protected SQLiteDatabase mDb;

	/**
	 * Expects mDb to be open already; a query on a missing table throws SQLException, which is
	 * reported as the table not existing.
	 */
	public boolean tableExist(String tb){
		String getCommand = "SELECT * FROM "+tb;
		Cursor cursor;
		try {
			cursor = mDb.rawQuery(getCommand, null);
		} catch (SQLException e) {
			// no such table
			return false;
		}
		if (cursor == null){
			return false;
		}
		cursor.close();
		return true;
	}

	/**
	 * Opens and closes the database itself, so calling it while a caller still needs mDb open
	 * leaves that caller with a closed handle.
	 */
	public int numberTableRow(String tableName){
		Cursor cursor = null;
		int count = 0;
		this.open();
		try{
			cursor = mDb.rawQuery("SELECT * FROM " + tableName, null);
			if (cursor != null && cursor.getCount() > 0){
				cursor.close();
				count =  cursor.getCount();
			}
		} finally {
			if(cursor != null) cursor.close();
			this.close();
		}

		return count;
	}
	public DatabaseAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	public DatabaseAdapter open() throws SQLException {
		// A new helper is built on every call, and createDataBase runs each time before the file
		// is opened read-write.
		mDbHelper = new DatabaseHelper(mCtx);
		mDbHelper.createDataBase();
		mDb = SQLiteDatabase.openDatabase(DBDefine.getDBPath() + DBDefine.DATABASE_NAME, null,
				SQLiteDatabase.OPEN_READWRITE);
		return this;
	}

	public synchronized void close() {
		if(mDb!=null)
			mDb.close();
	}
}
