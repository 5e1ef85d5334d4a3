/*
 * Builds the app's SQLite tables on demand. createDataBase makes the folder, opens or creates the
 * file, and compares the stored version with DBDefine.DATABASE_VERSION. Only on a mismatch does it
 * run every statement of CREATE_TABLES in one transaction and then write the version. Because each
 * statement is CREATE TABLE IF NOT EXISTS, tables that already exist keep their columns and rows.
 * The class keeps no state between calls: each call opens and closes its own connection under a
 * class-wide lock.
 */
package au.com.LorlaRa.LiveProject.Database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import au.com.LorlaRa.LiveProject.Database.DBDefine.TableActivity;
import au.com.LorlaRa.LiveProject.Database.DBDefine.TableAttachment;
import au.com.LorlaRa.LiveProject.Database.DBDefine.TableAttachmentOfComment;
import au.com.LorlaRa.LiveProject.Database.DBDefine.TableChecklist;
import au.com.LorlaRa.LiveProject.Database.DBDefine.TableChecklistDetails;
import au.com.LorlaRa.LiveProject.Database.DBDefine.TableComment;
import au.com.LorlaRa.LiveProject.Database.DBDefine.TableProject;
import au.com.LorlaRa.LiveProject.Database.DBDefine.TableUser;
import au.com.LorlaRa.LiveProject.Database.HBDatabaseDefine.TableBag;
import au.com.LorlaRa.LiveProject.Database.HBDatabaseDefine.TableBagActivity;
import au.com.LorlaRa.LiveProject.Database.HBDatabaseDefine.TableTask;

import java.io.File;

/**
 * Makes the schema of DBDefine and HBDatabaseDefine in the file DatabaseAdapter opens. The file's
 * user_version marks a finished schema, so on later calls this only reads that number.
 */
public class DatabaseHelper {

	/**
	 * Ids are unique where an adapter treats them as the row's key: ProjectAdapter and
	 * CommentAdapter fall back to an update when the insert fails.
	 */
	private static final String[] CREATE_TABLES = {
		"CREATE TABLE IF NOT EXISTS " + DBDefine.ProjectTable + " ("
				+ TableProject.projectID + " INTEGER UNIQUE, "
				+ TableProject.projectName + " TEXT, "
				+ TableProject.createDate + " TEXT, "
				+ TableProject.updateDate + " TEXT, "
				+ TableProject.members + " TEXT, "
				+ TableProject.remainActivity + " INTEGER, "
				+ TableProject.getActivityDateEnd + " TEXT, "
				+ TableProject.getActivityDateStart + " TEXT, "
				+ TableProject.getTaskDate + " TEXT, "
				+ TableProject.getUnreadDate + " TEXT, "
				+ TableProject.totalActivities + " INTEGER, "
				+ TableProject.readActivities + " INTEGER, "
				+ TableProject.dateSetAllReadActivities + " TEXT)",
		"CREATE TABLE IF NOT EXISTS " + DBDefine.UserTable + " ("
				+ TableUser.userID + " INTEGER UNIQUE, "
				+ TableUser.displayName + " TEXT, "
				+ TableUser.userEmail + " TEXT, "
				+ TableUser.createDate + " TEXT, "
				+ TableUser.updateDate + " TEXT, "
				+ TableUser.password + " TEXT, "
				+ TableUser.companyID + " INTEGER)",
		// One Task table for both apps: the columns of DBDefine.TableTask plus numBag.
		"CREATE TABLE IF NOT EXISTS " + HBDatabaseDefine.TaskTable + " ("
				+ TableTask.taskID + " INTEGER UNIQUE, "
				+ TableTask.taskName + " TEXT, "
				+ TableTask.projectID + " INTEGER, "
				+ TableTask.status + " INTEGER, "
				+ TableTask.taskDescription + " TEXT, "
				+ TableTask.createDate + " TEXT, "
				+ TableTask.updateDate + " TEXT, "
				+ TableTask.dueDate + " TEXT, "
				+ TableTask.assignees + " TEXT, "
				+ TableTask.timeLogged + " INTEGER, "
				+ TableTask.numOfChecklist + " INTEGER, "
				+ TableTask.numBag + " INTEGER)",
		"CREATE TABLE IF NOT EXISTS " + DBDefine.CommentTable + " ("
				+ TableComment.commentID + " INTEGER UNIQUE, "
				+ TableComment.userID + " INTEGER, "
				+ TableComment.commentUsername + " TEXT, "
				+ TableComment.action + " INTEGER, "
				+ TableComment.taskID + " INTEGER, "
				+ TableComment.createDate + " TEXT, "
				+ TableComment.updateDate + " TEXT, "
				+ TableComment.commentDescription + " TEXT, "
				+ TableComment.taskStatus + " INTEGER, "
				+ TableComment.timeLogged + " INTEGER, "
				+ TableComment.isPost + " INTEGER)",
		// The server's attachment id is text (Attachment.attachmentID is a String).
		"CREATE TABLE IF NOT EXISTS " + DBDefine.AttachmentTable + " ("
				+ TableAttachment.attachmentID + " TEXT UNIQUE, "
				+ TableAttachment.taskID + " INTEGER, "
				+ TableAttachment.attachmentURL + " TEXT, "
				+ TableAttachment.attachmentDescription + " TEXT)",
		"CREATE TABLE IF NOT EXISTS " + DBDefine.ActivityTable + " ("
				+ TableActivity.activityID + " INTEGER UNIQUE, "
				+ TableActivity.taskID + " INTEGER, "
				+ TableActivity.projectID + " INTEGER, "
				+ TableActivity.activityDetail + " TEXT, "
				+ TableActivity.createDate + " TEXT, "
				+ TableActivity.isRead + " INTEGER)",
		"CREATE TABLE IF NOT EXISTS " + DBDefine.ChecklistTable + " ("
				+ TableChecklist.id + " INTEGER, "
				+ TableChecklist.task_id + " INTEGER, "
				+ TableChecklist.description + " TEXT, "
				+ TableChecklist.updated_date + " TEXT)",
		"CREATE TABLE IF NOT EXISTS " + DBDefine.ChecklistDetailsTable + " ("
				+ TableChecklistDetails.id + " INTEGER, "
				+ TableChecklistDetails.checklist_id + " INTEGER, "
				+ TableChecklistDetails.description + " TEXT, "
				+ TableChecklistDetails.status + " INTEGER)",
		// Rows are keyed by fileName; isPost is 0 until BackgroundSync moves them to the posted id.
		"CREATE TABLE IF NOT EXISTS " + DBDefine.AttachmentOfCommentTable + " ("
				+ TableAttachmentOfComment.commentID + " INTEGER, "
				+ TableAttachmentOfComment.fileName + " TEXT UNIQUE, "
				+ TableAttachmentOfComment.isPost + " INTEGER DEFAULT 0, "
				+ TableAttachmentOfComment.fileURL + " TEXT)",
		"CREATE TABLE IF NOT EXISTS " + HBDatabaseDefine.BagTable + " ("
				+ TableBag.bagUDID + " TEXT UNIQUE, "
				+ TableBag.taskID + " INTEGER, "
				+ TableBag.bagName + " TEXT, "
				+ TableBag.status + " INTEGER, "
				+ TableBag.last_updated_date + " TEXT)",
		"CREATE TABLE IF NOT EXISTS " + HBDatabaseDefine.BagActivityTable + " ("
				+ TableBagActivity.id + " INTEGER UNIQUE, "
				+ TableBagActivity.bagUDID + " TEXT, "
				+ TableBagActivity.notification + " TEXT, "
				+ TableBagActivity.longitude + " REAL, "
				+ TableBagActivity.latitude + " REAL, "
				+ TableBagActivity.created_date + " TEXT)"
	};

