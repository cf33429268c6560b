package tallaria.android.finderbase;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import tallaria.android.finderbase.database.DataItem;

/**
 * Exposes a place to the map clustering library. Position, title and snippet are read from the
 * place on every call.
 */
public final class PlaceMarker implements ClusterItem {
	DataItem place;

	public PlaceMarker(DataItem item) {
		place = item;
	}

	@Override
	public LatLng getPosition() {
		return place.location;
	}

	@Override
	public String getTitle() {
		return place.name;
	}

	@Override
	public String getSnippet() {
		return place.address;
	}
}
