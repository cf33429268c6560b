/*
 * Tests of the search suggestion provider, with a shadowed geocoder that returns addresses added
 * by each test. A query yields a My Location row first, then one row per geocoder match with its
 * text and extras. Once there is a fix, the country is looked up a single time and appended to
 * later queries. The tests also check unknown URIs, the MIME type, and the searchable XML that
 * sends picked suggestions to the map as view intents.
 */
package tallaria.android.finderbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.location.Address;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * The PlacesGeocoder shadow stands in for the platform geocoder.
 */
@Config(shadows = PlacesGeocoder.class)
public class FinderSearchProviderTest extends AppTest {
    /**
     * The query text goes in the last path segment.
     */
    static final String SUGGEST = "content://tallaria.android.finderbase.FinderSearchProvider/search_suggest_query";

    private FinderSearchProvider provider() {
        return Robolectric.setupContentProvider(FinderSearchProvider.class, app.getString(R.string.provider_authority));
    }

    /**
     * Row columns in order: id, first line, second line, intent extras.
     */
    private static String row(Cursor cursor) {
        return cursor.getInt(0) + "|" + cursor.getString(1) + "|" + cursor.getString(2) + "|" + cursor.getString(3);
    }

    @Test
    public void suggestionsAreMyLocationThenTheGeocodersMatches() {
        // Each add registers an Address that the shadow returns for matching queries.
        Address street = PlacesGeocoder.add("12 main", 43.65, -79.38);
        street.setSubThoroughfare("12");
        street.setThoroughfare("Main St");
        street.setLocality("Toronto");
        street.setAdminArea("Ontario");
        Address town = PlacesGeocoder.add("12", 46.81, -71.21);
        town.setLocality("Quebec");
        town.setAdminArea("Quebec");

        Cursor cursor = provider().query(Uri.parse(SUGGEST + "/12 Main"), null, null, null, null);
        assertEquals(3, cursor.getCount());
        cursor.moveToNext();
        // My Location always comes first, with id -1.
        assertEquals("-1|My Location||id=-1", row(cursor));
        cursor.moveToNext();
        assertEquals("1|12 Main St, Toronto|Ontario|id=1&northlat=43.65&eastlng=-79.38", row(cursor));
        cursor.moveToNext();
        assertEquals("2|Quebec||id=2&northlat=46.81&eastlng=-71.21", row(cursor));
        // With no query text only the My Location row is returned.
        assertEquals(1, provider().query(Uri.parse(SUGGEST), null, null, null, null).getCount());

        // Once there is a fix, its country is looked up once and added to each query.
        BaseLocationActivity.lastLocation = new LatLng(43.6, -79.4);
        PlacesGeocoder.country = "Canada";
        provider().query(Uri.parse(SUGGEST + "/main"), null, null, null, null);
        // The country is changed after the first lookup, so a later query still using the first
        // country shows it was read once.
        PlacesGeocoder.country = "Elsewhere";
        provider().query(Uri.parse(SUGGEST + "/queen"), null, null, null, null);
        assertEquals("queen, Canada", PlacesGeocoder.lastQuery);
    }

    @Test
    public void unknownUriThrowsAndTheTypeIsTheSuggestionType() {
        assertEquals(SearchManager.SUGGEST_MIME_TYPE, provider().getType(Uri.parse(SUGGEST)));
        try {
            // Any path other than the suggestion path throws IllegalArgumentException with this
            // message.
            provider().query(Uri.parse("content://tallaria.android.finderbase.FinderSearchProvider/items"), null, null, null, null);
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals("Unknown URL content://tallaria.android.finderbase.FinderSearchProvider/items", expected.getMessage());
        }
    }

    @Test
    public void pickedSuggestionsReachTheMapAsViewIntents() throws Exception {
        // Checks that the map activity's manifest entry points to the searchable XML.
        ActivityInfo map = app.getPackageManager().getActivityInfo(
                new ComponentName(app, MainMapActivity.class), PackageManager.GET_META_DATA);
        assertEquals(R.xml.searchable, map.metaData.getInt("android.app.searchable"));
        XmlResourceParser searchable = app.getResources().getXml(R.xml.searchable);
        // Skips to the root element so its attributes can be read.
        while (searchable.next() != XmlResourceParser.START_TAG) {
            continue;
        }
        String android = "http://schemas.android.com/apk/res/android";
        // Picked suggestions are sent as view intents through this provider's authority.
        assertEquals(Intent.ACTION_VIEW, searchable.getAttributeValue(android, "searchSuggestIntentAction"));
        assertEquals(app.getString(R.string.provider_authority),
                searchable.getAttributeValue(android, "searchSuggestAuthority"));
    }
}