	/**
	 * The file's place comes from DBDefine, not from the context.
	 */
	public DatabaseHelper(Context context) {
	}

	/**
	 * Creates the folder, the file and the missing tables at DBDefine.getDBPath() +
	 * DATABASE_NAME. Safe to call from several threads.
	 */
	public void createDataBase() {
		// The lock is on the class, not on an instance, so separate DatabaseHelper objects still
		// take turns. Without it, two threads could both read the old version and start building
		// the same file at once.
		synchronized (DatabaseHelper.class) {
			// The result of mkdirs is ignored: it is false when the folder already exists.
			// openOrCreateDatabase needs the folder in place and throws without it.
			new File(DBDefine.getDBPath()).mkdirs();
			// The folder string and the file name are joined with no separator in between, so
			// getDBPath() has to end with one for the file to land inside that folder.
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(DBDefine.getDBPath() + DBDefine.DATABASE_NAME, null);
			try {
				// A newly created file reports version 0, so it takes this branch. A file already
				// at DATABASE_VERSION goes straight to close without running any statement.
				if (db.getVersion() != DBDefine.DATABASE_VERSION) {
					// All statements share one transaction. If any of them throws, no table and no
					// version are kept, and the next call starts over from the same state.
					db.beginTransaction();
					try {
						for (String sql : CREATE_TABLES) {
							db.execSQL(sql);
						}
						// The version is written inside the transaction, after the last table, so
						// it only ever marks a file on which every statement ran.
						db.setVersion(DBDefine.DATABASE_VERSION);
						// Without this mark, endTransaction rolls everything back. An exception
						// from execSQL skips this line and goes straight to the finally.
						db.setTransactionSuccessful();
					} finally {
						db.endTransaction();
					}
				}
			} finally {
				// The file is closed on every path, including a failed statement; that exception
				// still reaches the caller after the close.
				db.close();
			}
		}
	}
}
