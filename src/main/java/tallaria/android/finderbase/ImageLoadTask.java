/*
 * Downloads one image off the main thread and puts it into the ImageView given at construction.
 */
package tallaria.android.finderbase;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public final class ImageLoadTask extends AsyncTask<String, Void, Bitmap>{

    ImageView imageView;

    public ImageLoadTask(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        // Only the first URL is used. Any failure, including a malformed URL or undecodable data,
        // leaves bitmap null, so onPostExecute clears the view's image.
        String urlString = urls[0];
		Bitmap bitmap = null;
		try {
			java.net.URL url = new URL(urlString);
			try (InputStream stream = url.openStream()) {
				bitmap = BitmapFactory.decodeStream(stream);
			}
		} catch ( Exception ex) {

		}
		return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap response) {
        imageView.setImageBitmap(response);
    }
}
