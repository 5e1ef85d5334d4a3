/*
 * Robolectric tests of the login screen: the database version check at first start, the form's
 * input checks, logging in against the server and offline against a stored user, and going
 * straight to the project list when a login state is stored. Each test starts a fresh
 * LoginActivity and reads the result from the alert it shows, the activity it starts or the
 * preferences and user store it writes. The offline path needs a user stored locally first, which
 * storeUser provides.
 */
package au.com.LorlaRa.LiveProject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import au.com.LorlaRa.LiveProject.Activity.LoginActivity;
import au.com.LorlaRa.LiveProject.Activity.ProjectsActivity;
import au.com.LorlaRa.LiveProject.Database.UserAdapter;
import au.com.LorlaRa.LiveProject.Object.User;
import au.com.LorlaRa.LiveProject.Util.LPPreferences;
import au.com.LorlaRa.LiveProject.Util.Ulti;

import com.crittercism.app.Crittercism;

public class LoginTest extends AppTestCase {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Stores a user locally with the hashed password, so the offline login has something to
	 * compare the typed password against.
	 */
	private User storeUser() {
		User user = new User();
		user.setUserId(7);
		user.setCompanyId(1);
		user.setName("Ann");
		user.setEmail("ann@example.com");
		user.setPassword(Ulti.md5("annpass1"));
		UserAdapter.getInstance(context).insertOrUpdateUser(user);
		return user;
	}

	@Test
	public void firstStartStoresDbVersionAndInitialisesCrashReports() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		// A first start with no stored version is expected to write version 5 and keep the login
		// screen open.
		assertEquals(5, LPPreferences.getDBVersion(context));
		assertFalse(login.isFinishing());
		assertTrue(Crittercism.isInitialized());
	}

	@Test
	public void olderDbVersionShowsNewDbAndCloses() throws Exception {
		// A stored version below the current one makes the screen show the new-database message
		// instead of the form.
		LPPreferences.saveDBVersion(context, 4);
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		assertEquals(context.getString(R.string.new_db), alertMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(login::isFinishing);
	}

	@Test
	public void formRefusesEmptyFieldBadEmailAndShortPassword() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		// Each row is an email, a password and the name of the string resource holding the
		// expected alert text.
		String[][] cases = { { "", "secret1", "text_empty_email_pass" },
				{ "ann@example", "secret1", "text_incorrect_email" },
				{ "ann@example.com", "12345", "text_incorrect_email_or_password" } };
		for (String[] form : cases) {
			// Both fields are retyped for every case, so no input carries over from the case
			// before.
			type(login, R.id.txt_email, form[0]);
			type(login, R.id.txt_pass, form[1]);
			login.findViewById(R.id.btn_login).performClick();
			// Turns the resource name from the table into its id, so the table can hold names
			// rather than ids.
			int message = context.getResources().getIdentifier(form[2], "string", context.getPackageName());
			assertEquals(context.getString(message), alertMessage());
			// A refused form must start no activity.
			assertEquals(null, nextActivity(login));
		}
	}

	/** Logs in as Ann with a wrong password (refused with the message), then the right one: the projects screen opens. */
	private void wrongThenRightPassword(int refusal) throws Exception {
		// The same screen takes both attempts, so the refusal must leave it open and editable.
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.txt_email, "ann@example.com");
		type(login, R.id.txt_pass, "wrongpass");
		login.findViewById(R.id.btn_login).performClick();
		// The refusal message tells the two paths apart: the server's wrong-credential text when
		// online, the connection failure text when offline.
		waitFor(() -> context.getString(refusal).equals(alertMessage()));

		type(login, R.id.txt_pass, "annpass1");
		login.findViewById(R.id.btn_login).performClick();
		waitFor(login::isFinishing);
		assertEquals(ProjectsActivity.class.getName(), nextActivity(login).getComponent().getClassName());
	}

	@Test
	public void serverLoginStoresUserAndCompanyUsers() throws Exception {
		wrongThenRightPassword(R.string.text_incorrect_email_or_password);
		// After a server login the stored login state is expected to be 1.
		assertEquals(1, LPPreferences.getLoginState(context));
		// The company's other users are stored after the login finishes, so the test waits for
		// background work before reading user 2.
		waitForBackground();
		assertEquals("ben@example.com", UserAdapter.getInstance(context).getUserById(2).getEmail());
	}

	@Test
	public void offlineLoginAgainstStoredUser() throws Exception {
		User user = storeUser();
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		wrongThenRightPassword(R.string.Internet_fail);
		// An offline login stores the stored user's id as the login state.
		assertEquals(user.getUserId(), LPPreferences.getLoginState(context));
	}

	@Test
	public void storedLoginStateOpensProjectList() {
		User user = storeUser();
		LPPreferences.saveLoginState(context, user.getUserId());
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		// With a login state already stored, the screen opens the project list without showing the
		// form and finishes itself.
		assertEquals(ProjectsActivity.class.getName(), nextActivity(login).getComponent().getClassName());
		assertTrue(login.isFinishing());
	}
}
