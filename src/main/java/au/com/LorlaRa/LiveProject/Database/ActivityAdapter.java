/*
 * Reads and writes rows of the SQLite table Activity and maps each row to a ProjectActivity and
 * back through the columns activityID, activityDetail, createDate, isRead, taskID and projectID.
 * One lazily created instance is shared, and every method works on the inherited mDb handle. The
 * insert, update, delete and query methods call open() first and close() in a finally block. Dates
 * are stored as strings made by DateHelper and parsed back on read. Marking activities read also
 * raises the readActivities count of the current Project held by ProjectManager and writes that
 * count to the Project table.
 */
package au.com.LorlaRa.LiveProject.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import au.com.LorlaRa.LiveProject.Manager.ProjectManager;
import au.com.LorlaRa.LiveProject.Object.Project;
import au.com.LorlaRa.LiveProject.Object.ProjectActivity;
import au.com.LorlaRa.LiveProject.Util.DateHelper;

import java.util.ArrayList;
import java.util.Calendar;

public class ActivityAdapter extends DatabaseAdapter {

    /**
     * Shared adapter, created on the first getInstance call; the Context passed to later calls is
     * not used.
     */
    private static ActivityAdapter instance;

    /**
     * Creates the adapter on the first call and returns that same object on every later call.
     */
    public static ActivityAdapter getInstance(Context context) {
        if (ActivityAdapter.instance == null) {
            ActivityAdapter.instance = new ActivityAdapter(context);
        }
        return ActivityAdapter.instance;
    }

    public ActivityAdapter(Context context) {
        super(context);
    }


    /**
     * Counts the Activity rows through the inherited numberTableRow helper.
     */
    public int countRow() {
        return numberTableRow("Activity");
    }

    /**
     * Binds the id as a query argument and reports whether any row has it. It neither opens nor
     * closes mDb, so a caller such as insertActivity must have opened the database first.
     */
    public boolean isExists(long id) {
        String query = "SELECT * FROM Activity WHERE activityID=?";
        String[] arg = {String.valueOf(id)};
        Cursor cursor = mDb.rawQuery(query, arg);
        boolean isExist = cursor.getCount() > 0;
        cursor.close();
        return isExist;
    }

    /**
     * Returns the smallest stored createDate. Ordering is by the stored string. A project with no
     * activities yields "".
     */
    public String getEarliestCreateDate(long idProject) {
        open();
        String result = "";
        Cursor c = null;
        try {
            // The project id is joined straight into the SQL, and LIMIT 1 keeps only the first row
            // of the ascending order.
            c = mDb.rawQuery("SELECT * FROM Activity WHERE  projectID = " + idProject + " ORDER BY createDate ASC " + " LIMIT " + 1, null);
            if (c == null)
                return "";

            // With no matching row, moveToFirst returns false and reading the column throws, so
            // the catch leaves result as the empty string.
            c.moveToFirst();
            result = c.getString(c.getColumnIndex("createDate"));
        } catch (Exception ex) {
            // no matching activity: keep the empty date
        } finally {
            c.close();
        }
        return result;
    }

    /**
     * Returns the largest stored createDate. A project with no activities yields "".
     */
    public String getLatestCreateDate(long idProject) {
        open();
        String result = "";
        Cursor c = null;
        try {
            // Same query as getEarliestCreateDate but in DESC order, so the single row kept holds
            // the largest createDate string.
            c = mDb.rawQuery("SELECT * FROM Activity WHERE  projectID = " + idProject + " ORDER BY createDate DESC " + " LIMIT " + 1, null);
            if (c == null)
                return "";

            c.moveToFirst();
            result = c.getString(c.getColumnIndex("createDate"));
        } catch (Exception ex) {
            // no matching activity: keep the empty date
        } finally {
            c.close();
        }
        return result;
    }

