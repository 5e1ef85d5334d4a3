/*
 * Lets the user pick a latitude and longitude on a Google map and hands it back to the caller as
 * an activity result. On creation it reads a location from GPSTracker, places a draggable marker
 * there and zooms the camera in. Ending a drag, long-pressing the map or pressing the my-location
 * button each replace the shared latLong field, and the last two also replace the marker. Pressing
 * btn_next returns latLong under "key_latLong" with RESULT_OK and closes the screen.
 */
package au.com.LorlaRa.LiveProject.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import au.com.LorlaRa.LiveProject.R;
import au.com.LorlaRa.LiveProject.Util.GPSTracker;
import au.com.LorlaRa.LiveProject.Util.UltiHazibag;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.DecimalFormat;

public class MapHazibagActivity extends GeneralActivity  implements GoogleMap.OnMarkerDragListener, GoogleMap.OnMyLocationButtonClickListener, GoogleMap.OnMapLongClickListener{

	// map
	private GoogleMap googleMap;
	/**
	 * The marker on screen and the options it was built from; only one marker exists at a time,
	 * because each replacement removes the old one first.
	 */
	Marker marker;
	MarkerOptions markerOptions;
	/**
	 * The point that btn_next returns; it is set at startup and overwritten by each drag end, long
	 * press and location-button press.
	 */
	LatLng latLong;

	Activity context;
	// end
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.map_activity);
		initilizeMap();
		setupView();
		havingScanButton = false;
	}
	
	@Override
	protected void setupView() {
		setTitle("Map");
		initButton(R.id.btn_next, ButtonKey.BUTTON_CHECK);
		initButton(R.id.btn_back, ButtonKey.BUTTON_BACK);
		super.setupView();
	}
	
	@SuppressLint("NewApi")
	private void initilizeMap() {
		// The location is read before the map is fetched so that the first marker can be placed as
		// soon as the map is available.
		GPSTracker gps=new GPSTracker(context, false);
		gps.getLocation(true);
		latLong = new LatLng(gps.getLatitude(), gps.getLongitude());			
		if (googleMap == null) {
			// getMap() can return null; in that case no listeners or marker are set up and the
			// toast below is shown instead.
			googleMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.fragment_map)).getMap();
			if(googleMap!=null && latLong != null){
				// Khởi tạo mặc định
				googleMap.setMyLocationEnabled(true);
				// Hiển thị nút để quay lại vị trí hiện tại
				googleMap.getUiSettings().setMyLocationButtonEnabled(true);
				googleMap.setOnMyLocationButtonClickListener(this);
				googleMap.setOnMarkerDragListener(this);
				googleMap.setOnMapLongClickListener(this);
				addMarkerCurrentLocation();
			}
		}
		if (googleMap == null) {
			Toast.makeText(this, "no create Mamp", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Reads latLong, so callers must set it first. The title comes from
	 * UltiHazibag.getValueLocation rather than from the formatted coordinates used on long press,
	 * and zoom level 16 centres the camera on the new marker.
	 */
	private void addMarkerCurrentLocation() {
		markerOptions = new MarkerOptions().position(latLong)
				.title(UltiHazibag.getValueLocation(latLong.latitude, latLong.longitude))
				.draggable(true);
		marker = googleMap.addMarker(markerOptions);
		
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLong, 16));
	}
	
	@Override
	public void onMarkerDrag(Marker marker) {
		
	}

	@Override
	public void onMarkerDragEnd(Marker marker) {
		// Only the end of a drag updates latLong; the marker keeps its old title.
		latLong = marker.getPosition();
	}

	@Override
	public void onMarkerDragStart(Marker marker) {
		
	}

	/**
	 * Chạy khi Activity này sắp hiện lên toàn màn hình.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Chạy khi một Activity khác hiện lên che lấp toàn bộ Activity này.
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Chạy khi Activity này bị hủy.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("MapHazibagActivity", "onDestroy");
	}

	/**
	 * Nút quay lại vị trí hiện tại
	 */
	@Override
	public boolean onMyLocationButtonClick() {
		// Returning true consumes the click, so the map's own camera move to the user's location
		// happens only when there is no marker and false is returned.
		boolean handled = true;
		if(marker != null){
			marker.remove();
			GPSTracker gps=new GPSTracker(context, false);
			gps.getLocation(true);
			latLong = new LatLng(gps.getLatitude(), gps.getLongitude());
			addMarkerCurrentLocation();
		}else{
			handled = false;
		}
		return handled;
	}

	@Override
	public void onMapLongClick(LatLng point) {
		// This listener is registered just before the first marker is added, so marker is already
		// set whenever this runs.
		marker.remove();
		// setLatitudeLongitude tại điểm lấy long click
		latLong = point;
		// chuyển tọa độ lấy từ long cilck sang string và truyền đi
		DecimalFormat df = new DecimalFormat("#.000");
		// "#.000" keeps three decimals, so the point (-33.86882, 151.20929) gets the title
		// "-33.869,151.209".
		markerOptions = new MarkerOptions().position(latLong)
				.title(df.format(point.latitude) + "," + df.format(point.longitude))
				.draggable(true);
		marker = googleMap.addMarker(markerOptions);
		
		Log.i("MapHazibagActivity", "lat " + latLong.latitude + "long" + latLong.longitude);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v.getId()==R.id.btn_next){
			Intent reportIntent=new Intent();
			// The extra holds latitude at index 0 and longitude at index 1.
			reportIntent.putExtra("key_latLong", new double[]{latLong.latitude,latLong.longitude});
			setResult(RESULT_OK, reportIntent);
			finish();
		}
	}
}
