/*
 * Base activity for screens that need the user's position. requestLocation checks the
 * fine-location permission, asks the fused provider for the last known location, stores it in the
 * static lastLocation and calls the onLocationUpdate hook. onLocationChanged instead feeds a fix
 * into the shared SearchController, starts a search and opens details for the nearest place. The
 * static distance helpers measure from lastLocation, so every screen sees the latest fix no matter
 * which activity took it. The options menu routes to the list, map, search, location, about and
 * nearest actions.
 */
package tallaria.android.finderbase;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import tallaria.android.finderbase.database.DataItem;

import java.text.DecimalFormat;

public abstract class BaseLocationActivity extends AppCompatActivity {
	protected boolean permissionGranted;
	protected boolean locating;
	protected boolean firstFix = true;
	protected boolean nearbyMode;
	private FusedLocationProviderClient locationClient;

	/**
	 * Shared by all subclasses and read by distanceToLast. It is set in the completion listener of
	 * requestLocation and stays null until that listener stores a fix.
	 */
	public static LatLng lastLocation;
	private static String countryCode;
	private LatLng defaultLocation = new LatLng(43.637236, -79.4009157);

	/**
	 * Returns -1 when no fix is known, a value that formatDistance checks for. Otherwise it
	 * returns the straight-line distance in meters.
	 */
	public static double distanceToLast(LatLng other) {
		if (lastLocation == null) {
			return -1;
		}
		Location loc1 = new Location("gps");
		loc1.setLatitude(lastLocation.latitude);
		loc1.setLongitude(lastLocation.longitude);

		return distanceTo(other, loc1);
	}

	public static double distanceTo(LatLng other, Location loc1) {
		Location loc2 = new Location("gps");
		loc2.setLatitude(other.latitude);
		loc2.setLongitude(other.longitude);

		double distanceInMeters = loc1.distanceTo(loc2);
		return distanceInMeters;
	}

	static public String formatDistance(LatLng distanceLoc, Context context) {

		// Uses three decimals. A place 2500 m away prints as 2.500 km, or for the US as 2.5 ×
		// 0.621371192 ≈ 1.553 mi.
		DecimalFormat format = new DecimalFormat("0.000");
		double distanceToLast = distanceToLast(distanceLoc);
		if (distanceToLast == -1)
			return context.getResources().getString(R.string.unknown);
		double kmDistance = distanceToLast/1000;
		String suffix = " km";
		if ("US".equals(countryCode)) {
			kmDistance *= 0.621371192;
			suffix = " mi";
		}

		String data = format.format(kmDistance) + suffix;
		return data;
	}

	public static LatLng toLatLng(Location location) {
		if (location ==  null)
			return null;
		return new LatLng(location.getLatitude(), location.getLongitude());
	}

	protected void onLocationUpdate(LatLng fromLocationSearch, Location currentLocation) { }
	
	protected static SearchController getSearchController() {
		return SearchController.instance;
	}
	
	/**
	 * Uses the fix as both corners of the search area and starts a search without a forced
	 * refresh. It then runs a synchronous nearest lookup and opens its details. locating is
	 * cleared whether or not a location arrived.
	 */
	protected final void onLocationChanged(Location location) {
		if (location != null) {
			LatLng userLatLng = toLatLng(location);
			SearchController.instance.updateLocation(userLatLng, userLatLng);
			SearchController.instance.start(this, false);

			DataItem nearestPlace = SearchController.instance.findNearest(this);
			DetailsView.start(this, nearestPlace.id, nearbyMode);
		}
		
        locating = false;
	}
	
    /**
     * checkLocationPermission may only launch the system prompt and leave permissionGranted false.
     * In that case this call returns, and it must be repeated once the user answers.
     */
    protected final void requestLocation(final boolean checkPermission) {
		if (!permissionGranted) {
			checkLocationPermission();
			if (!permissionGranted)
				return;
    	}

		try {
			SearchController.instance.fromLocation = null;
			if (locationClient == null) {
				locationClient = LocationServices.getFusedLocationProviderClient(this);
			}
			// Binding the listener to this activity detaches it when the activity stops. The task
			// result can be null when the device has no cached location, and lastLocation then
			// becomes null too.
			locationClient.getLastLocation().addOnCompleteListener(this, new OnCompleteListener<Location>() {
				@Override
				public void onComplete(Task<Location> task) {
					if (task.isSuccessful()) {
						Location location = task.getResult();
						BaseLocationActivity.lastLocation = BaseLocationActivity.toLatLng(location);

						BaseLocationActivity.this.firstFix = true;
						BaseLocationActivity.this.onLocationUpdate(BaseLocationActivity.lastLocation, location);
					}
				}
			});
		} catch (SecurityException ex) {
			Log.e("Exception: %s", ex.getMessage());
		}
    }

	protected final void searchNearby(boolean forceSearch) {
		nearbyMode = forceSearch;
		locating = true;
		requestLocation(false);
	}
    
    protected final void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			permissionGranted = true;
        }
		else {
	        // Request code 1 identifies this prompt in the permission result callback.
	        ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 1);
		}
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.menu_list) {
			ItemsListView.launch(this);
			return true;
		} 

		if (item.getItemId() == R.id.menu_map) {

			AdManager.prepare(this);

			Intent intent = new Intent(this, MainMapActivity.class);
			Bundle extras = new Bundle();
			intent.putExtras(extras);

			// Brings an existing map activity to the front instead of creating another one.
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);

			return true;
		}

		if (item.getItemId() == R.id.menu_search) {
			onSearchRequested();
			return true;
		}

		if (item.getItemId() == R.id.menu_mylocation) {
			requestLocation(false);
			return true;
		}

		if (item.getItemId() == R.id.menu_info) {
			AboutActivity.start(this);
			return true;
		}

		// Shows the shake hint, then searches from the current position with nearbyMode off.
		if (item.getItemId() == R.id.menu_nearest) {

			Toast toast = Toast.makeText(this, getResources().getString(R.string.shake_phone),
					android.widget.Toast.LENGTH_SHORT);
			toast.show();
			searchNearby(false);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

}
