/*
 * Carries the rows from NearbyQuery, with count equal to the array length.
 */
package tallaria.android.finderbase.database;

public final class QueryResult
{	public int count;
	public DataItem[] items;
}
