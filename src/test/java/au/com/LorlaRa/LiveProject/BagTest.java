/*
 * Robolectric tests of the bag tracking app, run as HazibagApplication. Bags are scanned by
 * barcode, posted for a task, moved through transfer point and final destination to tracked,
 * listed per task with their activities, and placed on a map. Every scan takes one route: the
 * screen's scan button fires a scanner activity, the test types a code into it, and its result is
 * delivered back. The app then shows a DialogScan or DialogButton that the test drives. A fixed
 * GPS fix is installed before each test. Moves by another device are made by posting straight to
 * HBWebServices, so the screens meet server state they did not cause.
 */
package au.com.LorlaRa.LiveProject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import au.com.LorlaRa.LiveProject.Activity.HBBagActivity;
import au.com.LorlaRa.LiveProject.Activity.HBBagDetailActivity;
import au.com.LorlaRa.LiveProject.Activity.HBChooseProjectActivity;
import au.com.LorlaRa.LiveProject.Activity.MapHazibagActivity;
import au.com.LorlaRa.LiveProject.Activity.ProjectDetailActivity;
import au.com.LorlaRa.LiveProject.Activity.TaskDetailActivity;
import au.com.LorlaRa.LiveProject.Database.BagActivityAdapter;
import au.com.LorlaRa.LiveProject.Main.HazibagApplication;
import au.com.LorlaRa.LiveProject.Object.BagActivity;
import au.com.LorlaRa.LiveProject.Service.HBWebServices;
import au.com.LorlaRa.LiveProject.View.DialogButton;
import au.com.LorlaRa.LiveProject.View.DialogScan;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;

/**
 * Running as HazibagApplication also keeps AppTestCase.resetApp from switching AppId to the other
 * app.
 */
@Config(application = HazibagApplication.class)
public class BagTest extends AppTestCase {

	private final Context context = RuntimeEnvironment.getApplication();

