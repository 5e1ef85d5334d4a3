/*
 * Base class for the app's Robolectric tests. Its runner gives each test method its own API
 * replacement, and resetApp wipes the state the app keeps in static fields and in its database
 * before each test. waitFor repeatedly runs the main looper until a condition holds, and
 * waitForBackground uses it to await queued AsyncTasks. logIn, start and nextActivity chain
 * screens by starting the intent the previous screen fired. Subclasses rely on liveproject.server
 * being set before the test body runs.
 */
package au.com.LorlaRa.LiveProject;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.shadows.ShadowAlertDialog;

import au.com.LorlaRa.LiveProject.Activity.LoginActivity;
import au.com.LorlaRa.LiveProject.Database.DBDefine;
import au.com.LorlaRa.LiveProject.Main.HazibagApplication;
import au.com.LorlaRa.LiveProject.Main.MyApplication;
import au.com.LorlaRa.LiveProject.Util.LPPreferences;

import apiserver.ApiServer;

/**
 * Each test starts as a new install would: no database file and no singleton left from an
 * earlier test in the same sandbox, and the app pointed at a fresh API replacement.
 */
@RunWith(AppTestCase.Runner.class)
public abstract class AppTestCase {

	public static class Runner extends RobolectricTestRunner {
		private ApiServer server;

		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod)
				throws Throwable {
			// The server is started and its URL published before super.beforeTest, so code set up
			// for the test already sees the new address.
			server = ApiServer.start(0);
			System.setProperty("liveproject.server", server.getUrl());
			super.beforeTest(sandbox, method, bootstrappedMethod);
		}

		@Override
		protected void finallyAfterTest(FrameworkMethod method) {
			// The server stops only after Robolectric's own teardown, so cleanup that still calls
			// it finds it running.
			super.finallyAfterTest(method);
			server.stop();
		}
	}

	/**
	 * Each class named here must hold its singleton in a static field called instance. A renamed
	 * field makes getDeclaredField throw and fails every test. A singleton left off the list keeps
	 * its state into the next test.
	 */
	private static final String[] SINGLETONS = { "Database.UserAdapter", "Database.CommentAdapter",
			"Database.BagAdapter", "Database.TaskAdapter", "Database.AttachmentAdapter",
			"Database.ActivityAdapter", "Database.AttachmentCommentAdapter", "Database.BagActivityAdapter",
			"Database.ProjectAdapter", "Manager.UserManager", "Manager.HBDataManager", "Manager.TaskManager",
			"Manager.ProjectManager", "Manager.ChecklistManager", "Controller.HBScanWorkFlowManager",
			"Util.BackgroundSync", "Util.TaskNotifyManager", "Activity.TaskDetailActivity" };

	@Before
	public void resetApp() throws Exception {
		for (String name : SINGLETONS) {
			Field field = Class.forName("au.com.LorlaRa.LiveProject." + name).getDeclaredField("instance");
			field.setAccessible(true);
			field.set(null, null);
		}
		// Tests run under HazibagApplication keep its AppId; all others are switched to the
		// LIVE_PROJECT app.
		if (!(RuntimeEnvironment.getApplication() instanceof HazibagApplication))
			MyApplication.AppId = MyApplication.LIVE_PROJECT;
		// The result is ignored because there is no file before the first test.
		new File(DBDefine.getDBPath() + DBDefine.DATABASE_NAME).delete();
	}

	/** Runs the main looper until the condition holds: AsyncTasks run on real threads. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Gives up after 30 seconds of polling.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			// Each round runs the main-thread queue first, so results posted by background
			// threads, such as onPostExecute, arrive before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			// The short sleep lets the real background threads progress between rounds.
			Thread.sleep(20);
		}
	}

	/**
	 * Registered for pushes on an earlier launch of this version: the project list re-sends the
	 * stored id (a first registration holds the AsyncTask queue 10 s).
	 */
	protected static void registeredDevice() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Storing the installed versionCode makes the id below count as registered by this
		// version.
		LPPreferences.saveAppVer(context,
				context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
		LPPreferences.saveRegisterGCMID(context, "gcm-earlier-launch");
	}

	/** Waits for the AsyncTasks queued so far (they run in turn): no adapter is read while a task writes. */
	protected static void waitForBackground() throws InterruptedException {
		AtomicBoolean done = new AtomicBoolean();
		// The serial executor runs tasks in the order they were queued, so this marker runs only
		// after every task queued before it; tasks run on another executor are not awaited.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		waitFor(done::get);
		// A final idle delivers the main-thread work the last tasks posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs in through the login screen as the seeded ann@example.com; returns the screen it opens. */
	protected static Activity logIn() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.txt_email, "ann@example.com");
		type(login, R.id.txt_pass, "annpass1");
		login.findViewById(R.id.btn_login).performClick();
		// The login screen finishes itself on success; the screen it started is then built by
		// start.
		waitFor(login::isFinishing);
		return start(nextActivity(login));
	}

	/** Starts the activity an intent of the app names, as the system would. */
	protected static <T extends Activity> T start(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static String alertMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null before any alert has been shown.
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	protected static Intent nextActivity(Activity activity) {
		// Each call consumes one started intent: a second call returns the next one, or null.
		return shadowOf(activity).getNextStartedActivity();
	}
}
