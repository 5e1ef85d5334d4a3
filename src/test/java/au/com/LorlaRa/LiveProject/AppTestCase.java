package au.com.LorlaRa.LiveProject;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import au.com.LorlaRa.LiveProject.Database.DBDefine;
import au.com.LorlaRa.LiveProject.Main.HazibagApplication;
import au.com.LorlaRa.LiveProject.Main.MyApplication;

/**
 * Each test starts as a new install would: no database file and no singleton left from an
 * earlier test in the same sandbox.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	private static final String[] SINGLETONS = { "Database.UserAdapter", "Database.CommentAdapter",
			"Database.BagAdapter", "Database.TaskAdapter", "Database.AttachmentAdapter",
			"Database.ActivityAdapter", "Database.AttachmentCommentAdapter", "Database.BagActivityAdapter",
			"Database.ProjectAdapter", "Manager.UserManager", "Manager.HBDataManager", "Manager.TaskManager",
			"Manager.ProjectManager", "Manager.ChecklistManager", "Controller.HBScanWorkFlowManager",
			"Util.BackgroundSync", "Util.TaskNotifyManager" };

	@Before
	public void resetApp() throws Exception {
		for (String name : SINGLETONS) {
			Field field = Class.forName("au.com.LorlaRa.LiveProject." + name).getDeclaredField("instance");
			field.setAccessible(true);
			field.set(null, null);
		}
		if (!(RuntimeEnvironment.getApplication() instanceof HazibagApplication))
			MyApplication.AppId = MyApplication.LIVE_PROJECT;
		new File(DBDefine.getDBPath() + DBDefine.DATABASE_NAME).delete();
	}

	/** Runs the main looper until the condition holds: AsyncTasks run on real threads. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static String alertMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	protected static Intent nextActivity(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}
