/*
 * Holds one ad entry parsed from a JSON object: the keys "Pkg", "Title0", "Title" and "Url" are
 * matched case-insensitively into packageName, shortTitle, title and url. Other keys are ignored,
 * and a missing key leaves its field null. Any JSONException is rethrown as ApiException.
 */
package tallaria.android.finderbase;

import tallaria.android.finderbase.database.JsonParseCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdInfo implements JsonParseCallback {

    public String packageName;
    public String title;
    public String shortTitle;
    public String url;

    @Override
    public final void parse(JSONObject not) throws ApiException {

        try {
            JSONArray names = not.names();
            JSONArray values = not.toJSONArray(names);
            // If two keys differ only in case, the one that names() lists later wins.
            for (int i = 0; i < values.length(); i++) {
                String key = names.getString(i);
                if (key.equalsIgnoreCase("Pkg")) {
                    packageName = values.getString(i);
                }
                if (key.equalsIgnoreCase("Title0")) {
                    shortTitle = values.getString(i);
                }
                if (key.equalsIgnoreCase("Title")) {
                    title = values.getString(i);
                }
                if (key.equalsIgnoreCase("Url")) {
                    url = values.getString(i);
                }
            }
        } catch (JSONException e) {
            throw new ApiException();
        }
    }
}
