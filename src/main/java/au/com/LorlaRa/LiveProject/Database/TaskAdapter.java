/*
 * Stores Task records in a local SQLite table named Task and rebuilds Task objects from it,
 * keeping each task's comments and attachments in step through CommentAdapter and
 * AttachmentAdapter. Every public database method calls the inherited open() first and close() in
 * a finally block, so each call stands alone and nothing stays open between calls. Writes start at
 * updateAllTasks, which picks deleteTask or insertOrUpdateTask for each task. insertOrUpdateTask
 * tries insertTask and falls back to updateTask when the ID is already stored. Reads go through
 * getTaskById and getAllTaskByProjectID, and the user filters build on these.
 */
package au.com.LorlaRa.LiveProject.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import au.com.LorlaRa.LiveProject.Object.Task;
import au.com.LorlaRa.LiveProject.Util.DateHelper;

import java.util.ArrayList;

public class TaskAdapter extends DatabaseAdapter {

	/**
	 * Single shared adapter, created lazily by getInstance.
	 */
	private static TaskAdapter instance;

	/**
	 * Creates the instance on the first call only; the context passed on later calls is ignored,
	 * so the first caller's context is the one kept.
	 */
	public static TaskAdapter getInstance(Context _ctx) {
		if (instance == null) {
			instance = new TaskAdapter(_ctx);
		}
		return instance;
	}

	public TaskAdapter(Context _ctx) {
		super(_ctx);
	}

	public int countRow() {
		return this.numberTableRow("Task");
	}

	/**
	 * Uses mDb without calling open(), so the caller must already have opened it, as insertTask
	 * does. Any row with the ID counts, and the cursor is closed before returning.
	 */
	private boolean isExists(long taskID) {
		String query = "SELECT * FROM Task WHERE taskID=?";
		String[] selectionArgs = new String[] { String.valueOf(taskID) };
		Cursor cur = mDb.rawQuery(query, selectionArgs);
		boolean result = cur.getCount() > 0;
		cur.close();
		return result;
	}

	// insert new task
	public int insertTask(Task model) {
		this.open();

		// Returns -1 when the ID is already stored, and the connection is closed before that early
		// return. insertOrUpdateTask reads this -1 as the signal to update instead.
		if (this.isExists(model.getTaskID())) {
			this.close();
			return -1;
		} else {

			try {
				ContentValues initialValues = new ContentValues();
				initialValues.put("taskID", model.getTaskID());
				initialValues.put("taskName", model.getTaskName());
				initialValues.put("taskDescription", model.getTaskDescription());
				initialValues.put("createDate",
						DateHelper.getMyStringFromDate(model.getCreateDate().getTime()));
				initialValues.put("updateDate",
						DateHelper.getMyStringFromDate(model.getUpdateDate().getTime()));
				initialValues.put("dueDate",
						DateHelper.getMyStringFromDate(model.getDueDate().getTime()));
				initialValues.put("status", model.getStatus());
				initialValues.put("timeLogged", model.getTimeLogged());
				initialValues.put("projectID", model.getProjectID());
				initialValues.put("assignees", model.getAssigneesString());
				initialValues.put("numBag", model.getNumBag());
				initialValues.put("numOfChecklist", model.numOfChecklist);

				// insert or update comment, attachment of task in the meantime
				CommentAdapter.getInstance(mCtx).insertComments(model.getTaskID(),
						model.getComments());
				AttachmentAdapter.getInstance(mCtx).insertAttachments(model.getAttachments());
				// Comments and attachments are written before the task row itself. The result is
				// the new row ID from SQLiteDatabase.insert cast to int, which is also -1 if the
				// insert fails.
				return (int) mDb.insert("Task", "", initialValues);
			} finally {
				this.close();
			}
		}
	}

	// delete existing task
	public int deleteTask(long taskID) {
		this.open();
		try {
			// delete comment and attachment of this task in the meantime
			CommentAdapter.getInstance(mCtx).deleteCommentsOfTask(taskID);
			AttachmentAdapter.getInstance(mCtx).deleteAttachmentsOfTask(taskID);

			// Child comments and attachments are removed first; the count returned covers only
			// rows deleted from Task.
			return mDb.delete("Task", "taskID = " + taskID, null);
		} finally {
			this.close();
		}
	}

