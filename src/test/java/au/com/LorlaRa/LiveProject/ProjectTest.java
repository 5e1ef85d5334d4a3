/*
 * Robolectric tests of the project list and a project's detail screen: unread badges, reloads on
 * pull and on return, the stored list when offline, the activity feed's paging and day headers,
 * the task tabs' grouping and sorting, and marking a project read. The helpers read rows straight
 * from a list's adapter, where position 0 is always the pull-to-refresh header, and treat a hidden
 * text view as null. Server-side changes made by another member are posted through the web service
 * between steps, and a pull or a return to the screen must show them. openProject must run first
 * for the detail tests, since it logs in, opens the project and waits for its background loads.
 */
package au.com.LorlaRa.LiveProject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowPopupMenu;

import au.com.LorlaRa.LiveProject.Activity.LoginActivity;
import au.com.LorlaRa.LiveProject.Activity.ProjectDetailActivity;
import au.com.LorlaRa.LiveProject.Activity.TaskDetailActivity;
import au.com.LorlaRa.LiveProject.Adapter.ProjectListAdapter;
import au.com.LorlaRa.LiveProject.Database.ProjectAdapter;
import au.com.LorlaRa.LiveProject.Database.TaskAdapter;
import au.com.LorlaRa.LiveProject.Object.Project;
import au.com.LorlaRa.LiveProject.Object.Task;
import au.com.LorlaRa.LiveProject.Object.TaskComment;
import au.com.LorlaRa.LiveProject.Service.LPWebService;
import au.com.LorlaRa.LiveProject.Util.LPPreferences;

public class ProjectTest extends AppTestCase {

	private final Context context = RuntimeEnvironment.getApplication();

	/** The list's row at a position (0 is the pull-to-refresh header), as the list shows it. */
	private static View row(ListView list, int position) {
		// Builds a fresh view for the position, so rows off screen can be read too.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		TextView view = (TextView) row.findViewById(id);
		// Returns null for a hidden view, so assertNull means the view is not shown, whatever text
		// it still holds.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	private static void tap(ListView list, int position) {
		list.performItemClick(row(list, position), position, 0);
	}

