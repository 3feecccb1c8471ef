package com.pelnoza.animerious;

import android.graphics.Bitmap;
import android.os.AsyncTask;

/**
 * Downloads one image: execute(url), execute(url, sampleSize), or execute(url, width, height) to
 * fit it within that size. The listener hears the bitmap, or null when the download fails, and
 * nothing once the task is cancelled.
 */
public class DownloadTask extends AsyncTask<String, Void, Bitmap> {
	private OnDownloadedListener listener = null;

	public interface OnDownloadedListener {
		public void onDownloded(Bitmap bitmap);
	}

	public void setOnDownloadedListener(OnDownloadedListener listener) {
		this.listener = listener;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		int sampleSize = params.length == 2 ? Integer.parseInt(params[1]) : 1;
		Bitmap bitmap = FileUtils.getImageFromUrl(params[0], sampleSize);
		if (bitmap != null && params.length == 3) {
			float ratio = Math.min(Float.parseFloat(params[1]) / bitmap.getWidth(),
					Float.parseFloat(params[2]) / bitmap.getHeight());
			if (ratio < 1.0f)
				bitmap = FileUtils.resizeBitmap(bitmap, ratio);
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (listener != null && !isCancelled())
			listener.onDownloded(bitmap);
	}
}
