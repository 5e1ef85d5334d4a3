/*
 * Robolectric tests that walk the task screens as a user would: log in, pick a project, open its
 * assigned tasks, open a task, then check the screen, the local store and what the server sent
 * back after a sync. The openTask helpers keep the project and task screen controllers in fields,
 * so later steps can pause, resume or go back to the same screens. Call syncEnded before reading
 * the store, because the sync thread shares the table adapters. backToProject depends on the
 * project screen fetching its tasks again when it resumes. network switches connectivity by
 * replacing the shadowed active NetworkInfo.
 */
package au.com.LorlaRa.LiveProject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import au.com.LorlaRa.LiveProject.Activity.DownloadFileManageActivity;
import au.com.LorlaRa.LiveProject.Activity.ImageActivity;
import au.com.LorlaRa.LiveProject.Activity.LogTimeActivity;
import au.com.LorlaRa.LiveProject.Activity.ProjectDetailActivity;
import au.com.LorlaRa.LiveProject.Activity.ProjectsActivity;
import au.com.LorlaRa.LiveProject.Activity.TaskDetailActivity;
import au.com.LorlaRa.LiveProject.Database.AttachmentAdapter;
import au.com.LorlaRa.LiveProject.Database.CommentAdapter;
import au.com.LorlaRa.LiveProject.Database.TaskAdapter;
import au.com.LorlaRa.LiveProject.Object.Attachment;
import au.com.LorlaRa.LiveProject.Object.Task;
import au.com.LorlaRa.LiveProject.Object.TaskComment;
import au.com.LorlaRa.LiveProject.Util.Ulti;

public class TaskTest extends AppTestCase {

	private final Context context = RuntimeEnvironment.getApplication();
	private ProjectsActivity projects;
	private ActivityController<ProjectDetailActivity> projectController;
	private ActivityController<TaskDetailActivity> detailController;
	/**
	 * The active network as first seen, kept so that network(true) can put back the same object
	 * after network(false) has replaced it with null.
	 */
	private NetworkInfo networkInfo;
	/**
	 * The intent that opened LogTimeActivity, kept so its result can later be delivered to the
	 * task screen as the answer to that same request.
	 */
	private Intent logTimeIntent;

	/** Project list -> project -> Assigned tasks tab -> the task's row, as a user goes. */
	private TaskDetailActivity openTask(String projectName, String taskName) throws Exception {
		// The log in runs only once per test; a later openTask, or a test that set projects
		// itself, starts from the project list already shown.
		if (projects == null)
			projects = (ProjectsActivity) logIn();
		tap(projects.findViewById(R.id.listViewProjects), projectName);
		// The project screen is built from the intent that the list click fired. It is kept so
		// that backToProject and openTask(taskName) can reach it again.
		projectController = Robolectric.buildActivity(ProjectDetailActivity.class, nextActivity(projects)).setup();
		// Switches the project screen to its assigned tasks, the list that openTask(taskName)
		// searches.
		projectController.get().findViewById(R.id.linear_assigned_tasks).performClick();
		return openTask(taskName);
	}

	private TaskDetailActivity openTask(String taskName) throws Exception {
		ProjectDetailActivity project = projectController.get();
		tap(project.findViewById(R.id.listViewAssignedTask), taskName);
		// The project screen is paused before the task screen opens, so the resume in
		// backToProject is a real return and starts its refetch.
		projectController.pause();
		detailController = Robolectric.buildActivity(TaskDetailActivity.class, nextActivity(project)).setup();
		// Waits for any BackgroundSync the task screen started, so assertions and store reads that
		// follow see its results.
		syncEnded();
		return detailController.get();
	}

	private TaskDetailActivity openTask101() throws Exception {
		return openTask("Harbour Walk Upgrade", "Inspect deck joints");
	}

	/** Back to the project, which fetches its tasks again on its return; waits for the task's row to change. */
	private void backToProject(String taskName) throws Exception {
		detailController.get().onBackPressed();
		ListView list = projectController.get().findViewById(R.id.listViewAssignedTask);
		// Records the row's update date before the resume. The wait below ends only when the
		// refetched list shows a different date for the task, so a fetch that leaves the task
		// unchanged never ends it.
		String before = text(rowView(list, taskName), R.id.txt_update_date);
		projectController.resume();
		// row is checked first because, while the list reloads, rowView would unbox a null
		// position into getView and throw a NullPointerException.
		waitFor(() -> row(list, taskName) != null
				&& !before.equals(text(rowView(list, taskName), R.id.txt_update_date)));
	}

