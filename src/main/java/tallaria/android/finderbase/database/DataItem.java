/*
 * Holds one place record and fills it from a JSON reply by pairing the keys of the
 * GetDataItemResult object with their values; NearbyQuery also builds these records directly from
 * database rows.
 */
package tallaria.android.finderbase.database;

import com.google.android.gms.maps.model.LatLng;

import tallaria.android.finderbase.ApiException;
import tallaria.android.finderbase.HomeActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DataItem implements JsonParseCallback
{	public int id;

	public String name;
	public LatLng location;
	public String address;
	public String phone;
	public String description;
	public int type;
	public int flags;
	public static int SEED = 874612852;

	@Override
	public final void parse(JSONObject jsonResult) throws ApiException
	{
		try {
			// A missing or null GetDataItemResult member makes the method throw before any field
			// is touched, so the item keeps its earlier values.
			if (jsonResult.isNull("GetDataItemResult"))
			{
				throw new HomeActivity();
			}

			jsonResult = jsonResult.getJSONObject("GetDataItemResult");
			JSONArray result = jsonResult.names();
			// names() and toJSONArray(names) return arrays in the same order, so index i pairs
			// each key with its value; unknown keys are skipped and key matching ignores case.
			JSONArray folders = jsonResult.toJSONArray(result);

			// Coordinates absent from the reply stay 0, which gives location 0,0; a Latitude of
			// 52520000, for example, becomes 52.52 degrees.
			int latitude = 0;
			int longitude = 0;

			for (int i = 0; i < folders.length(); i++) {
				String field = "";
				field = result.getString(i).toString();
				if (field.equalsIgnoreCase("Id")) {
					this.id = folders.getInt(i);
				} else if (field.equalsIgnoreCase("Address")) {
					this.address = folders.getString(i);
				} else if (field.equalsIgnoreCase("Name")) {
					this.name = folders.getString(i);
				} else if (field.equalsIgnoreCase("Description")) {
					this.description = folders.getString(i);
				} else if (field.equalsIgnoreCase("Phone")) {
					this.phone = folders.getString(i);
				} else if (field.equalsIgnoreCase("Type")) {
					this.type = folders.getInt(i);
				} else if (field.equalsIgnoreCase("Latitude")) {
					latitude = folders.getInt(i);
				} else if (field.equalsIgnoreCase("Longitude")) {
					longitude = folders.getInt(i);
				} else if (field.equalsIgnoreCase("Flags")) {
					this.flags = folders.getInt(i);
				}
			}
			// Coordinates are sent as micro-degrees.
			this.location = new LatLng(latitude / 1E06, longitude / 1E06);
		}
		catch(JSONException jex)
		{
			// Type mismatches, such as a non-numeric Id read with getInt, also arrive here as
			// JSONException.
			throw new ApiException();
		}
	}
}