    /**
     * Returns the new row id cast to int, or -1 when the activityID is already stored or
     * SQLiteDatabase.insert fails.
     */
    public int insertActivity(ProjectActivity model) {
        long _id = -1;
        open();
        try {
            // The existence check runs on the connection opened just above; an early return for a
            // stored id still passes through the finally and closes it.
            if (isExists(model.getActivityID()))
                return (int) _id;
            ContentValues contentValues = new ContentValues();

            contentValues.put("activityID", model.getActivityID());
            contentValues.put("activityDetail", model.getNotification());
            // createDate is stored as DateHelper's string form of the Calendar's Date, the same
            // form getActivityById and queryActivity parse back.
            contentValues.put("createDate", DateHelper.getMyStringFromDate(model.getCreateDate().getTime()));
            // isRead is written as 1 or 0; the read methods treat only 1 as true.
            contentValues.put("isRead", model.isRead() ? 1 : 0);
            contentValues.put("taskID", model.getTaskID());
            contentValues.put("projectID", model.getProjectID());
            _id = mDb.insert("Activity", "", contentValues);
        } finally {
            close();
        }

        return (int) _id;
    }


    /**
     * Returns the number of rows removed, 0 when no activity has that id.
     */
    public int deleteActivity(long activityID) {
        open();
        try {
            return mDb.delete("Activity", "activityID = " + activityID, null);
        } finally {
            close();
        }
    }

    public int deleteAllActivities() {
        open();
        try {
            // A null where clause removes every row of Activity.
            return mDb.delete("Activity", null, null);
        } finally {
            close();
        }
    }

    /**
     * Rewrites all six columns of the row with the model's activityID, including activityID itself
     * with the same value. Returns the number of rows changed, 0 if the activity is not stored.
     */
    public int updateActivity(ProjectActivity model) {
        open();
        try {
            ContentValues contentValues = new ContentValues();

            contentValues.put("activityID", model.getActivityID());
            contentValues.put("activityDetail", model.getNotification());
            contentValues.put("createDate", DateHelper.getMyStringFromDate(model.getCreateDate().getTime()));
            contentValues.put("isRead", model.isRead() ? 1 : 0);
            contentValues.put("taskID", model.getTaskID());
            contentValues.put("projectID", model.getProjectID());
            String sql = "activityID = " + model.getActivityID();

            return mDb.update("Activity", contentValues, sql, null);
        } finally {
            close();
        }
    }

    /**
     * Sets isRead on each listed activity, adds to the current project's readActivities count,
     * then saves that count in the Project table. The value returned is the row count of the
     * Project update, not the number of activities changed.
     */
    public int updateReadActivities(ArrayList<ProjectActivity> activityList) {
        open();
        // The project comes from ProjectManager, not from the activities' projectID, so every
        // counted activity is added to that project.
        Project currentProject = ProjectManager.getInstance().getCurrentProject();
        try {
            int result = 0;

            for (ProjectActivity activity : activityList) {
                ContentValues contentValues = new ContentValues();

                contentValues.put("isRead", 1);
                String sql = "activityID = " + activity.getActivityID();
                // result is overwritten on every pass, and the Project update below replaces it
                // again.
                result = mDb.update("Activity", contentValues, sql, null);
                Log.i("updateActivities", result + "");
                //update read activities number of project
                Calendar dateSetAllRead = currentProject.getDateSetAllReadActivities();
                //if this activity happen before set all activities read function then we don't add this read activity to read numbers
                if (dateSetAllRead != null) {
                    // Example: with dateSetAllRead at noon, an activity created at 13:00 adds 1
                    // and one created at 11:00 adds nothing.
                    if (activity.getCreateDate().after(dateSetAllRead))
                        currentProject.setReadActivities(currentProject.getReadActivities() + 1);
                } else {
                    // With no mark-all date recorded, every listed activity adds 1.
                    currentProject.setReadActivities(currentProject.getReadActivities() + 1);
                }
            }
            //update project
            ContentValues contentValues = new ContentValues();

            // The in-memory total, after all increments, becomes the stored readActivities value.
            contentValues.put("readActivities", currentProject.getReadActivities());

            result = mDb.update("Project", contentValues, "projectID = " + currentProject.getProjectID(), null);
            Log.i("updateActivities", "update project readnum " + result);
            return result;
        } finally {
            close();
        }

    }

    /**
     * Sets isRead to 1 on every activity of the project and returns the number of rows changed. It
     * does not touch the project's readActivities count.
     */
    public int updateAllReadActivities(long projectID) {
        open();
        try {
            ContentValues contentValues = new ContentValues();

            contentValues.put("isRead", 1);
            String sql = "projectID = " + projectID;
            return mDb.update("Activity", contentValues, sql, null);
        } finally {
            close();
        }

    }


