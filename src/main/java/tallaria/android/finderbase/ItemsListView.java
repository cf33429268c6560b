/*
 * Lists search results from the shared SearchController.instance, which this screen registers
 * itself with as listener. A location update stores the point as both the from and to location and
 * starts a type-0 search. Shaking the device calls searchNearby. A type-0 result replaces the
 * rows, sorted by distance from a reference point. Any other result type is appended as a further
 * page. Scrolling to the end asks the controller for more rows, starting at the current row count,
 * until the total the last search reported is loaded. onPause clears the controller's locations
 * and stops the shake detector, and onResume either repeats the search or requests a location.
 */
package tallaria.android.finderbase;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;

import tallaria.android.finderbase.database.DataItem;

import java.util.ArrayList;
import java.util.Arrays;

public class ItemsListView extends BaseLocationActivity implements AbsListView.OnScrollListener, ShakeDetector.ShakeListener, SearchController.SearchListener {


	ListView listView;

	private ShakeDetector locationTracker;
	/**
	 * Total reported by the last type-0 result; onScroll compares it with the loaded rows to
	 * decide whether another page exists.
	 */
	private int totalCount;
    private ProgressDialog progressDialog = null;
	private tallaria.android.finderbase.PlaceAdapter adapter;
	/**
	 * Backing list shared with the adapter; onResult changes it directly and then notifies the
	 * adapter.
	 */
	private ArrayList<DataItem> results = null;
    /**
     * -1 never equals a real first-visible index, so the first end-of-list scroll of each new list
     * always requests a page.
     */
    private int lastScrollCount = -1;
    @Override
    public final Context getContext() {
        return this;
    }

    @Override
    public final void onShake() {
        searchNearby(true);
    }

    /**
     * REORDER_TO_FRONT brings an existing instance of this screen forward instead of stacking a
     * new one.
     */
    public static void launch(Context context) {
        AdManager.prepare(context);
        Intent intent = new Intent(context, ItemsListView.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_items_list_view);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        myToolbar.setTitle(R.string.app_name);
        setSupportActionBar(myToolbar);

        AdBanner.showAd(this,R.id.list_adCont);
        results = new ArrayList<DataItem>();
        locationTracker = ShakeDetector.getInstance(this);
        listView = (ListView) findViewById(R.id.list_view);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public final void onItemClick(AdapterView<?> parent, View view,
                                          int position, long id) {

                DataItem detailItem = (DataItem) parent.getItemAtPosition(position);
                DetailsView.start(ItemsListView.this, detailItem.id, false);
            }
        });
        adapter = new tallaria.android.finderbase.PlaceAdapter(this, R.layout.item_row, results);
        listView.setAdapter(adapter);
        SearchController controller = SearchController.instance;
        // Makes onResult receive this controller's search results.
        controller.listener = this;

    }


    @Override
	protected final void onLocationUpdate(LatLng latLng, Location location) {
		// register the location so that we can do searches of current
		// location nearby
        SearchController controller = SearchController.instance;
        // With from and to set to the same point, the midpoint used for sorting in onResult is
        // this point itself.
        controller.updateLocation(latLng, latLng);
        controller.result = null;
        controller.selectType(this, 0);

        if (locating)
            onLocationChanged(location);

    }

	@Override 
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu items for use in the action bar
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.list_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

    @Override
	public void onPause() {
        SearchController controller = SearchController.instance;
        // Clearing the locations makes onResume request a fresh location instead of repeating a
        // search on a stale point.
        controller.toLocation = null;
        controller.fromLocation = null;
		locationTracker.stop();
		locationTracker.removeListener(this);
		super.onPause();
	}

    @Override
	public void onResume() {
		super.onResume();
        SearchController controller = SearchController.instance;
        controller.listener = this;
        if (controller.fromLocation != null)
            controller.selectType(this, 0);

        else if (permissionGranted)
            requestLocation(true);
		locationTracker.listener = this;
		locationTracker.start();
	}

	@Override
	public final void onResult(SearchController controller) {
        // Type 0 rebuilds the list and resets paging; any other type appends the returned items
        // after the existing rows.
        if (controller.searchType == 0) {
            totalCount = controller.result != null ? controller.result.count : 0;
            lastScrollCount = -1;
            if (controller.result != null && totalCount > 0) {
                results.clear();
                if (controller.result != null && controller.result.count != 0) {
                    // sort by distance
                    Location l;
                    // The reference point is the plain average of the two coordinates, so from
                    // (45, -76) to (47, -74) gives (46, -75). Without both points it falls back to
                    // BaseLocationActivity.lastLocation.
                    if (controller.fromLocation != null && controller.toLocation != null) {
                        l = new Location("gps2");
                        double from_lat = (controller.fromLocation.latitude + controller.toLocation.latitude) / 2.0;
                        double from_lng = (controller.fromLocation.longitude + controller.toLocation.longitude) / 2.0;
                        l.setLatitude(from_lat);
                        l.setLongitude(from_lng);
                    } else {
                        l = new Location("gps2");
                        l.setLatitude(lastLocation.latitude);
                        l.setLongitude(lastLocation.longitude);
                    }
                    // Sorts the controller's array in place, so the loop below copies items in
                    // distance order.
                    Arrays.sort(controller.result.items, new DistanceComparator(controller, l));
                }
                for (int i = 0, iMax = controller.result.items.length; i < iMax; i++)
                    results.add(controller.result.items[i]);
            }

            if (progressDialog != null)
                progressDialog.dismiss();

            adapter.notifyDataSetChanged();
        } else {
            if (controller.result != null) {
                for (int i = 0, iMax = controller.result.items.length; i < iMax; i++) {
                    adapter.add(controller.result.items[i]);
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True only when the list is longer than the screen and its last row is visible. For
        // example, 10 visible rows starting at 40 out of 50 rows.
        if (visibleItemCount < totalItemCount && visibleItemCount + firstVisibleItem == totalItemCount) {
            // onScroll fires repeatedly while the end stays visible; this guard lets only the
            // first call for a given position request a page.
            if (firstVisibleItem != lastScrollCount)
            {
                lastScrollCount = firstVisibleItem;
                // With 50 of 120 rows loaded, the next request starts at 50; once all 120 are
                // loaded, no more requests are made.
                if (totalItemCount < totalCount) {
                    // keep updating the list
                    SearchController controller = SearchController.instance;
                    controller.selectType(ItemsListView.this, totalItemCount);
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }


}
