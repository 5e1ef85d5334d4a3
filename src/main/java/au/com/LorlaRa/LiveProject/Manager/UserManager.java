/*
 * Keeps the logged-in user for the whole process as a lazily created singleton. Login code stores
 * the user with setCurrentUser. When nothing is stored, getCurrentUser rebuilds it from the login
 * id kept in LPPreferences and UserAdapter.
 */
package au.com.LorlaRa.LiveProject.Manager;

import au.com.LorlaRa.LiveProject.Database.UserAdapter;
import au.com.LorlaRa.LiveProject.Main.MyApplication;
import au.com.LorlaRa.LiveProject.Object.User;
import au.com.LorlaRa.LiveProject.Util.LPPreferences;

public class UserManager {

	private static UserManager instance = null;
	private User currentUser;

	public UserManager()
	{

	}
	public static UserManager getInstance(){
		if (instance == null){
			instance = new UserManager();
		}
		return instance;
	}

	/**
	 * When none is set (a screen opened from a notification in a new process), the user of the
	 * stored login state is loaded. Null while nobody is logged in.
	 */
	public User getCurrentUser() {
		if (currentUser == null)
		{
			long userID = LPPreferences.getLoginState(MyApplication.getAppContext());
			// No lookup is made when the stored state is -1. Only a non-null result is kept, so a
			// lookup that returns null is simply tried again on the next call.
			if (userID != -1)
				currentUser = UserAdapter.getInstance(MyApplication.getAppContext()).getUserById(userID);
		}
		return currentUser;
	}

	public void setCurrentUser(User currentUser) {
		this.currentUser = currentUser;
	}
}
