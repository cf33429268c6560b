/*
 * Sorts DataItems by straight-line distance from one fixed Location, nearest first.
 */
package tallaria.android.finderbase;

import android.location.Location;

import tallaria.android.finderbase.database.DataItem;

import java.util.Comparator;

/**
 * Orders items by meters from the given location.
 */
final class DistanceComparator implements Comparator<DataItem> {

    final Location location;
    final SearchController controller;

    DistanceComparator(SearchController controller, Location location) {
        this.controller = controller;
        this.location = location;
    }

    /**
     * Recomputes both distances on every call instead of caching them. Double.compare gives a
     * consistent order, including for equal distances.
     */
    public int compare(DataItem item1, DataItem item2) {
        double distance1 = BaseLocationActivity.distanceTo(item1.location, location);
        double distance2 = BaseLocationActivity.distanceTo(item2.location, location);

        return Double.compare(distance1, distance2);
    }
}
