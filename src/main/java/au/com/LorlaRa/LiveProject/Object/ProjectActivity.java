/*
 * Holds one project activity entry: its IDs, its notification text, a read flag, and its creation
 * time both as a Calendar and as a separately set string.
 */
package au.com.LorlaRa.LiveProject.Object;

import java.util.Calendar;

public class ProjectActivity {
	
	private long activityID;
	private long taskID;
	private String notification;
	private Calendar createDate;
	/**
	 * Not derived from createDate. Each setter changes only its own field, so the two can differ
	 * unless both are set.
	 */
	private String createDateStr;
	private boolean isRead;
	private long projectID;
	
	public String newDateEnd;
	
	public long getActivityID() {
		return activityID;
	}
	public void setActivityID(long activityID) {
		this.activityID = activityID;
	}
	public long getTaskID() {
		return taskID;
	}
	public void setTaskID(long taskID) {
		this.taskID = taskID;
	}
	public String getNotification() {
		return notification;
	}
	public void setNotification(String notification) {
		this.notification = notification;
	}
	public Calendar getCreateDate() {
		return createDate;
	}
	public void setCreateDate(Calendar createDate) {
		this.createDate = createDate;
	}
	/**
	 * Leaves out createDateStr, isRead, projectID and the public newDateEnd field, which has no
	 * accessor.
	 */
	@Override
	public String toString() {
		return "ProjectActivity [activityID=" + activityID + ", taskID="
				+ taskID + ", notification=" + notification + ", createDate="
				+ createDate + "]";
	}
	public boolean isRead() {
		return isRead;
	}
	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}
	public long getProjectID() {
		return projectID;
	}
	public void setProjectID(long projectID) {
		this.projectID = projectID;
	}
	public String getCreateDateStr() {
		return createDateStr;
	}
	public void setCreateDateStr(String createDateStr) {
		this.createDateStr = createDateStr;
	}

}
