/*
 * Stores User records in a local SQLite table named User, maps rows back to User objects and
 * checks login credentials against them. Each public method opens the inherited connection and
 * closes it in finally. queryUser is the single read path, shared by getUserById and login.
 * addUsers and insertOrUpdateUser combine a lookup by ID with either insertUser or updateUser.
 */
package au.com.LorlaRa.LiveProject.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import au.com.LorlaRa.LiveProject.Manager.UserManager;
import au.com.LorlaRa.LiveProject.Object.User;
import au.com.LorlaRa.LiveProject.Util.DateHelper;

import java.util.ArrayList;

public class UserAdapter extends DatabaseAdapter {
	private static UserAdapter instance;

	/**
	 * The first call creates the one shared instance; contexts passed on later calls are ignored.
	 */
	public static UserAdapter getInstance(Context _ctx) {
		if (instance == null) {
			instance = new UserAdapter(_ctx);
		}
		return instance;
	}

	public UserAdapter(Context _ctx) {
		super(_ctx);
	}

	public int countRow() {
		return this.numberTableRow("User");
	}

	public int insertUser(User model) {
		this.open();
		try {
			ContentValues initialValues = new ContentValues();
			initialValues.put("userID", model.getUserId()); // userId la Long	
			initialValues.put("displayName", model.getName());
			initialValues.put("userEmail", model.getEmail());
			initialValues.put("companyID", model.getCompanyId());
			initialValues.put("password", model.getPassword());
			initialValues.put("createDate", DateHelper.getMyStringFromDate(model.getCreateDate().getTime()));
			initialValues.put("updateDate", DateHelper.getMyStringFromDate(model.getUpdateDate().getTime()));

			// Returns the new row ID cast to int, or -1 when SQLiteDatabase.insert fails.
			return (int) mDb.insert("User", "", initialValues);
		} finally {
			this.close();
		}
	}

	public int deleteUser(int userID) {
		this.open();
		try {
			// Returns the number of rows removed, 0 when no user has that ID.
			return mDb.delete("User", "userID = " + userID, null);
		} finally {
			this.close();
		}
	}

	public int deleteAllUser() {
		this.open();
		try {
			return mDb.delete("User", null, null);
		} finally {
			this.close();
		}
	}

	public int updateUser(User model) {
		this.open();
		try {
			ContentValues args = new ContentValues();
			args.put("userID", model.getUserId());                
			args.put("displayName", model.getName());
			args.put("userEmail", model.getEmail());
			args.put("companyID", model.getCompanyId());
			args.put("password", model.getPassword());
			args.put("createDate", DateHelper.getMyStringFromDate(model.getCreateDate().getTime()));
			args.put("updateDate", DateHelper.getMyStringFromDate(model.getUpdateDate().getTime()));

			// Every column, userID included, is rewritten on the row matching the user's ID; the
			// result is the count of rows changed.
			return mDb.update("User", args, "userID = " + model.getUserId(), null);
		} finally {
			this.close();
		}
	}

	// get user by id
	public User getUserById(long id) {
		return this.queryUser("userID = '" + id + "'", null);
	}


	/**
	 * Reads at most one row matching whereClause, with whereArgs bound to its ? placeholders, or
	 * null when the clause has none. Returns null if nothing matches.
	 */
	private User queryUser(String whereClause, String[] whereArgs) {
		this.open();
		Cursor cur = null;
		User result = null;
		try {
			cur = mDb.query("User", new String[] { 
							"displayName", "userEmail", "userID","companyID","createDate", "updateDate", "password" }, whereClause, whereArgs, "", "", "",
					"1");

			if (cur != null && cur.getCount() > 0) {
				cur.moveToFirst();
				result = new User();
				
				result.setUserId(cur.getInt(cur.getColumnIndex("userID")));                
				result.setName(cur.getString(cur.getColumnIndex("displayName")));
				result.setEmail(cur.getString(cur.getColumnIndex("userEmail")));                
				result.setCompanyId(cur.getInt(cur.getColumnIndex("companyID")));
				result.setCreateDate(DateHelper.getMyDateFromString(cur.getString(cur
						.getColumnIndex("createDate"))));
				result.setUpdateDate(DateHelper.getMyDateFromString(cur.getString(cur
						.getColumnIndex("updateDate"))));
				result.setPassword(cur.getString(cur.getColumnIndex("password")));
			}
			return result;
		} finally {
			if (cur != null) {
				cur.close();
			}
			this.close();
		}
	}
	
	// check login in
	public boolean login(String email, String pass) {
		boolean result = false;
		// Email and password are bound as arguments. A match stores the loaded user as
		// UserManager's current user, while a miss returns false and leaves the current user as it
		// was.
		User user=this.queryUser("userEmail = ? AND password = ?",
				new String[] { String.valueOf(email), String.valueOf(pass) });
		if (user != null) {
			result = true;
			UserManager.getInstance().setCurrentUser(user);
		}
		return result;
	}

	public void insertOrUpdateUser(User user) {
		// Existence is checked with a full read through getUserById; the insert or update that
		// follows opens the connection again.
		if (getUserById(user.getUserId()) == null)
			insertUser(user);
		else {
			updateUser(user);
		}
	}

	public void addUsers(ArrayList<User> users) {
		// Users are handled one at a time in list order; an empty list does nothing.
		for (int i = 0; i < users.size(); i++) {
			insertOrUpdateUser(users.get(i));
		}

	}

}
