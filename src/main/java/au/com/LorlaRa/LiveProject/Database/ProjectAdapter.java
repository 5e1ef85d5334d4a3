/*
 * Reads and writes Project rows in the local SQLite database and reconciles them with a list of
 * projects supplied by the caller. Every public method calls open() before touching mDb and
 * close() in a finally block, so methods that combine others, such as insertOrUpdateProject and
 * updateAllProjects, open and close the database once per inner call instead of sharing one
 * connection. Dates pass through DateHelper as strings, and a missing dateSetAllReadActivities is
 * stored as an empty string and restored as null. updateAllProjects loads the stored projects,
 * then updates, inserts or deletes rows according to each incoming project's action value.
 */
package au.com.LorlaRa.LiveProject.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import au.com.LorlaRa.LiveProject.Database.DBDefine.TableProject;
import au.com.LorlaRa.LiveProject.Object.Project;
import au.com.LorlaRa.LiveProject.Util.DateHelper;

import java.util.ArrayList;

public class ProjectAdapter extends  DatabaseAdapter {
    /**
     * Shared adapter created by getInstance; the Context passed on the first call is the one kept
     * for every later call.
     */
    private static ProjectAdapter instance = null;

    public ProjectAdapter(Context ctx) {
        super(ctx);
    }

    /**
     * Builds the shared instance on first use; once it exists, any ctx passed later is ignored.
     */
    public static ProjectAdapter getInstance(Context ctx){

        if(instance == null){
            instance = new ProjectAdapter(ctx);
        }

        return instance;
    }

    public int countRow(){
        return super.numberTableRow(DBDefine.ProjectTable);
    }

    /**
     * Uses a bound parameter for the id and returns true when at least one row has this projectID.
     */
    public boolean isExists(long projectID){
        boolean result = false;
        open();
        try {
            String[] selectionArgs = {String.valueOf(projectID)};
            Cursor cursor = mDb.rawQuery("SELECT * FROM " + DBDefine.ProjectTable + " WHERE " + DBDefine.TableProject.projectID + "=?", selectionArgs);
            if (cursor.getCount() > 0){
                result = true;
            } else {
                result = false;
            }
            cursor.close();
        }finally {
            close();
        }
        return result;
    }

    /**
     * Returns the new row id cast to int, or -1 when SQLiteDatabase.insert fails, which
     * insertOrUpdateProject relies on to fall back to an update; getCreateDate and getUpdateDate
     * are dereferenced here, so both must be non-null.
     */
    public int insertProject(Project project) {
        int result = 0;
        open();
        try {
            ContentValues values = new ContentValues();

            values.put(TableProject.projectID, project.getProjectID());
            values.put(TableProject.projectName, project.getProjectName());
            values.put(TableProject.createDate, DateHelper.getMyStringFromDate(project.getCreateDate().getTime()));
            values.put(TableProject.updateDate, DateHelper.getMyStringFromDate(project.getUpdateDate().getTime()));
            values.put(TableProject.members, project.getMemberString());
            values.put(TableProject.remainActivity, project.getRemainActivity());

            values.put(TableProject.getActivityDateEnd, project.getGetActivityDateEnd());
            values.put(TableProject.getActivityDateStart, project.getGetActivityDateStart());
            values.put(TableProject.getTaskDate, project.getGetTaskDate());
            values.put(TableProject.getUnreadDate, project.getGetUnreadDate());

            values.put(TableProject.totalActivities, project.getTotalActivities());
            values.put(TableProject.readActivities, project.getReadActivities());
            // A null date becomes an empty string so the column always receives a value, and the
            // readers turn empty text back into null.
            if(project.getDateSetAllReadActivities() == null){
                values.put(TableProject.dateSetAllReadActivities, "");
            }else {
                values.put(TableProject.dateSetAllReadActivities, DateHelper.getMyStringFromDate(project.getDateSetAllReadActivities().getTime()));
            }

            result = (int)mDb.insert(DBDefine.ProjectTable, "", values);
        } finally {
            close();
        }
        return result;
    }

    public int deleteProject(long projectID) {
        int result = 0;
        open();
        try {
            // Returns how many rows were removed, which is 0 when no row has this id.
            result = mDb.delete(DBDefine.ProjectTable, TableProject.projectID + " = " + projectID, null);
        } finally {
            close();
        }
        return result;
    }

    public int deleteAllProjects() {
        int result = 0;
        open();
        try {
            // A null where clause removes every row in the table and returns how many were
            // removed.
            result = mDb.delete(DBDefine.ProjectTable, null, null);
        } finally {
            close();
        }
        return result;
    }

