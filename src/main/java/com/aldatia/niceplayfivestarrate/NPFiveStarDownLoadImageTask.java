package com.aldatia.niceplayfivestarrate;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads the campaign's banner in the background and puts it into the dialog's ImageView.
 */
public class NPFiveStarDownLoadImageTask extends AsyncTask<String, Void, Bitmap> {
	private static final String TAG = "NPFiveStarDownLoadImageTask";
	private ImageView imageView;

	public NPFiveStarDownLoadImageTask(ImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		try {
			InputStream in = new URL(urls[0]).openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			Log.d(TAG, "banner not loaded: " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
