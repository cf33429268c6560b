/*
 * Runs searches for places between two corner points and publishes the result to one listener. The
 * shared instance holds the corners, the selected type and the last QueryResult. start counts
 * requests and launches a SearchTask only when none is running. When a task finishes, any requests
 * made in the meantime collapse into one more search with the current corners. Errors reset the
 * count, clear the result and may show a dialog that ends the listener's activity. findNearest
 * runs the same query synchronously.
 */
package tallaria.android.finderbase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;

import tallaria.android.finderbase.database.DataItem;
import tallaria.android.finderbase.database.NearbyQuery;
import tallaria.android.finderbase.database.QueryResult;
import tallaria.android.finderbase.database.TaskResult;

public final class SearchController {

    public static SearchController instance = new SearchController();

    private boolean forceRefresh;
    public int maxResults = 100;

    public interface SearchListener {
        void onResult(SearchController result);
        Context getContext();
    }
    /**
     * Reads the controller's corners and forceRefresh when the task runs, not when it is created,
     * so values changed between execute and doInBackground are the ones used.
     */
    final class SearchTask extends AsyncTask<Object, Object, Object> {
        private Context context;

        public SearchTask(Context c) {
            context = c;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            TaskResult taskResult = new TaskResult();

            // Both the origin corner and the context must be set, or the task stops with an Error.
            if (fromLocation == null) {
                throw new Error("m_n is null");
            }
            if (context == null) {
                throw new Error("m_c is null");
            }
            double fromLongitude = fromLocation.longitude;
            double toLongitude = toLocation.longitude;
            double fromLatitude = fromLocation.latitude;
            double toLatitude = toLocation.latitude;

            taskResult.result = NearbyQuery.query(context,
                    fromLongitude, toLongitude,
                    fromLatitude, toLatitude,
                    forceRefresh);
            return taskResult;
        }

        @Override
        protected void onPostExecute(Object result) {
            TaskResult taskResult = (TaskResult)result;

            if (progressDialog != null) {
                progressDialog.cancel();
                progressDialog = null;
            }

            // On failure the counter drops to 0, so the next start launches a fresh search. The
            // listener must be an Activity for this cast.
            if (taskResult.error != null) {
                pendingRequests = 0;
                SearchController.this.result = null;
                showErrorIfNeeded(taskResult.error, listener.getContext(), (Activity) listener);
            }
            else {
                // Example: one search is running and two more start calls raise the counter to 3.
                // Finishing brings it to 2, which is capped to 1, so exactly one more search runs.
                // When that search finishes the counter reaches 0 and the result is published.
                --pendingRequests;
                if (pendingRequests > 1)
                    pendingRequests = 1;

                if (pendingRequests > 0) {
                    search(context, forceRefresh);
                } else {
                    SearchController.this.result = (QueryResult) taskResult.result;

                    if (listener != null) {
                        listener.onResult(SearchController.this);
                    }
                }
            }
        }
    }

    public LatLng fromLocation;
    public LatLng toLocation;
    public int searchType;
    public QueryResult result;

    int pendingRequests = 0;

    SearchListener listener;
    ProgressDialog progressDialog;

    /**
     * Only CONNECTION_ERROR shows a dialog. Its OK button finishes the activity when one is given.
     */
    public static void showErrorIfNeeded(ApiException error, Context context, final Activity activity) {
        if (error.errorCode == ApiException.ErrorCode.CONNECTION_ERROR) {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(R.string.connection_error);
            builder.setCancelable(false);
            builder.setPositiveButton(
                    R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (activity != null)
                                activity.finish();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    public void selectType(Context context, int newType) {
        // Without a forced refresh the cached result is dropped. The cached path below is
        // therefore taken only after a forced search of the same type.
        if (!forceRefresh)
            this.result = null;

        if(this.result != null && newType == this.searchType) {
            if (this.listener != null) {
                this.listener.onResult(this);
            }
        }
        else {
            // While a search is pending, the new type is ignored rather than queued.
            if (pendingRequests == 0) {
                this.searchType = newType;
                start(context, true);
            }
        }
    }

    /**
     * Queries synchronously on the calling thread with refresh forced. It then picks the closest
     * of at most the first 5 items by distance from lastLocation. With no fix every distance is
     * -1, so item 0 is returned.
     */
    public DataItem findNearest(Context context) {

        int nearest = 0;
        double distance = Double.MAX_VALUE;
        final int max = 5;

        QueryResult result = NearbyQuery.query(context,
                fromLocation.longitude, toLocation.longitude,
                fromLocation.latitude, toLocation.latitude,
                true);

        for(int i = 0; i < max && i < result.count; ++i) {
            double value = BaseLocationActivity.distanceToLast(result.items[i].location);
            if(value < distance) {
                distance = value;
                nearest = i;
            }
        }
        return result.items[nearest];
    }
    public void start(Context context, boolean forceRefresh) {
        // Only the call that moves the counter up from 0 launches a search; later calls just raise
        // the counter.
        if (pendingRequests++ ==  0) {
            search(context, forceRefresh);
        }
    }

    private void search(Context context, boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
        if (fromLocation != null) {
            if (context != null) {
                new SearchTask(context).execute();
            } else {
                throw new Error("c null");
            }
        } else {
            throw new Error("n null");
        }
    }

    /**
     * Stores both corners only when no corner is set yet or any coordinate differs. from and to
     * must not be null, and toLocation is read only once fromLocation is set.
     */
    public boolean updateLocation(LatLng from, LatLng to) {

        boolean changed = fromLocation == null
                || fromLocation.latitude != from.latitude
                || fromLocation.longitude != from.longitude
                || toLocation.latitude != to.latitude
                || toLocation.longitude != to.longitude;
        if(changed) {
            fromLocation = from;
            toLocation = to;
        }
        return changed;
    }
}
