/*
 * Stores task comments in the Comment table and keeps their attachments in step through
 * AttachmentCommentAdapter. Reads rebuild TaskComment objects column by column and load each
 * comment's attachments. Writes store the attachments alongside the row, and deleting a single
 * comment also deletes its attachments. insertComments merges a list of comments for a task into
 * the local rows using each comment's action and update date. updateCommentIDWithNewID replaces
 * each comment's ID with its new ID and marks it posted. Each method opens the database and closes
 * it in finally.
 */
package au.com.LorlaRa.LiveProject.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import au.com.LorlaRa.LiveProject.Object.TaskComment;
import au.com.LorlaRa.LiveProject.Util.DateHelper;

import java.util.ArrayList;

public class CommentAdapter extends DatabaseAdapter
{
	private static CommentAdapter instance;

	public CommentAdapter(Context context)
	{
		super(context);

	}

	/**
	 * Creates the shared adapter on first call; later calls return that instance regardless of the
	 * context passed.
	 */
	public static CommentAdapter getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new CommentAdapter(context);

		}
		return instance;

	}

	public int countRow()
	{
		return numberTableRow("Comment");

	}

	/**
	 * Returns the row ID from SQLiteDatabase.insert, which is -1 on failure. The comment's
	 * attachments are inserted before the comment row, so they are written even when the comment
	 * insert then returns -1.
	 */
	public long insertComment(TaskComment model)
	{
		long insertedId = -1;
		open();
		try
		{
			ContentValues initialValues = new ContentValues();
			initialValues.put("commentID", model.getCommentID());
			initialValues.put("commentDescription", model.getCommentDescription());
			initialValues.put("commentUsername", model.getCommentUsername());
			initialValues.put("action", model.getAction());
			initialValues.put("createDate", DateHelper.getMyStringFromDate(model.getCreateDate().getTime()));
			// The boolean is stored as an integer, and the readers turn it back into true only
			// when it equals 1.
			initialValues.put("isPost", model.isPost());
			initialValues.put("taskID", model.getTaskID());
			initialValues.put("taskStatus", model.getTaskStatus());
			initialValues.put("timeLogged", model.getTimeLog());
			initialValues.put("updateDate", DateHelper.getMyStringFromDate(model.getUpdateDate().getTime()));
			initialValues.put("userID", model.getUserID());
			if (model.getAttachments() != null)
			{
				AttachmentCommentAdapter.getInstance(mCtx).insertAttachments(model.getAttachments());
				
			}
			
			insertedId = mDb.insert("Comment", "", initialValues);

		} finally
		{
			close();

		}
		return insertedId;

	}

	/**
	 * Removes the comment row and then that comment's attachments, and returns the number of
	 * comment rows deleted.
	 */
	public int deleteComment(long commentID)
	{
		int n = -1;
		open();
		try
		{
			n = mDb.delete("Comment", "commentID = " + commentID, null);
			AttachmentCommentAdapter.getInstance(mCtx).deleteAttachmentsOfComment(commentID);
		} finally
		{
			close();

		}
		return n;

	}

	public int deleteAllComments()
	{
		int n = -1;
		open();
		try
		{
			n = mDb.delete("Comment", null, null);

		} finally
		{
			close();

		}
		return n;

	}
	
	/**
	 * Concatenates the numeric task ID into the where clause and returns the number of comments
	 * removed.
	 */
	public int deleteCommentsOfTask(long taskID)
	{
		int n = -1;
		open();
		try
		{
			n = mDb.delete("Comment", "taskID = " + taskID, null);

		} finally
		{
			close();

		}
		return n;
		
	}

	/**
	 * Writes every column to the row with a matching commentID and inserts any attachments the
	 * model carries through AttachmentCommentAdapter. Returns rows changed, 0 when none match.
	 */
	public int updateComment(TaskComment model)
	{
		int n = -1;
		open();
		try
		{
			ContentValues args = new ContentValues();
			args.put("commentID", model.getCommentID());
			args.put("commentDescription", model.getCommentDescription());
			args.put("commentUsername", model.getCommentUsername());
			args.put("action", model.getAction());
			args.put("createDate", DateHelper.getMyStringFromDate(model.getCreateDate().getTime()));
			args.put("isPost", model.isPost());
			args.put("taskID", model.getTaskID());
			args.put("taskStatus", model.getTaskStatus());
			args.put("timeLogged", model.getTimeLog());
			args.put("updateDate", DateHelper.getMyStringFromDate(model.getUpdateDate().getTime()));
			args.put("userID", model.getUserID());
			if (model.getAttachments() != null)
			{
				AttachmentCommentAdapter.getInstance(mCtx).insertAttachments(model.getAttachments());
				
			}
			
			n = mDb.update("Comment", args, "commentID = " + model.getCommentID(), null);

		} finally
		{
			close();

		}
		return n;

	}

	/**
	 * Limits the query to one row and returns null when no comment has this ID; otherwise the
	 * model also receives the attachments stored for that ID.
	 */
	public TaskComment getCommentById(long commentID)
	{
		TaskComment model = null;
		Cursor c = null;
		open();
		try
		{
			c = mDb.query("Comment",
						  new String[] { "commentID", "commentDescription", "commentUsername", "action", "createDate",
									"isPost", "taskID", "taskStatus", "timeLogged", "updateDate",
									"userID"},
						  "commentID = '" + commentID + "'", null, "", "", "", "1");
			
			if (c != null && c.getCount() > 0)
			{
				c.moveToFirst();
				model = new TaskComment();
				
				model.setCommentID(c.getLong(c.getColumnIndex("commentID")));
				model.setCommentDescription(c.getString(c.getColumnIndex("commentDescription")));
				model.setCommentUsername(c.getString(c.getColumnIndex("commentUsername")));
				model.setAction(c.getInt(c.getColumnIndex("action")));
				model.setCreateDate(DateHelper.getMyDateFromString(c.getString(c.getColumnIndex("createDate"))));
				// isPost becomes true only when the stored integer is 1.
				model.setPost((c.getInt(c.getColumnIndex("isPost")) == 1));
				model.setTaskID(c.getLong(c.getColumnIndex("taskID")));
				model.setTaskStatus(c.getInt(c.getColumnIndex("taskStatus")));
				model.setTimeLog(c.getInt(c.getColumnIndex("timeLogged")));
				model.setUpdateDate(DateHelper.getMyDateFromString(c.getString(c.getColumnIndex("updateDate"))));
				model.setUserID(c.getLong(c.getColumnIndex("userID")));
				
				model.setAttachments(AttachmentCommentAdapter.getInstance(mCtx).getAttachmentsOfComment(commentID));

			}

		} finally
		{
			if (c != null)
			{
				c.close();
			}
			close();

		}
		return model;

	}

	/**
	 * Returns an empty list when the task has no comments. Each comment comes back with its
	 * attachments, which costs one extra lookup per row.
	 */
	public ArrayList<TaskComment> getCommentsOfTask(long taskID)
	{
		ArrayList<TaskComment> comments = new ArrayList<TaskComment>();
		TaskComment model;
		Cursor c = null;
		open();
		try
		{
			c = mDb.query("Comment",
					new String[] { "commentID", "commentDescription", "commentUsername", "action", 
								   "createDate", "isPost", "taskID", "taskStatus", 
								   "timeLogged", "updateDate", "userID"},
								   "taskID = '" + taskID + "'", null, "", "", "", "");
			if (c != null && c.getCount() > 0)
			{
				for (int i = 0; i < c.getCount(); i++)
				{
					c.moveToPosition(i);
					model = new TaskComment();
					model.setCommentID(c.getLong(c.getColumnIndex("commentID")));
					model.setCommentDescription(c.getString(c.getColumnIndex("commentDescription")));
					model.setCommentUsername(c.getString(c.getColumnIndex("commentUsername")));
					model.setAction(c.getInt(c.getColumnIndex("action")));
					model.setCreateDate(DateHelper.getMyDateFromString(c.getString(c.getColumnIndex("createDate"))));
					model.setPost((c.getInt(c.getColumnIndex("isPost")) == 1));
					model.setTaskID(c.getLong(c.getColumnIndex("taskID")));
					model.setTaskStatus(c.getInt(c.getColumnIndex("taskStatus")));
					model.setTimeLog(c.getInt(c.getColumnIndex("timeLogged")));
					model.setUpdateDate(DateHelper.getMyDateFromString(c.getString(c.getColumnIndex("updateDate"))));
					model.setUserID(c.getLong(c.getColumnIndex("userID")));
					
					model.setAttachments(AttachmentCommentAdapter.getInstance(mCtx).getAttachmentsOfComment(model.getCommentID()));
					
					comments.add(model);

				}
				return comments;

			} else
			{
				return comments;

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
	 * Upserts one comment: an insert result of -1 sends it to updateComment. Both of those methods
	 * already close the database in their own finally blocks before this outer close() runs.
	 */
	public void insertOrUpdateComment(TaskComment comment)
	{
		try
		{
			if (insertComment(comment) == -1)
			{
				updateComment(comment);

			}
		} finally
		{
			close();

		}

	}

	/**
	 * Merges comments for one task into local storage. The local list is read once before the
	 * loop, so it does not reflect inserts or deletes made during the loop. Example: local IDs are
	 * 5 and 7; the incoming comments are 5 with the same update date, 7 with action 0, and 9 with
	 * action 1. Comment 5 is left alone, 7 and its attachments are deleted, and 9 is inserted.
	 */
	public void insertComments(long taskID, ArrayList<TaskComment> comments)
	{
		try
		{
			ArrayList<TaskComment> localComments = getCommentsOfTask(taskID);
			boolean isAddNew = false;
			for (TaskComment comment : comments)
			{
				// Action 0 removes the comment locally, whether or not a local copy exists.
				if (comment.getAction() == 0)
				{
					deleteComment(comment.getCommentID());
					
				} else
				{
					isAddNew = true;
					for (TaskComment localComment : localComments)
					{
						if (localComment.getCommentID() == comment.getCommentID())
						{
							isAddNew = false;
							// Compares update dates with equals, so only a changed date calls
							// updateComment; a matching date leaves the local row as it is.
							if (!(localComment.getUpdateDate()).equals(comment.getUpdateDate()))
							{
								updateComment(comment);
							}
							break;
						}
					}
					
					if (isAddNew)
					{
						insertComment(comment);
					}
				}
			}
		} finally
		{
			close();
			
		}
		
	}
	
	/**
	 * Selects this user's comments whose isPost column is 0, together with their attachments, and
	 * returns an empty list when there are none.
	 */
	public ArrayList<TaskComment> getUnPostCommentByUserId(long userID)
	{
		Cursor c = null;
		open();
		ArrayList<TaskComment> arrayTaskComment = new ArrayList<TaskComment>();
		try
		{
			c = mDb.query("Comment",
						  new String[] { "commentID", "commentDescription", "commentUsername", "action", "createDate",
								"isPost", "taskID", "taskStatus", "timeLogged", "updateDate", "userID" },
						  "userID = '" + userID + "' AND isPost = '0'", null, "", "", "", null);
			if (c != null && c.getCount() > 0)
			{
				for (int i = 0; i < c.getCount(); i++)
				{
					c.moveToPosition(i);

					TaskComment model = new TaskComment();
					model.setCommentID(c.getLong(c.getColumnIndex("commentID")));
					model.setCommentDescription(c.getString(c.getColumnIndex("commentDescription")));
					model.setCommentUsername(c.getString(c.getColumnIndex("commentUsername")));
					model.setAction(c.getInt(c.getColumnIndex("action")));
					model.setCreateDate(DateHelper.getMyDateFromString(c.getString(c.getColumnIndex("createDate"))));
					model.setPost((c.getInt(c.getColumnIndex("isPost")) == 1));
					model.setTaskID(c.getLong(c.getColumnIndex("taskID")));
					model.setTaskStatus(c.getInt(c.getColumnIndex("taskStatus")));
					model.setTimeLog(c.getInt(c.getColumnIndex("timeLogged")));
					model.setUpdateDate(DateHelper.getMyDateFromString(c.getString(c.getColumnIndex("updateDate"))));
					model.setUserID(c.getLong(c.getColumnIndex("userID")));
					
					model.setAttachments(AttachmentCommentAdapter.getInstance(mCtx).getAttachmentsOfComment(model.getCommentID()));
					
					arrayTaskComment.add(model);

				}
				return arrayTaskComment;

			} else
			{
				return arrayTaskComment;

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
	 * For each comment, moves its row from the current commentID to getNewCommentID and sets
	 * isPost to 1, then sets the object's own ID to the new value so callers see it. Returns the
	 * row count of the last update only, or -1 for an empty list.
	 */
	public int updateCommentIDWithNewID(ArrayList<TaskComment> comments)
	{
		int n = -1;
		open();
		try
		{
			for (TaskComment model : comments)
			{
				ContentValues args = new ContentValues();

				args.put("commentID", model.getNewCommentID());
				args.put("isPost", 1);

				n = mDb.update("Comment", args, "commentID = " + model.getCommentID(), null);

				// This runs after the update because the where clause above needs the old ID.
				model.setCommentID(model.getNewCommentID());

				Log.i("updateCommentIDWithNewID", n + "");
			}

		} finally
		{
			close();

		}
		return n;

	}
	
}