    /**
     * Writes the same columns as insertProject, including projectID itself, to the rows that match
     * the project's id, and returns how many rows changed, or 0 when no stored row has that id.
     */
    public int updateProject(Project project) {
        int result = 0;
        open();
        try {
            ContentValues values = new ContentValues();
            values.put(TableProject.projectID, project.getProjectID());
            values.put(TableProject.projectName, project.getProjectName());
            values.put(TableProject.createDate, DateHelper.getMyStringFromDate(project.getCreateDate().getTime()));
            values.put(TableProject.updateDate, DateHelper.getMyStringFromDate(project.getUpdateDate().getTime()));
            values.put(TableProject.members, project.getMemberString());
            values.put(TableProject.remainActivity, project.getRemainActivity());

            values.put(TableProject.getActivityDateEnd, project.getGetActivityDateEnd());
            values.put(TableProject.getActivityDateStart, project.getGetActivityDateStart());
            values.put(TableProject.getTaskDate, project.getGetTaskDate());
            values.put(TableProject.getUnreadDate, project.getGetUnreadDate());

            values.put(TableProject.totalActivities, project.getTotalActivities());
            values.put(TableProject.readActivities, project.getReadActivities());

            if(project.getDateSetAllReadActivities() == null){
                values.put(TableProject.dateSetAllReadActivities, "");
            }else {
                values.put(TableProject.dateSetAllReadActivities, DateHelper.getMyStringFromDate(project.getDateSetAllReadActivities().getTime()));
            }

            result = mDb.update(DBDefine.ProjectTable, values, TableProject.projectID + " = " + project.getProjectID(), null);
        } finally {
            close();
        }
        return result;
    }

