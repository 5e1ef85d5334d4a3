/*
 * Integer status codes from 10000 to 10003, plus configuration strings and JSON field names used
 * when talking to the server. STATUS_TRACKING and STATUS_TRANSFER share their values, 10001 and
 * 10002, with the no-network and failure codes that CheckListServices returns. name and bagName
 * are both "name".
 */
package au.com.LorlaRa.LiveProject.Service;

public class HBServicesConstant {
	public final static int STATUS_INVALID = 10000;
	public final static int STATUS_TRACKING = 10001;
	public final static int STATUS_TRANSFER = 10002;
	public final static int STATUS_FINAL = 10003;

	public final static String SENDER_ID = "YOUR_SENDER_ID";
	public final static String API_KEY = "YOUR_API_KEY";
	public final static String PRODUCTION_SERVER = "http://api.example/";
	
	public final static String result = "result";
	public final static String name = "name";
	public final static String userID = "user_id";
	public final static String bagUDID = "bagUDID";
	public final static String status = "status";
	public final static String longitude = "longitude";
	public final static String latitude = "latitude";
	public final static String taskID = "taskID";
	public final static String id = "id";
	public final static String current_status = "current_status";
	public final static String num_bag = "numberOfHazibags";
	public final static String size = "size";
	public final static String bagName = "name";

	public final static String task_id = "task_id";
	/**
	 * Unlike the others, this key is not final, so code can reassign it at runtime.
	 */
	public static  String numOfChecklist = "numberOfChecklists";
	public final static String activities = "activities";
	
	public final static String notification = "notification";
	public final static String  created_date= "created_date";
	public final static String  last_updated_date= "last_updated_date";	
}
