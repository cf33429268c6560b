/*
 * Lets a JSON reply be parsed into an object that then holds the result.
 */
package tallaria.android.finderbase.database;

import tallaria.android.finderbase.ApiException;

import org.json.JSONObject;

public interface JsonParseCallback
{
	public void parse(JSONObject jsonResult) throws ApiException;
}
