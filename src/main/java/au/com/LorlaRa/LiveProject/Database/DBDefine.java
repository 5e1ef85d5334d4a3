/*
 * Central list of SQLite table names, column names and the database file location for the main
 * local store; the adapters in this package build their queries and ContentValues from these
 * constants rather than literal strings. Each nested class holds the column names of one table,
 * and because each implements BaseColumns it also inherits the standard _ID and _COUNT names. The
 * database path is built from the running app's package name, so the context returned by
 * MyApplication.getAppContext must be available when the path is first read.
 */
package au.com.LorlaRa.LiveProject.Database;

import android.provider.BaseColumns;

import au.com.LorlaRa.LiveProject.Main.MyApplication;

public class DBDefine {

    // Project table
    public static final String ProjectTable       = "Project";
    // User table
    public static final String UserTable          = "User";
    // Task table
    public static final String TaskTable          = "Task";
    /**
     * These table names have no comment of their own; their column sets are the nested classes
     * further down, for example CommentTable pairs with TableComment.
     */
    public static final String CommentTable       = "Comment";
    public static final String AttachmentTable    = "Attachment";
    public static final String ActivityTable      = "Activity";
    public static final String ChecklistTable     = "Checklist";
	public static final String ChecklistDetailsTable     = "ChecklistDetail";

    /**
     * Holds files linked to a comment: its columns in TableAttachmentOfComment carry a commentID,
     * while rows of Attachment carry a taskID.
     */
    public static final String AttachmentOfCommentTable = "AttachmentOfComment";

    // Database information
    public static final String DATABASE_NAME = "LiveDB";
    public static final int DATABASE_VERSION = 5;
    /**
     * Computed once, when the class is initialised, so getDBPath and MyApplication.getAppContext
     * run at that moment; with package a.b.c the value is /data/data/a.b.c/databases/LiveDB.
     */
    public static final String DATABASE_PATH_NAME = getDBPath()
            + DATABASE_NAME;

    /**
     * Builds the app's private databases directory from the package name and ends it with a slash,
     * so a file name can be appended directly, as DatabaseAdapter.open does with DATABASE_NAME.
     */
    public static String getDBPath() {
        String packageName = MyApplication.getAppContext().getPackageName();
        return "/data/data/" + packageName + "/databases/";
    }

    /**
     * Column names of the Project table; ProjectAdapter stores createDate, updateDate and
     * dateSetAllReadActivities as date strings made by DateHelper, and the getXxxDate columns and
     * activity counters as the plain values the Project object holds.
     */
    public static final class TableProject implements BaseColumns {
        public TableProject() {
        }

        public static final String projectID       = "projectID";
        public static final String projectName     = "projectName";
        public static final String createDate      = "createDate";
        public static final String updateDate      = "updateDate";
        /**
         * All members are kept in this one column as a single string, written from
         * Project.getMemberString and read back with setMemberString.
         */
        public static final String members          = "members";
        public static final String remainActivity   = "remainActivity";

        public static final String getActivityDateEnd   = "getActivityDateEnd";
        public static final String getActivityDateStart   = "getActivityDateStart";
        public static final String getTaskDate   = "getTaskDate";
        public static final String getUnreadDate = "getUnreadDate";

        public static final String totalActivities   = "totalActivities";
        public static final String readActivities  = "readActivities";
        /**
         * Receives an empty string when the project has no such date, and ProjectAdapter turns an
         * empty value back into null when reading.
         */
        public static final String dateSetAllReadActivities  = "dateSetAllReadActivities";
    }

    public static final class TableUser implements BaseColumns {
        public TableUser() {
        }

        public static final String userID = "userID";
        public static final String displayName = "displayName";
        public static final String userEmail = "userEmail";
        public static final String createDate = "createDate";
        public static final String updateDate = "updateDate";
        public static final String password = "password";
        public static final String companyID = "companyID";
    }

    /**
     * Column names of the Task table; HBDatabaseDefine.TableTask repeats this same set and adds
     * one more column.
     */
    public static final class TableTask implements BaseColumns {
        public TableTask() {
        }

        public static final String taskID = "taskID";
        public static final String taskName = "taskName";
        public static final String projectID = "projectID";
        public static final String status = "status";
        public static final String taskDescription = "taskDescription";
        public static final String createDate = "createDate";
        public static final String updateDate = "updateDate";
        public static final String dueDate = "dueDate";
        public static final String assignees = "assignees";
        public static final String timeLogged = "timeLogged";
        public static final String numOfChecklist = "numOfChecklist";
    }

    public static final class TableComment implements BaseColumns {
        public TableComment() {
        }

        public static final String commentID = "commentID";
        public static final String userID = "userID";
        public static final String commentUsername = "commentUsername";
        public static final String action = "action";
        public static final String taskID = "taskID";
        public static final String createDate = "createDate";
        public static final String updateDate = "updateDate";
        public static final String commentDescription = "commentDescription";
        public static final String taskStatus = "taskStatus";
        public static final String timeLogged = "timeLogged";
        public static final String isPost = "isPost";
    }

    /**
     * Checklist and ChecklistDetail use snake_case column names, unlike the other tables; a
     * checklist row carries a task_id and a detail row carries a checklist_id.
     */
    public static final class TableChecklist implements BaseColumns {
        public TableChecklist() {
        }

        public static final String id = "id";
        public static final String task_id = "task_id";
        public static final String description = "description";
        public static final String updated_date = "updated_date";
    }

    public static final class TableChecklistDetails implements BaseColumns {
        public TableChecklistDetails() {
        }

        public static final String id = "id";
        public static final String checklist_id = "checklist_id";
        public static final String description = "description";
        public static final String status = "status";
    }

    public static final class TableAttachment implements BaseColumns {
        public TableAttachment() {
        }

        public static final String attachmentID = "attachmentID";
        public static final String taskID = "taskID";
        public static final String attachmentURL = "attachmentURL";
        public static final String attachmentDescription = "attachmentDescription";
    }

    public static final class TableActivity implements BaseColumns {
        public TableActivity() {
        }

        public static final String activityID = "activityID";
        public static final String taskID = "taskID";
        public static final String projectID = "projectID";
        public static final String activityDetail = "activityDetail";
        public static final String createDate = "createDate";
        public static final String isRead = "isRead";
    }

    public static final class TableAttachmentOfComment implements BaseColumns {
        public TableAttachmentOfComment() {
        }

        public static final String commentID = "commentID";
        public static final String fileName = "fileName";
        public static final String isPost = "isPost";
        public static final String fileURL = "fileURL";
    }

}
