/*
 * Loads up to 100 stored places nearest the center of a given map box from the local database.
 * Degree bounds are converted to the integer microdegree form of the lat and lng columns, and each
 * result is converted back to degrees.
 */
package tallaria.android.finderbase.database;

import android.content.Context;
import android.database.Cursor;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class NearbyQuery
{

	public static QueryResult query(Context ctx, double left, double right, double top, double bottom, boolean noFiltering)
	{	QueryResult result = new QueryResult();
		FinderDatabase dbh = new FinderDatabase(ctx);

		// Coordinates are stored as integer microdegrees
		int lefti = (int) (left * 1e6);
		int righti = (int) (right * 1e6);
		int topi = (int) (top * 1e6);
		int bottomi = (int) (bottom * 1e6);

		// With noFiltering the whole table is ranked; otherwise rows outside the given bounds are
		// dropped first.
		String loc = noFiltering ? "" : " WHERE lat <= " + Integer.toString(topi)
				+ " AND lat >= " + Integer.toString(bottomi)
				+ " AND lng <= " + Integer.toString(lefti)
				+ " AND lng >= " + Integer.toString(righti);

		// Distance is the squared difference in microdegrees from the box center and is used only
		// for ordering; for example, top 2.0 and bottom 1.0 give clati 1500000.
		int clati =  (topi + bottomi) / 2;
		int clngi =  (lefti + righti) / 2;

		String clat = Integer.toString(clati);
		String clng = Integer.toString(clngi);
		List<DataItem> items = new ArrayList<DataItem>();
		String query = "SELECT id, Name, Address, Phone, Description, Type, lat, lng,Flags,(" +
				"(lat-(" + clat + "))*(lat-(" + clat + "))" +
				" + (lng -(" + clng + "))*(lng -(" + clng + "))) As Distance FROM DataItems" + loc +
				" ORDER BY Distance LIMIT 100";
		Cursor c = dbh.database.rawQuery(query, null);
		if (c.moveToFirst())
		{
			do {
				DataItem dataItem = new DataItem();

				dataItem.id = c.getInt(0);
				dataItem.name = c.getString(1);
				dataItem.address = c.getString(2);
				dataItem.phone = c.getString(3);
				dataItem.description = c.getString(4);
				dataItem.type = c.getInt(5);
				int lati = c.getInt(6);
				int lngi = c.getInt(7);
				dataItem.location = new LatLng(lati / 1e6, lngi / 1e6);
				// Column 9, Distance, serves only the ORDER BY and is not copied.
				dataItem.flags = c.getInt(8);
				items.add(dataItem);
			} while (c.moveToNext());
		}
		if (c != null && !c.isClosed())
		{	c.close();
		}
		// Each call opens its own FinderDatabase connection and closes it here.
		dbh.database.close();
		result.count = items.size();
		result.items = new DataItem[items.size()];
		result.items = items.toArray(result.items);
		return result;
	}
}
