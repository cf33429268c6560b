/*
 * Serves search suggestions for typed place names through the search-suggestion content URI. query
 * always returns a "My Location" row first. For non-empty text it then adds up to six geocoded
 * addresses, each with intent data holding its index and coordinates. geocodeQuery caches the
 * country of BaseLocationActivity.lastLocation in a static field and appends it to the text,
 * limiting results to a fixed bounding box. Insert, delete and update change nothing.
 */
package tallaria.android.finderbase;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.Locale;

public class FinderSearchProvider  extends ContentProvider {

    /**
     * The order must match the array buildRow returns: id, title, subtitle, intent data.
     */
    private static final String[] SUGGEST_COLUMNS = { BaseColumns._ID,
            SearchManager.SUGGEST_COLUMN_TEXT_1,
            SearchManager.SUGGEST_COLUMN_TEXT_2,
            SearchManager.SUGGEST_COLUMN_INTENT_DATA};

    /**
     * Built lazily on first use, because the authority comes from resources that need the
     * provider's context.
     */
    private static UriMatcher uriMatcher;
    /**
     * A null value means the country has not been found yet and will be tried again. An empty
     * string means no country was found. Otherwise it holds a ready suffix such as ", Canada".
     */
    private static String countryName;
    private Geocoder geocoder;

    private UriMatcher buildUriMatcher() {
        if (uriMatcher == null) {
            String authority = getContext().getResources().getString(R.string.provider_authority);
            UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
            // Both the bare suggestion path and the path with one trailing segment map to code 0;
            // any other URI gets NO_MATCH (-1).
            matcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_QUERY, 0);
            matcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", 0);
            uriMatcher = matcher;
        }
        return uriMatcher;
    }

    public static List<Address> geocodeQuery(String query, Geocoder geocoder)
    {
        // if possible append the country name of the last known location
        List<Address> addr = null;
        try
        {
            if (countryName == null)
            {
                LatLng location = BaseLocationActivity.lastLocation;
                // attempt to get the current country name
                if (location != null)
                {
                    try {
                        addr = geocoder.getFromLocation(location.latitude, location.longitude, 1);
                        // The assignment runs before the length test. With country "Canada", the
                        // query "main st" becomes "main st, Canada". Any exception here resets the
                        // cache to null, so a later call retries.
                        if (addr.size() > 0 && (countryName = addr.get(0).getCountryName()).length() != 0)
                            countryName = ", " + countryName;
                        else
                            countryName = "";
                    } catch (Exception ex) {
                        countryName = null;
                    }
                }
            }
            // search within a fixed latitude/longitude bounding box
            addr = geocoder.getFromLocationName(countryName != null ? query + countryName : query, 6, 25.00, -143.4375, 63.0350393155298, -39.990234375);
        } catch (Exception e)
        {
            addr = null;
        }
        return addr;
    }

    /**
     * A null address gives the "My Location" row. Otherwise "12", "Main St" and "Springfield"
     * become the title "12 Main St, Springfield". The region is used as the subtitle unless it
     * equals the title.
     */
    private static Object[] buildRow(int id, Address addr)
    {
        String title;
        String subtitle = "";
        if (addr == null)
            title = "My Location";
        else
        {
            title = addr.getLocality();
            String streetNo = addr.getSubThoroughfare();
            String street = addr.getThoroughfare();
            if (street != null && street.length() > 0)
            {
                title = title == null ? street : street + ", " + title;
                if (streetNo != null && streetNo.length() > 0)
                    title = streetNo + " " + title;
            }
            String region = addr.getAdminArea();
            subtitle = TextUtils.equals(region, title) ? "" : region;
        }
        // For example "id=1&northlat=45.4&eastlng=-75.7"; the My Location row carries only
        // "id=-1".
        String data = "id=" + id;
        if (addr != null)
        {
            data += ("&northlat="+addr.getLatitude());
            data += ("&eastlng="+addr.getLongitude());
        }
        return new Object[]{id, title, subtitle, data};
    }

    @Override
    public boolean onCreate() {
        geocoder = new Geocoder(getContext(), Locale.CANADA);
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,String[] selectionArgs, String sortOrder) {

        if (buildUriMatcher().match(uri) != 0)
            throw new IllegalArgumentException("Unknown URL " + uri);

        List<String> segments = uri.getPathSegments();

        int segmentCount = segments.size();
        // A bare path has one segment, which gives an empty query and only the My Location row.
        String lastSegment = segmentCount > 1 ? uri.getLastPathSegment().toLowerCase() : null;
        String query = lastSegment == null ? "" : lastSegment.toLowerCase();


        MatrixCursor cursor = new MatrixCursor(SUGGEST_COLUMNS);

        // always add my location
        cursor.addRow(buildRow(-1, null));
        if (query.length() > 0)
        {
            // do a search
            List<Address> results = geocodeQuery(query, geocoder);
            if (results != null)
            {
                // Result ids start at 1, so they never collide with the My Location row's -1.
                for (int i = 0; i < results.size(); i++)
                    cursor.addRow(buildRow(i + 1, results.get(i)));
            }
        }

        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        if (buildUriMatcher().match(uri) != 0)
            throw new IllegalArgumentException("Unknown URL " + uri);

        return SearchManager.SUGGEST_MIME_TYPE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }

}
