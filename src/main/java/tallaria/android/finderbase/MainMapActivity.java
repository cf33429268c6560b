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
import android.os.RemoteException;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.a.b_2;

import tallaria.android.finderbase.database.DataItem;
import tallaria.android.finderbase.database.QueryResult;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Map screen that plots search results as clustered markers, follows the device location and
 * searches again when the camera moves. Search and deep-link intents are handled once the map is
 * ready.
 */
public class MainMapActivity extends BaseLocationActivity implements com.google.android.gms.maps.c.c_2,
        com.google.android.gms.maps.e, com.google.maps.android.a.c.e, ShakeDetector.ShakeListener,
        SearchController.SearchListener {

    /**
     * Reason from the last camera-move callback. The camera-idle listener treats 1 (a user
     * gesture) as a reason to search again.
     */
    private int cameraReason;
    /**
     * Zoom seen at the previous camera idle. Any change triggers a new search even without a
     * gesture.
     */
    private float lastZoom;

    private com.google.android.gms.maps.c map;
    private Geocoder geocoder;
    private Toast noResultsToast;
    private com.google.maps.android.a.c<PlaceMarker> clusterManager;

    private ShakeDetector shakeDetector;
    private boolean resumeLocating;

    private com.google.android.gms.location.b locationClient2;
    private LocationRequest locationRequest;
    private com.google.android.gms.location.d locationCallback;

    /**
     * Ids now held by the cluster manager, so a result set with nothing new leaves the markers
     * alone.
     */
    private Set<Integer> shownClusterIds = new HashSet<>();
    private int zoomLevel = 15;
    /**
     * Camera target for the very first launch, used until a location fix arrives.
     */
    private LatLng defaultLocation2 = new LatLng(43.637236, -79.4009157);

    /**
     * Wires listeners onto a ready map. foreground is true when a search or deep-link intent
     * supplies its own target, so the first-launch centering and location request are skipped.
     */
    private void setupMap(boolean foreground) {

        map.b().b();
        map.b().a();
        if (!foreground) {

            SharedPreferences settings = this.getSharedPreferences(getString(R.Strings.prefs), 0);
            // "firstTime" defaults to true, so a fresh install centers on the default location
            // once. The flag is then cleared, and later launches offer the feedback prompt
            // instead. Both branches request the location.
            if (settings.getBoolean("firstTime", true)) {
                map.a(com.google.android.gms.maps.b.a(defaultLocation2));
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
        // When the saved view mode is not MAP, clears the route endpoints and opens the list view
        // instead. This runs off the main thread.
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

        map.a(new com.google.android.gms.maps.c.e() {
            @Override
            public final boolean a() {
                // firstFix lets the next location result move the camera and the next camera idle
                // run a search.
                firstFix = true;
                return false;
            }
        });
        map.a(new com.google.android.gms.maps.c.b() {
            @Override
            public final void a(int reason) {
                // A gesture clears firstFix, so incoming location updates stop overriding the
                // user's panning.
                cameraReason = reason;
                // Reason 1: the camera moved due to a user gesture.
                if (reason == 1) {
                    // Don't update location it moved due to user gesture.
                    firstFix = false;
                }
            }
        });
        map.a(new com.google.android.gms.maps.c.a() {
            @Override
            public final void a() {

                float zoom = map.a().b;

                // Update the location for search results
                if (cameraReason == 1 || firstFix || lastZoom != zoom) {
                    // Reached on a gesture, a pending fix or a zoom change. Programmatic moves at
                    // the same zoom do not query again. A search starts only when updateLocation
                    // reports true.
                    LatLngBounds latLngBounds = map.c().a().e;
                    LatLng center = latLngBounds.b;
                    LatLng target = latLngBounds.a;
                    SearchController searchController = getSearchController();
                    if (searchController.updateLocation(center, target)) {
                        searchController.start(MainMapActivity.this, false);
                    }
                }

                // Stored after the check, so the next idle compares against this zoom.
                lastZoom = zoom;
            }
        });

        setupClusterManager();
    }

    /**
     * Needs map to be set, since both the cluster manager and the renderer are built on it.
     */
    private void setupClusterManager() {
        clusterManager = new com.google.maps.android.a.c<>(this, map);
        int clusterColor = getResources().getColor(R.Colors.map_cluster);
        MarkerRenderer renderer = new MarkerRenderer(this, map, clusterManager, clusterColor);

        // Swap in the renderer and hand it the cluster manager's listeners:
        com.google.maps.android.a.c<PlaceMarker> manager = clusterManager;
        manager.f.a((com.google.maps.android.a.c.b) null);
        manager.f.a((com.google.maps.android.a.c.d) null);
        manager.c.a();
        manager.b.a();
        manager.f.b();
        manager.f = renderer;
        manager.f.a();
        manager.f.a(manager.j);
        manager.f.a(manager.h);
        manager.f.a(manager.g);
        manager.f.a(manager.i);
        manager.b();
        renderer.b_3 = this;

        // Point the map's listeners at the listeners implemented by the cluster
        // manager.
        com.google.android.gms.maps.c googleMap = map;
        com.google.maps.android.a.c<PlaceMarker> listener = clusterManager;
        // RemoteException is rethrown unchecked, so a failure here aborts map setup instead of
        // passing silently.
        try {
            if (listener == null) {
                googleMap.a.a((com.google.android.gms.maps.a.l) null);
            } else {
                googleMap.a.a(new com.google.android.gms.maps.k(listener));
            }
        } catch (RemoteException e) {
            throw new com.google.android.gms.maps.model.e(e);
        }
        // The remaining map listener is this activity.
        try {
            map.a.a(new com.google.android.gms.maps.l(this));
        } catch (RemoteException e) {
            throw new com.google.android.gms.maps.model.e(e);
        }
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
                map.a(true);
                map.b().a(true);
                // map is assigned before the location client and callback are built, but nothing
                // calls this method in between. A non-null map therefore means both exist.
                locationClient2.a(locationRequest, locationCallback);
            } else {
                map.a(false);
                map.b().a(false);
                // Cleared so that after a later grant the location callback accepts the first
                // result unconditionally.
                lastLocation = null;
                checkLocationPermission();
            }
        } catch (SecurityException e) {
            Log.e("Exception: %s", e.getMessage());
        }
    }

    @Override
    public final void a(com.google.android.gms.maps.c googleMap) {
        this.map = googleMap;

        // Priority 100, interval 10 s, fastest interval 5 s:
        locationRequest = LocationRequest.a();
        LocationRequest request = locationRequest;
        request.a = 100;
        LocationRequest.a(10000L);
        request.b = 10000L;
        if (!request.d) {
            // The fastest interval defaults to one sixth of the interval unless set explicitly:
            // 10000 / 6.0 gives 1666 ms. It is overwritten with 5000 just below.
            request.c_3 = (long) (request.b / 6.0);
        }
        request = locationRequest;
        LocationRequest.a(5000L);
        // Marks the fastest interval as set explicitly, so the one-sixth rule above no longer
        // applies.
        request.d = true;
        request.c_3 = 5000L;
        locationClient2 = com.google.android.gms.location.e.a(this);
        locationCallback = new com.google.android.gms.location.d() {
            @Override
            public final void a(LocationResult locationResult) {
                if (locationResult == null) {
                    return;
                }
                // Because && binds tighter than ||, a fix is taken when none exists yet, or when
                // firstFix is set and the position changed. Once a gesture clears firstFix,
                // updates are ignored.
                for (Location location : locationResult.b) {
                    // Update lastLocation
                    if (lastLocation == null || firstFix
                            && (location.getLatitude() != lastLocation.a
                            || location.getLongitude() != lastLocation.b)) {
                        lastLocation = toLatLng(location);
                        updateLocation(location);
                    }
                }
            }
        };

        checkLocationPermission();
        updateLocationUpdates();

        // Plot any results passed in from a search:
        Intent intent = getIntent();
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            setupMap(true);
            String rawQuery = intent.getStringExtra(SearchManager.QUERY);
            // A missing query becomes empty, so nothing is geocoded and no toast shows.
            String query = rawQuery == null ? "" : rawQuery.toLowerCase();

            // Query geocoder:
            if (query.length() > 0) {
                boolean foundLatLng = false;
                if (geocoder == null) {
                    // Created on first use and reused afterwards.
                    geocoder = new Geocoder(this, Locale.CANADA);
                }
                List<Address> addresses = FinderSearchProvider.geocodeQuery(query, geocoder);
                if (addresses != null && addresses.size() > 0) {
                    Address address = addresses.get(0);
                    // Only the first geocoder match is used.
                    onLocationUpdate(new LatLng(address.getLatitude(), address.getLongitude()), null);
                    foundLatLng = true;
                }

                if (!foundLatLng) {
                    // The message shows the query as typed, not the lowercased copy.
                    Toast toast = Toast.makeText(this, String.format(getResources()
                            .getString(R.Strings.search_invalid), rawQuery), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP | Gravity.RIGHT, 3, 55);
                    toast.show();
                }
            }

            return;
        }

        // Plot any results passed in from a deep link:
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            // Lowercased here, so handleLink matches its keys in lowercase.
            String query = intent.getData().getLastPathSegment().toLowerCase();
            setupMap(true);
            handleLink(query);
            return;
        }

        // Nothing passed in, this is a plain old launch:
        setupMap(false);
    }

    /**
     * Parses "id=<n>[&northlat=<lat>&eastlng=<lng>]". For example
     * "id=42&northlat=43.6&eastlng=-79.4" centers on (43.6, -79.4). Links not starting with "id="
     * are ignored. A non-numeric id throws NumberFormatException.
     */
    private void handleLink(String query) {
        // If deep link was about local business details page...
        if (query.indexOf("id=") == 0) {
            // Fetch specified details page:
            int andPos = query.indexOf("&");
            if (andPos == -1) {
                andPos = query.length();
            }
            int itemId = Integer.parseInt(query.substring(3, andPos));
            // An id of -1 asks for a nearby search instead. Any other id only centers the map, and
            // only when coordinates are present.
            if (itemId != -1) {

                // If a location was passed in, plot the point:
                int northLatPos = query.indexOf("&northlat=", andPos);
                if (northLatPos != -1) {
                    // eastlng must follow northlat. The offsets 10 and 9 are the lengths of
                    // "&northlat=" and "&eastlng=".
                    int eastLngPos = query.indexOf("&eastlng=", northLatPos);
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
        if (map != null && location != null) {
            map.a(com.google.android.gms.maps.b.a(new LatLng(location.a, location.b)));
        }
        // Start the search and pick the nearest location for the map.
        if (locating) {
            if (rawLocation != null) {
                LatLng currentLttLng = toLatLng(rawLocation);
                SearchController searchController = SearchController.instance;
                if (searchController.updateLocation(currentLttLng, currentLttLng)) {
                    searchController.start(this, false);
                    // Show the detail view for the nearest item to the current location:
                    DetailsView.start(this, searchController.findNearest(this).id, nearbyMode);
                }
            }
            locating = false;
        }
    }

    public final void updateLocation(Location rawLocation) {
        if (rawLocation != null) {
            onLocationUpdate(toLatLng(rawLocation), rawLocation);
        }
    }

    @Override
    public final void a(com.google.android.gms.maps.model.c marker) {
        clusterManager.a(marker);
    }

    @Override
    public final void a(b_2 bpl) {
        // The cast holds because onResult only adds PlaceMarker items.
        int placeId = ((PlaceMarker) bpl).place.id;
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

        // Any earlier no-results toast is hidden before the new result is judged.
        noResultsToast.cancel();

        if (queryResult.count > 0) {

            // Don't clear existing items unless necessary:
            int itemsAdded = 0;
            for (final DataItem item : queryResult.items) {
                if (!shownClusterIds.contains(item.id)) {
                    itemsAdded++;
                }
            }
            if (itemsAdded > 0 || shownClusterIds.size() != queryResult.items.length) {
                shownClusterIds.clear();
                com.google.maps.android.a.c<PlaceMarker> manager = clusterManager;
                // Every change to the manager's items is made under its write lock, released in
                // finally.
                manager.e.writeLock().lock();
                try {
                    manager.d.a();
                } finally {
                    manager.e.writeLock().unlock();
                }
                for (final DataItem item : queryResult.items) {
                    if (!shownClusterIds.contains(item.id)) {
                        PlaceMarker marker = new PlaceMarker(item);
                        com.google.maps.android.a.c<PlaceMarker> itemManager = clusterManager;
                        itemManager.e.writeLock().lock();
                        try {
                            itemManager.d.a(marker);
                        } finally {
                            itemManager.e.writeLock().unlock();
                        }
                        shownClusterIds.add(item.id);
                    }
                }
                clusterManager.b();
                clusterManager.a();
            }
        } else {
            noResultsToast.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.Layouts.main);

        // Add top action bar:
        Toolbar menubar = (Toolbar) findViewById(R.Ids.my_toolbar);
        menubar.setBackground(getResources().getDrawable(R.Drawables.actionbar_gradient));
        menubar.setTitle(R.Strings.app_name);
        a(menubar);

        noResultsToast = Toast.makeText(this, getResources().getString(R.Strings.no_results), Toast.LENGTH_SHORT);
        noResultsToast.setGravity(Gravity.TOP | Gravity.RIGHT, 3, 55);

        checkLocationPermission();

        shakeDetector = ShakeDetector.getInstance(this);
        shakeDetector.listener = this;

        SearchController searchController = SearchController.instance;
        searchController.listener = this;

        SupportMapFragment mapFragment = (SupportMapFragment) e().a(R.Ids.map);
        com.google.android.gms.common.internal.q.b("getMapAsync must be called on the main thread.");
        SupportMapFragment.b mapDelegate = mapFragment.a;
        // If the map already exists the callback runs now; otherwise this activity is queued until
        // it does.
        if (mapDelegate.a != null) {
            mapDelegate.a.a(this);
        } else {
            mapDelegate.d_4.add(this);
        }

        // Align the map's built-in button to the top and offset it:
        View mapView = mapFragment.S;
        View mMapView = (View) mapView.findViewById(Integer.parseInt("1")).getParent();
        RelativeLayout.LayoutParams locationButton =  (RelativeLayout.LayoutParams) mMapView.findViewById(Integer.parseInt("2")).getLayoutParams();
        locationButton.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        // Margins are in pixels: 200 from the top and 30 from the right.
        locationButton.setMargins(0, 200, 30, 0);

        AdBanner.showAd(this, R.Ids.map_adCont);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.Menus.map_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Process intents that came from deep links while app was already running:
        super.onNewIntent(intent);
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            String query = intent.getData().getLastPathSegment();
            handleLink(query.toLowerCase());
        }
    }

    @Override
    public void onPause() {
        // Stops shake detection so shakes while paused start no searches.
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
        // Acts only on a change, so a repeated answer does not re-register updates.
        if (permissionWasGranted != permissionGranted) {
            permissionGranted = permissionWasGranted;
            updateLocationUpdates();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        SearchController searchController = SearchController.instance;
        // SearchController and ShakeDetector are shared instances. Their listener fields are
        // reassigned so this activity receives callbacks again after resuming.
        searchController.pendingRequests = 0;
        searchController.listener = this;
        shakeDetector.listener = this;
        shakeDetector.start();

        if (resumeLocating) {
            updateLocationUpdates();
        }
    }
}
