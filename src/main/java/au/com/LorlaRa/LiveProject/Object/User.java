/*
 * Plain data holder for one user. UserManager keeps one of these as the current user, loading it
 * through UserAdapter.getUserById when needed.
 */
package au.com.LorlaRa.LiveProject.Object;

import java.util.Calendar;

/**
 * A member of the company. password holds the md5 of the password, as sent at login and stored
 * for the offline log in. The dates start at now, because the login answer carries none and
 * UserAdapter writes both.
 */
public class User {
	/**
	 * Matches TableUser.userID, which is UNIQUE in the user table.
	 */
	private long userId;
	private long companyId;
	private String name;
	private String email;
	private String password;
	/**
	 * DatabaseHelper's user table has no role column.
	 */
	private int role;
	/**
	 * The two dates are separate Calendar objects, so moving one never moves the other.
	 */
	private Calendar createDate;
	private Calendar updateDate;

	public User()
	{
		// Each call to getInstance returns a new Calendar set to now. This gives createDate and
		// updateDate independent objects that start at the same moment.
		setCreateDate(Calendar.getInstance());
		setUpdateDate(Calendar.getInstance());
	}

	public long getUserId() {
		return userId;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	public long getCompanyId() {
		return companyId;
	}
	public void setCompanyId(long companyId) {
		this.companyId = companyId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public void setRole(int role) {
		this.role = role;
	}
	public Calendar getCreateDate() {
		return createDate;
	}
	public void setCreateDate(Calendar createDate) {
		this.createDate = createDate;
	}
	public Calendar getUpdateDate() {
		return updateDate;
	}
	public void setUpdateDate(Calendar updateDate) {
		this.updateDate = updateDate;
	}
}
