/*
 * Checks three geometry helpers on their own: Bounds edge containment and midpoints, the
 * SphericalMercatorProjection round trip between LatLng and world points, and when PointQuadTree
 * splits and what its box search returns. Each test builds its own objects. The quad-tree test
 * checks search against a brute-force scan of the same items.
 */
package tallaria.android.finderbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.b.Bounds;
import com.google.maps.android.b.Point;
import com.google.maps.android.c.SphericalMercatorProjection;
import com.google.maps.android.d.PointQuadTree;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class GeometryTest {

    /**
     * Minimal quad-tree item holding a fixed point. Default identity equality is enough, because
     * the HashSets below compare the very same instances.
     */
    static final class Item implements PointQuadTree.Item {
        final Point point;

        Item(double x, double y) {
            point = new Point(x, y);
        }

        @Override
        public Point getPoint() {
            return point;
        }
    }

    @Test
    public void boundsContainTheirEdges() {
        // The asserts show x spanning 0 to 1 and y spanning 2 to 4, so midX is 0.5 and midY is 3,
        // and both edges count as inside.
        Bounds bounds = new Bounds(0, 1, 2, 4);
        assertTrue(bounds.contains(0, 2));
        assertTrue(bounds.contains(1, 4));
        assertFalse(bounds.contains(1.001, 3));
        assertEquals(0.5, bounds.midX, 0);
        assertEquals(3, bounds.midY, 0);
    }

    @Test
    public void projectionRoundTrip() {
        SphericalMercatorProjection projection = new SphericalMercatorProjection(256);
        Point point = projection.toPoint(new LatLng(43.637236, -79.4009157));
        // With a world size of 256, x is linear in longitude, 256 * (0.5 + lng / 360). For
        // -79.4009157 that gives about 71.54.
        assertEquals(256 * (0.5 - 79.4009157 / 360), point.x, 1e-9);
        // The equator lands on the vertical middle, half of 256.
        assertEquals(128, projection.toPoint(new LatLng(0, 0)).y, 1e-9);
        LatLng back = projection.toLatLng(point);
        assertEquals(43.637236, back.latitude, 1e-9);
        assertEquals(-79.4009157, back.longitude, 1e-9);
    }

    @Test
    public void quadTreeSplitsPastFiftyAndFindsExactlyTheItemsInABox() {
        PointQuadTree<Item> tree = new PointQuadTree<>();
        List<Item> items = new ArrayList<>();
        for (int i = 0; i < 51; i++) {
            // Lays items on a ten-column grid, with x = (i % 10) / 10 + 0.05 and y = (i / 10) / 6
            // + 0.05, so item 23 sits at (0.35, about 0.383). Items 0 to 49 fill five rows and
            // item 50 starts a sixth.
            items.add(new Item((i % 10) / 10.0 + 0.05, (i / 10) / 6.0 + 0.05));
            tree.insert(items.get(i).point.x, items.get(i).point.y, items.get(i));
            // The root keeps up to 50 items itself, and only the 51st insert creates children.
            assertEquals(i < 50, tree.children == null);
        }
        // After the split the root's own item list is null and the points live in its children,
        // child 3 among them.
        assertNull(tree.items);
        assertNotNull(tree.children.get(3).items);

        // The box x 0.25 to 0.65 takes columns 2 to 6, the outer two sitting exactly on its edges.
        // Its y range of 0.2 to 0.75 takes rows 1 to 4, at about 0.217 to 0.717. That is 5 x 4 =
        // 20 items.
        Bounds box = new Bounds(0.25, 0.65, 0.2, 0.75);
        List<Item> found = new ArrayList<>();
        // search appends its matches to the list it is given rather than returning a new one.
        tree.search(box, found);
        List<Item> inside = new ArrayList<>();
        for (Item item : items) {
            if (box.contains(item.point.x, item.point.y)) {
                inside.add(item);
            }
        }
        assertEquals(20, inside.size());
        // Compared as sets, because the order search returns items in is not asserted.
        assertEquals(new HashSet<>(inside), new HashSet<>(found));
    }
}
