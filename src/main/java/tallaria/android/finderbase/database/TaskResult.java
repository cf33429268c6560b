/*
 * Carries a background fetch's error from LookupTask to its UI-thread step.
 */
package tallaria.android.finderbase.database;

import tallaria.android.finderbase.ApiException;

public final class TaskResult {
	public ApiException error;
	public Object result;
}
