/*
 * Checks that FinderDatabase puts the bundled database in place, at user version 7 with 15
 * DataItems rows, both on a fresh app and over an older finder.db, and that NearbyQuery keeps the
 * rows inside a box and orders them nearest first.
 */
package tallaria.android.finderbase.database;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;

import java.io.File;

import tallaria.android.finderbase.AppTest;

public class FinderDatabaseTest extends AppTest {

    private static int rows(SQLiteDatabase database) {
        return (int) android.database.DatabaseUtils.queryNumEntries(database, "DataItems");
    }

    @Test
    public void bundledDatabaseIsCopiedAndStampedWithDbv() {
        SQLiteDatabase database = new FinderDatabase(app).database;
        assertEquals(7, database.getVersion());
        assertEquals(15, rows(database));
    }

    @Test
    public void olderDatabaseIsReplacedByTheBundledOne() throws Exception {
        File file = app.getDatabasePath("finder.db");
        // openOrCreateDatabase cannot make the file unless its folder already exists, and in a
        // fresh app it need not.
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE DataItems(id INTEGER PRIMARY KEY)");
        // This leaves an empty table at version 6, one below the bundled 7, so finding 15 rows
        // afterwards shows that the bundled data took its place.
        old.setVersion(6);
        old.close();

        SQLiteDatabase database = new FinderDatabase(app).database;
        assertEquals(7, database.getVersion());
        assertEquals(15, rows(database));
    }

    @Test
    public void nearbyQueryKeepsTheBoxAndPutsTheNearestToItsCentreFirst() {
        // The box around the default location: east and west, then north and south.
        QueryResult inBox = NearbyQuery.query(app, -79.3954, -79.4064, 43.6427, 43.6317, false);
        // The box's centre is 43.6372, -79.4009, midway between its edges; the first item, at
        // latitude 43.637736, lies about 0.0005 degrees of latitude from it.
        assertEquals(13, inBox.count);
        assertEquals("Harbour Bean Café", inBox.items[0].name);
        assertEquals(43.637736, inBox.items[0].location.latitude, 1e-9);
        assertEquals("Corner Cup", inBox.items[1].name);

        // With true, the two rows outside the box come back as well, 15 against 13, still nearest
        // first, so the farthest is last.
        QueryResult all = NearbyQuery.query(app, -79.3954, -79.4064, 43.6427, 43.6317, true);
        assertEquals(15, all.count);
        assertEquals("Harbour Bean Café", all.items[0].name);
        assertEquals("Rideau Bakery", all.items[14].name);
    }
}
