/*
 * Tests SearchController through its shared instance. It covers how overlapping starts count as
 * requests and callbacks, the replay of a kept result from selectType, the nearest-place choice by
 * BaseLocationActivity.lastLocation, change detection in updateLocation and the kilometre format.
 * controller() installs a listener that counts onResult calls and supplies the app as context.
 * done() gives idleUntil a check that nothing is pending.
 */
package tallaria.android.finderbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

import java.util.concurrent.Callable;

import tallaria.android.finderbase.database.QueryResult;

public class SearchControllerTest extends AppTest {
    /**
     * Counts onResult calls. JUnit makes a new test instance per test, so each test starts at 0.
     */
    private int results;

    private SearchController controller() {
        SearchController controller = SearchController.instance;
        // Replaces any earlier listener on the shared instance, so only this test's callbacks are
        // counted.
        controller.listener = new SearchController.SearchListener() {
            @Override
            public void onResult(SearchController result) {
                results++;
            }

            @Override
            public Context getContext() {
                return app;
            }
        };
        return controller;
    }

    private Callable<Boolean> done(final SearchController controller) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return controller.pendingRequests == 0;
            }
        };
    }

    @Test
    public void overlappingStartsCollapseIntoOneRerun() throws Exception {
        SearchController controller = controller();
        // With both corners at HOME, the search still finds 15 places.
        controller.updateLocation(HOME, HOME);
        controller.start(app, true);
        controller.start(app, true);
        controller.start(app, true);
        // Each start counts as pending at once, yet the three collapse and only one result reaches
        // the listener.
        assertEquals(3, controller.pendingRequests);
        idleUntil(done(controller));
        assertEquals(1, results);
        assertEquals(15, controller.result.count);
    }

    @Test
    public void selectTypeReplaysAKeptResultOnlyAfterAForcedSearch() throws Exception {
        SearchController controller = controller();
        controller.updateLocation(HOME, HOME);
        // The first selectType searches and keeps the result. A second call with the same type
        // replays it to the listener at once, with no new request.
        controller.selectType(app, 0);
        idleUntil(done(controller));
        QueryResult kept = controller.result;
        assertEquals(1, results);

        controller.selectType(app, 0);
        assertEquals(2, results);
        assertEquals(kept, controller.result);
        assertEquals(0, controller.pendingRequests);

        // A different type, 20, queues a new request and records the type.
        controller.selectType(app, 20);
        assertEquals(1, controller.pendingRequests);
        assertEquals(20, controller.searchType);
    }

    @Test
    public void findNearestPicksAmongTheFirstFiveByTheLastFix() {
        SearchController controller = controller();
        controller.updateLocation(HOME, HOME);
        // From the HOME box, place 1 is nearest. A last fix further south-east picks place 4.
        assertEquals(1, controller.findNearest(app).id);
        BaseLocationActivity.lastLocation = new LatLng(43.633736, -79.397416);
        assertEquals(4, controller.findNearest(app).id);
        // The market stalls are nearer to this fix but not among the first five of the box.
        BaseLocationActivity.lastLocation = new LatLng(43.6413, -79.3966);
        assertEquals(1, controller.findNearest(app).id);
    }

    @Test
    public void updateLocationReportsOnlyAChange() {
        SearchController controller = controller();
        assertTrue(controller.updateLocation(HOME, HOME));
        // Equal coordinates in a new LatLng report no change, so the corners are compared by
        // value.
        assertFalse(controller.updateLocation(HOME, new LatLng(43.637236, -79.4009157)));
        // A moved corner reports a change and is stored as toLocation.
        assertTrue(controller.updateLocation(HOME, new LatLng(43.6, -79.4009157)));
        assertEquals(43.6, controller.toLocation.latitude, 0);
    }

    @Test
    public void distanceIsInKilometresFromTheLastFix() {
        // With no last fix, the distance reads unknown.
        assertEquals("unknown", BaseLocationActivity.formatDistance(HOME, app));
        BaseLocationActivity.lastLocation = HOME;
        // A point 0.01 degrees of latitude north of the fix reads 1.111 km, with three decimals
        // and a km suffix.
        assertEquals("1.111 km", BaseLocationActivity.formatDistance(new LatLng(43.647236, -79.4009157), app));
    }
}