	// delete all existing task
	public int deleteAllTasks() {
		this.open();
		try {
			// Clears only the Task table; unlike deleteTask it does not remove comments or
			// attachments.
			return mDb.delete("Task", null, null);
		} finally {
			this.close();
		}
	}

	/**
	 * Rewrites every column of the row whose taskID matches, taskID included, and refreshes the
	 * task's comments and attachments through the same insert calls insertTask uses. Returns the
	 * number of rows changed, 0 when no row has the ID.
	 */
	public int updateTask(Task model) {
		this.open();
		try {
			ContentValues args = new ContentValues();
			args.put("taskID", model.getTaskID());
			args.put("taskName", model.getTaskName());
			args.put("taskDescription", model.getTaskDescription());
			args.put("createDate", DateHelper.getMyStringFromDate(model.getCreateDate().getTime()));
			args.put("updateDate", DateHelper.getMyStringFromDate(model.getUpdateDate().getTime()));
			args.put("dueDate", DateHelper.getMyStringFromDate(model.getDueDate().getTime()));
			args.put("status", model.getStatus());
			args.put("timeLogged", model.getTimeLogged());
			args.put("projectID", model.getProjectID());
			args.put("assignees", model.getAssigneesString());
			args.put("numBag", model.getNumBag());
			args.put("numOfChecklist", model.numOfChecklist);

			// insert or update comment, attachment of task in the meantime
			CommentAdapter.getInstance(mCtx).insertComments(model.getTaskID(), model.getComments());
			AttachmentAdapter.getInstance(mCtx).insertAttachments(model.getAttachments());

			return mDb.update("Task", args, "taskID = " + model.getTaskID(), null);
		} finally {
			this.close();
		}
	}
	
	/**
	 * Changes only the status column of the matching row, leaving dates and all other fields as
	 * stored.
	 */
	public int updateTaskStatus(Task task){
		this.open();
		try {
			ContentValues args = new ContentValues();
			args.put("status", task.getStatus());

			return mDb.update("Task", args, "taskID = " + task.getTaskID(), null);
		} finally {
			this.close();
		}
	}
	
	public Task getTaskById(long taskID) {
		this.open();
		Cursor cur = null;
		Task result = null;
		try {
			cur = mDb.query("Task", new String[] { 
					"taskID", "taskName", "taskDescription", "createDate", "updateDate", "dueDate","status", "timeLogged",
					"projectID", "assignees","numBag","numOfChecklist" }, "taskID = '" + taskID + "'", null, "",
					"", "", "1");

			// The query is limited to one row, so at most the first match is read; with no match
			// the method returns null. Attachments and comments are then loaded by the taskID
			// argument, each through its own adapter call.
			if (cur != null && cur.getCount() > 0) {
				cur.moveToFirst();
				result = new Task();
				result.setTaskID(cur.getInt(cur.getColumnIndex("taskID")));
				result.setTaskName(cur.getString(cur.getColumnIndex("taskName")));
				result.setTaskDescription(cur.getString(cur.getColumnIndex("taskDescription")));
				result.setCreateDate(DateHelper.getMyDateFromString(cur.getString(cur
						.getColumnIndex("createDate"))));
				result.setUpdateDate(DateHelper.getMyDateFromString(cur.getString(cur
						.getColumnIndex("updateDate"))));
				result.setDueDate(DateHelper.getMyDateFromString(cur.getString(cur
						.getColumnIndex("dueDate"))));
				result.setStatus(cur.getInt(cur.getColumnIndex("status")));
				result.setTimeLogged(cur.getLong(cur.getColumnIndex("timeLogged")));
				result.setProjectID(cur.getLong(cur.getColumnIndex("projectID")));
				result.setAssigneesString(cur.getString(cur.getColumnIndex("assignees")));
				result.setNumBag(cur.getInt(cur.getColumnIndex("numBag")));
				result.numOfChecklist = cur.getInt(cur.getColumnIndex("numOfChecklist"));

				// get attachment and comment of task in the meantime
				result.setAttachments(AttachmentAdapter.getInstance(mCtx).getAttachmentsOfTask(
						taskID));
				result.setComments(CommentAdapter.getInstance(mCtx).getCommentsOfTask(taskID));
			}
			return result;
		} finally {
			if (cur != null) {
				cur.close();
			}
			this.close();
		}
	}
	
