/*
 * Receives the reminder alarms set by TaskNotifyManager and turns each one into a status-bar
 * notification. Broadcasts without its flag extra are ignored. For flagged ones, the project id,
 * task id and message carried by the alarm are copied into a notification whose tap opens
 * TaskDetailActivity for that task.
 */
package au.com.LorlaRa.LiveProject.Util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import au.com.LorlaRa.LiveProject.Activity.TaskDetailActivity;
import au.com.LorlaRa.LiveProject.R;

public class LocalNotifyManager extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.d("LIVEPROJECT_DEBUG", "notification from localnotifymanager");
		
		//process if this notification send from task notify manager
		if (intent.getBooleanExtra(TaskNotifyManager.FLAG_FROM_TASKNOFIFYMANAGER, false))
		{
			//notification information
			int icon = R.drawable.ic_launcher;
			long when = System.currentTimeMillis();

			String title = context.getString(R.string.app_name);
			
			// Both ids fall back to -1 when the alarm intent lacks them.
			long projectId = intent.getLongExtra(Constant.project_id, -1);
			long taskId = intent.getLongExtra(Constant.task_id, -1);
			
			Intent notificationIntent = new Intent(context, TaskDetailActivity.class);
			
			Log.d("LIVEPROJECT_DEBUG", "sent from localnotifymanager " + projectId + " " + taskId);
			
			notificationIntent.putExtra(Constant.project_id, projectId);
			notificationIntent.putExtra(Constant.task_id, taskId);
			// This extra is set only on launches that come from this notification.
			notificationIntent.putExtra("flagFromNotification", true);
			// No REORDER_TO_FRONT: each tap creates a task screen for its own task, which finishes
			// the older one (TaskDetailActivity.finishCurInstance).
			// The alarm's data (notification1://ID or notification2://ID) gives each reminder its
			// own PendingIntent; ONE_SHOT lets it fire only once.
			notificationIntent.setData(intent.getData());
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent,
								PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);					
						
			// Text prepared by TaskNotifyManager.getCorrectTaskName, already shortened to fit the
			// notification bar.
			String message = intent.getStringExtra("message");
				
			NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(context);
			Notification notification = nBuilder.setContentIntent(pendingIntent)
						.setSmallIcon(icon)
						.setTicker("Live Project reminder")
						.setWhen(when)
						.setAutoCancel(true)
						.setContentTitle(title)
						.setContentText(message)
						.build();			
			// The defaults are added after build, which gives the system's default sound and
			// vibration on top of the builder's settings.
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			// The posting time in milliseconds, cut to int, serves as the notification id, so a
			// reminder arriving in a later millisecond does not replace one still shown.
			long uid = System.currentTimeMillis();
			notificationManager.notify((int)uid, notification);				
		}
		
	}

}
