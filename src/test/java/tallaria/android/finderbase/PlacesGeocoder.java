/*
 * Static maps shared by every Geocoder instance hold the places and the country. add() fills
 * places, and the two lookups read them. Both lookups call the listener on the calling thread
 * before returning, so results are ready with no idling.
 */
package tallaria.android.finderbase;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The framework geocoder in tests. Robolectric's own shadow leaves the bounded name search that the
 * app makes unanswered, so this one answers it from the places a test adds: every place whose name
 * starts the query. Reverse lookups answer the country set in country.
 */
@Implements(Geocoder.class)
public class PlacesGeocoder {
    /**
     * Insertion order sets the order in which a name search returns its matches.
     */
    static final Map<String, Address> places = new LinkedHashMap<>();
    static String country;
    static String lastQuery;

    /**
     * Adding a name again replaces its address but keeps its original place in the order.
     */
    static Address add(String name, double latitude, double longitude) {
        Address address = new Address(Locale.CANADA);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        places.put(name, address);
        return address;
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected void getFromLocationName(String query, int maxResults, double lowerLeftLatitude,
            double lowerLeftLongitude, double upperRightLatitude, double upperRightLongitude,
            Geocoder.GeocodeListener listener) {
        lastQuery = query;
        List<Address> found = new ArrayList<>();
        for (Map.Entry<String, Address> place : places.entrySet()) {
            // A case-sensitive prefix test of the place name against the query. maxResults and the
            // bounding box are not consulted.
            if (query.startsWith(place.getKey())) {
                found.add(place.getValue());
            }
        }
        listener.onGeocode(found);
    }

    @Implementation
    protected void getFromLocation(double latitude, double longitude, int maxResults,
            Geocoder.GeocodeListener listener) {
        Address address = new Address(Locale.CANADA);
        address.setCountryName(country);
        // With country null the listener gets an empty list rather than an address with no
        // country.
        listener.onGeocode(country == null ? Collections.<Address>emptyList() : Collections.singletonList(address));
    }
}
