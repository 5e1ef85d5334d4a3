/*
 * Model of one task in a project: dates, status, logged time, assignees, checklist and bag counts,
 * attachments and comments. setAssigneesString parses a comma-separated string of assignee IDs.
 * initUsernamesString then looks up each ID through UserAdapter to build a display string, and
 * isUserInTask searches the same list. compareTo groups tasks by status, higher first, then orders
 * them by update or due date according to comparableMode; TaskManager uses it to order its list.
 */
package au.com.LorlaRa.LiveProject.Object;

import android.content.Context;
import android.text.TextUtils;

import au.com.LorlaRa.LiveProject.Database.UserAdapter;
import au.com.LorlaRa.LiveProject.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;

public class Task implements Comparable<Task>{

	private long taskID;
	private String taskName;
	private String taskDescription;
	private Calendar dueDate;
	private Calendar createDate;
	private Calendar updateDate;
	private int status;
	private long timeLogged;
	private long projectID;
	private String assigneesString;
	/**
	 * Null until setAssigneesString or setAssigneesArray runs; isUserInTask and
	 * initUsernamesString need it to be set.
	 */
	private ArrayList<Integer> assigneesArray;
	private int action;
	private String usernameString;
	public int numOfChecklist;
	private int numBag;
	// This is attachment list
	private ArrayList<Attachment> attachments = new ArrayList<Attachment>();
	
	/**
	 * Like attachments, starts as an empty list, so its getter is non-null until a setter passes
	 * null.
	 */
	private ArrayList<TaskComment> comments = new ArrayList<TaskComment>();

