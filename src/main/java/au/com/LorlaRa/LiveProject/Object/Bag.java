/*
 * Plain holder for a bag's name, UDID, integer status and last update time. Its toString starts
 * with a line break, which puts each bag on its own line when a list of bags is printed.
 */
package au.com.LorlaRa.LiveProject.Object;

import java.util.Calendar;

public class Bag {
    
	String bagName;
	String UDID;
	int status;
	Calendar last_updated_date;
	
	public void setBagName(String bagName) {
		this.bagName = bagName;
	}
	public void setLast_updated_date(Calendar last_updated_date) {
		this.last_updated_date = last_updated_date;
	}
	public void setUDID(String UDID) {
		this.UDID = UDID;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	
	public String getBagName() {
		return bagName;
	}
	public Calendar getLast_updated_date() {
		return last_updated_date;
	}
	public String getUDID() {
		return UDID;
	}
	public int getStatus() {
		return status;
	}
	
	@Override
	public String toString() {
		return "\n Bag [UDID=" + UDID + ", status=" + status
				+ ", last_updated_date=" + last_updated_date +", bagName:" + bagName + "]";
	}
	
	
	
	
}
