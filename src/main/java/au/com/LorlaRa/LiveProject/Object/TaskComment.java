/*
 * Holds one comment on a task: its text, author name and ID, create and update times, an action
 * code, posting and newness flags, the owning task's ID and status, attachments and a time log.
 * The constructor stamps both dates with the current time and sets the status to
 * Task.TaskStatus.STATUS_NONE. setTempCommentID gives a clock-based ID before the server assigns
 * one, and compareTo orders instances by commentID alone.
 */
package au.com.LorlaRa.LiveProject.Object;

import android.content.Context;
import android.util.Log;

import au.com.LorlaRa.LiveProject.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Ordering uses commentID only, so two comments with equal IDs compare as 0 even when their text
 * or dates differ.
 */
public class TaskComment implements  Comparable<TaskComment>{
	private long commentID;
	private long userID ;
	private String commentDescription;
	private String commentUsername;
	private Calendar createDate;
	private Calendar updateDate;
	private int action;
	private boolean isPost;
	private long taskID;
	private int taskStatus;
	private boolean isNewComment; 
	private long newCommentID;
    /**
     * No list is created here or in the constructor, so getAttachments returns null until
     * setAttachments is called.
     */
    private ArrayList<Attachment> attachments;
    private int timeLog;
	
	public static final class CommentAction
	{
		public static final int ACTION_DELETE  = 0;//xoa comment
		public static final int ACTION_NORMAL  = 1;
	}
	/**
	 * action is not set here, so it stays 0, the value of ACTION_DELETE, until setAction is
	 * called; isPost and isNewComment likewise start false.
	 */
	public TaskComment()
	{
		setCreateDate(Calendar.getInstance());
		setUpdateDate(Calendar.getInstance());
		setTaskStatus(Task.TaskStatus.STATUS_NONE);
		timeLog = 0; 
	};
    /**
     * The ID is the current time in milliseconds, so two calls in the same millisecond give equal
     * IDs, which compareTo treats as the same position; the whole object is then logged through
     * toString.
     */
    public void setTempCommentID() 
    {
        setCommentID(System.currentTimeMillis());
        Log.i("TaskComment", this.toString());

    }

	public long getCommentID() {
		return commentID;
	}
	public void setCommentID(long commentID) {
		this.commentID = commentID;
	}
	public String getCommentDescription() {
		return commentDescription;
	}
		public void setCommentDescription(String commentDescription) {
		this.commentDescription = commentDescription;
	}
	public String getCommentUsername() {
		return commentUsername;
	}
	public void setCommentUsername(String commentUsername) {
		this.commentUsername = commentUsername;
	} 
	public Calendar getCreateDate() {
		return createDate;
	}
	public void setCreateDate(Calendar createDate) {
		this.createDate = createDate;
	}
	public Calendar getUpdateDate() {
		return updateDate;
	}
	public void setUpdateDate(Calendar updateDate) {
		this.updateDate = updateDate;
	}
 
	public int getAction() {
		return action;
	}
	public void setAction(int action) {
		this.action = action;
	}
	 
	public boolean isPost() {
		return isPost;
	}

	public void setPost(boolean isPost) {
		this.isPost = isPost;
	}
	
	public long getTaskID() {
		return taskID;
	}

	public void setTaskID(long taskID) {
		this.taskID = taskID;
	}
	
	public int getTaskStatus() {
		return taskStatus;
	}
	/**
	 * Only the unresolved, resolved and duplicated statuses have a name; any other value,
	 * including the STATUS_NONE set by the constructor, returns an empty string.
	 */
	public String getTaskStatusName(Context context){
		String result ="";
		switch (taskStatus) 
		{ 
			case Task.TaskStatus.STATUS_UNRESOLVED:result =context.getString(R.string.text_unresolved);break;
			case Task.TaskStatus.STATUS_RESOLVED:result = context.getString(R.string.text_resolved);break;
			case Task.TaskStatus.STATUS_DUPLICATED:result = context.getString(R.string.text_duplicated);break;
		}
		return result;
	}
	public void setTaskStatus(int taskStatus) {
		this.taskStatus = taskStatus;
	}
	
	

	public int getTimeLog() {
		return timeLog;
	}
	public void setTimeLog(int timeLog) {
		this.timeLog = timeLog;
	}
	@Override
	public String toString() {
		return "TaskComment [commentID=" + commentID + ", commentDescription="
				+ commentDescription + ", commentUsername=" + commentUsername
				+ ", createDate=" + createDate + ", updateDate=" + updateDate
				+ ", action=" + action 
				+ ", isPost=" + isPost + ", taskID=" + taskID + ", taskStatus=" + taskStatus
				+ ", timeLog="+ timeLog+", userID="+userID +", isNewComment="+ isNewComment+"]";
	}
	@Override
	public int compareTo(TaskComment another) {
		// Explicit comparisons are used because subtracting two longs and casting to int can
		// overflow or drop high bits and give the wrong sign.
		return this.commentID < another.commentID ? -1 : 
			this.commentID > another.commentID ? 1 : 
			0 ; 
	}
	
	public boolean isNewComment() {
		return isNewComment;
	}
	public void setNewComment(boolean isNewComment) {
		this.isNewComment = isNewComment;
	}
	public long getUserID() {
		return userID;
	}
	public void setUserID(long userID) {
		this.userID = userID;
	}
	public long getNewCommentID() {
		return newCommentID;
	}
	public void setNewCommentID(long newCommentID) {
		this.newCommentID = newCommentID;
	}

    public ArrayList<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(ArrayList<Attachment> attachments) {
        this.attachments = attachments;
    }
}