    public long getProjectID() {
		return projectID;
	}
	public void setProjectID(long projectID) {
		this.projectID = projectID;
	}
	public long getTaskID() {
		return taskID;
	}
	public void setTaskID(long taskID) {
		this.taskID = taskID;
	}
	public String getTaskName() {
		return taskName;
	}
	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}
	public String getTaskDescription() {
		return taskDescription;
	}
	public void setTaskDescription(String taskDescription) {
		this.taskDescription = taskDescription;
	}
	public Calendar getDueDate() {
		return dueDate;
	}
	public void setDueDate(Calendar dueDate) {
		this.dueDate = dueDate;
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
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	/**
	 * Returns "" for any status outside the three named cases, such as STATUS_NONE.
	 */
	public String getStatusName(Context context)
	{
		String rs = "";
		switch (this.status)
		{
			case TaskStatus.STATUS_UNRESOLVED:
				rs = context.getString(R.string.text_unresolved);
			break;
			case TaskStatus.STATUS_RESOLVED:
				rs = context.getString(R.string.text_resolved);
			break;
			case TaskStatus.STATUS_DUPLICATED:
				rs = context.getString(R.string.text_duplicated);
			break;
		}
		return rs;
	}
	/**
	 * Uses the same mapping as getStatusName but returns the plural group-title strings; it also
	 * returns "" for other statuses.
	 */
	public String getTitleTask(Context context)
	{
		String rs = "";
		switch (this.status)
		{
			case TaskStatus.STATUS_UNRESOLVED:
				rs = context.getString(R.string.text_unresolved_tasks);
			break;
			case TaskStatus.STATUS_RESOLVED:
				rs = context.getString(R.string.text_resolved_tasks);
			break;
			case TaskStatus.STATUS_DUPLICATED:
				rs = context.getString(R.string.text_duplicated_tasks);
			break;
		}
		return rs;
	}
	
	public long getTimeLogged() {
		return timeLogged;
	}
	public void setTimeLogged(long timeLogged) {
		this.timeLogged = timeLogged;
	}
	public String getAssigneesString() {
		return assigneesString;
	}
	/**
	 * Unlike Project.setMemberString, this accepts null or "" and stores an empty string and an
	 * empty list. Other input must be integers between commas: "4,9" gives [4, 9], while "4, 9"
	 * throws NumberFormatException on " 9".
	 */
	public void setAssigneesString(String assigneesString) {
		if (!TextUtils.isEmpty(assigneesString)){
			this.assigneesString = assigneesString;
			String[] arrMember = assigneesString.split(",");
			this.assigneesArray = new ArrayList<Integer>();
			for (int i=0; i<arrMember.length; i++)
			{
				this.assigneesArray.add(new Integer(arrMember[i]));
			}
		}
		else{
			this.assigneesString = "";
			this.assigneesArray = new ArrayList<Integer>();
		}
	}
	public ArrayList<Integer> getAssigneesArray() {
		return assigneesArray;
	}
	public void setAssigneesArray(ArrayList<Integer> assigneesArray) {
		this.assigneesArray = assigneesArray;
	}
	
	/**
	 * Linear search of assigneesArray that unboxes each Integer to compare it with the long ID.
	 */
	public boolean isUserInTask(long userID)
	{
		boolean rs = false;
		for (int i=0; i<this.assigneesArray.size(); i++)
		{
			if (userID == this.assigneesArray.get(i))
			{
				rs = true;
				break;
			}
		}
		return rs;
	}
	
	
	/**
	 * Looks up each assignee ID through UserAdapter and joins the found names with ", ". IDs with
	 * no user are skipped, so IDs [4, 9, 2] with no user 9 give "name4, name2". Each call replaces
	 * usernameString.
	 */
	public void initUsernamesString(Context context)
	{
		String user_str = "",starter = "";
		int id =0;
		User user;
		UserAdapter userDB = UserAdapter.getInstance(context);
		for (int i=0; i<this.assigneesArray.size(); i++)
		{
				id = this.assigneesArray.get(i);
				user = userDB.getUserById(id);
				if(user!=null){
					// The separator goes before each name but the first, so none is left after the
					// last one shown.
					user_str = user_str + starter + user.getName();
					starter = ", ";
				}	
		}
		this.usernameString = user_str;
	}
	
	public int getAction() {
		return action;
	}
	public void setAction(int action) {
		this.action = action;
	}
	public String getUsernameString() {
		return usernameString;
	}
	public void setUsernameString(String usernameString) {
		this.usernameString = usernameString;
	}

	public ArrayList<Attachment> getAttachments() {
		return attachments;
	}
	public void setAttachments(ArrayList<Attachment> attachments) {
		this.attachments = attachments;
	}
	public ArrayList<TaskComment> getComments() {
		return comments;
	}
	public void setComments(ArrayList<TaskComment> comments) {
		this.comments = comments;
	}
	@Override
	public String toString() {
		return "Task [taskID=" + taskID + ", taskName=" + taskName
				+ ", taskDescription=" + taskDescription + ", dueDate="
				+ dueDate + ", createDate=" + createDate + ", updateDate="
				+ updateDate + ", status=" + status + ", timeLogged="
				+ timeLogged + ", projectID=" + projectID + ", assigneesString="
				+ assigneesString + ", assigneesArray=" + assigneesArray + ", action=" + action + ", usernameString=" + usernameString 
				+ ", numBag=" + numBag
				+ ", attachments=" + attachments + ", comments=" + comments + "]";
	}
	
	/**
	 * Integer status codes. compareTo and TaskManager's grouping depend on these numeric values,
	 * so renumbering them changes the sort results.
	 */
	public static final class TaskStatus{
		public static final int STATUS_UNRESOLVED = 0;
		public static final int STATUS_RESOLVED = 1;
		public static final int STATUS_DUPLICATED = 2;
		public static final int STATUS_NONE = -1;
	}
	
	public static final class TaskAction{
		public static final int ACTION_DELETE = 0;
		public static final int ACTION_NORMAL = 1;
	}
	public int getNumBag() {
		return numBag;
	}
	public void setNumBag(int numBag) {
		this.numBag = numBag;
	}

	/**
	 * Selects the date that compareTo uses for tasks of equal status. It is read only from the
	 * task whose compareTo runs, not from the task it is compared with.
	 */
	public static final int COMPARE_BY_UPDATE_DATE = 0;
	public static final int COMPARE_BY_DUE_DATE = 1;
	public int comparableMode = COMPARE_BY_UPDATE_DATE;

	/**
	 * A higher status sorts first: DUPLICATED (2), then RESOLVED (1), then UNRESOLVED (0), with
	 * STATUS_NONE (-1) last. Equal statuses compare by the chosen date, earlier first, and that
	 * date must be non-null on both tasks. The result is 0 only for equal status and equal date.
	 */
	@Override
	public int compareTo(Task another) {
		if(getStatus()>=another.getStatus()){
			if(getStatus()>another.getStatus()){
				return -1;
			}else{
				if(comparableMode == COMPARE_BY_DUE_DATE) return dueDate.compareTo(another.getDueDate());
				return updateDate.compareTo(another.getUpdateDate());
			}
		}
		return 1;
	}

	/**
	 * Wraps compareTo for APIs that take a Comparator.
	 */
	public static Comparator<Task> TaskComparator = new Comparator<Task>() {
		@Override
		public int compare(Task t1, Task t2) {
			return t1.compareTo(t2);
		}
	};

}
