/*
 * Stores BagActivity records in the BagActivity table, one row per activity id, and reads them
 * back by bag identifier. Each public read or write calls the inherited open(), works on mDb, and
 * calls close() in a finally block, so callers need no connection handling of their own. Dates are
 * written as strings through DateHelper and parsed back the same way. insertOrUpdateBagActivity
 * joins the insert and update paths into one upsert.
 */
package au.com.LorlaRa.LiveProject.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import au.com.LorlaRa.LiveProject.Object.BagActivity;
import au.com.LorlaRa.LiveProject.Util.DateHelper;

import java.util.ArrayList;

public class BagActivityAdapter extends DatabaseAdapter
{
	private static BagActivityAdapter instance;

	public BagActivityAdapter(Context context)
	{
		super(context);

	}

	/**
	 * Creates the shared adapter lazily on first use; later calls return that same instance and
	 * ignore their context argument.
	 */
	public static BagActivityAdapter getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new BagActivityAdapter(context);

		}
		return instance;

	}

	public int countRow()
	{
		return numberTableRow("BagActivity");

	}

	/**
	 * Queries mDb without opening it first, so the database must already be open;
	 * insertBagActivity calls it right after open().
	 */
	public boolean isExists(long _id)
	{
		String[] args = { String.valueOf(_id) };
		Cursor c = mDb.rawQuery("SELECT * FROM BagActivity WHERE id=?", args);
		boolean exist = (c.getCount() > 0);
		c.close();
		return exist;
	}

	/**
	 * Returns the new row ID cast to int. It returns -1 when a row with the same id already
	 * exists, in which case it closes the database without writing, or when SQLiteDatabase.insert
	 * reports an error.
	 */
	public int insertBagActivity(BagActivity bagActivity)
	{
		int n = -1;
		open();
		if (isExists(bagActivity.getId()))
		{
			close();

		} else
		{
			try
			{
				ContentValues initialValues = new ContentValues();

				initialValues.put("id", bagActivity.getId());
				initialValues.put("notification", bagActivity.getNofication());
				initialValues.put("latitude", bagActivity.getLatitude());
				initialValues.put("longitude", bagActivity.getLongitude());
				initialValues.put("created_date", DateHelper.getMyStringFromDate(bagActivity.getCreated_date().getTime()));
				initialValues.put("bagUDID", bagActivity.getBagUDID());

				n = (int) mDb.insert("BagActivity", "", initialValues);
				Log.i("BagActivity", "value= " + n);

			} finally
			{
				close();

			}
		}
		return n;

	}

	public int deleteBagActivityById(long bagActId)
	{
		int n = -1;
		open();
		try
		{
			n = mDb.delete("BagActivity", "id = " + bagActId, null);

		} finally
		{
			close();

		}
		Log.i("BagActivity", "delete by id value= " + n);
		return n;

	}

	public int deleteAllBagActivity()
	{
		int n = -1;
		open();
		try
		{
			n = mDb.delete("BagActivity", null, null);

		} finally
		{
			close();

		}
		Log.i("BagActivity", "delete all " + n);
		return n;

	}

	/**
	 * Rewrites every column of the row whose id matches and returns the number of rows changed,
	 * which is 0 when no such row exists.
	 */
	public int updateBagActivity(BagActivity bagActivity)
	{
		int n = -1;
		open();
		try
		{
			ContentValues args = new ContentValues();
			args.put("id", bagActivity.getId());
			args.put("notification", bagActivity.getNofication());
			args.put("latitude", bagActivity.getLatitude());
			args.put("longitude", bagActivity.getLongitude());
			args.put("created_date", DateHelper.getMyStringFromDate(bagActivity.getCreated_date().getTime()));
			args.put("bagUDID", bagActivity.getBagUDID());

			n = mDb.update("BagActivity", args, "id = " + bagActivity.getId(), null);

		} finally
		{
			close();

		}
		return n;

	}

	/**
	 * Returns an empty list, not null, when no row matches. The cursor and the database are closed
	 * in finally after the list is built.
	 */
	public ArrayList<BagActivity> getAllBagActivityByBagID(String bagId)
	{
		ArrayList<BagActivity> mArray = new ArrayList<BagActivity>();
		open();
		Cursor c = null;
		BagActivity mBagActivity;
		try
		{
			c = mDb.query("BagActivity", new String[] { "id", "notification", "latitude", "longitude", "created_date", "bagUDID" },
					"bagUDID = ?", new String[] { bagId }, "", "", "", "");
			if (c != null && c.getCount() > 0)
			{
				for (int i = 0; i < c.getCount(); i++)
				{
					c.moveToPosition(i);

					mBagActivity = new BagActivity();
					mBagActivity.setId(c.getLong(c.getColumnIndex("id")));
					mBagActivity.setNofication(c.getString(c.getColumnIndex("notification")));
					mBagActivity.setLatitude(c.getDouble(c.getColumnIndex("latitude")));
					mBagActivity.setLongitude(c.getDouble(c.getColumnIndex("longitude")));
					mBagActivity.setCreated_date(DateHelper.getMyDateFromString(c.getString(c.getColumnIndex("created_date"))));
					mBagActivity.setBagUDID(c.getString(c.getColumnIndex("bagUDID")));

					mArray.add(mBagActivity);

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
	 * Tries an insert first and falls back to an update whenever the insert returns -1, so an
	 * activity whose id is already stored is overwritten with the new values.
	 */
	public void insertOrUpdateBagActivity(BagActivity model)
	{
		int n = insertBagActivity(model);
		if (n == -1)
		{
			updateBagActivity(model);

		}

	}
}
