/*
 * Plain data holder for one attachment. BackgroundSync sets newCommentID on each attachment of a
 * comment it has posted, then passes the list to
 * AttachmentCommentAdapter.updateAttachmentWithNewID.
 */
package au.com.LorlaRa.LiveProject.Object;

/**
 * A file of a task (attachmentID, taskID) or the picture of a comment (commentID, keyed by
 * fileName). newCommentID is the id the server gave the comment once posted.
 */
public class Attachment {
	/**
	 * Kept as text to match the TEXT UNIQUE attachment id column in DatabaseHelper.
	 */
	private String attachmentID;
	private String fileName;
	private String url;
	private long taskID;
	private long commentID;
	/**
	 * Stays 0 until set. BackgroundSync copies the comment's getNewCommentID() into it after a
	 * successful post.
	 */
	private long newCommentID;

	public String getAttachmentID() {
		return attachmentID;
	}
	public void setAttachmentID(String attachmentID) {
		this.attachmentID = attachmentID;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public long getTaskID() {
		return taskID;
	}
	public void setTaskID(long taskID) {
		this.taskID = taskID;
	}
	public long getCommentID() {
		return commentID;
	}
	public void setCommentID(long commentID) {
		this.commentID = commentID;
	}
	public long getNewCommentID() {
		return newCommentID;
	}
	public void setNewCommentID(long newCommentID) {
		this.newCommentID = newCommentID;
	}
}
