package au.com.LorlaRa.LiveProject.Util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import au.com.LorlaRa.LiveProject.Database.ProjectAdapter;
import au.com.LorlaRa.LiveProject.Database.TaskAdapter;
import au.com.LorlaRa.LiveProject.Main.MyApplication;
import au.com.LorlaRa.LiveProject.Object.Project;
import au.com.LorlaRa.LiveProject.Object.Task;
import au.com.LorlaRa.LiveProject.R;

import java.util.ArrayList;
import java.util.Calendar;

public class TaskNotifyManager {
	/**
	 * Created on the first getInstance call; the static methods reach the id list through it.
	 */
	private static TaskNotifyManager instance = null;
	public static final String FLAG_FROM_TASKNOFIFYMANAGER = "FLAG_FROM_TASKNOFIFYMANAGER";
	
	private static final String taskScheduleDataFlag_begin = "notification1://";
	private static final String taskScheduleDataFlag_end = "notification2://";
	public static final int MAX_NOTIFICATION_LENGHT = 75;
	
	/**
	 * Ids of tasks whose second alarm was set in the current round. Scheduling and cancelling each
	 * replace it with the saved list when they start.
	 */
	ArrayList<Long> _TasksWaitForNotify = new ArrayList<Long>();
	
	public static TaskNotifyManager getInstance() {
		if (instance == null)
		{
			instance = new TaskNotifyManager();
		}
		
		return instance;
	}
		
	public TaskNotifyManager()
	{
		_TasksWaitForNotify.clear();
	}
	
	/**
	 * Leaves room for the format text plus four characters, then cuts a longer name two characters
	 * shorter still and adds an ellipsis. With a 20-character format the limit is 75 - 20 - 4 =
	 * 51. A 60-character name becomes its first 49 characters plus ..., 52 in all, before it is
	 * put into the format.
	 */
	public static String getCorrectTaskName(String taskname, String notificationFormat)
	{
		//return a task name, limited size to show in notification bar
		int tnameLengt = MAX_NOTIFICATION_LENGHT - notificationFormat.length() - 4;
		
		String shortTname = taskname;
		
		if (taskname.length() > tnameLengt) 
		{
			shortTname = taskname.substring(0,tnameLengt-2) + "...";
		}
		
		return String.format(notificationFormat, shortTname);
	}

