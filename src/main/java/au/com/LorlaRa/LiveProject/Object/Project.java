/*
 * Model of one project: its identity, dates, members, activity counts and the date strings used
 * for activity, task and unread data. Members arrive as a comma-separated string, which
 * setMemberString parses into the integer list that isUserInProject searches. setUnreadActivity
 * derives the unread count from total minus read, and compareTo orders projects by update date.
 */
package au.com.LorlaRa.LiveProject.Object;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import au.com.LorlaRa.LiveProject.Util.DateHelper;

import java.util.ArrayList;
import java.util.Calendar;

public class Project implements Comparable<Project>{
	private long projectID;
	private String projectName;
	private Calendar createDate;
	private Calendar updateDate;
	private int unReadActivity = 0;
	private int action;
	private String description;
	private String memberString;
	private ArrayList<Integer> memberArray;
	/**
	 * Holds -1 until setRemainActivity stores a count.
	 */
	private int remainActivity = -1;
	private String getActivityDateEnd, getActivityDateStart;
	/**
	 * getTaskDate and getUnreadDate both start as empty strings. setGetTaskDate never lets the
	 * first become null, while setGetUnreadDate stores whatever it is given.
	 */
	private String getTaskDate = "";
	private String getUnreadDate = "";

	private int totalActivities;
	private int readActivities = 0;

	/**
	 * Null until setDateSetAllReadActivities is called.
	 */
	private Calendar dateSetAllReadActivities = null;


	public long getProjectID() {
		return projectID;
	}

	public void setProjectID(long projectID) {
		this.projectID = projectID;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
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

	public int getUnReadActivity() {
		return unReadActivity;
	}

	public void setUnReadActivity(int unReadActivity) {
		this.unReadActivity = unReadActivity;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getMemberString() {
		return memberString;
	}

	/**
	 * Keeps the raw string and rebuilds memberArray from it, so "3,8" gives [3, 8]. Each token
	 * goes through the Integer constructor. An empty string (split into one empty token) or a
	 * token with a space, such as " 8", throws NumberFormatException after memberString has
	 * already been replaced.
	 */
	@SuppressLint("UseValueOf")
	public void setMemberString(String memberString)
	{
		this.memberString = memberString;
		String[] arrMember = memberString.split(",");
		this.memberArray = new ArrayList<Integer>();
		for (int i=0; i<arrMember.length; i++)
		{
			this.memberArray.add(new Integer(arrMember[i]));
		}
	}

	public ArrayList<Integer> getMemberArray() {
		return memberArray;
	}

	public void setMemberArray(ArrayList<Integer> memberArray) {
		this.memberArray = memberArray;
	}
	/**
	 * Linear search in which each stored Integer unboxes and widens to long for the comparison.
	 * memberArray starts null, so it must first be set through setMemberString or setMemberArray.
	 */
	public boolean isUserInProject(long userID) {
		boolean rs = false;
		for (int i=0; i<this.memberArray.size(); i++)
		{
			if (userID == this.memberArray.get(i))
			{
				rs = true;
				break;
			}
		}
		return rs;
	}
	public String getGetActivityDateEnd() {
		return getActivityDateEnd;
	}

	public void setGetActivityDateEnd(String getActivityDateEnd) {
		this.getActivityDateEnd = getActivityDateEnd;
	}

	public String getGetActivityDateStart() {
		return getActivityDateStart;
	}

	// Keeps the earliest start date that has been set
	public void setGetActivityDateStart(String getActivityDateStart) {
		// If nothing is stored yet (null or ""), the argument is stored as given, even if it is
		// empty. Otherwise the argument replaces the stored value only when DateHelper reports it
		// as earlier.
		if (TextUtils.isEmpty(this.getActivityDateStart))
			this.getActivityDateStart = getActivityDateStart;
		else
		{
			if (DateHelper.checkCalStringIsBefore(getActivityDateStart, this.getActivityDateStart))
			{
				this.getActivityDateStart = getActivityDateStart;
			}
		}
	}

	public int getRemainActivity() {
		return remainActivity;
	}

	public void setRemainActivity(int remainActivity) {
		this.remainActivity = remainActivity;
	}
	
	
	
	public String getGetTaskDate() {
		return getTaskDate;
	}

	public void setGetTaskDate(String getTaskDate) {
		// Null and "" both become "", so getGetTaskDate never returns null.
		if (TextUtils.isEmpty(getTaskDate))
			this.getTaskDate =  "";
		else
			this.getTaskDate = getTaskDate;
	}

	/**
	 * Derives the count from the values set by setTotalActivities and setReadActivities and clamps
	 * it at zero, so a total of 12 and a read count of 15 give -3, stored as 0. It overwrites any
	 * value set by setUnReadActivity(int).
	 */
	public void setUnreadActivity(Context context){
		this.unReadActivity = this.totalActivities - this.readActivities;

		if (this.unReadActivity < 0) this.unReadActivity = 0;
	}

	public String getGetUnreadDate() {
		return getUnreadDate;
	}

	public void setGetUnreadDate(String getUnreadDate) {
		this.getUnreadDate = getUnreadDate;
	}

	public int getTotalActivities() {
		return totalActivities;
	}

	public void setTotalActivities(int totalActivities) {
		this.totalActivities = totalActivities;
	}

	/**
	 * Orders by updateDate, earlier first; both projects need a non-null update date.
	 */
	@Override
	public int compareTo(Project another) {
		return this.updateDate.compareTo(another.getUpdateDate());
	}

	public int getReadActivities() {
		return readActivities;
	}

	public void setReadActivities(int readActivities) {
		this.readActivities = readActivities;
	}

	public Calendar getDateSetAllReadActivities() {
		return dateSetAllReadActivities;
	}

	public void setDateSetAllReadActivities(Calendar dateSetAllReadActivities) {
		this.dateSetAllReadActivities = dateSetAllReadActivities;
	}

	@Override
	public String toString() {
		return "Project [projectID=" + projectID + ", projectName="
				+ projectName + ", createDate=" + createDate + ", updateDate="
				+ updateDate + ", unReadActivity=" + unReadActivity + ", action=" + action
				+ ", description=" + description
				+ ", memberString=" + memberString + ", memberArray="
				+ memberArray 
				+ ", remainActivity=" + remainActivity
				+ ", getActivityDateEnd=" + getActivityDateEnd
				+ ", getActivityDateStart=" + getActivityDateStart
				+ ", getTaskDate=" + getTaskDate 
				+ ", getUnreadDate=" + getUnreadDate 
				+ ", totalActivities=" + totalActivities 
				+ ", readActivities=" + readActivities 
				+ ", dateSetAllReadActivities=" + dateSetAllReadActivities 
				+ "]";
	}
}
