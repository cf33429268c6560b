/*
 * Parses the ad list response: the value of the "Ads" key, matched case-insensitively, becomes one
 * AdInfo per array element in the same order. AdBanner depends on that order when it picks the
 * first uninstalled app. Without that key, ads stays null.
 */
package tallaria.android.finderbase;

import tallaria.android.finderbase.database.JsonParseCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdList implements JsonParseCallback {

    public AdInfo[] ads;

    @Override
    public final void parse(JSONObject details) throws ApiException {
        try {
            JSONArray names = details.names();
            JSONArray values = details.toJSONArray(names);
            for (int i = 0; i < values.length(); i++) {
                String key = names.getString(i);
                if (key.equalsIgnoreCase("Ads")) {
                    JSONArray nots = values.getJSONArray(i);
                    ads = new AdInfo[nots.length()];
                    for (int j = 0; j < ads.length; j++) {
                        ads[j] = new AdInfo();
                        // An ApiException from one malformed entry propagates and aborts the whole
                        // list.
                        ads[j].parse(nots.getJSONObject(j));
                    }
                }
            }
        } catch (JSONException e) {
            throw new ApiException();
        }
    }
}
