/*
 * Draws map markers and clusters for PlaceMarker items, with one fixed cluster color and a pin
 * chosen by place type.
 */
package tallaria.android.finderbase;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

public final class MarkerRenderer extends DefaultClusterRenderer {

    private int clusterColor;

    public MarkerRenderer(Context context, GoogleMap map,
                          ClusterManager clusterManager, int clusterColor) {
        super(context, map, clusterManager);
        this.clusterColor = clusterColor;
        // Groups of fewer than 7 items are drawn as separate markers instead of a cluster.
        setMinClusterSize(7);
    }

    @Override
    public int getColor(int bucket) {
        return clusterColor;
    }

    @Override
    public void onBeforeClusterItemRendered(ClusterItem item,
                                            MarkerOptions detailed) {

        // Every cluster item must be a PlaceMarker or this cast fails. Type 0 uses pin2, type 2
        // uses pin3, and any other type, including 1, keeps the default pin.
        PlaceMarker pm = (PlaceMarker)item;
        int icon = R.drawable.pin;
        switch(pm.place.type) {

            case 0:
                icon = R.drawable.pin2;
                break;
            case 2:
                icon = R.drawable.pin3;
                break;
        }
        detailed.icon(BitmapDescriptorFactory.fromResource(icon));
    }
}