	/**
	 * Sets the first alarm for eight hours (28,800,000 ms) after the due-date instant and the
	 * second sixteen hours (57,600,000 ms) later, which is 24 hours after it. Each alarm is set
	 * only if its time is still ahead. Example: due at 10:00 today with now at 12:00 gives
	 * remainTime -2 h + 8 h = 6 h, so the first fires at 18:00; the second, at 22 h, fires at
	 * 10:00 tomorrow. Only a second alarm that gets set adds the task to the pending list.
	 */
	public static void schedualDueDateNotify(Task task, Context context)
	{
		Calendar currentCalendar	= Calendar.getInstance();
		currentCalendar.setTimeInMillis(System.currentTimeMillis());
		
		// Get the selected date
		Calendar duedate = task.getDueDate();
				
		// due date plus 8 hours
		long remainTime = duedate.getTimeInMillis() - currentCalendar.getTimeInMillis() + 28800000L;
				
		// Set the first notify
		currentCalendar.setTimeInMillis(currentCalendar.getTimeInMillis() + remainTime);
				
		if (remainTime > 0)
		{
			//schedule the first notify
			AlarmManager alarmManager = (AlarmManager)MyApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(MyApplication.getAppContext(), LocalNotifyManager.class);
	       
			intent.setData(Uri.parse(taskScheduleDataFlag_begin+task.getTaskID()));
			
			String msg = getCorrectTaskName(task.getTaskName(), context.getResources().getString(R.string.due_date_begin));
			
			intent.putExtra("message", msg);
			intent.putExtra(Constant.project_id, task.getProjectID());
	    	intent.putExtra(Constant.task_id, task.getTaskID());
			intent.putExtra(FLAG_FROM_TASKNOFIFYMANAGER, true);
			
			
			// Request code 0 is shared by every alarm, so the data URI alone separates them. For
			// the same URI, FLAG_UPDATE_CURRENT swaps in the new extras and set replaces the
			// earlier alarm.
			PendingIntent pIntent = PendingIntent.getBroadcast(MyApplication.getAppContext(), 
					0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			alarmManager.set(AlarmManager.RTC_WAKEUP, currentCalendar.getTimeInMillis(), pIntent);	
			
			Log.d("LIVEPROJECT_DEBUG", "schedule push first " + task.getTaskName());
		}
							
		// Set the second notify
		remainTime += 57600000;
		
		currentCalendar.add(Calendar.MILLISECOND, 57600000);
				
		if (remainTime > 0) 
		{
			//schedule the second notify
			AlarmManager alarmManager = (AlarmManager)MyApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(MyApplication.getAppContext(), LocalNotifyManager.class);
	       
			intent.setData(Uri.parse(taskScheduleDataFlag_end+task.getTaskID()));
			
			String msg = getCorrectTaskName(task.getTaskName(), context.getResources().getString(R.string.due_date_end));
			
			intent.putExtra("message", msg);
			intent.putExtra(Constant.project_id, task.getProjectID());
	    	intent.putExtra(Constant.task_id, task.getTaskID());
			intent.putExtra(FLAG_FROM_TASKNOFIFYMANAGER, true);
			
			
			PendingIntent pIntent = PendingIntent.getBroadcast(MyApplication.getAppContext(), 
					0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			alarmManager.set(AlarmManager.RTC_WAKEUP, currentCalendar.getTimeInMillis(), pIntent);
			
			Log.d("LIVEPROJECT_DEBUG", "schedule push last " + task.getTaskName());
			
			getInstance()._TasksWaitForNotify.add(task.getTaskID());
		}		
	}
	
	/**
	 * Order matters: the saved id list is loaded and all its alarms are cancelled first, so a
	 * rerun leaves no stale reminders. Then, only if notifications are on, each task that is not
	 * resolved and is due today or later gets new alarms, and the new id list is saved.
	 */
	public static void scheduleNotifyForTasks(Context context) {
		//restore schedule
		getInstance()._TasksWaitForNotify = LPPreferences.getTasksIdWasSchedule(context);
		Log.d("LIVEPROJECT_DEBUG", "scheduled task : " + getInstance()._TasksWaitForNotify.toString());
		
		//cancel all task still schedule
		unscheduleAllTaskNotified(context);
				
		if (!LPPreferences.getNotificationSetting(context)) {
			return;
		} 
		
		// Get the list of projects from the local database
		ArrayList<Project> projects = ProjectAdapter.getInstance(context).getAllProject();
				
		// Loop through our projects
		for (Project project : projects) {
								
			//Get all the tasks for each project.
			ArrayList<Task> tasks = TaskAdapter.getInstance(context).getAllTaskByProjectID(project.getProjectID());
						
			Calendar cal = Calendar.getInstance();
							
			for (Task task : tasks) {									
				// Ignore complete tasks
				if (task.getStatus() == Task.TaskStatus.STATUS_RESOLVED)
					continue;
										
				// if task due-date today
				if (task.getDueDate().get(Calendar.YEAR) == cal.get(Calendar.YEAR)
						&& task.getDueDate().get(Calendar.MONTH) == cal.get(Calendar.MONTH)
						&& task.getDueDate().get(Calendar.DAY_OF_MONTH) == cal.get(Calendar.DAY_OF_MONTH))
				{
					// A task due earlier today is still passed on, because its alarms come eight
					// and twenty-four hours after the due instant and may still lie ahead.
					schedualDueDateNotify(task, context);
				}
				// if task due-date not passed yet
				else if (task.getDueDate().compareTo(cal) >= 0) {
					// Calendar.compareTo compares instants, so a due date at or after now
					// qualifies.
					schedualDueDateNotify(task, context);
				}				
			}
			
		}
		
		//save the new taskid set
		LPPreferences.saveTasksIdWasSchedule(context, getInstance()._TasksWaitForNotify);
		
	}
	
	/**
	 * Cancels both alarms of every task in the saved list, then clears the list in memory. Intent
	 * matching ignores extras, so an intent with the same receiver class and data URI finds the
	 * PendingIntent that was set earlier.
	 */
	public static void unscheduleAllTaskNotified(Context _context) 
	{
		Log.d("LIVEPROJECT_DEBUG", "delete all push");
		AlarmManager alarmManager = (AlarmManager)MyApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
		PendingIntent pIntent = null;
		
		// Restore taskid 
		getInstance()._TasksWaitForNotify = LPPreferences.getTasksIdWasSchedule(_context);
		
		ArrayList<Long> tList = getInstance()._TasksWaitForNotify;
		
		for (Long taskId : tList)
		{
			// try to cancel the first schedule notify
			Intent intent1 = new Intent(MyApplication.getAppContext(), LocalNotifyManager.class);
			intent1.setData(Uri.parse(taskScheduleDataFlag_begin+taskId));		
			pIntent = PendingIntent.getBroadcast(MyApplication.getAppContext(), 
					0, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
			alarmManager.cancel(pIntent);

			// try to cancel the second schedule notify
			Intent intent2 = new Intent(MyApplication.getAppContext(), LocalNotifyManager.class);
			intent2.setData(Uri.parse(taskScheduleDataFlag_end+taskId));		
			pIntent = PendingIntent.getBroadcast(MyApplication.getAppContext(), 
					0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
			alarmManager.cancel(pIntent);
			
			Log.d("LIVEPROJECT_DEBUG", "delete push task id " + taskId);
		}
		
		// Only the list in memory is cleared; the saved list stays until saveTasksIdWasSchedule
		// writes a new one.
		getInstance()._TasksWaitForNotify.clear();
	}

}
