/*
 * Spatial index that stores items by their points and answers rectangle queries. insert walks from
 * the root down to the leaf whose quadrant holds the point and appends the item there. A leaf that
 * overflows calls split, which makes four children and re-inserts its items through insert, so
 * splitting can repeat down the tree. search prunes nodes that do not overlap the query, takes
 * whole leaves that lie inside it, and tests single points only in leaves the query cuts across.
 */
package com.google.maps.android.d;

import com.google.maps.android.b.Bounds;
import com.google.maps.android.b.Point;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Point quadtree, the unit square by default. A leaf keeps its items in items. A split node has
 * exactly four children in children and items is null.
 */
public final class PointQuadTree<T extends PointQuadTree.Item> {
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
    public interface Item {
        Point getPoint();
    }

    /**
     * Root is 0 and each split adds 1; insert compares this against MAX_DEPTH to stop splitting.
     */
    private final int depth;

    public final Bounds bounds;

    /**
     * Null in a leaf until its first insert, and set back to null when the node splits.
     */
    public List<T> items;

    /**
     * Null marks a leaf; insert and search both branch on it.
     */
    public List<PointQuadTree<T>> children = null;


    /**
     * Creates a new quad tree with specified bounds.
     *
     * @param minX Bound.
     * @param maxX Bound.
     * @param minY Bound.
     * @param maxY Bound.
     */
    private PointQuadTree(double minX, double maxX, double minY, double maxY, int depth) {
        this(new Bounds(minX, maxX, minY, maxY), depth);
    }

    /**
     * Creates a new quad tree with specified bounds.
     *
     * @param bounds The bounds.
     */
    private PointQuadTree(Bounds bounds) {
        this(bounds, 0);
    }

    private PointQuadTree(Bounds bounds, int depth) {
        this.bounds = bounds;
        this.depth = depth;
    }

    /**
     * The public root covers 0..1 on both axes. insert never checks bounds, so a point outside the
     * square is still stored, routed to an edge child by the midline comparisons.
     */
    public PointQuadTree() {
        this(new Bounds(0, 1, 0, 1));
    }

    /**
     * Creates four children that subdivide the region of this node.
     */
    private void split() {
        // Child order is a rule that insert() relies on: 0 and 1 lie below the centre y and 2 and
        // 3 above, with even indexes left of the centre x.
        children = new ArrayList<>(4);
        children.add(new PointQuadTree<>(bounds.minX, bounds.midX, bounds.minY, bounds.midY, depth + 1));
        children.add(new PointQuadTree<>(bounds.midX, bounds.maxX, bounds.minY, bounds.midY, depth + 1));
        children.add(new PointQuadTree<>(bounds.minX, bounds.midX, bounds.midY, bounds.maxY, depth + 1));
        children.add(new PointQuadTree<>(bounds.midX, bounds.maxX, bounds.midY, bounds.maxY, depth + 1));
        // items is cleared before reinsertion so that this node, now split, holds no list, and
        // items walk down into the new children.
        List<T> oldItems = items;
        items = null;
        // Each item re-enters at this node, which now has children, so it descends into one of the
        // new quadrants. If more than 50 items land in one child, that child splits in turn.
        for (T item : oldItems) {
            // Reinsertion uses each item's own point, not the x and y that were first passed to
            // insert.
            insert(item.getPoint().x, item.getPoint().y, item);
        }
    }

    /**
     * Insert an item.
     */
    public final void insert(double x, double y, T item) {
        PointQuadTree<T> node = this;
        // Descends to a leaf; only leaves hold items.
        while (node.children != null) {
            // A point exactly on the centre line goes to the higher child, to the right and above.
            if (y < node.bounds.midY) {
                if (x < node.bounds.midX)
                    node = node.children.get(0);
                else
                    node = node.children.get(1);
            } else {
                if (x < node.bounds.midX)
                    node = node.children.get(2);
                else
                    node = node.children.get(3);
            }
        }

        // A leaf made by split has no list until its first item arrives.
        if(node.items == null) {
            node.items = new ArrayList<>();
        }
        node.items.add(item);

        // A leaf splits only after it passes 50 items. At depth 40 it grows without limit, which
        // stops endless splitting when many points are equal.
        if (node.items.size() <= MAX_ITEMS || node.depth >= MAX_DEPTH) return;

        node.split();
    }

    public final void search(Bounds searchBounds, Collection<T> results) {
        // Does the search bounds intersect with this node?
        if (!(searchBounds.minX < bounds.maxX && bounds.minX < searchBounds.maxX && searchBounds.minY < bounds.maxY && bounds.minY < searchBounds.maxY)) return;

        // A split node holds no items itself, so the query is passed to all four children, which
        // prune themselves.
        if (children != null) {
            for (PointQuadTree<T> child : children) {
                child.search(searchBounds, results);
            }
        } else if (items != null) {
            // Is this node entirely inside the search bounds?
            if (bounds.minX >= searchBounds.minX && bounds.maxX <= searchBounds.maxX && bounds.minY >= searchBounds.minY && bounds.maxY <= searchBounds.maxY) {
                // The whole leaf lies inside the query, so every item is added without reading its
                // point.
                results.addAll(items);
            } else {
                // Partial overlap: each point is tested with the inclusive contains, so points on
                // the query's border are kept.
                for (T item : items) {
                    Point point = item.getPoint();
                    if (searchBounds.contains(point.x, point.y)) {
                        results.add(item);
                    }
                }
            }
        }
    }
}
