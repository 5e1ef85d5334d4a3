/*
 * Table and column names for a second group of tables: tasks, bags tied to a task, and bag
 * activity records that carry a location. Its Task table name is the same text as
 * DBDefine.TaskTable, and TableTask repeats DBDefine's task columns with numBag added. Each nested
 * class inherits _ID and _COUNT from BaseColumns.
 */
package au.com.LorlaRa.LiveProject.Database;

import android.provider.BaseColumns;

public class HBDatabaseDefine {

    public static final String TaskTable          = "Task";
    public static final String BagTable          = "Bag";
    public static final String BagActivityTable      = "BagActivity";

    public static final class TableTask implements BaseColumns {
        public TableTask() {
        }

        public static final String taskID = "taskID";
        public static final String numOfChecklist = "numOfChecklist";
        public static final String taskName = "taskName";
        public static final String projectID = "projectID";
        public static final String status = "status";
        public static final String taskDescription = "taskDescription";
        public static final String createDate = "createDate";
        public static final String updateDate = "updateDate";
        public static final String dueDate = "dueDate";
        public static final String assignees = "assignees";
        public static final String timeLogged = "timeLogged";
        public static final String numBag = "numBag";
    }

    public static final class TableBag implements BaseColumns {
        public TableBag() {
        }

        /**
         * Bags are identified by this column, and TableBagActivity repeats the same name so each
         * activity row can name its bag.
         */
        public static final String bagUDID = "bagUDID";
        public static final String taskID = "taskID";
        public static final String bagName = "bagName";
        public static final String status = "status";
        public static final String last_updated_date = "last_updated_date";
    }

    public static final class TableBagActivity implements BaseColumns {
        public TableBagActivity() {
        }

        public static final String id = "id";
        public static final String bagUDID = "bagUDID";
        public static final String notification = "notification";
        /**
         * Longitude and latitude are separate columns, so a location is kept as two values in each
         * activity row.
         */
        public static final String longitude = "longitude";
        public static final String latitude = "latitude";
        public static final String created_date = "created_date";
    }


}
