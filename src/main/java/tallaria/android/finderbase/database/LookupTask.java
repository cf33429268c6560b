/*
 * Runs one API request off the UI thread. doInBackground sends the query to
 * ApiClient.fetchJsonSync along with the parse listener. onPostExecute then either shows the
 * caught ApiException or passes the listener itself to the result callback, so the caller gets
 * back the same object it supplied, such as a DataItem.
 */
package tallaria.android.finderbase.database;

import android.content.Context;
import android.os.AsyncTask;

import tallaria.android.finderbase.ApiClient;
import tallaria.android.finderbase.ApiException;
import tallaria.android.finderbase.SearchController;

public final class LookupTask extends AsyncTask
{
	private Context context;
	private boolean reportErrors;
	private String query;
	JsonParseCallback listener;
	
	ResultCallback callback;
	
	public LookupTask(Context ctx, String methodPathAndQuery, JsonParseCallback resultHandler, ResultCallback onResult)
	{
		context = ctx;
		query = methodPathAndQuery;
		listener = resultHandler;
		callback = onResult;
		reportErrors = true;
	}
	
	private TaskResult fetch()
	{	TaskResult retval = new TaskResult();
		try{
			ApiClient.fetchJsonSync(context, query, listener);
		}
		catch(ApiException apie)
		{
			// Only ApiException is caught here; it is handed back through TaskResult because the
			// UI can only be touched in onPostExecute.
			retval.error = apie;
		}
		return retval;
	}
	
	@Override
    protected final Object doInBackground(Object... unused) {
        return fetch();
    }

    @Override
    protected final void onPostExecute(Object bodyReceived) {
        TaskResult result = (TaskResult)bodyReceived;
        if (result.error != null)
        {	if (reportErrors)
        		SearchController.showErrorIfNeeded(result.error, context, null);
        }
        else
        {	if (callback != null)
        		callback.onResult(listener);
        }
    }
}