	/** The device's GPS fix, at Sydney's town hall. */
	@Before
	public void placeDevice() {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(-33.8688);
		fix.setLongitude(151.2093);
		fix.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Enabling the provider and setting its last fix lets the app read this place at once;
		// labels show it to three decimals, -33.8688 becoming -33.869.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	@Test
	public void newBagScannedOnTaskDetailIsPostedForTheChosenTask() throws Exception {
		// The controller, not only the activity, is kept so a new intent and pause and resume can
		// later reach the same screen.
		ActivityController<TaskDetailActivity> screen = openTask("Harbour Walk Upgrade", "Inspect deck joints");
		TaskDetailActivity task = screen.get();
		// The task starts with one bag; confirming a new one must raise the count to 2.
		assertEquals("1", text(task, R.id.txt_bag_num));

		scan(task, "BAG-0100");
		DialogScan confirm = dialog(DialogScan.class);
		assertEquals(context.getString(R.string.title_dialog_confirm), text(confirm, R.id.txt_title_dialog));
		assertEquals("BAG-0100", text(confirm, R.id.txt_barcode));
		assertEquals("Inspect deck joints", text(confirm, R.id.btn_task));
		// An unknown code gets the confirm dialog, filled in with the open task and the device's
		// fix rounded to three decimals.
		assertEquals("-33.869, 151.209", text(confirm, R.id.btn_location));

		// The task is chosen again through project -> assigned tasks, which comes back to this screen.
		confirm.findViewById(R.id.btn_task).performClick();
		// Tapping the task button starts the project list; choosing project and then task leads
		// back with an intent for this screen.
		Activity projects = start(nextActivity(task));
		tapRow((ListView) projects.findViewById(R.id.listViewProjects), "Harbour Walk Upgrade");
		ProjectDetailActivity tasks = start(nextActivity(projects));
		tapRow((ListView) tasks.viewAssignedTask.findViewById(R.id.listViewAssignedTask), "Inspect deck joints");
		// Delivered as a new intent to the task screen already open, which must put the chosen
		// task into the dialog still showing.
		screen.newIntent(nextActivity(tasks));
		assertEquals("Inspect deck joints", text(confirm, R.id.btn_task));

		((EditText) confirm.findViewById(R.id.txt_bag_name)).setText("Deck core samples");
		confirm.findViewById(R.id.btn_confirm).performClick();
		DialogScan success = dialog(DialogScan.class);
		assertEquals(context.getString(R.string.content_descrip_success), text(success, R.id.txt_description));
		// The count goes up as soon as the success dialog shows, without a reload.
		assertEquals("2", text(task, R.id.txt_bag_num));
		success.findViewById(R.id.btn_done).performClick();
		// Done must close the last dialog, leaving none showing.
		assertEquals(0, showingDialogs());

		// The task's bags now hold it; back on the task, the count stays.
		task.findViewById(R.id.linear_bag).performClick();
		HBBagActivity bags = start(nextActivity(task));
		waitFor(() -> rowOf((ListView) bags.findViewById(R.id.listViewBags), "Deck core samples") > 0);
		// Pausing and resuming the task screen must not change the count it shows.
		screen.pause().resume();
		assertEquals("2", text(task, R.id.txt_bag_num));
	}

	@Test
	public void scannedBagGoesToTransferPointThenFinalDestinationThenIsTracked() throws Exception {
		Activity projects = logIn();
		// BAG-0001 is already known to the server, so the scan shows its status dialog with
		// transfer and destination buttons instead of the confirm dialog.
		scan(projects, "BAG-0001");
		DialogScan status = dialog(DialogScan.class);
		assertEquals(context.getString(R.string.title_dialog_status), text(status, R.id.txt_title_dialog));
		status.findViewById(R.id.btn_transfer).performClick();
		DialogScan success = dialog(DialogScan.class);
		assertEquals(context.getString(R.string.content_descrip_tranfer_success), text(success, R.id.txt_description));
		success.findViewById(R.id.btn_done).performClick();

		scan(projects, "BAG-0001");
		dialog(DialogScan.class).findViewById(R.id.btn_destination).performClick();
		success = dialog(DialogScan.class);
		assertEquals(context.getString(R.string.content_descrip_destination_success), text(success, R.id.txt_description));
		success.findViewById(R.id.btn_done).performClick();

		scan(projects, "BAG-0001");
		// Once at its final destination the bag is tracked, and a plain message dialog replaces
		// the status dialog.
		DialogButton tracked = dialog(DialogButton.class);
		assertEquals(context.getString(R.string.content_descrip_final), text(tracked, R.id.txt_message));
	}

	@Test
	public void scanOfflineNewBagWithoutTaskRefusedAndOfflinePost() throws Exception {
		Activity projects = logIn();
		ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The connected state is kept so it can be restored after the offline scan.
		NetworkInfo connected = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		scan(projects, "BAG-0001");
		waitFor(() -> context.getString(R.string.Internet_fail).equals(alertMessage()));
		shadowOf(network).setActiveNetworkInfo(connected);

		// A new bag is not posted before a task is chosen: confirming asks for one and opens the chooser.
		scan(projects, "BAG-0100");
		DialogScan confirm = dialog(DialogScan.class);
		// With no task open on the project list the task button is empty, and confirming is
		// refused before anything is posted.
		assertEquals("", text(confirm, R.id.btn_task));
		confirm.findViewById(R.id.btn_confirm).performClick();
		DialogButton ask = dialog(DialogButton.class);
		assertEquals(context.getString(R.string.mesage_select_task), text(ask, R.id.txt_message));
		ask.findViewById(R.id.btn_ok).performClick();
		// Confirming the prompt opens the project chooser used to pick a task.
		assertEquals(HBChooseProjectActivity.class.getName(), nextActivity(projects).getComponent().getClassName());
		confirm.findViewById(R.id.btn_cancel).performClick();

		// Another device takes the bag to its final destination while its status dialog is open.
		scan(projects, "BAG-0001");
		DialogScan status = dialog(DialogScan.class);
		// The server now holds a later state for the bag than the open dialog does, so the post is
		// refused with the Error_orther alert.
		moveElsewhere(3);
		status.findViewById(R.id.btn_transfer).performClick();
		waitFor(() -> context.getString(R.string.Error_orther).equals(alertMessage()));

		// The connection drops while BAG-0002's status dialog is open: the post says so.
		scan(projects, "BAG-0002");
		status = dialog(DialogScan.class);
		// The network drops after the dialog opened, so the connection is checked again when
		// posting, not only when scanning.
		shadowOf(network).setActiveNetworkInfo(null);
		status.findViewById(R.id.btn_destination).performClick();
		waitFor(() -> context.getString(R.string.Internet_fail).equals(alertMessage()));
	}

	@Test
	public void taskBagsAndBagActivitiesFollowRefreshAndScan() throws Exception {
		TaskDetailActivity task = openTask("Harbour Walk Upgrade", "Inspect deck joints").get();
		task.findViewById(R.id.linear_bag).performClick();
		// Built as a controller so the bag list can be paused and resumed after the bag screen
		// closes.
		ActivityController<HBBagActivity> bagsScreen = Robolectric.buildActivity(HBBagActivity.class, nextActivity(task)).setup();
		ListView bags = (ListView) bagsScreen.get().findViewById(R.id.listViewBags);
		waitFor(() -> rowOf(bags, "Joint samples") > 0);
		// The bag's name and its status "In transit" are expected on the same row.
		assertEquals(rowOf(bags, "Joint samples"), rowOf(bags, "In transit"));
		tapRow(bags, "BAG-0001");
		HBBagDetailActivity bag = start(nextActivity(bagsScreen.get()));
		ListView activities = (ListView) bag.findViewById(R.id.listViewBagActivities);
		// Activity rows read user name, bag name and status; another row shows the activity's
		// place to three decimals.
		waitFor(() -> rowOf(activities, "Ann Lee: Joint samples In transit") > 0);
		assertTrue(rowOf(activities, "-33.857, 151.215") > 0);

		// Moved on by another device: a pull on the list shows it.
		moveElsewhere(2);
		// Status 2 is expected to show as "Checked in", and the list only shows it after the pull
		// refreshes from the server.
		pull(activities);
		waitFor(() -> rowOf(activities, "Ann Lee: Joint samples Checked in") > 0);

		// The screen's scan button: final destination, and the list reloads after Done.
		scan(bag, "BAG-0001");
		dialog(DialogScan.class).findViewById(R.id.btn_destination).performClick();
		dialog(DialogScan.class).findViewById(R.id.btn_done).performClick();
		waitFor(() -> rowOf(activities, "Ann Lee: Joint samples Tracked") > 0);
		// Four activities in all after the destination post.
		assertEquals(4, activities.getAdapter().getCount());

		// Back on the task's bags, the bag's new status shows.
		bag.finish();
		// Resuming the list after the bag screen closes must reload it with the new status.
		bagsScreen.pause().resume();
		waitFor(() -> rowOf(bags, "Tracked") > 0);
	}

	@Test
	public void mapPickerMovesTheMarkerResetsItAndItsPlaceIsPosted() throws Exception {
		Activity projects = logIn();
		scan(projects, "BAG-0001");
		DialogScan status = dialog(DialogScan.class);
		status.findViewById(R.id.btn_location).performClick();
		Intent request = nextActivity(projects);
		MapHazibagActivity picker = start(request);
		GoogleMap map = ((MapFragment) picker.getFragmentManager().findFragmentById(R.id.fragment_map)).getMap();
		// The picker opens with one marker on the device's fix and the camera centred there.
		assertAt(-33.8688, 151.2093, map);
		assertEquals(-33.8688, map.getCameraTarget().latitude, 0);

		// Long press and drag both move the single marker rather than adding one; the my-location
		// button puts it back on the fix.
		map.longPress(new LatLng(-33.85, 151.2));
		assertAt(-33.85, 151.2, map);
		map.dragMarker(map.getMarkers().get(0), new LatLng(-33.86, 151.22));
		assertAt(-33.86, 151.22, map);
		assertTrue(map.clickMyLocationButton());
		assertAt(-33.8688, 151.2093, map);
		map.dragMarker(map.getMarkers().get(0), new LatLng(-33.87, 151.23));

		// Next finishes the picker with the marker's place as its result. The test hands it back
		// to the project list, so the open status dialog shows the place.
		picker.findViewById(R.id.btn_next).performClick();
		assertTrue(picker.isFinishing());
		shadowOf(projects).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("-33.870, 151.230", text(status, R.id.btn_location));

		// The picked place is posted and shown as done; the next scan starts again from the device's location
		status.findViewById(R.id.btn_transfer).performClick();
		DialogScan success = dialog(DialogScan.class);
		assertEquals("-33.870, 151.230", text(success, R.id.btn_location));
		success.findViewById(R.id.btn_done).performClick();
		scan(projects, "BAG-0001");
		dialog(DialogScan.class).findViewById(R.id.btn_destination).performClick();
		dialog(DialogScan.class).findViewById(R.id.btn_done).performClick();
		// Fetches the bag's activities from the server into the local table, which is then read
		// for what was posted.
		assertEquals(10, HBWebServices.getAllBagActivities(context, "BAG-0001"));
		List<String> places = new ArrayList<String>();
		for (BagActivity posted : BagActivityAdapter.getInstance(context).getAllBagActivityByBagID("BAG-0001"))
			places.add(posted.getLatitude() + "," + posted.getLongitude());
		// Both the picked place and the device's fix must have been posted, so the pick applied
		// only to its own scan.
		assertTrue(places.toString(), places.contains("-33.87,151.23") && places.contains("-33.8688,151.2093"));
	}

	// ---- helpers: acting as the user

	/** Another device of the user moves BAG-0001 on. */
	private void moveElsewhere(int status) {
		BagActivity activity = new BagActivity();
		activity.setBagUDID("BAG-0001");
		// Posts straight to the service as another device would, with the given status and the
		// name "Joint samples"; the call must return 10.
		assertEquals(10, HBWebServices.postBagActivities(context, -1, activity, status, "Joint samples"));
	}

	/** Logs in and opens the task through the project's assigned tasks; the screen stays in reach for onNewIntent. */
	private ActivityController<TaskDetailActivity> openTask(String project, String task) throws Exception {
		Activity projects = logIn();
		tapRow((ListView) projects.findViewById(R.id.listViewProjects), project);
		ProjectDetailActivity detail = start(nextActivity(projects));
		// linear_assigned_tasks shows the assigned task list inside the detail screen, where the
		// task row is then tapped.
		detail.findViewById(R.id.linear_assigned_tasks).performClick();
		tapRow((ListView) detail.viewAssignedTask.findViewById(R.id.listViewAssignedTask), task);
		return Robolectric.buildActivity(TaskDetailActivity.class, nextActivity(detail)).setup();
	}

	/** Taps the scan button, types the code into the scanner stand-in and hands its result back. */
	private static void scan(Activity screen, String code) throws Exception {
		screen.findViewById(R.id.btn_scan).performClick();
		Intent request = nextActivity(screen);
		Activity scanner = start(request);
		// The scanner's form is found by position: the first child of its content view, holding
		// the text field at index 0 and the submit button at index 1.
		ViewGroup form = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) form.getChildAt(0)).setText(code);
		form.getChildAt(1).performClick();
		// Hands the scanner's result to the calling screen as its activity result, as the system
		// would when the scanner finishes.
		shadowOf(screen).receiveResult(request, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
	}

