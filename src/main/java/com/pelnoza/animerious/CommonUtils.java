package com.pelnoza.animerious;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

public class CommonUtils {

	private static final String TAG = "Animerious";
	/** Display widths of the five size variants, the first index of the size tables in Resource.Ids. */
	private static final int[] SCALE_WIDTHS = {320, 360, 450, 600, 800};

	public static void Log(String msg) {
		Log(TAG, msg);
	}

	public static void Log(String tag, String msg) {
		android.util.Log.d(tag, String.valueOf(msg));
	}

	/**
	 * 0 for a Japanese locale, 1 otherwise: the index of every two-language table.
	 */
	public static int getLanguage(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		return Locale.JAPANESE.getLanguage().equals(locale.getLanguage()) ? 0 : 1;
	}

	private static Display getDisplay(Context context) {
		return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	}

	public static int getDisplayWidth(Context context) {
		return getDisplay(context).getWidth();
	}

	public static int getDisplayWidth(float percent, Context context) {
		return (int) (getDisplayWidth(context) * percent / 100.0f);
	}

	public static int getDisplayHeight(Context context) {
		return getDisplay(context).getHeight();
	}

	/**
	 * The size variant 0 to 4: the largest of 320, 360, 450, 600 and 800 that the display width reaches.
	 */
	public static int getDisplayScale(Context context) {
		int width = getDisplayWidth(context);
		int scale = 0;
		for (int i = 0; i < SCALE_WIDTHS.length; i++) {
			if (width >= SCALE_WIDTHS[i])
				scale = i;
		}
		return scale;
	}

	public static int getFontSize(Context context, int type) {
		return Resource.Font.FONT_SIZES[type][getDisplayScale(context)];
	}

	/**
	 * Recycles and clears the bitmaps of the ImageViews inside the group.
	 */
	public static void refreshImageView(ViewGroup group) {
		if (group == null)
			return;
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof ViewGroup) {
				refreshImageView((ViewGroup) child);
			} else if (child instanceof ImageView) {
				ImageView imageView = (ImageView) child;
				Drawable drawable = imageView.getDrawable();
				imageView.setImageDrawable(null);
				if (drawable instanceof BitmapDrawable) {
					Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
					if (bitmap != null && !bitmap.isRecycled())
						bitmap.recycle();
				}
			}
		}
	}

	public static void refreshImageArray(ArrayList<Bitmap> list) {
		for (Bitmap bitmap : list) {
			if (bitmap != null && !bitmap.isRecycled())
				bitmap.recycle();
		}
		list.clear();
	}

	/**
	 * Chapter 0 is the overview's digest.
	 */
	public static String getMovieUrl(int tutorialId, int chapterId, int step) {
		return Resource.ANIMERIOUS_MOVIE_URL + tutorialId + "_" + chapterId + "_" + step;
	}

	/**
	 * The movie id that the movie-id service answers at the url, "" when it has none or can't be reached.
	 */
	public static String getMovieIdFromUrl(final String url) {
		// Android refuses network calls on the UI thread, so the request runs on its own thread.
		final String[] movieId = {""};
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				movieId[0] = readMovieId(url);
			}
		});
		thread.start();
		try {
			thread.join();
		} catch (InterruptedException e) {
			Log("getMovieIdFromUrl", e.toString());
		}
		return movieId[0];
	}

	private static String readMovieId(String url) {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
				return "";
			InputStream is = con.getInputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) > 0)
				baos.write(buffer, 0, len);
			is.close();
			return baos.toString("UTF-8").trim();
		} catch (Exception e) {
			Log("getMovieIdFromUrl", e.toString());
			return "";
		} finally {
			if (con != null)
				con.disconnect();
		}
	}

	public enum COMPOSE {
		HEADER, STEP, ABSTRUCT, IMAGE, DESCRIPTION, NEXT, SHELF, UNKNOWN;

		/**
		 * "H" is the header row and "NEXT" and "SHELF" the two buttons; the rest are the JSON's
		 * compose types. An unknown type gives UNKNOWN, which no switch handles.
		 */
		public static COMPOSE checkType(String type) {
			if ("H".equals(type))
				return HEADER;
			if ("step".equals(type))
				return STEP;
			if ("abstract".equals(type))
				return ABSTRUCT;
			if ("image".equals(type))
				return IMAGE;
			if ("description".equals(type))
				return DESCRIPTION;
			if ("NEXT".equals(type))
				return NEXT;
			if ("SHELF".equals(type))
				return SHELF;
			return UNKNOWN;
		}
	}
}
