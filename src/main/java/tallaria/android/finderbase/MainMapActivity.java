/*
 * Main screen: a map that clusters search results as markers, follows the device location, and
 * turns camera movement into new searches. onCreate wires the toolbar, shake detector and the
 * shared SearchController, then requests the map. onMapReady sets up fused location updates and
 * picks one of three start paths from the launch intent: geocoded search text, a deep link, or a
 * plain launch. Camera listeners push the visible bounds into SearchController, whose results come
 * back through onResult and replace the clustered markers only when the set of ids changes.
 * firstFix, lastLocation, locating and permissionGranted are inherited state shared with the
 * location code.
 */
package tallaria.android.finderbase;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterManager;

import tallaria.android.finderbase.database.DataItem;
import tallaria.android.finderbase.database.QueryResult;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class MainMapActivity extends BaseLocationActivity implements GoogleMap.OnInfoWindowClickListener,
        OnMapReadyCallback, ClusterManager.OnClusterItemInfoWindowClickListener<PlaceMarker>, ShakeDetector.ShakeListener,
        SearchController.SearchListener {

    /**
     * Reason given by the last camera move start; 1 means a user gesture, and it is checked again
     * when the camera goes idle.
     */
    private int cameraReason;
    /**
     * Zoom at the previous camera idle, used to detect zoom changes that need a new search.
     */
    private float lastZoom;

    private GoogleMap map;
    private Geocoder geocoder;
    private Toast noResultsToast;
    private ClusterManager<PlaceMarker> clusterManager;

    private ShakeDetector shakeDetector;
    private boolean resumeLocating;

    private FusedLocationProviderClient locationClient;
    private LocationRequest locationRequest;
    private LocationCallback locationCallback;

    /**
     * Ids of the items currently in the cluster manager, used by onResult to skip redundant
     * rebuilds.
     */
    private Set<Integer> shownClusterIds = new HashSet<>();
    private int zoomLevel = 15;
    /**
     * Camera position used on the very first launch, before any location fix.
     */
    private LatLng defaultLocation = new LatLng(43.637236, -79.4009157);

    /**
     * foreground is true when the activity was opened for a search or a deep link; that path skips
     * the first-launch camera move, the feedback prompt and the location request.
     */
    private void setupMap(boolean foreground) {

        map.getUiSettings().setMapToolbarEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(true);
        if (!foreground) {

            SharedPreferences settings = this.getSharedPreferences(getString(R.string.prefs), MODE_PRIVATE);
            // "firstTime" defaults to true, so a fresh install moves to the default location and
            // asks for a fix; commit writes the flag synchronously so later launches take the else
            // branch.
            if (settings.getBoolean("firstTime", true)) {
                map.moveCamera(CameraUpdateFactory.newLatLng(defaultLocation));
                requestLocation(true);
                SharedPreferences.Editor prefedit = settings.edit();
                prefedit.putBoolean("firstTime", false);
                prefedit.commit();
            } else {
                FeedbackDialog.maybeShowFeedback(this);
                requestLocation(true);
            }
        }

        final MainMapActivity activity = this;
        // Checks the saved view mode off the main thread; outside map mode it clears the route
        // endpoints and opens the list view instead.
        Thread t = new Thread() {
            @Override
            public final void run() {
                SearchController searchController = MainMapActivity.getSearchController();
                if (ViewModeHelper.getMode(activity) != ViewModeHelper.Mode.MAP) {
                    searchController.toLocation = null;
                    searchController.fromLocation = null;
                    ItemsListView.launch(MainMapActivity.this);
                }
            }
        };
        t.start();

        map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public final boolean onMyLocationButtonClick() {
                // Lets the next fix recentre the map; returning false keeps the map's own handling
                // of the button.
                firstFix = true;
                return false;
            }
        });
        map.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public final void onCameraMoveStarted(int reason) {
                cameraReason = reason;
                // Reason 1: the camera moved due to a user gesture.
                if (reason == 1) {
                    // Don't update location it moved due to user gesture.
                    firstFix = false;
                }
            }
        });
        map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public final void onCameraIdle() {

                float zoom = map.getCameraPosition().zoom;

                // Update the location for search results
                if (cameraReason == 1 || firstFix || lastZoom != zoom) {
                    // A new search runs only after a user gesture, while following the first fix,
                    // or on a zoom change; a programmatic pan at an unchanged zoom with firstFix
                    // false keeps the current results.
                    LatLngBounds latLngBounds = map.getProjection().getVisibleRegion().latLngBounds;
                    LatLng northeast = latLngBounds.northeast;
                    LatLng southwest = latLngBounds.southwest;
                    SearchController searchController = getSearchController();
                    // The search restarts only when updateLocation reports true for the new
                    // bounds.
                    if (searchController.updateLocation(northeast, southwest)) {
                        searchController.start(MainMapActivity.this, false);
                    }
                }

                // Stored on every idle, so the zoom comparison is always against the previous
                // idle.
                lastZoom = zoom;
            }
        });

        setupClusterManager();
    }

    private void setupClusterManager() {
        // Needs the map, so it is only built from setupMap, which runs after onMapReady.
        clusterManager = new ClusterManager<>(this, map);
        int clusterColor = getResources().getColor(R.color.map_cluster);
        MarkerRenderer renderer = new MarkerRenderer(this, map, clusterManager, clusterColor);

        // Swap in the renderer, which takes over the cluster manager's listeners:
        clusterManager.setRenderer(renderer);
        renderer.setOnClusterItemInfoWindowClickListener(this);

        // Point the map's marker clicks at the cluster manager.
        map.setOnMarkerClickListener(clusterManager);
        // The remaining map listener is this activity.
        map.setOnInfoWindowClickListener(this);
    }

    /**
     * Updates the map's location updates and blue dot location indicator, based on the
     * permission granted status checked in {@link #checkLocationPermission()}.
     * Note that this checks if map is null, if so it does nothing.
     */
    @SuppressWarnings({"MissingPermission"})
    private void updateLocationUpdates() {
        if (map == null) {
            return;
        }
        try {
            if (permissionGranted) {
                map.setMyLocationEnabled(true);
                map.getUiSettings().setMyLocationButtonEnabled(true);
                locationClient.requestLocationUpdates(locationRequest, locationCallback, null);
            } else {
                map.setMyLocationEnabled(false);
                map.getUiSettings().setMyLocationButtonEnabled(false);
                // Clearing the last location lets the callback accept the next fix after
                // permission returns, because a fix is always accepted when lastLocation is null.
                lastLocation = null;
                checkLocationPermission();
            }
        } catch (SecurityException e) {
            Log.e("Exception: %s", e.getMessage());
        }
    }

    @Override
    public final void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;

        // Priority 100, interval 10 s, fastest interval 5 s:
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(100);
        locationRequest.setInterval(10000L);
        locationRequest.setFastestInterval(5000L);
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        // Each reported location is accepted when there is no previous fix, or when firstFix is
        // set and the coordinates changed; && binds tighter than ||, so once a user gesture clears
        // firstFix, new fixes stop moving the camera.
        locationCallback = new LocationCallback() {
            @Override
            public final void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) {
                    return;
                }
                for (Location location : locationResult.getLocations()) {
                    // Update lastLocation
                    if (lastLocation == null || firstFix
                            && (location.getLatitude() != lastLocation.latitude
                            || location.getLongitude() != lastLocation.longitude)) {
                        lastLocation = toLatLng(location);
                        updateLocation(location);
                    }
                }
            }
        };

        // Permission state is checked before updateLocationUpdates reads permissionGranted.
        checkLocationPermission();
        updateLocationUpdates();

        // Plot any results passed in from a search:
        Intent intent = getIntent();
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            // setupMap(true) runs first so the map listeners and cluster manager exist before the
            // camera moves.
            setupMap(true);
            String rawQuery = intent.getStringExtra(SearchManager.QUERY);
            // A missing query becomes empty, which skips the geocoder; the lowercased text is
            // geocoded while the error toast shows the raw text.
            String query = rawQuery == null ? "" : rawQuery.toLowerCase();

            // Query geocoder:
            if (query.length() > 0) {
                boolean foundLatLng = false;
                if (geocoder == null) {
                    // Created lazily and reused by later searches, with Locale.CANADA as the
                    // locale for results.
                    geocoder = new Geocoder(this, Locale.CANADA);
                }
                List<Address> addresses = FinderSearchProvider.geocodeQuery(query, geocoder);
                if (addresses != null && addresses.size() > 0) {
                    Address address = addresses.get(0);
                    // Only the first match is used; a null raw location moves the camera without
                    // starting a nearby search.
                    onLocationUpdate(new LatLng(address.getLatitude(), address.getLongitude()), null);
                    foundLatLng = true;
                }

                if (!foundLatLng) {
                    Toast toast = Toast.makeText(this, String.format(getResources()
                            .getString(R.string.search_invalid), rawQuery), Toast.LENGTH_LONG);
                    // Same top-right position and offset as the no-results toast.
                    toast.setGravity(Gravity.TOP | Gravity.RIGHT, 3, 55);
                    toast.show();
                }
            }

            return;
        }

        // Plot any results passed in from a deep link:
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            String query = intent.getData().getLastPathSegment().toLowerCase();
            setupMap(true);
            handleLink(query);
            return;
        }

        // Nothing passed in, this is a plain old launch:
        setupMap(false);
    }

    /**
     * Expects a lowercased path segment of the form "id=<n>", optionally followed by
     * "&northlat=<lat>&eastlng=<lng>"; a segment that does not start with "id=" is ignored.
     */
    private void handleLink(String query) {
        // If deep link was about local business details page...
        if (query.indexOf("id=") == 0) {
            // Fetch specified details page:
            int andPos = query.indexOf("&");
            if (andPos == -1) {
                andPos = query.length();
            }
            // For "id=42&northlat=43.6&eastlng=-79.4", andPos is 5 and itemId is 42.
            int itemId = Integer.parseInt(query.substring(3, andPos));
            // Only an id of -1 reaches the else branch; any other id returns after the optional
            // point is plotted.
            if (itemId != -1) {

                // If a location was passed in, plot the point:
                int northLatPos = query.indexOf("&northlat=", andPos);
                if (northLatPos != -1) {
                    int eastLngPos = query.indexOf("&eastlng=", northLatPos);
                    // The offsets 10 and 9 are the lengths of "&northlat=" and "&eastlng="; in the
                    // example eastLngPos is 19, giving northlat 43.6 from substring(15, 19) and
                    // eastlng -79.4 from index 28 to the end.
                    double northlat = Double.parseDouble(query.substring(northLatPos + 10, eastLngPos));
                    double eastlng = Double.parseDouble(query.substring(eastLngPos + 9, query.length()));
                    onLocationUpdate(new LatLng(northlat, eastlng), null);
                }
                return;
            } else {
                // Else plot nearby stuff on map:
                requestLocation(false);
            }
        }
    }

    @Override
    protected final void onLocationUpdate(LatLng location, Location rawLocation) {
        // The camera moves for any non-null location, including geocoded and deep-link points.
        if (map != null && location != null) {
            map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(location.latitude, location.longitude)));
        }
        // Start the search and pick the nearest location for the map.
        if (locating) {
            // locating is cleared after the first update whether or not it carried a raw fix, so a
            // geocoded point ends a pending nearby request without searching.
            if (rawLocation != null) {
                LatLng currentLttLng = toLatLng(rawLocation);
                SearchController searchController = SearchController.instance;
                // Both corners are the current point, so the search bounds collapse to that one
                // location before the nearest item's details open.
                if (searchController.updateLocation(currentLttLng, currentLttLng)) {
                    searchController.start(this, false);
                    // Show the detail view for the nearest item to the current location:
                    DetailsView.start(this, searchController.findNearest(this).id, nearbyMode);
                }
            }
            locating = false;
        }
    }

    /**
     * Entry point for raw fixes from the location callback; null fixes are ignored.
     */
    public final void updateLocation(Location rawLocation) {
        if (rawLocation != null) {
            onLocationUpdate(toLatLng(rawLocation), rawLocation);
        }
    }

    @Override
    public final void onInfoWindowClick(Marker marker) {
        // Hands the click to the cluster manager so it can resolve the marker to its clustered
        // item.
        clusterManager.onInfoWindowClick(marker);
    }

    @Override
    public final void onClusterItemInfoWindowClick(PlaceMarker marker) {
        // Opens the tapped place's details with nearby mode off.
        int placeId = marker.place.id;
        DetailsView.start(this, placeId, false);
    }

    @Override
    public final void onShake() {
        // Shakes are ignored while DetailsView.bumpyRide is set.
        if (!DetailsView.bumpyRide) {
            searchNearby(true);
        }
    }

    @Override
    public final Context getContext() {
        return this;
    }

    @Override
    public final void onResult(SearchController searchController) {

        QueryResult queryResult = searchController.result;

        // Cancels a no-results toast from an earlier search so only the current outcome shows.
        noResultsToast.cancel();

        if (queryResult.count > 0) {

            // Don't clear existing items unless necessary:
            int itemsAdded = 0;
            for (final DataItem item : queryResult.items) {
                if (!shownClusterIds.contains(item.id)) {
                    itemsAdded++;
                }
            }
            // Rebuilds when any id is new or the count differs: with {1, 2, 3} shown, a result [1,
            // 2] adds nothing but has a different size and rebuilds, while [3, 2, 1] leaves the
            // markers as they are.
            if (itemsAdded > 0 || shownClusterIds.size() != queryResult.items.length) {
                shownClusterIds.clear();
                // The cluster manager makes every change to its items under its write lock.
                clusterManager.clearItems();
                for (final DataItem item : queryResult.items) {
                    // The contains check adds an id that appears twice in one result only once.
                    if (!shownClusterIds.contains(item.id)) {
                        PlaceMarker marker = new PlaceMarker(item);
                        clusterManager.addItem(marker);
                        shownClusterIds.add(item.id);
                    }
                }
                clusterManager.cluster();
                // Calling onCameraIdle directly lets the cluster manager refresh for the current
                // camera without waiting for the next move.
                clusterManager.onCameraIdle();
            }
        } else {
            noResultsToast.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // Add top action bar:
        Toolbar menubar = (Toolbar) findViewById(R.id.my_toolbar);
        menubar.setBackground(getResources().getDrawable(R.drawable.actionbar_gradient));
        menubar.setTitle(R.string.app_name);
        setSupportActionBar(menubar);

        // Created once and reused, so onResult can cancel and re-show the same toast.
        noResultsToast = Toast.makeText(this, getResources().getString(R.string.no_results), Toast.LENGTH_SHORT);
        noResultsToast.setGravity(Gravity.TOP | Gravity.RIGHT, 3, 55);

        checkLocationPermission();

        shakeDetector = ShakeDetector.getInstance(this);
        shakeDetector.listener = this;

        SearchController searchController = SearchController.instance;
        // SearchController.instance is shared, so this screen registers itself as listener here
        // and again in onResume.
        searchController.listener = this;

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // Must be called on the main thread. The map is handed to onMapReady once it exists.
        mapFragment.getMapAsync(this);

        // Align the map's built-in button to the top and offset it:
        View mapView = mapFragment.getView();
        View mMapView = (View) mapView.findViewById(Integer.parseInt("1")).getParent();
        RelativeLayout.LayoutParams locationButton =  (RelativeLayout.LayoutParams) mMapView.findViewById(Integer.parseInt("2")).getLayoutParams();
        locationButton.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        // setMargins takes left, top, right, bottom in pixels: 200 from the top and 30 from the
        // right.
        locationButton.setMargins(0, 200, 30, 0);

        // The banner goes into map_adCont, which must be a RelativeLayout for AdBanner's cast.
        AdBanner.showAd(this, R.id.map_adCont);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.map_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Process intents that came from deep links while app was already running:
        super.onNewIntent(intent);
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            String query = intent.getData().getLastPathSegment();
            // Handles a deep link that arrives while the activity is running; the map is already
            // set up, so only the link is processed.
            handleLink(query.toLowerCase());
        }
    }

    @Override
    public void onPause() {
        // Stops shake detection and drops this listener while the screen is not in the foreground.
        shakeDetector.stop();
        shakeDetector.removeListener(this);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                     int[] grantResults) {
        // Request code 1 asks for the location permission.
        boolean permissionWasGranted = requestCode == 1
                && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        // Only a change in the granted state reconfigures updates; a denial or another request
        // code turns location off if it had been on.
        if (permissionWasGranted != permissionGranted) {
            permissionGranted = permissionWasGranted;
            updateLocationUpdates();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        SearchController searchController = SearchController.instance;
        // Resets the shared controller's pending-request count and reclaims it and the shake
        // detector as listener, since onPause removed the shake listener.
        searchController.pendingRequests = 0;
        searchController.listener = this;
        shakeDetector.listener = this;
        shakeDetector.start();

        if (resumeLocating) {
            updateLocationUpdates();
        }
    }
}
