/*
 * Drives the list screen under Robolectric. With a granted fix and a tap on the my-location item,
 * the list fills with places sorted nearest first, a row tap or a shake opens DetailsView, and the
 * map item returns to the map. It relies on the AppTest helpers and on the shared
 * SearchController.instance. The last test calls DistanceComparator directly on points less than a
 * metre apart.
 */
package tallaria.android.finderbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import tallaria.android.finderbase.database.DataItem;

public class ItemsListViewTest extends AppTest {

    /**
     * Grants a fix, starts the screen, asks for the current location through the menu and idles
     * until the adapter has rows. Every list test starts from this state.
     */
    private ItemsListView openWithFix() throws Exception {
        grantLocation(43.637236, -79.4009157);
        final ItemsListView activity = Robolectric.buildActivity(ItemsListView.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.menu_mylocation);
        idleUntil(() -> activity.listView.getCount() > 0);
        return activity;
    }

    @Test
    public void listsThePlacesNearestFirstAndOpensTheTappedOne() throws Exception {
        ListView list = openWithFix().listView;
        assertEquals(15, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Harbour Bean Café", text(row, R.id.listItemTitle));
        assertEquals("410 Front St W, Toronto", text(row, R.id.listItemAddress));
        assertEquals("Café", text(row, R.id.listItemType));
        // The first row is 0.069 km away, shown with three decimals and a km suffix. The loop
        // below strips the suffix and checks that distances never decrease down the list.
        assertEquals("0.069 km", text(row, R.id.listDistance));
        double last = 0;
        for (int i = 0; i < list.getCount(); i++) {
            String distance = text(list.getAdapter().getView(i, null, list), R.id.listDistance);
            double km = Double.parseDouble(distance.replace(" km", ""));
            assertTrue(distance, km >= last);
            last = km;
        }

        // A click on row 0 starts DetailsView with that place's id in the id extra, here 1.
        list.performItemClick(row, 0, 0);
        assertEquals(1, started(DetailsView.class).getIntExtra("id", 0));
    }

    @Test
    public void shakeOpensTheNearestAndTheMenuTheMap() throws Exception {
        ItemsListView activity = openWithFix();
        started(Void.class);
        activity.onShake();
        // A condition that never holds makes idleUntil wait out its whole period, which lets the
        // shake's work run to completion.
        idleUntil(() -> false);
        Intent details = started(DetailsView.class);
        assertEquals(1, details.getIntExtra("id", 0));
        // The shake extra marks this details screen as opened by a shake.
        assertTrue(details.getBooleanExtra("shake", false));

        shadowOf(activity).clickMenuItem(R.id.menu_map);
        assertNotNull(started(MainMapActivity.class));
    }

    @Test
    public void placesLessThanAMetreApartStillSortNearestFirst() {
        DataItem[] items = new DataItem[3];
        for (int i = 0; i < items.length; i++) {
            items[i] = new DataItem();
            // Each item sits a further 5e-6 degrees of latitude north of HOME, about half a metre.
            // They are created farthest first, so item 0 is 1e-5 away and item 2 sits on HOME.
            items[i].location = new LatLng(HOME.latitude + (2 - i) * 5e-6, HOME.longitude);
        }
        Location here = new Location("gps");
        here.setLatitude(HOME.latitude);
        here.setLongitude(HOME.longitude);
        // The sort must reverse the input so the offsets rise 0, 5e-6, 1e-5. Differences under a
        // metre therefore have to decide the order.
        Arrays.sort(items, new DistanceComparator(SearchController.instance, here));
        for (int i = 0; i < items.length; i++) {
            assertEquals(HOME.latitude + i * 5e-6, items[i].location.latitude, 1e-9);
        }
    }
}
