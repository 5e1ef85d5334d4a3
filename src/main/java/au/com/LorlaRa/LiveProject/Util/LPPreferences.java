/*
 * Reads and writes the app's persistent settings in one private SharedPreferences file, with one
 * static getter and one saver per key. Each getter opens the file and returns a fixed default when
 * the key is absent; each saver writes one value and commits it. The list of task ids with pending
 * reminders is stored as a small JSON-like string. The saver builds that string by concatenation
 * and the getter parses it back with org.json, so both must agree on the taskId wrapper.
 */
package au.com.LorlaRa.LiveProject.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LPPreferences {
	
	/**
	 * Opening and closing text of the stored task-id string. The getter's default joins them into
	 * {taskId:[]}, which parses to an empty list, and the saver wraps every id list in them. The
	 * key inside must stay taskId for getTasksIdWasSchedule to find the array.
	 */
	static final String BEGIN_JSON_STRING				= "{taskId:[";
	static final String END_JSON_STRING					= "]}";

	/**
	 * Every accessor reads and writes this one file, so all keys below share it; renaming it would
	 * hide every value saved before.
	 */
	public static final String PREFS_NAME = "MyPrefsFile";
	public static final String APP_VERSION = "APP_VERSION";
	public static final String DB_VERSION = "db_version";
	public static final String LOGIN_STATE = "loginState";
	public static final String KEY_SETTING_NOTIFICATION = "KEY_SETTING_NOTIFICATION";
	public static final String KEY_ASSIGNTASK_SORT_TYPE = "KEY_ASSIGNTASK_SORT_TYPE";
	public static final String KEY_GET_PROJECT_DATE = "keyGetProjectDate";
	public static final String KEY_CURRENT_PROJECT = "keyCurProject";
	public static final String KEY_CURRENT_TASK = "keyCurTask";
	public static final String REGISTER_GCM_ID = "GCMID";
	public static final String REGISTER_GCM_STATE = "GCMState";
	public static final String ACTIVITY_DATE_GET = "ACTIVITY_DATE_GET";
	public static final String KEY_TASKS_WAITING_FOR_NOTIFY= "KEY_TASKS_WAITING_FOR_NOTIFY";
	
	public LPPreferences() {
	}
	
	public static int getAppVer(Context _context) {		
		// Mode 0 is MODE_PRIVATE, so the file belongs to this app alone.
		SharedPreferences pre = _context.getSharedPreferences(LPPreferences.PREFS_NAME, 0);
		return pre.getInt(LPPreferences.APP_VERSION,0);
	}
	
	public static void saveAppVer(Context _context, int ver) {
		SharedPreferences pre = _context.getSharedPreferences(LPPreferences.PREFS_NAME, 0);
		SharedPreferences.Editor editor = pre.edit();
		editor.putInt(LPPreferences.APP_VERSION,ver);
		// commit writes to disk before returning, so a getter called right after sees the new
		// value.
		editor.commit();
	}
	
	public static long getLoginState(Context _context) {		
		SharedPreferences pre = _context.getSharedPreferences(LPPreferences.PREFS_NAME, 0);
		// Returns -1 when no login state was ever saved.
		return pre.getLong(LPPreferences.LOGIN_STATE,-1);
	}
	
	public static void saveLoginState(Context _context, long state) {
		SharedPreferences pre = _context.getSharedPreferences(LPPreferences.PREFS_NAME, 0);
		SharedPreferences.Editor editor = pre.edit();
		editor.putLong(LPPreferences.LOGIN_STATE,state);
		editor.commit();
	}
	
	public static boolean getNotificationSetting(Context _context) {
		SharedPreferences pre = _context.getSharedPreferences(LPPreferences.PREFS_NAME, 0);
		// Defaults to true, so reminders stay on until false is saved; when false,
		// scheduleNotifyForTasks cancels the old alarms and sets none.
		return pre.getBoolean(LPPreferences.KEY_SETTING_NOTIFICATION, true);
	}
	
	public static void saveNoticationSetting(Context _context, boolean state) {
		SharedPreferences pre = _context.getSharedPreferences(LPPreferences.PREFS_NAME, 0);
		SharedPreferences.Editor editor = pre.edit();
		editor.putBoolean(LPPreferences.KEY_SETTING_NOTIFICATION, state);
		editor.commit();
	}

	public static String getGetProjectDate(Context _context) {
		SharedPreferences pre = _context.getSharedPreferences(LPPreferences.PREFS_NAME, 0);
		// Returns an empty string when no date was saved yet; callers get back only the text that
		// was stored, not a parsed date.
		return pre.getString(LPPreferences.KEY_GET_PROJECT_DATE, "");
	}
	
	public static void saveGetProjectDate(Context _context, String dateTime) {
		SharedPreferences pre = _context.getSharedPreferences(LPPreferences.PREFS_NAME, 0);
		SharedPreferences.Editor editor = pre.edit();
		editor.putString(LPPreferences.KEY_GET_PROJECT_DATE, dateTime);
		editor.commit();		
	}
	
	
	public static boolean getRegisterGCMState(Context _context) {
		SharedPreferences pre = _context.getSharedPreferences(LPPreferences.PREFS_NAME, 0);
		// Stays false until a registration state is saved.
		return pre.getBoolean(LPPreferences.REGISTER_GCM_STATE,false);
	}
	
	public static void saveRegisterGCMState(Context _context, boolean state) {
		SharedPreferences pre = _context.getSharedPreferences(LPPreferences.PREFS_NAME, 0);
		SharedPreferences.Editor editor = pre.edit();
		editor.putBoolean(LPPreferences.REGISTER_GCM_STATE,state);
		editor.commit();
	}
	
	public static String getRegisterGCMSID(Context _context) {
		SharedPreferences pre = _context.getSharedPreferences(LPPreferences.PREFS_NAME, 0);
		// Returns an empty string when no id is stored.
		String r =  pre.getString(LPPreferences.REGISTER_GCM_ID,"");
		Ulti.log("getRegisterGCMSID from sharerefer");
		return r;
	}
	
	public static void saveRegisterGCMID(Context _context, String gcmID) {
		SharedPreferences pre = _context.getSharedPreferences(LPPreferences.PREFS_NAME, 0);
		SharedPreferences.Editor editor = pre.edit();
		editor.putString(LPPreferences.REGISTER_GCM_ID,gcmID);
		Ulti.log("saveRegisterGCMID");
		editor.commit();
	}
	
	
	public static String getLastDateActivity(Context _context) {
		SharedPreferences pre = _context.getSharedPreferences(LPPreferences.PREFS_NAME, 0);
		return pre.getString(LPPreferences.ACTIVITY_DATE_GET,"");
	}
	
	public static void saveLastDateActivity(Context _context, String dateTime) {
		SharedPreferences pre = _context.getSharedPreferences(LPPreferences.PREFS_NAME, 0);
		SharedPreferences.Editor editor = pre.edit();
		editor.putString(LPPreferences.ACTIVITY_DATE_GET,dateTime);
		editor.commit();
	}
	
	
	
	public static int getDBVersion(Context _context) {		
		SharedPreferences pre = _context.getSharedPreferences(LPPreferences.PREFS_NAME, 0);
		// Returns -1 when no version was ever saved.
		return pre.getInt(LPPreferences.DB_VERSION,-1);
	}
	
	public static void saveDBVersion(Context _context, int version) {
		SharedPreferences pre = _context.getSharedPreferences(LPPreferences.PREFS_NAME, 0);
		SharedPreferences.Editor editor = pre.edit();
		editor.putInt(LPPreferences.DB_VERSION,version);
		editor.commit();
	}
	
	public static long getCurProject(Context _context) {
		SharedPreferences pre = _context.getSharedPreferences(LPPreferences.PREFS_NAME, 0);
		// Returns -1 when no project has been saved as current.
		return pre.getLong(LPPreferences.KEY_CURRENT_PROJECT,-1);
	}
	
	public static void saveCurProject(Context _context, long projectId) {
		SharedPreferences pre = _context.getSharedPreferences(LPPreferences.PREFS_NAME, 0);
		SharedPreferences.Editor editor = pre.edit();
		editor.putLong(LPPreferences.KEY_CURRENT_PROJECT,projectId);
		editor.commit();
	}
	
	public static long getCurTask(Context _context) {
		SharedPreferences pre = _context.getSharedPreferences(LPPreferences.PREFS_NAME, 0);
		// Returns -1 when no task has been saved as current.
		return pre.getLong(LPPreferences.KEY_CURRENT_TASK,-1);
	}
	
	public static void saveCurTask(Context _context, long taskId) {
		SharedPreferences pre = _context.getSharedPreferences(LPPreferences.PREFS_NAME, 0);
		SharedPreferences.Editor editor = pre.edit();
		editor.putLong(LPPreferences.KEY_CURRENT_TASK, taskId);
		editor.commit();
	}
	
	public static int getViewTaskAssignSortType(Context _context) {
		SharedPreferences pre = _context.getSharedPreferences(LPPreferences.PREFS_NAME, 0);
		// Returns 0 when no sort type was ever chosen.
		return pre.getInt(LPPreferences.KEY_ASSIGNTASK_SORT_TYPE, 0);
	}
	
	public static void saveViewTaskAssignSortType(Context _context, int sortType) {
		SharedPreferences pre = _context.getSharedPreferences(LPPreferences.PREFS_NAME, 0);
		SharedPreferences.Editor editor = pre.edit();
		editor.putInt(LPPreferences.KEY_ASSIGNTASK_SORT_TYPE, sortType);
		editor.commit();
	}
	
	/**
	 * Returns the ids that TaskNotifyManager last saved as having alarms; the result is never
	 * null.
	 */
	public static ArrayList<Long> getTasksIdWasSchedule(Context _context)
	{
		SharedPreferences pre = _context.getSharedPreferences(LPPreferences.PREFS_NAME, 0);
		//"{taskId:[\"4\",\"5\"]}"
		ArrayList<Long> returnArray = new ArrayList<Long>();
		
		try {
			
			// With nothing stored, the default is the empty wrapper, so a first run returns an
			// empty list without an exception.
			JSONObject jsonTask = new JSONObject(pre.getString(LPPreferences.KEY_TASKS_WAITING_FOR_NOTIFY, LPPreferences.BEGIN_JSON_STRING+LPPreferences.END_JSON_STRING));
			JSONArray arrTaskId = jsonTask.getJSONArray("taskId");
			
			Log.d("LIVEPROJECT_DEBUG", "restore taskid scheduled json:" + jsonTask.toString());
			for(int i=0;i<arrTaskId.length();i++)
			{
				// The saver stores ids as quoted strings; getLong converts such numeric strings to
				// long.
				returnArray.add(arrTaskId.getLong(i));
			}
			
			return returnArray;
		} catch (JSONException e) {
			// On a parse failure, the ids read before it are still returned, so the result can be
			// partial or empty.
			e.printStackTrace();
		}
		return returnArray;
	}
	
	/**
	 * Builds the text by hand: each id is written in quotes and followed by a comma, between the
	 * begin and end markers. For ids 4 and 5, the loop appends "4", and then "5", in turn. An
	 * empty list gives {taskId:[]}.
	 */
	public static void saveTasksIdWasSchedule(Context _context, ArrayList<Long> tasks) {
		String strTask = LPPreferences.BEGIN_JSON_STRING;
		
		for (Long taskId : tasks)
		{
			strTask += "\"" + taskId + "\",";
		}
		strTask += LPPreferences.END_JSON_STRING;
		

		Log.d("LIVEPROJECT_DEBUG", "saving taskid scheduled json: " + strTask);
		
		SharedPreferences pre = _context.getSharedPreferences(LPPreferences.PREFS_NAME, 0);
		SharedPreferences.Editor editor = pre.edit();
		
		editor.putString(LPPreferences.KEY_TASKS_WAITING_FOR_NOTIFY, strTask);
		editor.commit();
	}	
}