	/** The app's table adapters share one connection field across threads: read the store once the sync thread ends. */
	private static void syncEnded() throws InterruptedException {
		// Polls the live threads until none is named BackgroundSync; if no sync was started, the
		// condition holds at once.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> "BackgroundSync".equals(t.getName())));
	}

	private static void tap(ListView list, String text) throws Exception {
		waitFor(() -> row(list, text) != null);
		// Clicks the row found by its text, passing its fresh view and position; the item id is
		// always 0.
		list.performItemClick(rowView(list, text), row(list, text), 0);
	}

	private static Integer row(ListView list, String text) {
		// Each row's view is built fresh through the adapter, not taken from the ListView's
		// children, so off-screen rows are searched too. A list with no adapter counts as empty.
		// The first matching position wins.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			if (find(list.getAdapter().getView(i, null, list), text))
				return i;
		return null;
	}

	private static View rowView(ListView list, String text) {
		// A text with no row makes row return null, and unboxing it throws NullPointerException,
		// so callers wait for the row first.
		return list.getAdapter().getView(row(list, text), null, list);
	}

	private static boolean find(View view, String text) {
		// Depth-first search of the view tree for a TextView, or a subclass such as a Button,
		// whose whole text equals the given text.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return true;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			if (find(((ViewGroup) view).getChildAt(i), text))
				return true;
		return false;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Reads each id from the window's decor view and joins the texts with "|". For example, ids
	 * for time logged and status give "105|Duplicated".
	 */
	private static String text(Activity activity, int... ids) {
		List<String> texts = new ArrayList<>();
		for (int id : ids)
			texts.add(text(activity.getWindow().getDecorView(), id));
		return String.join("|", texts);
	}

	/** The task screen's comment rows, newest first (position 0 is the task header). */
	private static View comment(TaskDetailActivity detail, int index) {
		ListView list = detail.findViewById(R.id.listview_task_detail);
		// Adapter position 0 is the task header, so comment index 0 maps to position 1.
		return list.getAdapter().getView(index + 1, null, list);
	}

	private String unreadOf(String projectName) {
		// Needs projects set; it reads the unread counter from the project's row, built fresh.
		return text(rowView(projects.findViewById(R.id.listViewProjects), projectName), R.id.txt_unread);
	}

	private void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (networkInfo == null)
			networkInfo = cm.getActiveNetworkInfo();
		// A null active network reads as offline to the app.
		shadowOf(cm).setActiveNetworkInfo(on ? networkInfo : null);
	}

	@Test
	public void taskDetailShowsTaskAndCommentsAndMarksItRead() throws Exception {
		// Logs in directly so the unread count can be read before the task is opened; openTask101
		// then reuses this list.
		projects = (ProjectsActivity) logIn();
		waitFor(() -> row(projects.findViewById(R.id.listViewProjects), "Harbour Walk Upgrade") != null);
		assertEquals("2", unreadOf("Harbour Walk Upgrade"));

		TaskDetailActivity detail = openTask101();
		// The fields are compared as one joined string, so a mismatch shows all of them at once.
		assertEquals("Inspect deck joints|Unresolved|Ann Lee, Ben Kho|May 01, 2025|Jun 30, 2031|30|"
				+ "Check every expansion joint of the deck and record cracks.|1|1", text(detail, R.id.txt_task_name,
				R.id.txt_status, R.id.txt_assignee, R.id.txt_create_date, R.id.txt_due_date, R.id.txt_time_logged,
				R.id.txt_description, R.id.txt_attachments_num, R.id.txt_ChecklistNumber));

		View newest = comment(detail, 0), older = comment(detail, 1);
		assertEquals("Booked the engineer for Friday.", text(newest, R.id.txt_comment_description));
		assertEquals("Ann Lee logged  30 minutes", text(newest, R.id.txt_comment_time_logged_and_status));
		assertEquals("Ben Kho", text(older, R.id.txt_comment_user_name));
		// The older comment has no logged-time or status line but shows its picture.
		assertEquals(View.GONE, older.findViewById(R.id.txt_comment_time_logged_and_status).getVisibility());
		assertEquals(View.VISIBLE, older.findViewById(R.id.img_comment).getVisibility());

		// Activity_readComment: the unread count the list fetches next has lost task 101's one
		projects.onRefresh();
		// The count drops from 2 to 1 only if opening the task sent the read call that the refetch
		// reflects.
		waitFor(() -> "1".equals(unreadOf("Harbour Walk Upgrade")));
	}