    public Project getProjectById(long projectID) {
        Project project = null;
        Cursor cursor = null;
        open();
        try {
            // The selection compares projectID with the quoted id and the limit is 1, so at most
            // one row is read; null is returned when nothing matches.
            cursor = mDb.query(DBDefine.ProjectTable, new String[] { TableProject.projectID, TableProject.projectName, TableProject.createDate, TableProject.updateDate, TableProject.members, TableProject.remainActivity
                            , TableProject.getActivityDateEnd, TableProject.getActivityDateStart, TableProject.getTaskDate, TableProject.getUnreadDate, TableProject.totalActivities
                            , TableProject.readActivities, TableProject.dateSetAllReadActivities,}, TableProject.projectID
                            + " = '" + projectID + "'", null, "",
                    "", "", "1");

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                project = new Project();
                project.setProjectID(cursor.getLong(cursor.getColumnIndex(TableProject.projectID)));
                project.setProjectName(cursor.getString(cursor.getColumnIndex(TableProject.projectName)));
                project.setCreateDate(DateHelper.getMyDateFromString(cursor.getString(cursor.getColumnIndex(TableProject.createDate))));
                project.setUpdateDate(DateHelper.getMyDateFromString(cursor.getString(cursor.getColumnIndex(TableProject.updateDate))));
                project.setMemberString(cursor.getString(cursor.getColumnIndex(TableProject.members)));
                project.setRemainActivity(cursor.getInt(cursor.getColumnIndex(TableProject.remainActivity)));

                project.setGetActivityDateEnd(cursor.getString(cursor.getColumnIndex(TableProject.getActivityDateEnd)));
                project.setGetActivityDateStart(cursor.getString(cursor.getColumnIndex(TableProject.getActivityDateStart)));
                project.setGetTaskDate(cursor.getString(cursor.getColumnIndex(TableProject.getTaskDate)));
                project.setGetUnreadDate(cursor.getString(cursor.getColumnIndex(TableProject.getUnreadDate)));

                project.setTotalActivities(cursor.getInt(cursor.getColumnIndex(TableProject.totalActivities)));
                project.setReadActivities(cursor.getInt(cursor.getColumnIndex(TableProject.readActivities)));

                String dateSetAllRead = cursor.getString(cursor.getColumnIndex(TableProject.dateSetAllReadActivities));
                // isEmpty treats both a SQL NULL and the empty string written for a missing date
                // as no date.
                if(TextUtils.isEmpty(dateSetAllRead)){
                    project.setDateSetAllReadActivities(null);
                }else{
                    project.setDateSetAllReadActivities(DateHelper.getMyDateFromString(dateSetAllRead));
                }
            }
        } finally {
            if (cursor != null)
                cursor.close();
            close();
        }
        return project;
    }

    /**
     * Returns an empty list, not null, when the table has no rows; no ORDER BY is passed, so row
     * order is whatever SQLite returns.
     */
    public ArrayList<Project> getAllProject() {
        ArrayList<Project> results = new ArrayList<Project>();
        open();
        Cursor cursor = null;
        try {
            cursor = mDb.query(DBDefine.ProjectTable, new String[] { TableProject.projectID, TableProject.projectName, TableProject.createDate, TableProject.updateDate, TableProject.members
                    , TableProject.remainActivity
                    , TableProject.getActivityDateEnd, TableProject.getActivityDateStart, TableProject.getTaskDate, TableProject.getUnreadDate, TableProject.totalActivities
                    , TableProject.readActivities, TableProject.dateSetAllReadActivities}, "", null,
                    "", "", "", "");
            if (cursor != null && cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    // Moves by index instead of moveToNext, and each row becomes a new Project
                    // built with the same column mapping as getProjectById.
                    cursor.moveToPosition(i);
                    Project project = new Project();
                    project.setProjectID(cursor.getLong(cursor.getColumnIndex(TableProject.projectID)));
                    project.setProjectName(cursor.getString(cursor.getColumnIndex(TableProject.projectName)));
                    project.setCreateDate(DateHelper.getMyDateFromString(cursor.getString(cursor.getColumnIndex(TableProject.createDate))));
                    project.setUpdateDate(DateHelper.getMyDateFromString(cursor.getString(cursor.getColumnIndex(TableProject.updateDate))));
                    project.setMemberString(cursor.getString(cursor.getColumnIndex(TableProject.members)));
                    project.setRemainActivity(cursor.getInt(cursor.getColumnIndex(TableProject.remainActivity)));

                    project.setGetActivityDateEnd(cursor.getString(cursor.getColumnIndex(TableProject.getActivityDateEnd)));
                    project.setGetActivityDateStart(cursor.getString(cursor.getColumnIndex(TableProject.getActivityDateStart)));
                    project.setGetTaskDate(cursor.getString(cursor.getColumnIndex(TableProject.getTaskDate)));
                    project.setGetUnreadDate(cursor.getString(cursor.getColumnIndex(TableProject.getUnreadDate)));


                    project.setTotalActivities(cursor.getInt(cursor.getColumnIndex(TableProject.totalActivities)));
                    project.setReadActivities(cursor.getInt(cursor.getColumnIndex(TableProject.readActivities)));

                    String dateSetAllRead = cursor.getString(cursor.getColumnIndex(TableProject.dateSetAllReadActivities));
                    if(TextUtils.isEmpty(dateSetAllRead)){
                        project.setDateSetAllReadActivities(null);
                    }else{
                        project.setDateSetAllReadActivities(DateHelper.getMyDateFromString(dateSetAllRead));
                    }

                    results.add(project);
                }
            }
        } finally {
            if (cursor != null){
                cursor.close();
            }
            close();
        }
        return results;
    }

    /**
     * Tries an insert first and updates only when insert reports -1, for example when the schema
     * rejects a row for an id that is already stored.
     */
    public void insertOrUpdateProject(Project project) {
        if(insertProject(project) == -1 ) {
            updateProject(project);
        }
    }

    /**
     * Reconciles the stored projects with items. The stored list is loaded once, every entry is
     * marked 0, and each incoming project is matched by projectID. A match whose incoming action
     * is 0 deletes that row; any other action updates it, keeps a few stored fields and marks the
     * stored entry 1. An unmatched incoming project is inserted unless its action is 0. At the
     * end, every stored entry still marked 0 is deleted.
     */
    public void updateAllProjects(ArrayList<Project> items){

        ArrayList<Project> tempItems = getAllProject();
        // The action field on the stored copies serves as a seen marker: 0 means no incoming
        // project has matched that entry yet.
        for (Project item : tempItems){
            item.setAction(0);
        }

        for(int i =0; i < items.size(); i++){
            Project project = items.get(i);
            boolean isUpdate = false;


            for (int j = 0; j < tempItems.size(); j++){
                Project temp = tempItems.get(j);

                // Example: stored ids 1 and 2, incoming id 1 with action 1 and id 3 with action 1;
                // row 1 is updated, id 3 is inserted, and id 2 keeps its 0 mark and is deleted by
                // the final loop.
                if(project.getProjectID() == temp.getProjectID()){

                    //To delete
                    if (project.getAction() == 0){
                        deleteProject(project.getProjectID());
                    } else {
                        // The stored values of these fields replace the incoming ones before the
                        // update, so the update keeps them; getUnreadDate, totalActivities and
                        // remainActivity still come from the incoming project.
                        project.setGetActivityDateEnd(temp.getGetActivityDateEnd());
                        project.setGetActivityDateStart(temp.getGetActivityDateStart());
                        project.setGetTaskDate(temp.getGetTaskDate());
                        project.setReadActivities(temp.getReadActivities());

                        project.setDateSetAllReadActivities(temp.getDateSetAllReadActivities());

                        updateProject(project);
                        temp.setAction(1);
                    }

                    isUpdate = true;
                    break;
                }
            }

            // isUpdate stays false only when no stored project shares this id.
            if(isUpdate == false ){
                //Insert new
                if(project.getAction() != 0){
                    insertProject(project);
                }
            }
        }

        //check temp list node no needed: just delete
        for (Project temp : tempItems){
            // A stored entry matched by an incoming project with action 0 still holds 0 here, so
            // its delete runs a second time and removes no rows.
            if(temp.getAction() == 0) {
                deleteProject(temp.getProjectID());
            }
        }

    }
}
