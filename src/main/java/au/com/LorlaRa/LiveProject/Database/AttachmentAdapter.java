/*
 * Stores the attachments of tasks in the SQLite table Attachment, keyed by attachmentID and
 * grouped by taskID, and maps rows to Attachment objects. The insert, delete, update and query
 * methods open the inherited mDb first and close it in a finally block, and getInstance hands out
 * one shared adapter. insertOrUpdateAttachment builds an upsert from insertAttachment's -1 result
 * followed by updateAttachment, and insertAttachments applies that upsert to a whole list.
 */
package au.com.LorlaRa.LiveProject.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import au.com.LorlaRa.LiveProject.Object.Attachment;
import au.com.LorlaRa.LiveProject.Util.Ulti;

import java.util.ArrayList;

public class AttachmentAdapter extends DatabaseAdapter {

    /**
     * Shared adapter, created on the first getInstance call; the Context passed to later calls is
     * not used.
     */
    private static AttachmentAdapter instance;

    public static AttachmentAdapter getInstance(Context context) {
        if (AttachmentAdapter.instance == null) {
            AttachmentAdapter.instance = new AttachmentAdapter(context);
        }
        return AttachmentAdapter.instance;
    }

    public AttachmentAdapter(Context context) {
        super(context);
    }

    public int countRow() {
        return numberTableRow("Attachment");
    }

    /**
     * Inserts only when no row has the attachmentID. Returns the new row id as int, or -1 when the
     * id is already present or the insert fails.
     */
    public int insertAttachment(Attachment model) {
        long id = -1;
        open();
        try {

            // The existence check binds the id as an argument and runs on the connection opened
            // above.
            String query = "SELECT * FROM Attachment WHERE attachmentID=?";
            String[] arg = {String.valueOf(model.getAttachmentID())};
            Cursor cursor = mDb.rawQuery(query, arg);
            boolean isExist = cursor.getCount() > 0;
            cursor.close();
            if (!isExist) {
                ContentValues contentValues = new ContentValues();

                contentValues.put("attachmentID", model.getAttachmentID());
                contentValues.put("attachmentURL", model.getUrl());
                // The attachment's file name is kept in the attachmentDescription column.
                contentValues.put("attachmentDescription", model.getFileName());
                contentValues.put("taskID", model.getTaskID());
                id = mDb.insert("Attachment", "", contentValues);
            }
        } finally {
            close();
        }
        return (int) id;
    }


    /**
     * Returns the number of rows removed, 0 when the id is not stored.
     */
    public int deleteAttachment(long _id) {
        open();
        try {
            return mDb.delete("Attachment", "attachmentID = " + _id, null);
        } finally {
            close();
        }
    }

    public int deleteAllAttachments() {
        open();
        try {
            return mDb.delete("Attachment", null, null);
        } finally {

            close();
        }
    }

    /**
     * Removes every attachment of one task and returns how many rows went.
     */
    public int deleteAttachmentsOfTask(long taskID) {
        open();
        try {
            return mDb.delete("Attachment", "taskID = " + taskID, null);
        } finally {
            close();
        }
    }

    /**
     * Rewrites all columns of the rows whose attachmentID matches a LIKE pattern built by
     * Ulti.supportSQLIDStringFormat from the model's id. Returns the number of rows changed, 0
     * when none match.
     */
    public int updateAttachment(Attachment model) {
        open();
        int result = 0;
        try {
            ContentValues contentValues = new ContentValues();

            contentValues.put("attachmentID", model.getAttachmentID());
            contentValues.put("attachmentURL", model.getUrl());
            contentValues.put("attachmentDescription", model.getFileName());
            contentValues.put("taskID", model.getTaskID());
            String _id = Ulti.supportSQLIDStringFormat(model.getAttachmentID());

            String where = "attachmentID like '" + _id + "'";
            result = mDb.update("Attachment", contentValues, where, null);

        } finally {

            close();
        }
        return result;
    }

    /**
     * Returns the attachment with that id, or null when none is stored. attachmentID is read back
     * as a string and taskID as a long.
     */
    public Attachment getAttachmentById(long id) {
        open();
        Cursor cursor = null;
        Attachment result = null;
        try {
            cursor = mDb.query("Attachment", new String[]{"attachmentID",
                    "attachmentURL", "attachmentDescription", "taskID"}, "attachmentID = '" + id + "'", null, "", "", "", "1");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                result = new Attachment();
                result.setAttachmentID(cursor.getString(cursor.getColumnIndex("attachmentID")));
                result.setUrl(cursor.getString(cursor.getColumnIndex("attachmentURL")));
                result.setFileName(cursor.getString(cursor.getColumnIndex("attachmentDescription")));
                result.setTaskID(cursor.getLong(cursor.getColumnIndex("taskID")));
            }
        } finally {
            if (cursor != null)
                cursor.close();
            close();
        }

        return result;
    }

    /**
     * Lists the task's attachments in cursor order, or returns an empty list when the task has
     * none.
     */
    public ArrayList<Attachment> getAttachmentsOfTask(long taskID) {
        ArrayList<Attachment> result = new ArrayList<>();
        open();
        Cursor cursor = null;
        try {
            cursor = mDb.query("Attachment", new String[]{"attachmentID",
                    "attachmentURL", "attachmentDescription", "taskID"}, "taskID = '" + taskID + "'", null, "", "", "", "");
            if (cursor != null && cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    Attachment attachment = new Attachment();
                    attachment.setAttachmentID(cursor.getString(cursor.getColumnIndex("attachmentID")));
                    attachment.setUrl(cursor.getString(cursor.getColumnIndex("attachmentURL")));
                    attachment.setFileName(cursor.getString(cursor.getColumnIndex("attachmentDescription")));
                    attachment.setTaskID(cursor.getLong(cursor.getColumnIndex("taskID")));
                    result.add(attachment);
                }
            }


        } finally {
            if (cursor != null)
                cursor.close();

            close();
        }
        return result;
    }

    /**
     * Inserts first. A -1 result covers both an existing id and a failed insert, and either case
     * falls back to an update by id.
     */
    public void insertOrUpdateAttachment(Attachment attachment) {
        if (insertAttachment(attachment) == -1) {
            updateAttachment(attachment);
        }
    }

    /**
     * Upserts each attachment in list order, and each upsert opens and closes the database on its
     * own.
     */
    public void insertAttachments(ArrayList<Attachment> attachments) {
        for (Attachment attachment : attachments) {
            insertOrUpdateAttachment(attachment);
        }
    }


}