	// get all tasks which belong to project
	public ArrayList<Task> getAllTaskByProjectID(long projectID) {
		// The list is created before the query, so a project with no tasks yields an empty list,
		// never null.
		ArrayList<Task> result = new ArrayList<Task>();
		this.open();
		Cursor cur = null;
		try {
			cur = mDb.query("Task", new String[] { 
					"taskID", "taskName", "taskDescription", "createDate", "updateDate", "dueDate","status", "timeLogged",
					"projectID", "assignees","numBag","numOfChecklist" }, "projectID = '" + projectID + "'", null,
					"", "", "", "");
			if (cur != null && cur.getCount() > 0) {
				// Each row becomes a Task, and each Task triggers two more queries for its
				// attachments and comments; a project with 10 tasks costs 21 queries in all.
				for (int i = 0; i < cur.getCount(); i++) {
					cur.moveToPosition(i);
					Task task = new Task();
					task.setTaskID(cur.getInt(cur.getColumnIndex("taskID")));
					task.setTaskName(cur.getString(cur.getColumnIndex("taskName")));
					task.setTaskDescription(cur.getString(cur.getColumnIndex("taskDescription")));
					task.setCreateDate(DateHelper.getMyDateFromString(cur.getString(cur	.getColumnIndex("createDate"))));
					task.setUpdateDate(DateHelper.getMyDateFromString(cur.getString(cur	.getColumnIndex("updateDate"))));
					task.setDueDate(DateHelper.getMyDateFromString(cur.getString(cur .getColumnIndex("dueDate"))));
					task.setStatus(cur.getInt(cur.getColumnIndex("status")));
					task.setTimeLogged(cur.getLong(cur.getColumnIndex("timeLogged")));
					task.setProjectID(cur.getLong(cur.getColumnIndex("projectID")));
					task.setAssigneesString(cur.getString(cur.getColumnIndex("assignees")));
					task.setNumBag(cur.getInt(cur.getColumnIndex("numBag")));
					task.numOfChecklist = cur.getInt(cur.getColumnIndex("numOfChecklist"));
					
					// get attachments and comments for task in the meantime	
					task.setAttachments(AttachmentAdapter.getInstance(mCtx).getAttachmentsOfTask(
							task.getTaskID()));
					task.setComments(CommentAdapter.getInstance(mCtx).getCommentsOfTask(
							task.getTaskID()));
					
					result.add(task);
				}
				return result;
			}
			return result;
		} finally {
			if (cur != null) {
				cur.close();
			}
			this.close();
		}
	}
	
	/**
	 * Loads the whole project through getAllTaskByProjectID and keeps, in the same order, only the
	 * tasks where isUserInTask is true for userID.
	 */
	public ArrayList<Task> getAllTaskOfUserAndProject(long userID, long projectID)
	{
		ArrayList<Task> tasks = getAllTaskByProjectID(projectID);
		ArrayList<Task> result = new ArrayList<Task>();
		Task task ;
		for (int i=0;i<tasks.size();i++)
		{
			task = tasks.get(i);
			if (task.isUserInTask(userID))
				result.add(task);
		}
		return result;
	}
	
	/**
	 * Filters a list the caller already holds without touching the database; tasks must not be
	 * null.
	 */
	public ArrayList<Task> getAllTaskOfUser(long userID, ArrayList<Task> tasks)
	{
		ArrayList<Task> result = new ArrayList<Task>();
		Task task ;
		for (int i=0;i<tasks.size();i++)
		{
			task = tasks.get(i);
			if (task.isUserInTask(userID))
				result.add(task);
		}
		return  result;
	}
	
	/**
	 * A -1 from insertTask, whether from an existing ID or a failed insert, leads to updateTask,
	 * so the row ends up either inserted or overwritten. The two calls open and close the
	 * connection separately.
	 */
	public void insertOrUpdateTask(Task task)
	{
		int result = insertTask(task);
		if (result == -1)
		{
			updateTask(task);
		}
	}

	/**
	 * Processes tasks in list order; for example, [task 5 with action 0, task 6 with action 1]
	 * deletes task 5 together with its comments and attachments, then inserts or updates task 6.
	 */
	public void updateAllTasks(ArrayList<Task> updateTasks) {
		Task task;
		for (int i = 0; i < updateTasks.size(); i++) {
			task = updateTasks.get(i);
			// action 0 marks a task to be deleted
			if (task.getAction() == 0)
				deleteTask(task.getTaskID());
			else {
				insertOrUpdateTask(task);
			}
		}

	}
}
