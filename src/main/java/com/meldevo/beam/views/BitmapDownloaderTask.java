package com.meldevo.beam.views;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.meldevo.utils.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the bitmap at the given address off the main thread and hands it (null on failure)
 * to the ImageDownloader that started it.
 */
class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap>
{
	private final ImageDownloader downloader;

	BitmapDownloaderTask(ImageDownloader downloader)
	{
		this.downloader = downloader;
	}

	@Override
	protected Bitmap doInBackground(String... urls)
	{
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(urls[0]).openConnection();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.log("BitmapDownloaderTask: doInBackground: response =", connection.getResponseCode());
				return null;
			}
			InputStream in = connection.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.log("BitmapDownloaderTask: doInBackground: error =", e.toString());
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap)
	{
		downloader.onImageDownloaded(bitmap);
	}
}
