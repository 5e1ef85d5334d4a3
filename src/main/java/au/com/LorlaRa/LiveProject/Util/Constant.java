/*
 * Holds only string constants: JSON keys, form field names and intent extra names. Nothing here is
 * computed. Each value must match the server's spelling exactly, including case, so changing one
 * changes what is sent or read for that field.
 */
package au.com.LorlaRa.LiveProject.Util;

/**
 * Key names of the server's JSON and form fields, and of the intent extras that carry a project
 * or task id. Each value is the key as it goes over the wire.
 */
public class Constant {

	// Request and response fields
	public static final String error = "error";
	public static final String result = "result";
	/**
	 * Paging keys use the server's own mixed spellings, camel case for totalPage and underscore
	 * for current_page. They must stay exactly as they are.
	 */
	public static final String totalPage = "totalPage";
	public static final String current_page = "current_page";
	public static final String lasttime = "lasttime";
	public static final String arr_update_date = "arr_update_date";
	public static final String beginDate = "beginDate";
	public static final String endDate = "endDate";
	public static final String act = "act";
	public static final String action = "action";

	// User
	public static final String user_id = "user_id";
	/**
	 * The change-password and project-list requests name the user "userID", unlike the other
	 * requests (user_id).
	 */
	public static final String userID = "userID";
	public static final String company_id = "company_id";
	public static final String name = "name";
	public static final String email = "email";
	public static final String password = "password";
	public static final String oldpassword = "oldpassword";
	public static final String newpassword = "newpassword";
	public static final String role = "role";
	public static final String device_id = "device_id";
	public static final String device_name = "device_name";

	// Project, task, activity, comment
	public static final String id = "id";
	public static final String project_id = "project_id";
	public static final String project_name = "project_name";
	public static final String task_id = "task_id";
	public static final String description = "description";
	public static final String summary = "summary";
	public static final String status = "status";
	public static final String unread = "unread";
	public static final String members = "members";
	public static final String assignees = "assignees";
	/**
	 * timelogged and logged are two distinct keys, and one cannot stand in for the other.
	 */
	public static final String timelogged = "timelogged";
	public static final String logged = "logged";
	public static final String due_date = "due_date";
	public static final String created_date = "created_date";
	public static final String updated_date = "updated_date";
	public static final String notification = "notification";
	public static final String comments = "comments";
	public static final String comment = "comment";
	public static final String comment_id = "comment_id";
	public static final String picture = "picture";

	// Attachments: a task attachment carries its link under "URL"; a comment carries the folder
	// link under "url" and its file names under "path".
	public static final String attachments = "attachments";
	public static final String fileName = "fileName";
	/**
	 * Java keeps URL and url apart only by case, and the JSON keys differ the same way. Using the
	 * wrong constant reads a field that is not there.
	 */
	public static final String URL = "URL";
	public static final String url = "url";
	public static final String path = "path";
}
