/*
 * Keeps the attachments of comments in the SQLite table AttachmentOfComment, where fileName
 * identifies a row and commentID links it to its comment. The single insert skips a fileName that
 * already exists, while the batch insert updates such rows instead. updateAttachmentWithNewID
 * moves rows from one commentID to another and sets isPost to 1. One instance is shared, and every
 * method except countRow opens mDb first and closes it in a finally block.
 */
package au.com.LorlaRa.LiveProject.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import au.com.LorlaRa.LiveProject.Object.Attachment;

import java.util.ArrayList;

public class AttachmentCommentAdapter extends DatabaseAdapter {

    /**
     * Shared adapter, created on the first getInstance call; the Context passed to later calls is
     * not used.
     */
    private static AttachmentCommentAdapter instance;

    public static AttachmentCommentAdapter getInstance(Context context) {
        if (AttachmentCommentAdapter.instance == null) {
            AttachmentCommentAdapter.instance = new AttachmentCommentAdapter(context);
        }
        return AttachmentCommentAdapter.instance;
    }

    public AttachmentCommentAdapter(Context context) {
        super(context);
    }

    public int countRow() {
        return numberTableRow("AttachmentOfComment");
    }

    /**
     * Inserts a row for the attachment's fileName only if none exists. Returns the new row id as
     * int, or -1 when the name is taken or the insert fails.
     */
    public int insertAttachment(Attachment model) {
        long id = -1;
        open();
        try {
            String query = "SELECT * FROM AttachmentOfComment WHERE fileName=?";
            // String.valueOf turns a null file name into the text "null", so the query never binds
            // a null argument.
            String[] arg = {String.valueOf(model.getFileName())};
            Cursor cursor = mDb.rawQuery(query, arg);
            boolean isExist = cursor.getCount() > 0;
            cursor.close();
            if (!isExist) {
                ContentValues contentValues = new ContentValues();

                contentValues.put("fileName", model.getFileName());
                contentValues.put("fileURL", model.getUrl());
                contentValues.put("commentID", model.getCommentID());

                id = mDb.insert("AttachmentOfComment", "", contentValues);

            }
        } finally {
            close();
        }
        return (int) id;
    }

    /**
     * Upserts each attachment by fileName on one open connection. Returns the result of the last
     * operation: a row id after an insert, an updated row count after an update, or -1 for an
     * empty list.
     */
    public int insertAttachments(ArrayList<Attachment> models) {
        open();
        long id = -1;
        try {
            for (Attachment model : models) {
                String query = "SELECT * FROM AttachmentOfComment WHERE fileName=?";
                String[] arg = {String.valueOf(model.getFileName())};
                Cursor cursor = mDb.rawQuery(query, arg);
                boolean isExist = cursor.getCount() > 0;
                cursor.close();

                ContentValues contentValues = new ContentValues();

                contentValues.put("fileName", model.getFileName());
                contentValues.put("fileURL", model.getUrl());
                contentValues.put("commentID", model.getCommentID());

                if (!isExist) {
                    id = mDb.insert("AttachmentOfComment", "", contentValues);
                } else { //update the attachment record
                    // update returns a row count rather than a row id, and on this path that count
                    // is what lands in id.
                    id = mDb.update("AttachmentOfComment", contentValues, "fileName = ?", new String[]{String.valueOf(model.getFileName())});
                }
            }

        } finally {
            close();
        }
        return (int) id;
    }

    /**
     * Deletes the rows with exactly this file name and returns how many were removed.
     */
    public int deleteAttachment(String fileName) {
        open();
        try {
            return mDb.delete("AttachmentOfComment", "fileName = ?", new String[]{String.valueOf(fileName)});
        } finally {
            close();
        }
    }

    public int deleteAllAttachments() {
        open();
        try {
            return mDb.delete("AttachmentOfComment", null, null);
        } finally {
            close();
        }
    }

    /**
     * Removes every attachment linked to one comment and returns the count.
     */
    public int deleteAttachmentsOfComment(long commentID) {
        open();
        try {
            return mDb.delete("AttachmentOfComment", "commentID = " + commentID, null);
        } finally {
            close();
        }
    }

    /**
     * Updates fileURL and commentID of the rows matched by fileName; fileName is written back
     * unchanged. Returns the number of rows changed.
     */
    public int updateAttachment(Attachment model) {
        open();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("fileName", model.getFileName());
            contentValues.put("fileURL", model.getUrl());
            contentValues.put("commentID", model.getCommentID());
            return mDb.update("AttachmentOfComment", contentValues, "fileName = ?", new String[]{String.valueOf(model.getFileName())});
        } finally {
            close();
        }
    }


    /**
     * Returns the attachment with that file name, or null when none exists. isPost is selected but
     * not copied into the result.
     */
    public Attachment getAttachmentByFileName(String fileName) {
        open();
        Cursor cursor = null;
        Attachment result = null;
        try {
            cursor = mDb.query("AttachmentOfComment", new String[]{"fileName",
                    "fileURL", "commentID", "isPost"}, "fileName = ?", new String[]{String.valueOf(fileName)}, "", "", "", "1");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                result = new Attachment();
                result.setFileName(cursor.getString(cursor.getColumnIndex("fileName")));
                result.setUrl(cursor.getString(cursor.getColumnIndex("fileURL")));
                result.setCommentID(cursor.getLong(cursor.getColumnIndex("commentID")));
            }
        } finally {
            if (cursor != null)
                cursor.close();
            close();
        }
        return result;
    }

    /**
     * Lists a comment's attachments in cursor order. An exception while reading is printed, and
     * the attachments gathered up to that point are returned.
     */
    public ArrayList<Attachment> getAttachmentsOfComment(long commentID) {
        ArrayList<Attachment> result = new ArrayList<>();
        open();
        Cursor cursor = null;
        try {
            cursor = mDb.query("AttachmentOfComment", new String[]{"fileName",
                    "fileURL", "commentID", "isPost"}, "commentID = '" + commentID + "'", null, "", "", "", "");
            if (cursor != null && cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    Attachment attachment = new Attachment();
                    attachment.setFileName(cursor.getString(cursor.getColumnIndex("fileName")));
                    attachment.setUrl(cursor.getString(cursor.getColumnIndex("fileURL")));
                    attachment.setCommentID(cursor.getLong(cursor.getColumnIndex("commentID")));
                    result.add(attachment);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            close();
        }

        return result;
    }

    /**
     * For each attachment, moves every row stored under its current commentID to its new
     * commentID, sets isPost to 1, then updates the object to match. Example: commentID 7 with new
     * id 42 rewrites all rows under 7 to 42. Returns the last update's row count, or -1 for an
     * empty list.
     */
    public int updateAttachmentWithNewID(ArrayList<Attachment> attachments) {
        int result = -1;
        open();
        try {
            for (Attachment attachment : attachments) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("commentID", attachment.getNewCommentID());
                contentValues.put("isPost", 1);
                // The rows are matched on commentID, not fileName, so every row sharing the old id
                // moves at once, and a later attachment with the same old id then matches none.
                result = mDb.update("AttachmentOfComment", contentValues, "commentID = " + attachment.getCommentID(), null);
                // Updating the object afterwards keeps its commentID in step with the stored rows.
                attachment.setCommentID(attachment.getNewCommentID());
                Log.i("updateCommentIDWithNewID", result + "");
            }

        } finally {
            close();
        }
        return result;
    }
}