    /**
     * Looks up one activity by id and rebuilds it from its columns, or returns null when no row
     * matches.
     */
    public ProjectActivity getActivityById(long activityID) {
        open();
        Cursor cursor = null;
        ProjectActivity result = null;

        try {
            // The limit "1" keeps at most one row even if an id were stored twice.
            cursor = mDb.query("Activity", new String[]{"activityID",
                    "activityDetail", "createDate", "isRead",
                    "taskID", "projectID"}, "activityID = '" + activityID + "'", null, "", "", "", "1");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                result = new ProjectActivity();
                result.setActivityID(cursor.getLong(cursor.getColumnIndex("activityID")));
                result.setNotification(cursor.getString(cursor.getColumnIndex("activityDetail")));
                // DateHelper parses the stored createDate string back into the date value that
                // insertActivity wrote.
                result.setCreateDate(DateHelper.getMyDateFromString(cursor.getString(cursor.getColumnIndex("createDate"))));
                result.setRead((cursor.getInt(cursor.getColumnIndex("isRead")) == 1));
                result.setTaskID(cursor.getLong(cursor.getColumnIndex("taskID")));
                result.setProjectID(cursor.getLong(cursor.getColumnIndex("projectID")));
            }
        } finally {
            if (cursor != null)
                cursor.close();
            close();
        }
        return result;
    }


    /**
     * Runs the caller's raw where clause over the Activity columns and maps every row to a
     * ProjectActivity in cursor order. Returns an empty list when nothing matches.
     */
    public ArrayList<ProjectActivity> queryActivity(String where) {
        ArrayList<ProjectActivity> result = new ArrayList<>();
        open();
        Cursor cursor = null;

        try {
            // Empty strings for groupBy, having, orderBy and limit add none of those clauses, so
            // no row order is set.
            cursor = mDb.query("Activity", new String[]{"activityID",
                    "activityDetail", "createDate", "isRead",
                    "taskID", "projectID"}, where, null, "", "", "", "");
            if (cursor != null && cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    ProjectActivity projectActivity = new ProjectActivity();
                    projectActivity.setActivityID(cursor.getLong(cursor.getColumnIndex("activityID")));
                    projectActivity.setNotification(cursor.getString(cursor.getColumnIndex("activityDetail")));
                    projectActivity.setCreateDate(DateHelper.getMyDateFromString(cursor.getString(cursor.getColumnIndex("createDate"))));
                    projectActivity.setRead((cursor.getInt(cursor.getColumnIndex("isRead")) == 1));
                    projectActivity.setTaskID(cursor.getLong(cursor.getColumnIndex("taskID")));
                    projectActivity.setProjectID(cursor.getLong(cursor.getColumnIndex("projectID")));
                    result.add(projectActivity);
                }
            }
        } finally {
            if (cursor != null)
                cursor.close();
            close();
        }
        return result;
    }


    public ArrayList<ProjectActivity> getAllActivity() {
        // An empty where clause selects every row.
        return queryActivity("");
    }

    public ArrayList<ProjectActivity> getActivityOfProject(long projectID) {
        return queryActivity("projectID = '" + projectID + "'");
    }

    public ArrayList<ProjectActivity> getReadActivityOfProject(long projectID) {
        // isRead is matched against '1', the value the insert and update methods write for read
        // rows.
        return queryActivity("projectID = '" + projectID + "'" + " AND " + "isRead" + " = '1'");
    }

    /**
     * Inserts each activity in list order through insertActivity. Ids already stored are skipped,
     * so existing rows are left as they are and not updated.
     */
    public void AddActivities(ArrayList<ProjectActivity> activities) {
        try {
            for (int i = 0; i < activities.size(); i++) {
                ProjectActivity projectActivity = activities.get(i);
                insertActivity(projectActivity);
            }
        } finally {
            close();
        }
    }

    /**
     * Updates when getActivityById finds the id and inserts otherwise. Each of those calls opens
     * and closes the database itself.
     */
    public void insertOrUpdateActivity(ProjectActivity activity) {
        try {
            if (getActivityById(activity.getActivityID()) == null)
                insertActivity(activity);
            else
                updateActivity(activity);
        } finally {
            close();
        }
    }
}
