/*
 * Robolectric tests of the account screens: password reset, push registration, logout, the
 * settings screen's reminder switch and password change. Each test drives the real activities by
 * typing into fields and clicking views. Whatever intent a screen fires is then started by hand,
 * since nothing starts activities on its own here. Dialog outcomes are checked by waiting for a
 * new alert with the expected message, and background work is awaited through AppTestCase's
 * polling of the main looper. Users, projects and tasks come from the API replacement the base
 * runner starts for every test.
 */
package au.com.LorlaRa.LiveProject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

import au.com.LorlaRa.LiveProject.Activity.ChangePassActivity;
import au.com.LorlaRa.LiveProject.Activity.ForgotPassActivity;
import au.com.LorlaRa.LiveProject.Activity.LoginActivity;
import au.com.LorlaRa.LiveProject.Activity.ProjectsActivity;
import au.com.LorlaRa.LiveProject.Activity.SettingActivity;
import au.com.LorlaRa.LiveProject.Database.ProjectAdapter;
import au.com.LorlaRa.LiveProject.Database.UserAdapter;
import au.com.LorlaRa.LiveProject.Main.MyApplication;
import au.com.LorlaRa.LiveProject.Service.LPWebService;
import au.com.LorlaRa.LiveProject.Util.Constant;
import au.com.LorlaRa.LiveProject.Util.LPPreferences;
import au.com.LorlaRa.LiveProject.Util.Ulti;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class AccountTest extends AppTestCase {

	/**
	 * The same application context the app uses, so services shadowed through it, such as
	 * connectivity and alarms, change what the app sees.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/** Clicks the view and waits for a new dialog showing the message. */
	private void clickForAlert(Activity activity, int viewId, int message) throws InterruptedException {
		// The previous dialog is captured before the click, so an older alert with the same
		// message is not taken for the new one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		activity.findViewById(viewId).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& context.getString(message).equals(alertMessage()));
	}

	private static void pressAlertButton(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		// Runs the main-thread work the button posted, such as dismissing the dialog or starting
		// the next screen, before the caller checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void networkOff() {
		// With no active network, a check like Ulti.isNetworkAvailable reports no connection; this
		// lasts for the rest of the test.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Logout from the project list, confirmed; returns the screen the app opens. */
	private Intent logOut(Activity projects) throws InterruptedException {
		// On the project list the back button is logout, and it first asks for confirmation.
		clickForAlert(projects, R.id.btn_back, R.string.text_are_you_sure);
		pressAlertButton(DialogInterface.BUTTON_POSITIVE);
		return nextActivity(projects);
	}

	private ForgotPassActivity openForgotPassword() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		// On the login screen btn_next leads to the password reset screen.
		login.findViewById(R.id.btn_next).performClick();
		return start(nextActivity(login));
	}

	private ChangePassActivity openChangePassword(Activity projects) throws Exception {
		// btn_next on the project list opens settings, whose setting_row opens the password change
		// screen.
		projects.findViewById(R.id.btn_next).performClick();
		SettingActivity settings = start(nextActivity(projects));
		settings.findViewById(R.id.setting_row).performClick();
		return start(nextActivity(settings));
	}

	private void typePasswords(Activity activity, String old, String first, String second) {
		type(activity, R.id.txt_old_pass, old);
		type(activity, R.id.txt_new_pass, first);
		type(activity, R.id.txt_new_pass2, second);
	}

	/** The tasks the scheduled reminder alarms are for. */
	private Set<Long> remindedTasks() {
		// A sorted set, so several alarms for one task count once and the result can equal a
		// singleton; an alarm intent without the task id adds -1.
		Set<Long> tasks = new TreeSet<Long>();
		for (ScheduledAlarm alarm : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
				.getScheduledAlarms())
			tasks.add(shadowOf(alarm.operation).getSavedIntent().getLongExtra(Constant.task_id, -1));
		return tasks;
	}

	@Test
	public void forgotPasswordSendsReset() throws Exception {
		ForgotPassActivity forgot = openForgotPassword();
		type(forgot, R.id.txt_email, "ann@example.com");
		clickForAlert(forgot, R.id.btn_reset_pass, R.string.text_reset_successful);
		pressAlertButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(forgot.isFinishing());
	}

	@Test
	public void forgotPasswordRefusesBadAndUnknownEmailAndNoNetwork() throws Exception {
		ForgotPassActivity forgot = openForgotPassword();
		// Three refusals on one screen: a malformed address, an address the server does not know,
		// then a valid one with the network off. The network goes off last, so the first two are
		// decided with a connection.
		type(forgot, R.id.txt_email, "ann@example");
		clickForAlert(forgot, R.id.btn_reset_pass, R.string.text_incorrect_email);
		type(forgot, R.id.txt_email, "zed@example.com");
		clickForAlert(forgot, R.id.btn_reset_pass, R.string.text_email_not_exist);
		networkOff();
		type(forgot, R.id.txt_email, "ann@example.com");
		clickForAlert(forgot, R.id.btn_reset_pass, R.string.Internet_fail);
		// No refusal closes the screen.
		assertFalse(forgot.isFinishing());
	}

	@Test
	public void pushIdRegisteredUnregisteredAtLogoutAndResentOnLaunch() throws Exception {
		Activity projects = logIn();
		// Registration runs in the background, so the stored id appears some time after the
		// project list opens.
		waitFor(() -> !LPPreferences.getRegisterGCMSID(context).isEmpty());
		assertTrue(LPPreferences.getRegisterGCMState(context));
		// The messaging API is expected to hand back the same id here; it is kept to compare after
		// logging in again.
		String id = GoogleCloudMessaging.getInstance(context).register(MyApplication.GCMSENDER_ID);
		assertEquals(id, LPPreferences.getRegisterGCMSID(context));

		logOut(projects);
		// Logout clears only the registered flag; the stored id survives, as the last assertion
		// shows.
		waitFor(() -> !LPPreferences.getRegisterGCMState(context));

		logIn();
		waitFor(() -> LPPreferences.getRegisterGCMState(context));
		assertEquals(id, LPPreferences.getRegisterGCMSID(context));
	}

	@Test
	public void logoutClearsLoginStateAndTablesAndOpensLogin() throws Exception {
		// Marks the device as already registered, so a first registration does not hold up the
		// background queue.
		registeredDevice();
		Activity projects = logIn();
		// Lets the login sync store projects and users before the tables are read.
		waitForBackground();
		assertEquals(2, ProjectAdapter.getInstance(context).getAllProject().size());
		assertEquals("ben@example.com", UserAdapter.getInstance(context).getUserById(2).getEmail());
		clickForAlert(projects, R.id.btn_back, R.string.text_are_you_sure);
		// Cancelling the confirmation must leave the user logged in on the same screen.
		pressAlertButton(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(projects.isFinishing());

		Intent next = logOut(projects);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(projects.isFinishing());
		// -1 is the login state after logout; the tables are cleared in the background, hence the
		// wait before checking them.
		assertEquals(-1, LPPreferences.getLoginState(context));
		waitForBackground();
		assertTrue(ProjectAdapter.getInstance(context).getAllProject().isEmpty());
		assertEquals(null, UserAdapter.getInstance(context).getUserById(1));
	}

	@Test
	public void reminderSwitchSchedulesAndCancelsAndRowOpensChangePassword() throws Exception {
		registeredDevice();
		ProjectsActivity projects = (ProjectsActivity) logIn();
		ListView list = projects.findViewById(R.id.listViewProjects);
		// The list is expected to show three rows once loaded; position 1 is clicked, which opens
		// its detail screen.
		waitFor(() -> list.getCount() == 3);
		list.performItemClick(null, 1, list.getItemIdAtPosition(1));
		// The detail screen's loads store the project's tasks; the app runs them before the switch's
		start(nextActivity(projects));
		projects.findViewById(R.id.btn_next).performClick();
		SettingActivity settings = start(nextActivity(projects));
		// Opening settings schedules reminders for the stored tasks; only task 105 is expected to
		// have one.
		waitFor(() -> remindedTasks().equals(Collections.singleton(105L)));
		// Switching off saves the preference at once and cancels every reminder; switching back on
		// schedules the same one again.
		settings.findViewById(R.id.notification_switch).performClick();
		assertFalse(LPPreferences.getNotificationSetting(context));
		waitFor(() -> remindedTasks().isEmpty());
		settings.findViewById(R.id.notification_switch).performClick();
		waitFor(() -> remindedTasks().equals(Collections.singleton(105L)));

		settings.findViewById(R.id.setting_row).performClick();
		assertEquals(ChangePassActivity.class.getName(), nextActivity(settings).getComponent().getClassName());
	}

	@Test
	public void changedPasswordIsStoredAndLogsIn() throws Exception {
		registeredDevice();
		Activity projects = logIn();
		ChangePassActivity change = openChangePassword(projects);
		typePasswords(change, "annpass1", "newpass1", "newpass1");
		clickForAlert(change, R.id.btn_change_pass, R.string.text_change_password_success);
		// The local user row keeps the MD5 of the new password, not the text typed.
		assertEquals(Ulti.md5("newpass1"), UserAdapter.getInstance(context).getUserById(1).getPassword());
		pressAlertButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(change.isFinishing());

		// Logging out and back in with the new password shows the server accepted it too: the
		// login screen finishes and opens the project list.
		LoginActivity login = start(logOut(projects));
		type(login, R.id.txt_email, "ann@example.com");
		type(login, R.id.txt_pass, "newpass1");
		login.findViewById(R.id.btn_login).performClick();
		waitFor(login::isFinishing);
		assertEquals(ProjectsActivity.class.getName(), nextActivity(login).getComponent().getClassName());
	}

	@Test
	public void changePasswordRefusesWrongOldShortUnmatchedServerWrongOldAndNoNetwork() throws Exception {
		registeredDevice();
		ChangePassActivity change = openChangePassword(logIn());
		// Each row holds the old password, the new one, its repeat and the expected refusal;
		// "12345" shows that five characters are too few.
		Object[][] cases = { { "wrongpass", "newpass1", "newpass1", R.string.text_wrong_old_password },
				{ "annpass1", "12345", "12345", R.string.text_incorrect_length_password },
				{ "annpass1", "newpass1", "newpass2", R.string.text_password_not_match } };
		// The fields are retyped on the same screen, and each click must raise a new alert.
		for (Object[] form : cases) {
			typePasswords(change, (String) form[0], (String) form[1], (String) form[2]);
			clickForAlert(change, R.id.btn_change_pass, (Integer) form[3]);
		}

		// Changed on another device: the stored md5 is no longer the server's
		assertEquals(10, LPWebService.changePassword(context, "elsewhere1"));
		typePasswords(change, "annpass1", "newpass1", "newpass1");
		// The locally stored hash still matches "annpass1", so only the server's answer can refuse
		// it.
		clickForAlert(change, R.id.btn_change_pass, R.string.text_wrong_old_password);
		// A refusal leaves the stored hash unchanged.
		assertEquals(Ulti.md5("annpass1"), UserAdapter.getInstance(context).getUserById(1).getPassword());

		networkOff();
		// The fields still hold the valid entries, so only the missing network can stop the
		// change.
		clickForAlert(change, R.id.btn_change_pass, R.string.Internet_fail);
		assertFalse(change.isFinishing());
	}
}
