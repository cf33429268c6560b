package tallaria.android.finderbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.b.a;
import com.google.maps.android.b.b;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class GeometryTest {

    static final class Item implements com.google.maps.android.d.a.a_2 {
        final b point;

        Item(double x, double y) {
            point = new b(x, y);
        }

        @Override
        public b d() {
            return point;
        }
    }

    @Test
    public void boundsContainTheirEdges() {
        a bounds = new a(0, 1, 2, 4);
        assertTrue(bounds.a(0, 2));
        assertTrue(bounds.a(1, 4));
        assertFalse(bounds.a(1.001, 3));
        assertEquals(0.5, bounds.e, 0);
        assertEquals(3, bounds.f, 0);
    }

    @Test
    public void projectionRoundTrip() {
        com.google.maps.android.c.b projection = new com.google.maps.android.c.b(256);
        com.google.maps.android.c.a point = projection.a(new LatLng(43.637236, -79.4009157));
        assertEquals(256 * (0.5 - 79.4009157 / 360), point.a, 1e-9);
        assertEquals(128, projection.a(new LatLng(0, 0)).b, 1e-9);
        LatLng back = projection.a((b) point);
        assertEquals(43.637236, back.latitude, 1e-9);
        assertEquals(-79.4009157, back.longitude, 1e-9);
    }

    @Test
    public void quadTreeSplitsPastFiftyAndFindsExactlyTheItemsInABox() {
        com.google.maps.android.d.a<Item> tree = new com.google.maps.android.d.a<>();
        List<Item> items = new ArrayList<>();
        for (int i = 0; i < 51; i++) {
            items.add(new Item((i % 10) / 10.0 + 0.05, (i / 10) / 6.0 + 0.05));
            tree.a(items.get(i).point.a, items.get(i).point.b, items.get(i));
            assertEquals(i < 50, tree.c == null);
        }
        assertNull(tree.b);
        assertNotNull(tree.c.get(3).b);

        a box = new a(0.25, 0.65, 0.2, 0.75);
        List<Item> found = new ArrayList<>();
        tree.a(box, found);
        List<Item> inside = new ArrayList<>();
        for (Item item : items) {
            if (box.a(item.point.a, item.point.b)) {
                inside.add(item);
            }
        }
        assertEquals(20, inside.size());
        assertEquals(new HashSet<>(inside), new HashSet<>(found));
    }
}
