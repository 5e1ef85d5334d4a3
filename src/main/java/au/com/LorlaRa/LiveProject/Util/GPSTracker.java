/*
 * Reads cached positions only. getLocation asks LocationManager for the last known fix of the GPS
 * and network providers, keeps the newest, and stores it for getLatitude and getLongitude. No
 * updates are ever requested, so the result can be old, or missing until the device has been
 * located by some app.
 */
package au.com.LorlaRa.LiveProject.Util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * The device's last known position from the enabled GPS and network providers.
 */
public class GPSTracker {

	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	private final Context mContext;
	private Location location;

	/**
	 * With locateNow the position is read at once, without asking for the location settings.
	 */
	public GPSTracker(Context context, boolean locateNow) {
		mContext = context;
		if (locateNow) {
			getLocation(false);
		}
	}

	/**
	 * Returns the newest last known position of the enabled providers, or null when there is
	 * none. With askSettings and no provider enabled, the user is offered the location settings.
	 */
	public Location getLocation(boolean askSettings) {
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		boolean anyEnabled = false;
		if (lm != null) {
			// GPS is tried first, but the order does not decide the result: the fix with the later
			// getTime() wins. A network fix from a minute ago beats a GPS fix from an hour ago.
			for (String provider : PROVIDERS) {
				try {
					if (!lm.isProviderEnabled(provider)) {
						continue;
					}
					anyEnabled = true;
					Location l = lm.getLastKnownLocation(provider);
					if (l != null && (best == null || l.getTime() > best.getTime())) {
						best = l;
					}
				} catch (SecurityException e) {
					Ulti.log("GPSTracker: no permission for " + provider);
				} catch (IllegalArgumentException e) {
					Ulti.log("GPSTracker: no provider " + provider);
				}
			}
		}
		// Overwritten on every call, so a read that finds nothing replaces an earlier position
		// with null.
		location = best;
		// The settings offer appears only when no provider is enabled at all. An enabled provider
		// with no fix just returns null.
		if (best == null && !anyEnabled && askSettings) {
			showSettingsAlert();
		}
		return best;
	}

	public double getLatitude() {
		// 0 also stands for no position here, and 0 is a real coordinate. Callers must check
		// getLocation's result rather than rely on these values.
		return location == null ? 0 : location.getLatitude();
	}

	public double getLongitude() {
		return location == null ? 0 : location.getLongitude();
	}

	private void showSettingsAlert() {
		AlertHelper.showMessageAlertOKCancel(mContext, "Location",
				"Location is turned off. Do you want to open the location settings?",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				});
	}
}
