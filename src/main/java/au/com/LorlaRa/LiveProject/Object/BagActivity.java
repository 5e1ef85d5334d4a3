/*
 * Holds one bag event: a notification text, a location, a creation time and the bag's UDID and
 * name. An event can be built empty and filled through setters, built from its fields, or copied
 * from another event.
 */
package au.com.LorlaRa.LiveProject.Object;

import java.util.Calendar;

public class BagActivity {
	
	/**
	 * Starts at 0; the copy constructor also sets it to 0 instead of taking the source's ID.
	 */
	private long id = 0;
	private String nofication;
	private double latitude;
	private double longitude;

	private Calendar created_date;

	private String bagUDID;
	private String bagName;
	
	public BagActivity(){}
	/**
	 * The int id widens to the long field, and bagName is left null here.
	 */
	public BagActivity(int id, String notification, double latitude, double
			longitude, Calendar created_date, String bagID) {
			this.id = id;
			this.nofication = notification;
			this.latitude = latitude;
			this.longitude = longitude;
			this.created_date = created_date;
			this.bagUDID = bagID;
			}
	/**
	 * Copies the notification, coordinates, creation time and UDID. The Calendar object is shared
	 * with the source, not cloned, so changing its fields affects both events.
	 */
	public BagActivity(BagActivity bagAct)
	{
		this.id = 0;
		this.nofication = bagAct.getNofication();
		this.latitude = bagAct.getLatitude();
		this.longitude = bagAct.getLongitude();
		this.created_date = bagAct.getCreated_date();
		this.bagUDID = bagAct.getBagUDID();
	}

	public Calendar getCreated_date() {
		return created_date;
	}
	public long getId() {
		return id;
	}
	public double getLatitude() {
		return latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public String getNofication() {
		return nofication;
	}
	public void setCreated_date(Calendar created_date) {
		this.created_date = created_date;
	}
	
	
	public void setId(long id) {
		this.id = id;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public void setNofication(String nofication) {
		this.nofication = nofication;
	}
	
	@Override
	public String toString() {
		return "\n BagActiviry [id=" + id + ", nofication=" + nofication
				+ ", latitude=" + latitude + ", longitude=" + longitude
				+ ", created_date=" + created_date + ", bagUDID=" + bagUDID + ", bagName=" + bagName +"]";
	}
	public String getBagUDID() {
		return bagUDID;
	}
	public void setBagUDID(String bagUDID) {
		this.bagUDID = bagUDID;
	}	
}