	/** Drags the list down, in steps, until past its top and well past its header, and lets go. */
	private static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		// Dispatched rather than sent to onTouchEvent, so the list's full touch handling runs, and
		// moved in 20-pixel steps from 25 to 2985 (149 moves) before letting go at 3000.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
		for (int y = 25; y <= 3000; y += 20)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 3000, 0));
	}

	private static ListView projectList(Activity projects) throws Exception {
		ListView list = (ListView) projects.findViewById(R.id.listViewProjects);
		// Three rows: the refresh header and the two projects.
		waitFor(() -> list.getCount() == 3);
		return list;
	}

	/** Logs in and taps "Harbour Walk Upgrade" (project 11, 4 tasks, 7 activities). */
	private ProjectDetailActivity openProject() throws Exception {
		registeredDevice();
		Activity projects = logIn();
		// Position 2 is the second project under the header.
		tap(projectList(projects), 2);
		ProjectDetailActivity detail = start(nextActivity(projects));
		ListView activities = (ListView) detail.findViewById(R.id.listViewActivities);
		// More than one row means at least one activity besides the header has loaded.
		waitFor(() -> activities.getCount() > 1);
		waitForBackground();
		return detail;
	}

	private static void assertOpens(Activity detail, long taskId) {
		Intent open = nextActivity(detail);
		assertEquals(TaskDetailActivity.class.getName(), open.getComponent().getClassName());
		// A missing extra reads as -1, which never matches a real task id.
		assertEquals(taskId, open.getLongExtra("key_task_id", -1));
	}

	/** Another member (Ben) comments on a task from his own device. */
	private void benComments(long taskId, String text) {
		TaskComment comment = new TaskComment();
		comment.setUserID(2);
		comment.setTaskID(taskId);
		comment.setCommentDescription(text);
		comment.setTaskStatus(Task.TaskStatus.STATUS_NONE);
		assertEquals(10, LPWebService.postComment(context, comment));
	}

	@Test
	public void projectListLoadsAllPagesNewestFirstWithBadgeAndReloads() throws Exception {
		registeredDevice();
		Activity projects = logIn();
		ListView list = projectList(projects);
		assertEquals("Depot Fit-out", text(row(list, 1), R.id.txt_name));
		// The first project has no unread activities, so its badge is hidden.
		assertNull(text(row(list, 1), R.id.txt_unread));
		assertEquals("Harbour Walk Upgrade", text(row(list, 2), R.id.txt_name));
		assertEquals("2", text(row(list, 2), R.id.txt_unread));
		// Both projects are also stored locally, which the offline test relies on.
		assertEquals(2, ProjectAdapter.getInstance(context).getAllProject().size());

		// Ann reads task 103 (as task detail tells the server); pulling the list shows one unread left
		assertEquals(10, LPWebService.updateReadTask(context, 103));
		// The pull reloads the list, so the badge drops from 2 to 1.
		pull(list);
		waitFor(() -> "1".equals(text(row(list, 2), R.id.txt_unread)));

		// Away and back: the list reloads on its own
		Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
		// Pause and stop stand for leaving the screen; the read below happens while it is stopped,
		// so only the reload on return can show it.
		instrumentation.callActivityOnPause(projects);
		instrumentation.callActivityOnStop(projects);
		assertEquals(10, LPWebService.updateReadTask(context, 101));
		instrumentation.callActivityOnRestart(projects);
		instrumentation.callActivityOnStart(projects);
		instrumentation.callActivityOnResume(projects);
		// With both of its unread tasks read, the project's badge is hidden.
		waitFor(() -> text(row(list, 2), R.id.txt_unread) == null);
	}

	@Test
	public void offlineRelaunchShowsStoredProjects() throws Exception {
		registeredDevice();
		projectList(logIn());
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		// With a login state stored, the new login screen starts the project list straight away,
		// and with no network that list must come from the store.
		Activity projects = start(nextActivity(Robolectric.setupActivity(LoginActivity.class)));
		ListView list = projectList(projects);
		assertEquals("Depot Fit-out", text(row(list, 1), R.id.txt_name));
		assertEquals("Harbour Walk Upgrade", text(row(list, 2), R.id.txt_name));
		assertEquals("2", text(row(list, 2), R.id.txt_unread));
	}

	@Test
	public void unreadBadgeCapsAt99Plus() throws Exception {
		ProjectListAdapter adapter = new ProjectListAdapter(Robolectric.setupActivity(Activity.class));
		ArrayList<Project> projects = new ArrayList<Project>();
		for (int unread : new int[] { 99, 100 }) {
			Project p = new Project();
			// One project at 99 unread and one at 100, the first count past the cap.
			p.setRemainActivity(unread);
			projects.add(p);
		}
		adapter.setArrayProjects(projects);
		assertEquals("99", text(adapter.getView(0, null, null), R.id.txt_unread));
		// A count of 100 or more shows as 99+, while 99 shows as is.
		assertEquals("99+", text(adapter.getView(1, null, null), R.id.txt_unread));
	}

	@Test
	public void activitiesTabPagesGroupsByDayFetchesNewAndOpensTasks() throws Exception {
		ProjectDetailActivity detail = openProject();
		ListView list = (ListView) detail.findViewById(R.id.listViewActivities);
		// The five newest (407..403), newest first, a day header on the first of each day only
		assertEquals(1 + 5 + 1, list.getCount());
		assertTrue(text(row(list, 1), R.id.txt_content).startsWith("Ann Lee created \"Order stainless bolts\""));
		assertEquals("FRIDAY, MAY 2, 2025", text(row(list, 2), R.id.txt_date));
		// A second activity on the same day shows no date header.
		assertNull(text(row(list, 3), R.id.txt_date));
		assertEquals("THURSDAY, MAY 1, 2025", text(row(list, 4), R.id.txt_date));

		// A pull that finds nothing new leaves the footer button for the older ones
		View more = detail.findViewById(R.id.btn_load_more);
		pull(list);
		TextView state = (TextView) ((ViewGroup) row(list, 0)).getChildAt(0);
		// The header's first child shows the loading text straight after the pull, then the wait
		// below lets the load finish.
		assertEquals(context.getString(R.string.text_loading), state.getText().toString());
		waitFor(() -> !context.getString(R.string.text_loading).equals(state.getText().toString()));
		assertEquals(View.VISIBLE, more.getVisibility());

		// The footer button loads the older ones; once none are left it says so
		more.performClick();
		// The first click adds the two older activities and leaves the button shown, as more could
		// be left.
		waitFor(() -> list.getCount() == 1 + 7 + 1 && more.getVisibility() == View.VISIBLE);
		assertTrue(text(row(list, 7), R.id.txt_content).startsWith("Ben Kho created"));
		more.performClick();
		waitFor(() -> detail.findViewById(R.id.noMoreItem).getVisibility() == View.VISIBLE);
		// The second click finds nothing older, so the no-more row shows and the button is gone.
		assertEquals(View.GONE, more.getVisibility());

		// A newer activity comes in by pulling the list
		benComments(104, "Bolts ordered");
		pull(list);
		waitFor(() -> list.getCount() == 1 + 8 + 1);
		// The new comment is the newest activity, so it is the first row under the header.
		assertTrue(text(row(list, 1), R.id.txt_content).endsWith(": Bolts ordered"));

		// Tapping an activity opens its task; a task no longer stored shows an alert instead
		tap(list, 2);
		assertOpens(detail, 104);
		// Deleting only the locally stored task is enough to make the tap show the alert.
		TaskAdapter.getInstance(context).deleteTask(104);
		tap(list, 2);
		assertNull(nextActivity(detail));
		assertEquals(context.getString(R.string.text_delete_this_task), alertMessage());
	}

	@Test
	public void taskTabsGroupByStatusSortAndOpenTasks() throws Exception {
		ProjectDetailActivity detail = openProject();
		// The comment makes task 101 the most recently updated, which puts it first in its status
		// group.
		benComments(101, "Joint J3 checked");
		ListView all = (ListView) detail.viewAllTask.findViewById(R.id.listViewAssignedTask);

		// All tasks: both pages (3 a page), grouped by status, newest update first in a group
		detail.findViewById(R.id.linear_all_tasks).performClick();
		waitFor(() -> all.getCount() == 1 + 4);
		String[][] expected = { { "Unresolved", "Inspect deck joints" }, { null, "Order stainless bolts" },
				{ "Resolved", "Replace lamp posts" }, { "Duplicated", "Repaint handrails" } };
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i][0], text(row(all, i + 1), R.id.txt_status));
			assertEquals(expected[i][1], text(row(all, i + 1), R.id.txt_content));
		}

		// Assigned tasks: Ann's two; sorting by due date puts the later due one first, and is kept
		detail.findViewById(R.id.linear_assigned_tasks).performClick();
		ListView assigned = (ListView) detail.viewAssignedTask.findViewById(R.id.listViewAssignedTask);
		waitFor(() -> assigned.getCount() == 1 + 2);
		assertEquals("Inspect deck joints", text(row(assigned, 1), R.id.txt_content));
		detail.findViewById(R.id.btn_sortAssigningTask).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// The popup's listener is called directly with the due-date item, as tapping the shadow
		// menu would.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_dueDate));
		waitFor(() -> "Order stainless bolts".equals(text(row(assigned, 1), R.id.txt_content)));
		// The chosen sort is stored as 1 and the popup shows it checked the next time it opens.
		assertEquals(1, LPPreferences.getViewTaskAssignSortType(context));
		detail.findViewById(R.id.btn_sortAssigningTask).performClick();
		assertTrue(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.menu_dueDate).isChecked());

		tap(assigned, 2);
		// After the sort the task due earlier is second, so position 2 opens task 101.
		assertOpens(detail, 101);
	}

	@Test
	public void allTasksTabOpensTappedTask() throws Exception {
		ProjectDetailActivity detail = openProject();
		ListView all = (ListView) detail.viewAllTask.findViewById(R.id.listViewAssignedTask);
		detail.findViewById(R.id.linear_all_tasks).performClick();
		waitFor(() -> all.getCount() == 1 + 4);
		tap(all, 3);
		// Position 3 is the resolved task in the grouped order.
		assertOpens(detail, 102);
	}

	@Test
	public void markAsReadStampsTheStoredProject() throws Exception {
		ProjectDetailActivity detail = openProject();
		// The project starts with no mark-all-read date stored.
		assertNull(ProjectAdapter.getInstance(context).getProjectById(11).getDateSetAllReadActivities());
		detail.openOptionsMenu();
		Menu menu = shadowOf(detail).getOptionsMenu();
		assertEquals(context.getString(R.string.text_mark_as_read), menu.getItem(0).getTitle().toString());
		shadowOf(detail).clickMenuItem(menu.getItem(0).getItemId());
		Project stored = ProjectAdapter.getInstance(context).getProjectById(11);
		assertNotNull(stored.getDateSetAllReadActivities());
		// Marking read stamps the date and sets the read count to the total.
		assertEquals(stored.getTotalActivities(), stored.getReadActivities());
	}
}
