package com.google.maps.android.d;

import com.google.maps.android.b.b;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Point quadtree, the unit square by default. A leaf keeps its items in b. A split node has
 * exactly four children in c and b is null.
 */
public final class a<T extends a.a_2> {
    /**
     * Maximum number of elements to store in a leaf node.
     */
    private static final int MAX_ITEMS = 50;

    /**
     * Maximum depth level of the quadtree.
     */
    private static final int MAX_DEPTH = 40;

    /**
     * A tree item, with a point used for retrieval.
     */
    public interface a_2 {
        b d();
    }

    private final int d;

    public final com.google.maps.android.b.a a;

    public List<T> b;

    public List<a<T>> c = null;


    /**
     * Creates a new quad tree with specified bounds.
     *
     * @param minX Bound.
     * @param maxX Bound.
     * @param minY Bound.
     * @param maxY Bound.
     */
    private a(double minX, double maxX, double minY, double maxY, int depth) {
        this(new com.google.maps.android.b.a(minX, maxX, minY, maxY), depth);
    }

    /**
     * Creates a new quad tree with specified bounds.
     *
     * @param bounds The bounds.
     */
    private a(com.google.maps.android.b.a bounds) {
        this(bounds, 0);
    }

    private a(com.google.maps.android.b.a bounds, int depth) {
        this.a = bounds;
        this.d = depth;
    }

    public a() {
        this(new com.google.maps.android.b.a(0, 1, 0, 1));
    }

    /**
     * Creates four children that subdivide the region of this node.
     */
    private void a() {
        // Child order is a rule that insert() relies on: 0 and 1 lie below the centre y and 2 and
        // 3 above, with even indexes left of the centre x.
        c = new ArrayList<>(4);
        c.add(new a<>(a.a, a.e, a.b, a.f, d + 1));
        c.add(new a<>(a.e, a.c, a.b, a.f, d + 1));
        c.add(new a<>(a.a, a.e, a.f, a.d, d + 1));
        c.add(new a<>(a.e, a.c, a.f, a.d, d + 1));
        // b is cleared before reinsertion so that this node, now split, holds no list, and items
        // walk down into the new children.
        List<T> oldItems = b;
        b = null;
        for (T item : oldItems) {
            // Reinsertion uses each item's own point, not the x and y that were first passed to
            // insert.
            a(item.d().a, item.d().b, item);
        }
    }

    /**
     * Insert an item.
     */
    public final void a(double x, double y, T item) {
        a<T> node = this;
        while (node.c != null) {
            // A point exactly on the centre line goes to the higher child, to the right and above.
            if (y < node.a.f) {
                if (x < node.a.e)
                    node = node.c.get(0);
                else
                    node = node.c.get(1);
            } else {
                if (x < node.a.e)
                    node = node.c.get(2);
                else
                    node = node.c.get(3);
            }
        }

        if(node.b == null) {
            node.b = new ArrayList<>();
        }
        node.b.add(item);

        // A leaf splits only after it passes 50 items. At depth 40 it grows without limit, which
        // stops endless splitting when many points are equal.
        if (node.b.size() <= MAX_ITEMS || node.d >= MAX_DEPTH) return;

        node.a();
    }

    public final void a(com.google.maps.android.b.a searchBounds, Collection<T> results) {
        // Does the search bounds intersect with this node?
        if (!(searchBounds.a < a.c && a.a < searchBounds.c && searchBounds.b < a.d && a.b < searchBounds.d)) return;

        if (c != null) {
            for (a<T> child : c) {
                child.a(searchBounds, results);
            }
        } else if (b != null) {
            // Is this node entirely inside the search bounds?
            if (a.a >= searchBounds.a && a.c <= searchBounds.c && a.b >= searchBounds.b && a.d <= searchBounds.d) {
                results.addAll(b);
            } else {
                for (T item : b) {
                    b point = item.d();
                    if (searchBounds.a(point.a, point.b)) {
                        results.add(item);
                    }
                }
            }
        }
    }
}
