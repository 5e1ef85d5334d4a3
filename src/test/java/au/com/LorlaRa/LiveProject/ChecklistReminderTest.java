/*
 * Robolectric tests that log in, open a project's assigned tasks and one task's checklists, then
 * check checklist item toggling and editing and the due-date reminders that loading the assigned
 * tasks schedules. The static helpers find list rows by the text of one of their views, tap them
 * and start whatever activity the tap asked for. Each later step therefore needs the screen from
 * the step before it to be started and loaded. The reminder tests read the shadowed alarm and
 * notification services, fire alarms, send a notification's content intent and build the task
 * screen from the intent that produces. The checklist tests share state through the checklist
 * manager's list and the shadowed connectivity service.
 */
package au.com.LorlaRa.LiveProject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import au.com.LorlaRa.LiveProject.Activity.TaskDetailActivity;
import au.com.LorlaRa.LiveProject.Manager.ChecklistManager;
import au.com.LorlaRa.LiveProject.Object.CheckList;
import au.com.LorlaRa.LiveProject.Util.DateHelper;

public class ChecklistReminderTest extends AppTestCase {

	/**
	 * One hour in milliseconds, 60 × 60 × 1000; the alarm trigger times are checked as a due time
	 * plus whole hours of it.
	 */
	private static final long HOUR = 3600000L;

	private final Context context = RuntimeEnvironment.getApplication();

