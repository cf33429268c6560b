/*
 * Exercises MainMapActivity under Robolectric, with PlacesGeocoder answering its geocoder calls.
 * It covers the launcher, first-launch preferences, markers and clusters, camera-idle searches,
 * menu routing, search intents, view links, location following, permission requests and shake
 * handling. open() waits for the fragment's GoogleMap and keeps it in map with the controller, so
 * tests can call the map's stored listeners directly and inspect its markers and camera.
 * SearchController.instance and BaseLocationActivity.lastLocation are static state shared with the
 * app, and the assertions read them.
 */
package tallaria.android.finderbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Registering PlacesGeocoder as a shadow makes every Geocoder the activity creates answer from the
 * places a test adds.
 */
@Config(shadows = PlacesGeocoder.class)
public class MainMapActivityTest extends AppTest {
    /**
     * Set by the getMapAsync callback in open(), and null until that callback has run.
     */
    private GoogleMap map;
    /**
     * Kept so a test can hand a new intent to the running activity instead of launching another
     * one.
     */
    private ActivityController<MainMapActivity> controller;

    private MainMapActivity open(Intent intent) throws Exception {
        // Cleared first so the wait below cannot succeed on the map from an earlier open() in the
        // same test.
        map = null;
        controller = Robolectric.buildActivity(MainMapActivity.class, intent).setup();
        MainMapActivity activity = controller.get();
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(googleMap -> map = googleMap);
        // The map arrives through a callback, so open() idles until it is set before returning the
        // activity.
        idleUntil(() -> map != null);
        return activity;
    }

    private void idleUntilMarkers() throws Exception {
        // Waits for the six markers the seeded places around HOME settle into, with the one
        // cluster marker counted among them.
        idleUntil(() -> map.markers.size() == 6);
    }

    private Marker marker(String title) {
        // A linear scan by title that returns null when nothing matches. The cluster check depends
        // on that null for a clustered stall.
        for (Marker marker : map.markers) {
            if (title.equals(marker.getTitle())) {
                return marker;
            }
        }
        return null;
    }

    private SharedPreferences prefs() {
        // Opens the same named preferences file the app uses, in private mode (0).
        return app.getSharedPreferences(app.getString(R.string.prefs), 0);
    }

    @Test
    public void launcherOpensTheMapWithItsTitle() {
        // The package's launcher intent must resolve to the map screen.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainMapActivity.class.getName(), launch.getComponent().getClassName());
        MainMapActivity activity = Robolectric.buildActivity(MainMapActivity.class, launch).setup().get();
        assertEquals("Finder", ((Toolbar) activity.findViewById(R.id.my_toolbar)).getTitle());
    }

    @Test
    public void firstLaunchCentresOnTheDefaultAndPinsThePlacesInView() throws Exception {
        // No fix is supplied, and the camera is expected to end on HOME, the default centre.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        open(new Intent());
        idleUntilMarkers();

        // The first launch clears firstTime, so a later start takes the usage-count path instead.
        assertFalse(prefs().getBoolean("firstTime", true));
        assertEquals(HOME, map.getCameraPosition().target);
        Marker cafe = marker("Harbour Bean Café");
        assertEquals("410 Front St W, Toronto", cafe.getSnippet());
        // Each place gets its own pin drawable: pin2 for the café, pin for Maple Table and pin3
        // for the bakery.
        assertEquals(R.drawable.pin2, cafe.icon.resourceId);
        assertEquals(R.drawable.pin, marker("Maple Table").icon.resourceId);
        assertEquals(R.drawable.pin3, marker("Rise Bakery").icon.resourceId);
        // The eight market stalls stand close together: one cluster marker with a drawn icon.
        assertNull(marker("Market Stall 1"));
        int clusters = 0;
        for (Marker marker : map.markers) {
            // A cluster marker's icon carries a drawn bitmap, while a single pin refers to a
            // resource id, so counting bitmaps counts clusters.
            clusters += marker.icon.bitmap != null ? 1 : 0;
        }
        assertEquals(1, clusters);

        // Calls the stored info-window listener directly, as a tap on the bubble would.
        map.onInfoWindowClickListener.onInfoWindowClick(marker("Maple Table"));
        Intent details = started(DetailsView.class);
        assertEquals(2, details.getIntExtra("id", 0));
        // With true as the default, a missing extra would fail this check, so the map must put
        // shake=false explicitly.
        assertFalse(details.getBooleanExtra("shake", true));
    }

