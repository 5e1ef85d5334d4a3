/*
 * Keeps the Bag table, one row per bagUDID, each linked to a task through the taskID column, and
 * maps rows to and from Bag objects. Every public read or write calls open(), works on mDb, and
 * closes in finally, while isExists relies on the caller having opened the database first.
 * insertOrUpdateBag tries insertBag and falls back to updateBag, so repeated syncs of the same bag
 * overwrite its status, name, date and task link. Dates travel as strings through DateHelper.
 */
package au.com.LorlaRa.LiveProject.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import au.com.LorlaRa.LiveProject.Object.Bag;
import au.com.LorlaRa.LiveProject.Util.DateHelper;

import java.util.ArrayList;

public class BagAdapter extends DatabaseAdapter
{
	private static BagAdapter instance;

	public BagAdapter(Context context)
	{
		super(context);

	}

	/**
	 * Creates one shared adapter on first call; later calls return it and ignore the context they
	 * pass.
	 */
	public static BagAdapter getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new BagAdapter(context);

		}
		return instance;

	}

	public int countRow()
	{
		return numberTableRow("Bag");

	}

	/**
	 * Matches on bagUDID and expects mDb to be open already; insertBag calls it after open().
	 */
	public boolean isExists(String  _bagId)
	{
		String[] args = { String.valueOf(_bagId) };
		Cursor c = mDb.rawQuery("SELECT * FROM Bag WHERE bagUDID=?", args);
		boolean exist = (c.getCount() > 0);
		c.close();
		return exist;
	}

	/**
	 * Returns -1 without writing when the bagUDID is already stored; otherwise it returns the new
	 * row ID cast to int, or -1 if the insert itself fails. The taskId argument, not anything on
	 * the Bag, sets the task link.
	 */
	public int insertBag(Bag mBag, long taskId)
	{
		int n = -1;
		open();
		if (isExists(mBag.getUDID()))
		{
			close();

		} else
		{
			try
			{
				ContentValues initialValues = new ContentValues();

				initialValues.put("bagUDID", mBag.getUDID());
				initialValues.put("status", mBag.getStatus());
				initialValues.put("last_updated_date", DateHelper.getMyStringFromDate(mBag.getLast_updated_date().getTime()));
				initialValues.put("taskID", taskId);
				initialValues.put("bagName", mBag.getBagName());

				n = (int) mDb.insert("Bag", "", initialValues);
			}
			finally
			{
				close();
				
			}
			Log.i("BagAdapter", "insert value= " + n);
		}

		return n;
		
	}

	/**
	 * Builds the where clause by concatenating the numeric taskId and returns the number of rows
	 * removed.
	 */
	public int deleteAllBagByTaskId(long taskId)
	{
		int n = -1;
		open();
		try { n = mDb.delete("Bag", "taskID = " + taskId, null); }
		finally { close(); }

		Log.i("BagAdapter", "delete by task id result= " + n);
		return n;	
	}

	public int deleteAllBag()
	{
		int n = -1;
		open();
		try { n = mDb.delete("Bag", null, null); }
		finally { close(); }

		Log.i("BagAdapter", "delete by task id result= " + n);
		return n;	
	}
	
	/**
	 * Uses a bound argument for the identifier and returns the number of rows deleted, 0 when none
	 * match.
	 */
	public int deleteBagByBagID(String bagId)
	{
		int n = -1;
		open();
		try { n = mDb.delete("Bag", "bagUDID=?", new String[]{bagId} ); }
		finally { close(); }

		Log.i("BagAdapter", "delete BagId result= " + n);
		return n;	
	}
	
	/**
	 * Matches on bagUDID but also rewrites taskID, so updating a bag with a different taskId moves
	 * it to that task. Returns rows changed, 0 when the bag is absent.
	 */
	public int updateBag(Bag mBag, long taskId)
	{
		int n = -1;
		open();
		try
		{
			Log.i("BagAdapter", mBag.toString());

			ContentValues args = new ContentValues();
			args.put("bagUDID", mBag.getUDID());
			args.put("status", mBag.getStatus());
			args.put("last_updated_date", DateHelper.getMyStringFromDate(mBag.getLast_updated_date().getTime()));
			args.put("taskID", taskId);
			args.put("bagName", mBag.getBagName());

			n = mDb.update("Bag", args, "bagUDID=?", new String[]{mBag.getUDID()});

		} finally
		{
			close();

		}
		return n;

	}

	/**
	 * Counts matching rows through the cursor's getCount rather than a COUNT query, and returns 0
	 * when the task has no bags.
	 */
	public int getNumberBagByTaskID(long taskId)
	{
		Cursor c = null;
		open();
		int number = 0;
		try
		{
			c = mDb.query("Bag", new String[] { "bagUDID", "status", "last_updated_date", "taskID" }, "taskID = '" + taskId + "'", null, "", "", "", "");
			number = c.getCount();
			Log.i("BagAdapter", "Number" + number);

		} finally
		{
			if (c != null)
			{
				c.close();

			}
			close();
		}
		return number;

	}
	
	/**
	 * Returns an empty list when the task has no bags; each Bag is filled with its identifier,
	 * status, parsed date and name.
	 */
	public ArrayList<Bag> getAllBagsbyTaskId(long taskId)
	{
		ArrayList<Bag> mArray = new ArrayList<Bag>();
		Cursor c = null;
		Bag mBag;
		open();
		try
		{
			c = mDb.query("Bag", new String[] { "bagUDID", "status", "last_updated_date", "taskID", "bagName" }, "taskID = '" + taskId + "'", null, "", "", "", "");
			if (c != null && c.getCount() > 0)
			{
				for (int i = 0; i < c.getCount(); i++)
				{
					c.moveToPosition(i);
					mBag = new Bag();
					mBag.setUDID(c.getString(c.getColumnIndex("bagUDID")));
					mBag.setStatus(c.getInt(c.getColumnIndex("status")));
					mBag.setLast_updated_date(DateHelper.getMyDateFromString(c.getString(c.getColumnIndex("last_updated_date"))));
					mBag.setBagName(c.getString(c.getColumnIndex("bagName")));

					mArray.add(mBag);
					
				}
				return mArray;

			} else
			{
				return mArray;
				
			}
		} finally
		{
			if (c != null)
			{
				c.close();
				
			}
			close();
		}
		
	}
	
	/**
	 * An insert result of -1 sends the bag to updateBag, which covers both an existing bagUDID and
	 * a failed insert.
	 */
	public void insertOrUpdateBag(Bag mBag, long taskId)
	{
		int n = insertBag(mBag, taskId);
		if (n == -1)
		{
			updateBag(mBag, taskId);

		}

	}
}