	/** The position of the list row whose text view shows the text (the header rows hold none). */
	private static int row(ListView list, int textId, String text) {
		// Each row view is built fresh from the adapter, so rows off screen are searched too; the
		// first matching position wins and -1 means no row shows the text.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView view = (TextView) list.getAdapter().getView(i, null, list).findViewById(textId);
			if (view != null && text.equals(view.getText().toString()))
				return i;
		}
		return -1;
	}

	private static void tap(ListView list, int position) {
		// Passes a freshly built view for the position, so the click works whether or not that row
		// is laid out on screen.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
	}

	private static String text(ListView list, int position, int textId) {
		// Throws a ClassCastException or NullPointerException if the row has no TextView with that
		// id, as header rows do.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(textId)).getText().toString();
	}

	/** Pulls the list's header down past the refresh distance and lets go. */
	private static void pull(ListView list) {
		// One timestamp serves all three events, so the gesture is a single drag from y 0 down to
		// y 600 with nothing in between.
		long t = SystemClock.uptimeMillis();
		// Sent straight to the list's onTouchEvent rather than dispatched, so only the list's own
		// touch handling sees the drag.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 600, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 600, 0));
	}

	private static void waitLoaded() throws InterruptedException {
		// The load is taken as finished once no dialog has been shown yet or the latest one is
		// gone.
		waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Logs in, opens project 11's assigned tasks (their load schedules the reminders), and returns the list. */
	private static Activity openTasks() throws Exception {
		Activity projects = logIn();
		ListView list = (ListView) projects.findViewById(R.id.listViewProjects);
		// The check is > 0 and not >= 0 because position 0 is the refresh header, so a match there
		// is never a real row.
		waitFor(() -> row(list, R.id.txt_name, "Harbour Walk Upgrade") > 0);
		tap(list, row(list, R.id.txt_name, "Harbour Walk Upgrade"));
		Activity project = start(nextActivity(projects));
		waitLoaded();
		project.findViewById(R.id.linear_assigned_tasks).performClick();
		ListView tasks = (ListView) project.findViewById(R.id.listViewAssignedTask);
		// Waiting for this row means the assigned-task load, which schedules the reminders, has
		// finished before the caller reads the alarms.
		waitFor(() -> row(tasks, R.id.txt_content, "Inspect deck joints") > 0);
		return project;
	}

	/** Opens task 101's checklists from its task screen and returns the loaded checklist list. */
	private static ListView openChecklists() throws Exception {
		Activity project = openTasks();
		ListView tasks = (ListView) project.findViewById(R.id.listViewAssignedTask);
		tap(tasks, row(tasks, R.id.txt_content, "Inspect deck joints"));
		Activity task = start(nextActivity(project));
		task.findViewById(R.id.checkListRow).performClick();
		Activity checklists = start(nextActivity(task));
		ListView lists = (ListView) checklists.findViewById(R.id.listView_CheckList);
		// == 1 also proves that this checklist is the first row after the header, which the
		// helpers below tap by position.
		waitFor(() -> row(lists, R.id.txt_checklist_des, "Deck inspection") == 1);
		return lists;
	}

	/** Taps the checklist row, then the named item of the checklist screen it opens; returns the screen the item opens. */
	private static Activity openItem(ListView lists, String item) throws Exception {
		// Always taps position 1, the first checklist under the header.
		tap(lists, 1);
		Activity detail = start(nextActivity((Activity) lists.getContext()));
		ListView items = (ListView) detail.findViewById(R.id.listView_CheckList_detail);
		tap(items, row(items, R.id.txt_checklist_detail_des, item));
		Intent next = nextActivity(detail);
		// An item that toggles in place starts no activity, so the checklist screen itself comes
		// back; an item with a form returns the form's screen.
		return next == null ? detail : start(next);
	}

	@Test
	public void checklistItemsAreToggledAndEditedAndSaved() throws Exception {
		ListView lists = openChecklists();
		// The count reads done items over all items, so one of three is done before any change.
		assertEquals("1/3 completed", text(lists, 1, R.id.txt_checklist_report));

		// Tapping the sign-off item toggles it without opening a form, which raises the count from
		// 1/3 to 2/3 once the list is pulled.
		openItem(lists, "Engineer sign-off");
		waitLoaded();
		// The new count shows only after the pull reloads the list; without it the row keeps the
		// old report.
		pull(lists);
		waitFor(() -> "2/3 completed".equals(text(lists, 1, R.id.txt_checklist_report)));

		Activity form = openItem(lists, "Widest crack (mm)");
		type(form, R.id.tf_content, "0.4");
		form.findViewById(R.id.btn_back).performClick();
		assertEquals("Your data is changed. Do you want to save it before leaving?", alertMessage());
		// The test expects this button to keep the edit: the pull afterwards must show all three
		// done and the typed value stored.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(form::isFinishing);
		pull(lists);
		waitFor(() -> "3/3 completed".equals(text(lists, 1, R.id.txt_checklist_report)));
		// Opens the checklist again so the item list shows what was stored, not what the form
		// held.
		assertEquals("0.4", text(detailItems(lists), 1, R.id.txt_checklist_detail_content));
	}

	@Test
	public void checklistEditLeftWithNoOrOfflineIsNotSaved() throws Exception {
		ListView lists = openChecklists();
		Activity form = openItem(lists, "Widest crack (mm)");
		type(form, R.id.tf_content, "0.4");
		form.findViewById(R.id.btn_back).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(form::isFinishing);
		// The current list object is kept so the wait below can tell when a reload has replaced
		// it.
		ArrayList<CheckList> shown = ChecklistManager.getInstance().arrChecklist;
		pull(lists);
		// The test compares references, not contents: the reload puts a new list object in place
		// even when its contents match.
		waitFor(() -> ChecklistManager.getInstance().arrChecklist != shown);
		// After the positive button the edit is dropped, so the count stays at 1/3 and the item's
		// content is empty.
		assertEquals("1/3 completed", text(lists, 1, R.id.txt_checklist_report));
		assertEquals("", text(detailItems(lists), 1, R.id.txt_checklist_detail_content));

		// With no active network, the toggle must show the connection failure alert instead of
		// changing the item.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		openItem(lists, "Engineer sign-off");
		assertEquals(context.getString(R.string.Internet_fail), alertMessage());
	}

	/**
	 * Taps the first checklist again and starts its screen, returning that screen's item list.
	 */
	private static ListView detailItems(ListView lists) throws Exception {
		tap(lists, 1);
		return (ListView) start(nextActivity((Activity) lists.getContext())).findViewById(R.id.listView_CheckList_detail);
	}

	@Test
	public void dueDateReminderPostsNotificationThatOpensTask() throws Exception {
		Activity project = openTasks();
		Map<String, ScheduledAlarm> scheduled = scheduledAlarms();
		// The TreeMap sorts keys as strings, so both first reminders come before both second
		// reminders: two tasks with two alarms each.
		assertEquals("[notification1://101, notification1://104, notification2://101, notification2://104]",
				scheduled.keySet().toString());
		// The due time is parsed by the app's own date helper, so the expected times follow its
		// time zone.
		long due = DateHelper.getMyDateFromString("2031-06-30 17:00:00").getTimeInMillis();
		// The first reminder fires 8 hours after the stored due time and the second 24 hours after
		// it.
		assertEquals(due + 8 * HOUR, scheduled.get("notification1://101").triggerAtTime);
		assertEquals(due + 24 * HOUR, scheduled.get("notification2://101").triggerAtTime);

		// two reminders in the bar while task 104's screen is open; each tap opens its own task and finishes the older screen
		ListView tasks = (ListView) project.findViewById(R.id.listViewAssignedTask);
		tap(tasks, row(tasks, R.id.txt_content, "Order stainless bolts"));
		Activity open = start(nextActivity(project));
		alarms().fireAlarm(scheduled.get("notification1://101"));
		// Moves the clock on by a millisecond, so the two alarms fire at different times.
		SystemClock.sleep(1);
		alarms().fireAlarm(scheduled.get("notification2://104"));
		Activity first = tapReminder("Task Inspect deck joints is due today.", "Inspect deck joints");
		// Opening the first reminder finishes the task screen that was already open.
		assertTrue(open.isFinishing());
		tapReminder("Task Order stainless bolts is now overdue.", "Order stainless bolts");
		// The second reminder in turn finishes the screen the first one opened, so only one task
		// screen is left.
		assertTrue(first.isFinishing());
	}

	@Test
	public void reminderTaskLoadedBehindAnotherScreenShowsOnReturn() throws Exception {
		openTasks();
		alarms().fireAlarm(scheduledAlarms().get("notification1://101"));
		notification("Task Inspect deck joints is due today.").contentIntent.send();
		Intent tapped = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// the task screen's load ends while another screen covers it
		CountDownLatch held = new CountDownLatch(1);
		// The serial executor runs one job at a time, so this blocking job holds back any
		// AsyncTask the screen starts until the latch is released.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				held.await();
			} catch (InterruptedException e) {
				// A plain executor job cannot throw the checked exception, so an interrupt is
				// rethrown unchecked.
				throw new IllegalStateException(e);
			}
		});
		// The screen is created, started, resumed and then paused while its load is still held
		// back.
		ActivityController<TaskDetailActivity> screen = Robolectric.buildActivity(TaskDetailActivity.class, tapped)
				.setup().pause();
		// Releasing the latch lets the load finish while the screen is paused, which is the case
		// under test.
		held.countDown();
		waitForBackground();
		// On resume the screen must show what finished while it was paused: no loading dialog left
		// and the task's name filled in.
		screen.resume();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Inspect deck joints", ((TextView) screen.get().findViewById(R.id.txt_task_name)).getText().toString());
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
	}

	/** The scheduled reminders by their data (notification1://ID, notification2://ID). */
	private Map<String, ScheduledAlarm> scheduledAlarms() {
		Map<String, ScheduledAlarm> scheduled = new TreeMap<String, ScheduledAlarm>();
		// Keyed by the data of the intent saved in each alarm's PendingIntent; a later alarm with
		// the same data replaces an earlier one.
		for (ScheduledAlarm alarm : alarms().getScheduledAlarms())
			scheduled.put(shadowOf(alarm.operation).getSavedIntent().getDataString(), alarm);
		return scheduled;
	}

	/** Taps the reminder; its intent reorders no open screen, so it is started as a new task screen, which shows the task. */
	private Activity tapReminder(String text, String task) throws Exception {
		notification(text).contentIntent.send();
		Intent tapped = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TaskDetailActivity.class.getName(), tapped.getComponent().getClassName());
		// The masked flag must be zero, so the tap is not sent as a reorder of an already open
		// task screen.
		assertEquals(0, tapped.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// setup() runs the screen's lifecycle up to resumed, which starts its own load of the
		// task.
		Activity screen = Robolectric.buildActivity(TaskDetailActivity.class, tapped).setup().get();
		// The name view may not exist yet, so the null check comes before the cast.
		waitFor(() -> screen.findViewById(R.id.txt_task_name) != null
				&& task.equals(((TextView) screen.findViewById(R.id.txt_task_name)).getText().toString()));
		return screen;
	}

	private Notification notification(String text) {
		// Idling the main looper runs work queued by the fired alarms before the posted
		// notifications are read.
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification posted : shadowOf(manager).getAllNotifications())
			if (text.equals(shadowOf(posted).getContentText().toString()))
				return posted;
		// No posted notification had that content text, so the test fails with the text that was
		// looked for.
		throw new AssertionError("no notification " + text);
	}
}