	@Test
	public void commentWithPhotoIsStoredThenUploadedAndItsIdSwapped() throws Exception {
		TaskDetailActivity detail = openTask101();
		File picture = new File(context.getCacheDir(), "gallery.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// A 40x30 PNG, so its width can be checked after the pick and its height later in
			// ImageActivity.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ImageView photo = detail.findViewById(R.id.img_comment);
		photo.performClick();
		// Item 1 of the dialog the photo button shows is the choice that fires ACTION_PICK, as the
		// next line checks.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = nextActivity(detail);
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// Delivers the gallery result with the file's URI, as a picker app would.
		shadowOf(detail).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		assertEquals(40, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());

		// offline: stored at once under a temporary id, shown as not yet posted
		network(false);
		type(detail, R.id.txt_message, "Crack gauge fitted.");
		detail.findViewById(R.id.btn_post).performClick();
		View row = comment(detail, 0);
		assertEquals("Crack gauge fitted.", text(row, R.id.txt_comment_description));
		// A visible progress bar marks a comment stored under a temporary id but not yet posted.
		assertEquals(View.VISIBLE, row.findViewById(R.id.progressBar).getVisibility());
		syncEnded();
		// The first unposted comment stored for user 1 is the one just typed; its picture must
		// already be copied into the task attachment folder.
		TaskComment stored = CommentAdapter.getInstance(context).getUnPostCommentByUserId(1).get(0);
		String fileName = stored.getAttachments().get(0).getFileName();
		assertTrue(new File(Ulti.getTaskAttachmentFolder(context) + fileName).isFile());

		// online, the screen's return starts BackgroundSync; posted_comment_event swaps the id
		network(true);
		detailController.pause().resume();
		// The progress bar becoming INVISIBLE shows the upload finished and the row now holds the
		// server's id.
		waitFor(() -> comment(detail, 0).findViewById(R.id.progressBar).getVisibility() == View.INVISIBLE);
		syncEnded();
		// The temporary id no longer finds a comment, and nothing is left unposted, so the swap
		// replaced the stored row rather than adding one.
		assertNull(CommentAdapter.getInstance(context).getCommentById(stored.getCommentID()));
		assertTrue(CommentAdapter.getInstance(context).getUnPostCommentByUserId(1).isEmpty());

		// its picture opens from the local file (the comment has no URL on this screen)
		comment(detail, 0).findViewById(R.id.img_comment).performClick();
		ImageActivity image = start(nextActivity(detail));
		// A height of 30 shows that the local file written above was opened.
		assertEquals(30, ((BitmapDrawable) ((ImageView) image.findViewById(R.id.imageView)).getDrawable()).getBitmap().getHeight());

		// the server returns it with its task under the swapped-in id: one comment, no copy
		backToProject("Inspect deck joints");
		TaskComment fetched = mine(TaskAdapter.getInstance(context).getTaskById(101));
		// The fetched comment is posted and its id is below the temporary one, so the server's id
		// is in place. mine has already failed if the fetch added a copy.
		assertTrue(fetched.isPost() && fetched.getCommentID() < stored.getCommentID());
	}

	/** The only comment of the task with the text posted above. */
	private static TaskComment mine(Task task) {
		TaskComment found = null;
		for (TaskComment c : task.getComments())
			if ("Crack gauge fitted.".equals(c.getCommentDescription())) {
				// Fails on a second comment with the same text. If no comment has the text, this
				// returns null and the caller's isPost call throws.
				assertNull(found);
				found = c;
			}
		return found;
	}

	private LogTimeActivity openLogTime(TaskDetailActivity detail) throws Exception {
		detail.findViewById(R.id.btn_next).performClick();
		logTimeIntent = nextActivity(detail);
		// The task screen is paused so that the resume later in the test is a real return to it.
		detailController.pause();
		LogTimeActivity logTime = start(logTimeIntent);
		// Waits until the latest dialog shown is no longer showing, before the test sets any
		// input.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return logTime;
	}

	/**
	 * status is a spinner position. In these tests, 1 is refused over an open checklist item, and
	 * 2 leaves the task showing Duplicated.
	 */
	private static void save(LogTimeActivity logTime, int status) throws Exception {
		((Spinner) logTime.findViewById(R.id.spinner_status)).setSelection(status);
		waitFor(() -> true);
		logTime.findViewById(R.id.btn_next).performClick();
	}

	@Test
	public void logTimeAndStatusAreStoredSyncedAndShownOnTheTask() throws Exception {
		TaskDetailActivity detail = openTask101();
		LogTimeActivity logTime = openLogTime(detail);
		logTime.findViewById(R.id.txt_log_time).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// 1 hour 15 minutes is 75 minutes, shown as "01:15".
		picker.updateTime(1, 15);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("01:15", text(logTime, R.id.txt_log_time));
		type(logTime, R.id.edit_text_comments, "Sealant ordered.");
		save(logTime, 2);
		waitFor(logTime::isFinishing);
		// The sync must end before the store is read; an empty unposted list shows the comment
		// went up with the save.
		syncEnded();
		// the upload ends before the result comes back: the comment shows under the server's id
		assertTrue(CommentAdapter.getInstance(context).getUnPostCommentByUserId(1).isEmpty());

		// Hands the task screen the result intent that LogTimeActivity set, as the system would on
		// its return.
		shadowOf(detail).receiveResult(logTimeIntent, Activity.RESULT_OK, shadowOf(logTime).getResultIntent());
		assertEquals("Duplicated", text(detail, R.id.txt_status));
		String line = "Ann Lee logged 1 hour 15 minutes and changed status to Duplicated";
		assertEquals("Sealant ordered.", text(comment(detail, 0), R.id.txt_comment_description));
		assertEquals(line, text(comment(detail, 0), R.id.txt_comment_time_logged_and_status));
		assertEquals(View.INVISIBLE, comment(detail, 0).findViewById(R.id.progressBar).getVisibility());
		detailController.resume();

		// the server took the time and status: the task fetched again shows them
		backToProject("Inspect deck joints");
		TaskDetailActivity again = openTask("Inspect deck joints");
		// The task had 30 minutes logged, and 30 + 75 = 105. The status is the one chosen at
		// position 2.
		assertEquals("105|Duplicated", text(again, R.id.txt_time_logged, R.id.txt_status));
		assertEquals(line, text(comment(again, 0), R.id.txt_comment_time_logged_and_status));
	}

	@Test
	public void nothingToSaveAndResolvedWithAnOpenChecklistItemAreRefused() throws Exception {
		LogTimeActivity logTime = openLogTime(openTask101());
		// Saving with no time and no comment is refused with the log-time alert.
		logTime.findViewById(R.id.btn_next).performClick();
		assertEquals(context.getString(R.string.text_alert_log_time), alertMessage());
		// Position 1 is refused while task 101 still has an open checklist item, and the screen
		// stays open.
		save(logTime, 1);
		assertEquals(context.getString(R.string.text_alert_checklist), alertMessage());
		assertFalse(logTime.isFinishing());

		// checklist 202 of task 105 is all done; the screen checks its own task, not the one before
		logTime = openLogTime(openTask("Depot Fit-out", "Install shelving"));
		save(logTime, 1);
		waitFor(logTime::isFinishing);
		syncEnded();
		// Status 1 reached the store for task 105.
		assertEquals(1, TaskAdapter.getInstance(context).getTaskById(105).getStatus());
	}

	@Test
	public void attachmentIsDownloadedWithProgressThenOpened() throws Exception {
		TaskDetailActivity detail = openTask101();
		// The path the download writes to; it must not exist after the failed attempt.
		File file = new File(Ulti.getTaskAttachmentFolder(context) + "deck-plan.txt");

		// its host stops sending partway: the error shows and no partial file is kept to be opened
		Attachment stored = AttachmentAdapter.getInstance(context).getAttachmentsOfTask(101).get(0);
		String url = stored.getUrl();
		// A throwaway HTTP host on the loopback address with a free port, closed when the block
		// ends.
		try (ServerSocket host = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				// The loop ends once the socket is closed: accept then throws, the exception is
				// swallowed, and isClosed is checked again.
				while (!host.isClosed()) {
					try (Socket socket = host.accept()) {
						// Reads at most one buffer of the request, which is enough to consume the
						// request line and headers before answering.
						socket.getInputStream().read(new byte[8192]);
						// Announces 80 bytes but sends only the 9 of "Deck plan" before closing,
						// so the body ends 71 bytes short.
						socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 80\r\n\r\nDeck plan".getBytes());
					} catch (IOException closed) {
					}
				}
			}).start();
			stored.setUrl("http://127.0.0.1:" + host.getLocalPort() + "/files/deck-plan.txt");
			// The attachment is rewritten in the store because the download screen takes its URL
			// from there.
			AttachmentAdapter.getInstance(context).updateAttachment(stored);
			detail.findViewById(R.id.linear_attach).performClick();
			ListView list = start(nextActivity(detail)).findViewById(R.id.listViewFiles);
			View row = list.getAdapter().getView(0, null, list);
			list.performItemClick(row, 0, 0);
			// Ends on either outcome: an error toast, or the download icon hidden by a finished
			// download.
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null || row.findViewById(R.id.img_download).getVisibility() == View.GONE);
		}
		assertEquals(context.getString(R.string.down_file_error), ShadowToast.getTextOfLatestToast());
		assertFalse(file.exists());
		stored.setUrl(url);
		// Restores the seeded URL so the next download succeeds.
		AttachmentAdapter.getInstance(context).updateAttachment(stored);

		detail.findViewById(R.id.linear_attach).performClick();
		DownloadFileManageActivity files = start(nextActivity(detail));
		ListView list = files.findViewById(R.id.listViewFiles);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("deck-plan.txt", text(row, R.id.txt_file_name));
		assertEquals(View.VISIBLE, row.findViewById(R.id.img_download).getVisibility());
		List<String> progress = new ArrayList<>();
		((TextView) row.findViewById(R.id.txt_precent)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
			public void onTextChanged(CharSequence s, int a, int b, int c) {}
			public void afterTextChanged(Editable s) { progress.add(s.toString()); }
		});
		list.performItemClick(row, 0, 0);
		waitFor(() -> row.findViewById(R.id.img_download).getVisibility() == View.GONE);
		// Three changes: the waiting text, the final count, then an empty text, which is why the
		// string ends with "|".
		assertEquals("Please wait!|100 / 100|", String.join("|", progress));
		assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").startsWith("Deck plan, harbour walk"));

		// A fresh row view is needed because the file is now on disk; a second click opens it
		// instead of downloading it.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent open = nextActivity(files);
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		// The file is opened by its local path, not by its URL.
		assertEquals(Uri.fromFile(file), open.getData());
	}

	@Test
	public void commentPictureOpensFromItsUrl() throws Exception {
		TaskDetailActivity detail = openTask101();
		// Index 1 is the older comment, the one with a picture.
		comment(detail, 1).findViewById(R.id.img_comment).performClick();
		Intent intent = nextActivity(detail);
		assertTrue(intent.getStringExtra(ImageActivity.KEY_URL).endsWith("/files/joint-crack.png"));
		ImageActivity image = start(intent);
		assertEquals("joint-crack.png", text(image, R.id.txt_title));
		ImageView view = image.findViewById(R.id.imageView);
		// The picture loads from the URL in the background, so the test waits until a bitmap is
		// set.
		waitFor(() -> view.getDrawable() instanceof BitmapDrawable);
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		assertEquals(16, bitmap.getWidth());
		// The seeded file is a 16-pixel-wide image of one colour, so its centre pixel is checked
		// against that colour.
		assertEquals(Color.rgb(192, 57, 43), bitmap.getPixel(8, 8));
	}
}
