/*
 * Receives the filled parse listener after a LookupTask succeeds.
 */
package tallaria.android.finderbase.database;

public abstract class ResultCallback
{
	public abstract void onResult(Object result);
}