	private static <T extends Dialog> T dialog(Class<T> type) throws InterruptedException {
		// Waits until the newest dialog both has the wanted type and is showing.
		waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
		return type.cast(ShadowDialog.getLatestDialog());
	}

	private static int showingDialogs() {
		int n = 0;
		// Counts every dialog ever shown that is still showing.
		for (Dialog d : ShadowDialog.getShownDialogs())
			n += d.isShowing() ? 1 : 0;
		return n;
	}

	/** The map holds one marker, at the given place. */
	private static void assertAt(double latitude, double longitude, GoogleMap map) {
		assertEquals(1, map.getMarkers().size());
		assertEquals(latitude, map.getMarkers().get(0).getPosition().latitude, 0);
		assertEquals(longitude, map.getMarkers().get(0).getPosition().longitude, 0);
	}

	/** Pulls the list down from its top and lets go. */
	private static void pull(ListView list) {
		long now = SystemClock.uptimeMillis();
		// A touch that starts near the top and moves 590 pixels down before lifting is the
		// pull-to-refresh gesture.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 10, 600, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 10, 600, 0));
	}

	private static void tapRow(ListView list, String text) throws InterruptedException {
		waitFor(() -> rowOf(list, text) > 0);
		int row = rowOf(list, text);
		// The row view is built anew from the adapter and passed with its position; the id is 0.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
	}

	private static int rowOf(ListView list, String text) {
		// Rows are built through the adapter, so rows out of view are searched too; the first
		// match wins and -1 means none.
		for (int row = 0; row < list.getAdapter().getCount(); row++)
			if (shows(list.getAdapter().getView(row, null, list), text))
				return row;
		return -1;
	}

	private static boolean shows(View view, String text) {
		// Only whole texts match: "Tracked" does not match a view showing "Tracked today".
		if (view instanceof TextView)
			return text.equals(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (shows(((ViewGroup) view).getChildAt(i), text))
					return true;
		return false;
	}

	private static String text(Activity screen, int id) {
		// Buttons are TextViews, so button labels such as btn_task are read this way too.
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