    @Test
    public void cameraIdleSearchesAfterAGestureOrWhileFollowingAFix() throws Exception {
        open(new Intent());
        idleUntilMarkers();
        SearchController search = SearchController.instance;
        // The search box reaches half this many degrees on each side of the centre: 180 / 2^zoom,
        // about 0.176 at zoom 10.
        double half = 180 / Math.pow(2, map.getCameraPosition().zoom);

        // A drag that ends further north searches the box in view.
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(43.70, -79.40)));
        // A gesture start stops the camera following fixes. The next idle then searches the box
        // now in view.
        map.onCameraMoveStartedListener.onCameraMoveStarted(GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE);
        idleUntil(isSearched(43.70 + half));
        // fromLocation holds the north edge and toLocation the west edge, each half away from the
        // new centre.
        assertEquals(43.70 + half, search.fromLocation.latitude, 1e-9);
        assertEquals(-79.40 - half, search.toLocation.longitude, 1e-9);

        // After the gesture, a move by the app at the same zoom searches nothing.
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(44.0, -79.0)));
        // This wait is expected to run out. The box keeps its earlier north edge, as the next line
        // checks.
        idleUntil(isSearched(44.0 + half));
        assertEquals(43.70 + half, search.fromLocation.latitude, 1e-9);

        // The my-location button follows fixes again, and the next idle searches.
        map.onMyLocationButtonClickListener.onMyLocationButtonClick();
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(44.0, -79.0)));
        idleUntil(isSearched(44.0 + half));
        assertEquals(44.0 + half, search.fromLocation.latitude, 1e-9);

        // The same box again: updateLocation reports no change and no search starts.
        map.onCameraIdleListener.onCameraIdle();
        assertEquals(0, search.pendingRequests);
    }

    private Callable<Boolean> isSearched(final double north) {
        // Ready only when the box's north edge equals the expected value and no request is still
        // pending.
        return () -> SearchController.instance.fromLocation.latitude == north && SearchController.instance.pendingRequests == 0;
    }

    @Test
    public void menuOpensTheScreensAndFindsTheNearest() throws Exception {
        grantLocation(43.637236, -79.4009157);
        MainMapActivity activity = open(new Intent());
        idleUntilMarkers();
        started(Void.class);

        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_list));
        assertNotNull(started(ItemsListView.class));
        shadowOf(activity).clickMenuItem(R.id.menu_map);
        // Asking for the map from the map reorders the existing instance to the front rather than
        // stacking a new one.
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, started(MainMapActivity.class).getFlags());
        shadowOf(activity).clickMenuItem(R.id.menu_info);
        assertNotNull(started(AboutActivity.class));
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_search));

        // Moves away first so that the return to the fix can be seen.
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(44.0, -79.0)));
        shadowOf(activity).clickMenuItem(R.id.menu_mylocation);
        // My-location centres the camera on the granted fix, which has HOME's coordinates.
        idleUntil(isAt(43.637236));
        assertEquals(HOME, map.getCameraPosition().target);

        shadowOf(activity).clickMenuItem(R.id.menu_nearest);
        // Nearest shows the shake hint toast first, then opens the closest place, id 1, without
        // the shake flag.
        assertEquals(app.getString(R.string.shake_phone), ShadowToast.getTextOfLatestToast());
        idleUntil(isAt(43.637236));
        Intent details = started(DetailsView.class);
        assertEquals(1, details.getIntExtra("id", 0));
        assertFalse(details.getBooleanExtra("shake", true));
    }

    @Test
    public void laterLaunchCountsTowardsTheFeedbackPrompt() throws Exception {
        // Seeds a non-first launch with usageCount 5. This launch opens FeedbackDialog and stores
        // 6.
        prefs().edit().putBoolean("firstTime", false).putInt("usageCount", 5).commit();
        open(new Intent());
        assertNotNull(started(FeedbackDialog.class));
        assertEquals(6, prefs().getInt("usageCount", 0));
    }

    @Test
    public void savedListModeOpensTheList() throws Exception {
        // A saved viewMode of LIST makes the map screen start the list screen.
        prefs().edit().putString("viewMode", "LIST").commit();
        open(new Intent());
        Thread.sleep(200);
        assertNotNull(started(ItemsListView.class));
    }

    @Test
    public void searchFromTheMapScreenMovesTheMapToTheFirstMatch() throws Exception {
        // The keys are lower case, and the geocoder matches prefixes with case, so they only match
        // a lower-cased query. Both keys then prefix it, and insertion order lists union station
        // first. The map must use that first match, not union at 10, 10.
        PlacesGeocoder.add("union station", 43.6453, -79.3806);
        PlacesGeocoder.add("union", 10, 10);
        MainMapActivity first = open(new Intent());
        idleUntilMarkers();
        assertTrue(shadowOf(first).clickMenuItem(R.id.menu_search));
        // The search box sends its query to the searchable map screen, delivered as its launch mode says.
        Intent search = new Intent(Intent.ACTION_SEARCH).setClass(app, MainMapActivity.class)
                .putExtra(SearchManager.QUERY, "Union Station");
        // LAUNCH_MULTIPLE creates a fresh activity for the intent. Any other mode here hands it to
        // the running instance through newIntent.
        if (app.getPackageManager().getActivityInfo(search.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_MULTIPLE) {
            open(search);
        } else {
            controller.newIntent(search);
        }
        assertEquals(new LatLng(43.6453, -79.3806), map.getCameraPosition().target);
        // Also checks that no failure toast quoting the query appeared.
        assertFalse(ShadowToast.showedToast("No place found for \"Union Station\""));
    }

    @Test
    public void searchWithNoMatchShowsTheQueryAsTyped() throws Exception {
        // The toast quotes the query with its original capitals, as it was typed.
        open(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Nowhere Lane"));
        assertEquals("No place found for \"Nowhere Lane\"", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void linksCentreTheMapOrSearchNearby() throws Exception {
        grantLocation(43.64, -79.39);
        // A view link with an id and coordinates centres the map on northLat, eastLng.
        MainMapActivity activity = open(new Intent(Intent.ACTION_VIEW,
                Uri.parse("id=2&northLat=45.5&eastLng=-73.6")));
        assertEquals(new LatLng(45.5, -73.6), map.getCameraPosition().target);

        // Without coordinates, or not starting with id=, a link leaves the map where it is.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("id=7")));
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("northlat=1&eastlng=2")));
        assertEquals(new LatLng(45.5, -73.6), map.getCameraPosition().target);

        // Lower-case northlat and eastlng work too, so these keys are matched without regard to
        // case.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("id=3&northlat=44.1&eastlng=-79.2")));
        assertEquals(new LatLng(44.1, -79.2), map.getCameraPosition().target);

        // id=-1 asks for the location, and the map moves to the fix.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("id=-1")));
        // id=-1 starts a location request, and the camera reaches the granted 43.64, -79.39 only
        // after the fix arrives.
        idleUntil(() -> map.getCameraPosition().target.latitude == 43.64);
        assertEquals(new LatLng(43.64, -79.39), map.getCameraPosition().target);
    }

    @Test(expected = NumberFormatException.class)
    public void linkWithANonNumericIdFails() throws Exception {
        // The id is parsed as a number, and the NumberFormatException for abc propagates out of
        // onNewIntent.
        open(new Intent()).onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("id=abc")));
    }

    @Test
    public void locationUpdatesMoveTheCameraUntilAGesture() throws Exception {
        grantLocation(43.637236, -79.4009157);
        open(new Intent());
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With the permission granted, the map's my-location layer is on from the start.
        assertTrue(map.myLocationEnabled);

        shadowOf(manager).simulateLocation(fix(43.65, -79.38));
        // While following, a fresh fix moves the camera and is also stored in the static
        // lastLocation.
        idleUntil(isAt(43.65));
        assertEquals(new LatLng(43.65, -79.38), BaseLocationActivity.lastLocation);

        // After a gesture the next fix still arrives but leaves the camera at 43.65. The wait for
        // 43.66 runs out by design.
        map.onCameraMoveStartedListener.onCameraMoveStarted(GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE);
        shadowOf(manager).simulateLocation(fix(43.66, -79.37));
        idleUntil(isAt(43.66));
        assertEquals(43.65, map.getCameraPosition().target.latitude, 0);

        // Returning false lets the map's own my-location handling run as well. Following resumes,
        // so the next fix moves the camera.
        assertFalse(map.onMyLocationButtonClickListener.onMyLocationButtonClick());
        shadowOf(manager).simulateLocation(fix(43.67, -79.36));
        idleUntil(isAt(43.67));
        assertEquals(43.67, map.getCameraPosition().target.latitude, 0);
    }

    private Callable<Boolean> isAt(final double latitude) {
        return () -> map.getCameraPosition().target.latitude == latitude;
    }

    /** A fix past the request's 10 s interval, so the provider passes it on. */
    private static Location fix(double latitude, double longitude) {
        // Advancing the shadow clock first means both time stamps below are read from the moved
        // clock and agree with each other.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    @Test
    public void refusedPermissionIsAskedForAndAGrantTurnsUpdatesOn() throws Exception {
        MainMapActivity activity = open(new Intent());
        // Without the permission the layer stays off, and the activity requests the permission
        // with code 1.
        assertFalse(map.myLocationEnabled);
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The grant goes into the shadow first, then the result is delivered by hand with the
        // request code the activity used.
        activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(map.myLocationEnabled);
    }

    @Test
    public void shakeOpensTheNearestPlaceUnlessBumpyRideIsOn() throws Exception {
        grantLocation(43.637236, -79.4009157);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer has to be registered before setup, because the activity looks it up
        // when it starts listening.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        ActivityController<MainMapActivity> controller = Robolectric.buildActivity(MainMapActivity.class).setup();
        // Waits for the first result so that a shake has a nearest place to open.
        idleUntil(() -> SearchController.instance.result != null);
        started(DetailsView.class);

        // bumpyRide is static. While it is on, a shake starts no details screen.
        DetailsView.bumpyRide = true;
        shake(sensors, accelerometer);
        assertNull(started(DetailsView.class));

        DetailsView.bumpyRide = false;
        shake(sensors, accelerometer);
        // With bumpy ride off, the shake opens place 1 flagged as shaken and shows the bumpy_toast
        // text.
        Intent details = started(DetailsView.class);
        assertEquals(1, details.getIntExtra("id", 0));
        assertTrue(details.getBooleanExtra("shake", false));
        assertEquals(app.getString(R.string.bumpy_toast), ShadowToast.getTextOfLatestToast());

        // Pausing removes the shake listener, leaving the sensor manager with none.
        controller.pause();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    /** At least three strong samples 150 ms apart (ShakeDetector reads the wall clock), after a pause
     * longer than its one-second guard. */
    private static void shake(SensorManager sensors, Sensor accelerometer) throws Exception {
        // Real sleeps are needed because the detector reads the wall clock. The 1.1 s lead-in also
        // clears the guard left by an earlier shake in the same test.
        Thread.sleep(1100);
        for (float value : new float[] {0, 20, 0, 20}) {
            Thread.sleep(150);
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[] {value, 0, 0}).build());
        }
        // Lets the looper run the detector's callback and the activity start that follows it.
        idleUntil(() -> false);
    }
}
