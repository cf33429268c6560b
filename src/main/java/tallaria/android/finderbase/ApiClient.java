/*
 * Fetches JSON from an HTTPS endpoint under a fixed base URL and returns the object stored under
 * one key of the response. fetchJsonSync checks connectivity, fetches the "Data" object and passes
 * it to a parse callback, turning every failure into an ApiException. fetchJsonAsync hands the
 * same work to a LookupTask. readStream and fetchJson are the private steps of the synchronous
 * path.
 */
package tallaria.android.finderbase;

import android.content.Context;

import tallaria.android.finderbase.database.JsonParseCallback;
import tallaria.android.finderbase.database.LookupTask;
import tallaria.android.finderbase.database.ResultCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public final class ApiClient {
	private static String baseUrl = "https://api.example/";
	
	/**
	 * Reads chunks of up to 500 chars, decoded as UTF-8, until the stream ends or length chars are
	 * collected. With length 1200 the chunks taken are at most 500, 500 and 200.
	 */
	private static String readStream(final InputStream stream, int length) throws IOException {
		  char[] buffer = new char[500];
		  final StringBuffer out = new StringBuffer();
		  final Reader in = new InputStreamReader(stream, "UTF-8");
		  for (;;) {
		    int rsz = in.read(buffer);
		    if (rsz < 0 || length <= 0)
		      break;
            if (rsz > length)
                rsz = length;

		    out.append(buffer, 0, rsz);
            length -= rsz;
		  }
		  return out.toString();
		}
	
	private static JSONObject fetchJson(final String endPoint, final String jsonKey) throws ApiException, IOException {
		HttpsURLConnection urlConnection = null;
		InputStream in = null;
		final String fullUrl = baseUrl + endPoint;

		JSONObject json;

		try {
			final URL url = new URL(fullUrl);
			urlConnection = (HttpsURLConnection) url.openConnection();
			urlConnection.setReadTimeout(3000 /* milliseconds */);
			urlConnection.setConnectTimeout(3000 /* milliseconds */);
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoInput(true);
			urlConnection.connect();
			final int response = urlConnection.getResponseCode();
			// Any status other than 200 is raised as an IOException, which the catch below turns
			// into a generic ApiException.
			if (response != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP error code: " + response);
			}
			in = urlConnection.getInputStream();
			if (in != null) {
				// The whole body is read and parsed.
				String msg = readStream(in, Integer.MAX_VALUE);
				JSONObject jsonResponse = new JSONObject(msg);

				json = jsonResponse.getJSONObject(jsonKey);
			}
			else {
				return  null;
			}
		} catch (final IOException ioe) {
			throw new ApiException();
		} catch (final JSONException ioe) {
			throw new ApiException();
		}
		finally {
			if (in != null)
				in.close();
			if (urlConnection != null)
				urlConnection.disconnect();
		}

		return json;
	}
	
	/**
	 * A missing connection surfaces as NO_NETWORK. An ApiException from fetchJson keeps its code,
	 * and any other exception, including one thrown by the callback, becomes a generic
	 * ApiException.
	 */
	public static void fetchJsonSync(final Context context, final String endPoint, final JsonParseCallback callback) throws ApiException {
		try {
			if (!NetworkChecker.isConnected(context)) {
	            throw new ApiException(ApiException.ErrorCode.NO_NETWORK);
			}

			JSONObject json = fetchJson(endPoint, "Data");
	        if (callback != null)
	            callback.parse(json);
		}
		catch (final Exception ex) {
			if (ex instanceof ApiException)
				throw (ApiException)ex;
			
			throw new ApiException();
		}
		
	}

	/**
	 * Returns as soon as execute has been called on a new LookupTask built from the arguments.
	 */
	public static void fetchJsonAsync(final Context context, final String url, final JsonParseCallback parseCallback, final ResultCallback callback) {
		LookupTask l = new LookupTask(context, url, parseCallback, callback);
		l.execute();
	}
}
